/*
 * Password-login body, sent as userName, passWord and sign, using these exact field names.
 */
package com.dorvalia.api.model;

public class LoginRequest {
    private String userName;
    private String passWord;
    private String sign;

    public LoginRequest(String userName, String passWord, String sign) {
        this.userName = userName;
        this.passWord = passWord;
        this.sign = sign;
    }
}
