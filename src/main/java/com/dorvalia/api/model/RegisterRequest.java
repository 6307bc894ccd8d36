/*
 * Registration body. Gson includes final fields, so callerType and softName go out as fixed values
 * with every request, alongside the caller's credentials, device identifiers, sign and eid.
 */
package com.dorvalia.api.model;

public class RegisterRequest {
    final String callerType = "partner";
    final String softName = "com.example.mytv.usb";
    final String userName;
    final String passWord;
    final String imsi;
    final String deviceNo;
    final String imei;
    final String sign;
    final String eid;

    public RegisterRequest(String userName, String passWord, String imsi, String deviceNo, String imei, String sign, String eid) {
        this.userName = userName;
        this.passWord = passWord;
        this.imsi = imsi;
        this.deviceNo = deviceNo;
        this.imei = imei;
        this.sign = sign;
        this.eid = eid;
    }
}
