/*
 * Carries a logged-in user's identity as four strings: uid, uname, device and up. The auth
 * services store it per token, and the interceptor copies it into request attributes. Instances
 * come either from the no-argument constructor and setters or from newBuilder(), whose build()
 * passes each collected value through the same setters.
 */
package jallalor.libs.auth.meta;

import jallalor.libs.meta.Bean;

public class AuthUser implements Bean {
    private String uid;
    private String uname;
    private String device;
    private String up;

    public AuthUser() {

    }

    /**
     * Copies the builder's values through the setters, so any field never set on the builder stays
     * null here.
     */
    private AuthUser(final Builder builder) {
        this.setUid(builder.uid);
        this.setUname(builder.uname);
        this.setDevice(builder.device);
        this.setUp(builder.up);
    }


    public static Builder newBuilder() {
        return new Builder();
    }


    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getUp() {
        return up;
    }

    public void setUp(String up) {
        this.up = up;
    }


    /**
     * Collects values with chainable with-methods that each return this same builder. Each build()
     * makes a new AuthUser from the values held at that moment.
     */
    public static final class Builder {
        private String uid;
        private String uname;
        private String device;
        private String up;


        private Builder() {
        }

        public Builder withUid(final String val) {
            this.uid = val;
            return this;
        }

        public Builder withUname(String uname) {
            this.uname = uname;
            return this;
        }

        public Builder withDevice(final String val) {
            this.device = val;
            return this;
        }

        public Builder withUp(final String val) {
            this.up = val;
            return this;
        }


        public AuthUser build() {
            return new AuthUser(this);
        }
    }
}
