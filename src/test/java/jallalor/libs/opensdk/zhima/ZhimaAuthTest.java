/*
 * Tests ZhimaAuth end to end with two RSA key pairs made fresh for each run, one for the merchant
 * side and one for the Zhima side, so every signature and ciphertext is checked with the opposite
 * key. Authorize URLs go the outward way: readBack decrypts their params with the Zhima private
 * key and verifies their sign with the merchant public key. Callback parameters go the inward way:
 * they are encrypted with the merchant public key and signed with the Zhima private key, which is
 * what getOpenId must undo. The static keys and the shared auth instance are set once by keys()
 * before any test runs.
 */
package jallalor.libs.opensdk.zhima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.antgroup.zmxy.openplatform.api.DefaultZhimaClient;
import com.antgroup.zmxy.openplatform.api.internal.util.RSACoderUtil;
import com.google.common.base.Charsets;

import java.net.URI;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.junit.BeforeClass;
import org.junit.Test;

public class ZhimaAuthTest {
    private static KeyPair merchant;
    private static KeyPair zhima;
    /**
     * Holds only the merchant private key and the Zhima public key; the other two halves stay with
     * the test so it can act as the remote side.
     */
    private static ZhimaAuth auth;

    @BeforeClass
    public static void keys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // Each generateKeyPair call yields a new pair from the same 1024-bit RSA generator.
        merchant = generator.generateKeyPair();
        zhima = generator.generateKeyPair();
        // Keys are passed as Base64 text of their encoded form, the format b64 produces.
        auth = new ZhimaAuth("app1", b64(merchant.getPrivate().getEncoded()), b64(zhima.getPublic().getEncoded()));
    }

    @Test
    public void authorizeThenOpenIdThenScore() throws Exception {
        Map<String, String> byMobile = readBack(auth.getAuthorizeUrl("13800000000", "s1").get());
        assertEquals("1", byMobile.get("identity_type"));
        // Comparing parsed JSON objects instead of strings keeps the check independent of key
        // order.
        assertEquals(JSON.parseObject("{\"mobileNo\":\"13800000000\"}"), JSON.parseObject(byMobile.get("identity_param")));
        assertEquals(JSON.parseObject("{\"auth_code\":\"M_H5\",\"channelType\":\"app\",\"state\":\"s1\"}"),
                JSON.parseObject(byMobile.get("biz_params")));
        // Name plus certificate number select identity_type 2, not the mobile form's 1.
        Map<String, String> byCard = readBack(auth.getAuthorizeUrl("张三", "110101199001011234", "s2").get());
        assertEquals("2", byCard.get("identity_type"));
        assertEquals(JSON.parseObject("{\"certType\":\"IDENTITY_CARD\",\"name\":\"张三\",\"certNo\":\"110101199001011234\"}"),
                JSON.parseObject(byCard.get("identity_param")));

        // 芝麻回调：用商户公钥加密、芝麻私钥签名的参数
        String openId = "2688" + UUID.randomUUID();
        // The empty error_message and error_code stay in the form as empty values.
        String plain = "open_id=" + openId + "&error_message=&state=s1&error_code=&app_id=app1&success=true";
        String params = RSACoderUtil.encrypt(plain, b64(merchant.getPublic().getEncoded()), "UTF-8");
        // The open id comes back only when the sign verifies against the Zhima public key held by
        // auth.
        assertEquals(openId, auth.getOpenId(params, RSACoderUtil.sign(plain, b64(zhima.getPrivate().getEncoded()), "UTF-8")).get());

        // Registers a score for this open id; the test expects getZmScore to return that value
        // unchanged.
        DefaultZhimaClient.putScore(openId, "720");
        assertEquals("720", auth.getZmScore(openId).get().getZmScore());
    }

    @Test
    public void wrongSignUnknownOpenIdAndFailedResult() throws Exception {
        String plain = "open_id=268801&success=true";
        String params = RSACoderUtil.encrypt(plain, b64(merchant.getPublic().getEncoded()), "UTF-8");
        // This sign is made with the merchant private key, which the Zhima public key in auth
        // cannot verify.
        String signedByMerchant = RSACoderUtil.sign(plain, b64(merchant.getPrivate().getEncoded()), "UTF-8");
        assertFalse(auth.getOpenId(params, signedByMerchant).isPresent());
        // An open id that was never registered gives an empty Optional rather than an exception.
        assertFalse(auth.getZmScore("unknown-" + UUID.randomUUID()).isPresent());
        // An upper-case "T" counts as a success and "f" does not.
        assertFalse(ZhimaAuth.verifyResult("f"));
        assertTrue(ZhimaAuth.verifyResult("T"));
    }

    /** 用芝麻私钥解出URL中的params，并用商户公钥验签 */
    private static Map<String, String> readBack(String url) throws Exception {
        // The raw query keeps the percent escapes, so the Base64 params and sign are decoded
        // exactly once, by toMap.
        Map<String, String> query = toMap(new URI(url).getRawQuery());
        String plain = RSACoderUtil.decrypt(query.get("params"), b64(zhima.getPrivate().getEncoded()), "UTF-8");
        // The sign covers the decrypted plain text, not the encrypted params.
        assertTrue(RSACoderUtil.verifySign(query.get("sign"), plain, b64(merchant.getPublic().getEncoded()), "UTF-8"));
        assertEquals("app1", query.get("app_id"));
        return toMap(plain);
    }

    /**
     * Decodes form-encoded text as UTF-8; a repeated name keeps its last value.
     */
    private static Map<String, String> toMap(String form) {
        Map<String, String> map = new HashMap<>();
        for (NameValuePair e : URLEncodedUtils.parse(form, Charsets.UTF_8)) {
            map.put(e.getName(), e.getValue());
        }
        return map;
    }

    /**
     * Standard Base64 of getEncoded, which is PKCS#8 for private and X.509 for public RSA keys.
     */
    private static String b64(byte[] key) {
        return Base64.getEncoder().encodeToString(key);
    }
}
