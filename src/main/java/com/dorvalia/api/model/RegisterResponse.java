/*
 * Gson target shared by the register, login and thirdLogin replies in AccountApi. Each public
 * field is filled from the annotated JSON key, and the getters just return the fields. Unlike
 * LoginResponse, it also carries accessToken and province. A missing key leaves its String null
 * and status at 0.
 */
package com.dorvalia.api.model;

import com.google.gson.annotations.SerializedName;

public class RegisterResponse {
    /**
     * UpdateUserInfoRequest's constructor takes an access token as its last argument.
     */
    @SerializedName("accessToken")
    public String accessToken;
    @SerializedName("userId")
    public String userId;
    @SerializedName("nickName")
    public String nickName;
    @SerializedName("userName")
    public String userName;
    @SerializedName("sex")
    public String sex;
    @SerializedName("country")
    public String country;
    @SerializedName("birthDate")
    public String birthDate;
    @SerializedName("province")
    public String province;
    @SerializedName("imageUrl")
    public String imageUrl;
    @SerializedName("status")
    public int status;

    public String getAccessToken() {
        return accessToken;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getCountry() {
        return country;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getProvince() {
        return province;
    }

    public String getSex() {
        return sex;
    }

    public int getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
