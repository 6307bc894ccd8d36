/*
 * Declares the account service's endpoints as Retrofit calls. Each method POSTs its request object
 * as a Gson-serialized JSON body and returns a Call that has not run yet. Paths have no leading
 * slash, so they resolve under the base URL's path. Register, password login and third-party login
 * all answer with RegisterResponse, while sendCode and forgetPassword return only a status.
 */
package com.dorvalia.api.account;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import com.dorvalia.api.model.CommonResponse;
import com.dorvalia.api.model.ForgotPasswordRequest;
import com.dorvalia.api.model.LoginRequest;
import com.dorvalia.api.model.RegisterRequest;
import com.dorvalia.api.model.RegisterResponse;
import com.dorvalia.api.model.SendCodeRequest;
import com.dorvalia.api.model.ThirdLoginRequest;
import com.dorvalia.api.model.UpdateUserInfoRequest;
import com.dorvalia.api.model.UpdateUserInfoResponse;

public interface AccountApi {
    @Headers("Content-Type: application/json")
    @POST("account/sendCode")
    Call<CommonResponse> sendCode(@Body SendCodeRequest request);

    @Headers("Content-Type: application/json")
    @POST("account/forgetPassword")
    Call<CommonResponse> forgetPassword(@Body ForgotPasswordRequest request);

    @Headers("Content-Type: application/json")
    @POST("account/userRegistered")
    Call<RegisterResponse> register(@Body RegisterRequest request);

    @Headers("Content-Type: application/json")
    @POST("account/commonUserLogin")
    Call<RegisterResponse> login(@Body LoginRequest request);

    @Headers("Content-Type: application/json")
    @POST("account/thirdUserLogin")
    Call<RegisterResponse> thirdLogin(@Body ThirdLoginRequest request);

    /**
     * The only endpoint returning UpdateUserInfoResponse, which also carries just a status.
     */
    @Headers("Content-Type: application/json")
    @POST("account/updateUserInfo")
    Call<UpdateUserInfoResponse> updateUserInfo(@Body UpdateUserInfoRequest request);
}
