/* Stand-in for the Zhima open platform SDK: the fields of a credit score request. */
package com.antgroup.zmxy.openplatform.api.request;

public class ZhimaCreditScoreGetRequest {

    private String platform;
    private String transactionId;
    private String productCode;
    private String openId;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
