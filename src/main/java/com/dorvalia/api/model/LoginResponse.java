/*
 * Gson target for a login reply. Each public field is filled from the JSON key named in its
 * annotation, and the getters just return those fields. A key missing from the reply leaves its
 * String null.
 */
package com.dorvalia.api.model;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {
    @SerializedName("userId")
    public String userId;
    @SerializedName("birthDate")
    public String birthDate;
    @SerializedName("country")
    public String country;
    @SerializedName("imageUrl")
    public String imageUrl;
    @SerializedName("nickName")
    public String nickName;
    @SerializedName("sex")
    public String sex;
    /**
     * status is the only primitive here, so a missing "status" reads as 0 rather than null.
     */
    @SerializedName("status")
    public int status;
    @SerializedName("userName")
    public String userName;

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
