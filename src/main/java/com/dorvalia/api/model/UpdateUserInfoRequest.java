/*
 * Profile-update body. sex is an int here, while the response models carry it as a String.
 */
package com.dorvalia.api.model;

public class UpdateUserInfoRequest {
    private String userName;
    private String nickName;
    private int sex;
    private String country;
    private String birthDate;
    private String province;
    private String accessToken;

    public UpdateUserInfoRequest(String userName, String nickName, int sex, String birthDate, String province, String accessToken) {
        this.userName = userName;
        this.nickName = nickName;
        this.sex = sex;
        this.birthDate = birthDate;
        this.province = province;
        this.accessToken = accessToken;
        // country is not a constructor argument; every request built here sends "PH".
        this.country = "PH";
    }
}
