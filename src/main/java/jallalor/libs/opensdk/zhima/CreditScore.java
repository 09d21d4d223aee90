/*
 * Result of a credit-score query: a business number and the score, kept as a string exactly as
 * returned, built through Builder yet still mutable through its public setters.
 */
package jallalor.libs.opensdk.zhima;

import jallalor.libs.meta.Bean;

public class CreditScore implements Bean {

    private String bizNo;
    private String zmScore;

    private CreditScore(Builder builder) {
        setBizNo(builder.bizNo);
        setZmScore(builder.zmScore);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getBizNo() {
        return bizNo;
    }

    public void setBizNo(String bizNo) {
        this.bizNo = bizNo;
    }

    public String getZmScore() {
        return zmScore;
    }

    public void setZmScore(String zmScore) {
        this.zmScore = zmScore;
    }

    /**
     * Values reach a bean only when build runs, so later with calls on the same builder do not
     * change beans already built.
     */
    public static final class Builder {
        private String bizNo;
        private String zmScore;

        private Builder() {
        }

        public Builder withBizNo(String val) {
            bizNo = val;
            return this;
        }

        public Builder withZmScore(String val) {
            zmScore = val;
            return this;
        }

        public CreditScore build() {
            return new CreditScore(this);
        }
    }
}
