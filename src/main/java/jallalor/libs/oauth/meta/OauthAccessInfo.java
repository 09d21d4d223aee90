/*
 * Holds the result of an OAuth token exchange: the access token, the expiry and the user id.
 * Instances can be made only through newBuilder(). Each withX call sets one field and returns the
 * same builder for chaining. build() copies the fields, so later builder calls don't change an
 * object that has already been built.
 */
package jallalor.libs.oauth.meta;

import jallalor.libs.meta.Bean;

public class OauthAccessInfo implements Bean {
    private String accessToken;
    /**
     * Boxed, so a missing expiry stays null rather than reading as 0.
     */
    private Integer expires;
    private String uid;

    /**
     * Private, so the builder is the only way to create an instance and the getters expose no
     * setters.
     */
    private OauthAccessInfo(final Builder builder) {
        this.accessToken = builder.accessToken;
        this.expires = builder.expires;
        this.uid = builder.uid;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Integer getExpires() {
        return expires;
    }

    public String getUid() {
        return uid;
    }

    public static final class Builder {
        private String accessToken;
        private Integer expires;
        private String uid;

        private Builder() {
        }

        public Builder withAccessToken(final String val) {
            this.accessToken = val;
            return this;
        }

        public Builder withExpires(final Integer val) {
            this.expires = val;
            return this;
        }

        public Builder withUid(final String val) {
            this.uid = val;
            return this;
        }

        public OauthAccessInfo build() {
            return new OauthAccessInfo(this);
        }
    }
}
