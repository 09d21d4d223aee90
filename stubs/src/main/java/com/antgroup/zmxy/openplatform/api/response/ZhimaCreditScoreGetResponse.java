/* Stand-in for the Zhima open platform SDK: the answer to a credit score request. */
package com.antgroup.zmxy.openplatform.api.response;

public class ZhimaCreditScoreGetResponse {

    private final String bizNo;
    private final String zmScore;

    public ZhimaCreditScoreGetResponse(String bizNo, String zmScore) {
        this.bizNo = bizNo;
        this.zmScore = zmScore;
    }

    public String getBizNo() {
        return bizNo;
    }

    public String getZmScore() {
        return zmScore;
    }

    /** A business error (an unknown open_id) comes back without a score. */
    public boolean isSuccess() {
        return zmScore != null;
    }
}
