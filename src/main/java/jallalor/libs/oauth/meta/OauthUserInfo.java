/*
 * Holds a user profile obtained from an OAuth provider. It can be filled in two ways: through the
 * public no-argument constructor and its setters, as bean tools need, or through newBuilder() with
 * chained withX calls. In the builder path, build() passes every field through the setters. The
 * object stays mutable, so setters can still change a built instance.
 */
package jallalor.libs.oauth.meta;

import jallalor.libs.meta.Bean;

public class OauthUserInfo implements Bean {
    private String uid;
    private String userName;
    private String avatar;
    /**
     * A primitive, so an unset sex reads as 0 and can't be told apart from a provider's explicit
     * 0.
     */
    private int sex;

    /**
     * Needed by tools that create the bean reflectively and then fill it through setters.
     */
    public OauthUserInfo() {

    }

    private OauthUserInfo(final Builder builder) {
        // Assigning through the setters applies any logic they gain to built instances as well.
        this.setUid(builder.uid);
        this.setUserName(builder.userName);
        this.setAvatar(builder.avatar);
        this.setSex(builder.sex);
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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public static final class Builder {
        private String uid;
        private String userName;
        private String avatar;
        private int sex;

        private Builder() {
        }

        public Builder withUid(final String val) {
            this.uid = val;
            return this;
        }

        public Builder withUserName(final String val) {
            this.userName = val;
            return this;
        }

        public Builder withAvatar(final String val) {
            this.avatar = val;
            return this;
        }

        public Builder withSex(final int val) {
            this.sex = val;
            return this;
        }

        public OauthUserInfo build() {
            return new OauthUserInfo(this);
        }
    }
}
