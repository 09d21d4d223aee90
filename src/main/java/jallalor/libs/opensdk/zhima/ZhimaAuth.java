/*
 * Wraps one credit-service client, built in the constructor from the gateway and key pair, around
 * three steps. First it builds a page redirect link for a user named by ID card or mobile. Then it
 * turns the encrypted callback parameters into an open_id and queries that open_id's credit score.
 * Both link builders start from prepareAuthorizeRequest and differ only in identity type and
 * identity JSON. Client and crypto failures are logged and returned as absent, not thrown.
 */
package jallalor.libs.opensdk.zhima;

import com.alibaba.fastjson.JSONObject;
import com.antgroup.zmxy.openplatform.api.DefaultZhimaClient;
import com.antgroup.zmxy.openplatform.api.ZhimaApiException;
import com.antgroup.zmxy.openplatform.api.internal.util.RSACoderUtil;
import com.antgroup.zmxy.openplatform.api.request.ZhimaAuthInfoAuthorizeRequest;
import com.antgroup.zmxy.openplatform.api.request.ZhimaCreditScoreGetRequest;
import com.antgroup.zmxy.openplatform.api.response.ZhimaCreditScoreGetResponse;
import com.google.common.base.Charsets;
import com.google.common.base.Optional;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import jallalor.libs.util.LoggerUtil;

public class ZhimaAuth {

    public static final String ZHIMA_GATE_WAY = "https://zmopenapi.zmxy.com.cn/openapi.do";
    public static final String ZHIMA_INDENTITY_MOBILE = "1";
    public static final String ZHIMA_INDENTITY_CARDID = "2";

    private String appKey;
    private String privateKey;
    private String zhimaPublicKey;

    /**
     * Built once in the constructor and reused by every request method.
     */
    DefaultZhimaClient client;

    public ZhimaAuth(String appKey, String privateKey, String zhimaPublicKey) {
        this.appKey = appKey;
        this.privateKey = privateKey;
        this.zhimaPublicKey = zhimaPublicKey;
        client = new DefaultZhimaClient(ZHIMA_GATE_WAY, this.appKey, this.privateKey, this.zhimaPublicKey);
    }

    public Optional<String> getAuthorizeUrl(String userName, String cardId, String state) {
        ZhimaAuthInfoAuthorizeRequest req = prepareAuthorizeRequest(state);

        // Identity type 2 goes with a JSON identity of certType, name and certNo.
        req.setIdentityType(ZHIMA_INDENTITY_CARDID);
        JSONObject joIdentityParam = new JSONObject();
        joIdentityParam.put("certType", "IDENTITY_CARD");
        joIdentityParam.put("name", userName);
        joIdentityParam.put("certNo", cardId);
        req.setIdentityParam(joIdentityParam.toJSONString());
        try {
            return Optional.fromNullable(client.generatePageRedirectInvokeUrl(req));
        } catch (ZhimaApiException e) {
            LoggerUtil.error("get zhima auth url error: ", e);
            return Optional.absent();
        }
    }

    public Optional<String> getAuthorizeUrl(String mobile, String state) {
        ZhimaAuthInfoAuthorizeRequest req = prepareAuthorizeRequest(state);

        // Identity type 1 goes with a JSON identity holding only mobileNo.
        req.setIdentityType(ZHIMA_INDENTITY_MOBILE);
        JSONObject joIdentityParam = new JSONObject();
        joIdentityParam.put("mobileNo", mobile);
        req.setIdentityParam(joIdentityParam.toJSONString());
        try {
            return Optional.fromNullable(client.generatePageRedirectInvokeUrl(req));
        } catch (ZhimaApiException e) {
            LoggerUtil.error("get zhima auth url error: ", e);
            return Optional.absent();
        }
    }

    /**
     * params is decrypted with this instance's private key, then sign is checked against the plain
     * text with the service's public key; only after that is the text read as URL-encoded pairs.
     * Example: plain text a=1&open_id=X returns X, while a failed decrypt leaves the text empty
     * and returns absent.
     */
    public Optional<String> getOpenId(String params, String sign) {
        String plainParams = "";
        try {
            plainParams = RSACoderUtil.decrypt(params, privateKey, Charsets.UTF_8.name());
        } catch (Exception e) {
            LoggerUtil.error("decrypt error: ", e);
        }
        if (StringUtils.isNotBlank(plainParams)) {
            try {
                if (!RSACoderUtil.verifySign(sign, plainParams, zhimaPublicKey, "UTF-8")) {
                    LoggerUtil.error("zhima sign verify failed", null);
                    return Optional.absent();
                }
            } catch (Exception e) {
                LoggerUtil.error("", e);
                return Optional.absent();
            }
            List<NameValuePair> paramList = URLEncodedUtils.parse(plainParams, Charsets.UTF_8);
            for (NameValuePair e : paramList) {
                // The first open_id pair wins; a later duplicate is ignored, and text without
                // open_id returns absent.
                if (e.getName().equals("open_id")) {
                    return Optional.fromNullable(e.getValue());
                }
            }
        }
        return Optional.absent();
    }

    public Optional<CreditScore> getZmScore(String openid) {
        ZhimaCreditScoreGetRequest req = new ZhimaCreditScoreGetRequest();
        req.setPlatform("zmop");
        String transactionId = generateTransactionId();
        LoggerUtil.info("zhima transaction id: " + transactionId);
        req.setTransactionId(transactionId);
        req.setProductCode("w1010100100000000001");
        req.setOpenId(openid);
        try {
            ZhimaCreditScoreGetResponse response = client.execute(req);
            LoggerUtil.info("zhima return biz_no: " + response.getBizNo());
            // The biz_no is logged even for a failed response; a failed one yields absent, a
            // successful one a CreditScore holding both values as returned.
            if (!response.isSuccess()) {
                return Optional.absent();
            }
            return Optional.fromNullable(CreditScore.newBuilder().withBizNo(response.getBizNo())
                    .withZmScore(response.getZmScore()).build());
        } catch (ZhimaApiException e) {
            LoggerUtil.error("get zm score error: ", e);
            return Optional.absent();
        }
    }

    /**
     * Fields common to both authorize links: app channel, zmop platform, and biz params with a
     * fixed auth_code, channelType app and the caller's state.
     */
    private ZhimaAuthInfoAuthorizeRequest prepareAuthorizeRequest(String state) {
        ZhimaAuthInfoAuthorizeRequest req = new ZhimaAuthInfoAuthorizeRequest();

        req.setChannel("app");
        req.setPlatform("zmop");
        JSONObject joBizParam = new JSONObject();
        joBizParam.put("auth_code", "M_H5");
        joBizParam.put("channelType", "app");
        joBizParam.put("state", state);
        req.setBizParams(joBizParam.toJSONString());
        return req;
    }

    /**
     * 17 digits of local date and time to the millisecond, then the epoch milliseconds. The clock
     * is read twice, so the parts can differ by one millisecond, and two calls in the same
     * millisecond give the same id.
     */
    private String generateTransactionId() {
        String date = DateFormatUtils.format(new Date(), "yyyyMMddHHmmssSSS");
        return date + System.currentTimeMillis();
    }

    /**
     * 当 F == result 时返回FALSE
     */
    public static boolean verifyResult(String result) {
        // The match ignores case, so F and f give false; any other value, including null or empty,
        // gives true.
        if ("F".equalsIgnoreCase(result)) {
            return false;
        }
        return true;
    }
}
