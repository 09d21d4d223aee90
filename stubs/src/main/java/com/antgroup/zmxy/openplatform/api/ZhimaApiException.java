/* Stand-in for the Zhima open platform SDK: its checked failure. */
package com.antgroup.zmxy.openplatform.api;

public class ZhimaApiException extends Exception {

    public ZhimaApiException(String message) {
        super(message);
    }
}
