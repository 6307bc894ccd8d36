/*
 * Body asking for a verification code: a user name plus a sign string.
 */
package com.dorvalia.api.model;

public class SendCodeRequest {
    private String userName;
    private String sign;

    public SendCodeRequest(String userName, String sign) {
        this.userName = userName;
        this.sign = sign;
    }
}
