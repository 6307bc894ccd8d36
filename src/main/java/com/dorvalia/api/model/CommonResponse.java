/*
 * Gson target for a reply holding only a numeric "status".
 */
package com.dorvalia.api.model;

import com.google.gson.annotations.SerializedName;

public class CommonResponse {
    @SerializedName("status")
    public int status;

    public int getStatus() {
        return status;
    }
}
