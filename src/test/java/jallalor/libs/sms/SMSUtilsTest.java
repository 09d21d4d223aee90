/*
 * Tests SMSUtils against a local SmsGatewayServer that accepts only as many messages as its
 * balance allows. startGateway must run before a send, because it sets the system properties that
 * point the EMay and Yx client URLs at that server. tearDown stops the gateway after each test.
 */
package jallalor.libs.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;

import jallalor.libs.sms.impl.SMSEMayClient;
import jallalor.libs.sms.impl.SMSYxClient;
import jallalor.stubs.sms.SmsGatewayServer;

public class SMSUtilsTest {

	private SmsGatewayServer gateway;

	private void startGateway(int balance) throws Exception {
		// Port 0 lets the server pick its port, which getPort then reports; the balance is the
		// number of messages it will accept.
		gateway = new SmsGatewayServer(0, balance);
		String base = "http://127.0.0.1:" + gateway.getPort();
		System.setProperty(SMSEMayClient.URL_KEY, base + "/emay");
		System.setProperty(SMSYxClient.URL_KEY, base + "/yx");
	}

	@After
	public void tearDown() {
		gateway.stop();
	}

	@Test
	public void sendSMSReachesTheGatewayWithTheTagLast() throws Exception {
		startGateway(1);
		String text = SMSUtils.msgText("123456");

		// A balance of 1 lets exactly one message through; the second send returns false and is
		// not recorded.
		assertTrue(SMSUtils.INSTANCE.sendSMS("13800000001", text, 1));
		// the balance is spent: the gateway refuses
		assertFalse(SMSUtils.INSTANCE.sendSMS("13800000002", text, 1));

		List<SmsGatewayServer.Message> sent = gateway.getMessages();
		assertEquals(1, sent.size());
		assertEquals("13800000001", sent.get(0).phone);
		assertEquals(text, sent.get(0).text);
		// msgText puts the code first and the tag last.
		assertTrue(text.startsWith("123456，") && text.endsWith("【示例应用】"));
	}

	@Test
	public void sendSMSIsFalseWhenTheGatewayIsDown() throws Exception {
		startGateway(10);
		// The gateway is stopped before the send, so sendSMS is expected to return false rather
		// than throw.
		gateway.stop();
		assertFalse(SMSUtils.INSTANCE.sendSMS("13800000003", "x", 1));
	}

	@Test
	public void sendVoiceReachesTheEMayGateway() throws Exception {
		startGateway(10);
		SMSUtils.INSTANCE.sendVoice("13800000004", "654321", 1);

		List<SmsGatewayServer.Message> sent = gateway.getMessages();
		assertEquals(1, sent.size());
		// Voice messages are expected to go through the emay provider path.
		assertEquals("emay", sent.get(0).provider);
		assertEquals("13800000004", sent.get(0).phone);
		assertEquals("654321", sent.get(0).text);
	}
}
