/*
 * Sends SMS and voice messages through one of two providers, chosen by comparing SMSRouter with
 * SMSEMay. With the values 2 and 1, sendSMS uses SMSYxClient and msgText puts the bracketed tag at
 * the end of the text. sendSMS reports success only when the provider does: EMay must return 0,
 * and Yx must return a numeric string above 0.
 */
package jallalor.libs.sms;

import java.rmi.RemoteException;

import org.apache.commons.lang3.math.NumberUtils;

import jallalor.libs.log.SLogger;
import jallalor.libs.sms.impl.SMSEMayClient;
import jallalor.libs.sms.impl.SMSYxClient;

/**
 * 短信工具类
 */
public enum SMSUtils {
	INSTANCE;

	/**
	 * Set only in the static block, so provider selection is fixed for the life of the class.
	 */
	private static int SMSRouter;
	private static int SMSEMay;
	static {
		SMSRouter = 2;
		SMSEMay = 1;
	}

	/**
	 * 发送短信
	 * 
	 * @param phoneNumber
	 *            手机号码
	 * @param content
	 *            短信内容
	 * @param smsPriority
	 *            短信优先级
	 * @return
	 */
	public boolean sendSMS(String phoneNumber, String content, int smsPriority) {
		long result = 0l;
		try {
			if (SMSRouter == SMSEMay) {
				int i = SMSEMayClient.getClient().sendSMS(
						new String[] { phoneNumber }, content, "", smsPriority);
				if (i == 0) {
					SLogger.info("send SMS phone:" + phoneNumber
							+ ", return " + i);
					return true;
				}
			} else {
				String resultstr = SMSYxClient.sendMsg(phoneNumber, content);
				// A non-numeric reply leaves result at 0, which leads to the error log and false.
				if (NumberUtils.isDigits(resultstr)) {
					result = Long.valueOf(resultstr);
				}
				if (result > 0) {
					SLogger.info("send SMS phone:" + phoneNumber
							+ ", return " + result);
					return true;
				}
			}
		} catch (RemoteException e) {
			SLogger.error(e, e);
			return false;
		}
		SLogger.error("send SMS phone:" + phoneNumber
				+ ", return" + result);
		return false;
	}

	/**
	 * Every failure is printed and swallowed, so the caller gets no signal of success.
	 */
	public void sendVoice(String phoneNumber, String ticket, int smsPriority) {
		try {
			String i = SMSEMayClient.getClient().sendVoice(
					new String[] { phoneNumber }, ticket, "", "UTF-8",
					smsPriority, System.currentTimeMillis());
			SLogger.info("send VOICE phone:" + phoneNumber
					+ ", return " + i);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取余额
	 */
	public static void getBalance() {
		try {
			double emay = SMSEMayClient.getClient().getBalance();
			String yx = SMSYxClient.getBalance();
			System.out.println("emay Balance:" + emay + "   yx Balance:" + yx);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取余额测试
	 * */
	public static void main(String[] args) {
		getBalance();
	}

	/**
	 * 创建信息
	 * */
	public static String msgText(String ticket) {
		// The bracketed tag goes first for the EMay route and last for the Yx route.
		if (SMSRouter == SMSEMay) {
			return "【示例应用】" + ticket
					+ "，为您的验证码（1小时有效）。感谢您选择示例应用产品，请尽快完成验证，谢谢！";
		} else {
			return ticket
					+ "，为您的验证码（1小时有效）。感谢您选择示例应用产品，请尽快完成验证，谢谢！【示例应用】";
		}
	}
}
