/*
 * Password-reset body. Gson writes the private fields under their own names, such as
 * "verificCode", and leaves out null fields.
 */
package com.dorvalia.api.model;

public class ForgotPasswordRequest {
    private String userName;
    private String passWord;
    private String verificCode;
    private String sign;

    public ForgotPasswordRequest(String userName, String passWord, String verificCode, String sign) {
        this.userName = userName;
        this.passWord = passWord;
        this.verificCode = verificCode;
        this.sign = sign;
    }
}
