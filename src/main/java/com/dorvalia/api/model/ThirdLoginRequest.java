/*
 * Third-party login body. It identifies the user by userId and device identifiers, with no
 * password or sign, and sends the same fixed callerType and softName as RegisterRequest.
 */
package com.dorvalia.api.model;

public class ThirdLoginRequest {
    final String callerType = "partner";
    final String softName = "com.example.mytv.usb";
    final String userId;
    final String imsi;
    final String deviceNo;
    final String imei;

    public ThirdLoginRequest(String userId, String imsi, String deviceNo, String imei) {
        this.userId = userId;
        this.imsi = imsi;
        this.deviceNo = deviceNo;
        this.imei = imei;
    }
}
