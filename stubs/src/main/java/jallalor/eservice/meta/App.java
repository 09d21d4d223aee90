/* Stand-in for the jallalor eservice app record: the fields the sign interceptors read. */
package jallalor.eservice.meta;

public class App {

    private String appSecret;
    private String application;

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }
}
