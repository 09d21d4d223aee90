/* Stand-in for the Zhima open platform SDK: the fields of an authorize page request. */
package com.antgroup.zmxy.openplatform.api.request;

public class ZhimaAuthInfoAuthorizeRequest {

    private String identityType;
    private String identityParam;
    private String bizParams;
    private String channel;
    private String platform;

    public String getIdentityType() {
        return identityType;
    }

    public void setIdentityType(String identityType) {
        this.identityType = identityType;
    }

    public String getIdentityParam() {
        return identityParam;
    }

    public void setIdentityParam(String identityParam) {
        this.identityParam = identityParam;
    }

    public String getBizParams() {
        return bizParams;
    }

    public void setBizParams(String bizParams) {
        this.bizParams = bizParams;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
