/*
 * Stand-in for the Zhima open platform SDK client. The authorize URL is built for real (params
 * RSA-encrypted with the Zhima public key, signed with the app's private key); no credit server can
 * be had, so scores come from a table filled through putScore; an open_id not in it gets an
 * unsuccessful answer with no score.
 */
package com.antgroup.zmxy.openplatform.api;

import com.antgroup.zmxy.openplatform.api.internal.util.RSACoderUtil;
import com.antgroup.zmxy.openplatform.api.request.ZhimaAuthInfoAuthorizeRequest;
import com.antgroup.zmxy.openplatform.api.request.ZhimaCreditScoreGetRequest;
import com.antgroup.zmxy.openplatform.api.response.ZhimaCreditScoreGetResponse;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class DefaultZhimaClient {

    private static final String CHARSET = "UTF-8";
    private static final Map<String, String> SCORES = new ConcurrentHashMap<>();

    private final String gateway;
    private final String appId;
    private final String privateKey;
    private final String zhimaPublicKey;

    public DefaultZhimaClient(String gateway, String appId, String privateKey, String zhimaPublicKey) {
        this.gateway = gateway;
        this.appId = appId;
        this.privateKey = privateKey;
        this.zhimaPublicKey = zhimaPublicKey;
    }

    /** Sets the score execute answers for openId. */
    public static void putScore(String openId, String zmScore) {
        SCORES.put(openId, zmScore);
    }

    public String generatePageRedirectInvokeUrl(ZhimaAuthInfoAuthorizeRequest request) throws ZhimaApiException {
        String params = URLEncodedUtils.format(Arrays.asList(
                new BasicNameValuePair("identity_type", request.getIdentityType()),
                new BasicNameValuePair("identity_param", request.getIdentityParam()),
                new BasicNameValuePair("biz_params", request.getBizParams()),
                new BasicNameValuePair("channel", request.getChannel()),
                new BasicNameValuePair("platform", request.getPlatform())), StandardCharsets.UTF_8);
        try {
            return gateway + "?" + URLEncodedUtils.format(Arrays.asList(
                    new BasicNameValuePair("app_id", appId),
                    new BasicNameValuePair("charset", CHARSET),
                    new BasicNameValuePair("method", "zhima.auth.info.authorize"),
                    new BasicNameValuePair("version", "1.0"),
                    new BasicNameValuePair("params", RSACoderUtil.encrypt(params, zhimaPublicKey, CHARSET)),
                    new BasicNameValuePair("sign", RSACoderUtil.sign(params, privateKey, CHARSET))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new ZhimaApiException("failed to encrypt or sign params: " + e);
        }
    }

    public ZhimaCreditScoreGetResponse execute(ZhimaCreditScoreGetRequest request) throws ZhimaApiException {
        String openId = request.getOpenId();
        String score = openId == null ? null : SCORES.get(openId);
        return new ZhimaCreditScoreGetResponse(UUID.randomUUID().toString().replace("-", ""), score);
    }
}
