package com.dorvalia.api.account;

import b.b.a_2;
import b.b.k;
import b.b.o;
import b.b_2;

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
    @k(a = "Content-Type: application/json")
    @o(a = "account/sendCode")
    b_2<CommonResponse> sendCode(@a_2 SendCodeRequest request);

    @k(a = "Content-Type: application/json")
    @o(a = "account/forgetPassword")
    b_2<CommonResponse> forgetPassword(@a_2 ForgotPasswordRequest request);

    @k(a = "Content-Type: application/json")
    @o(a = "account/userRegistered")
    b_2<RegisterResponse> register(@a_2 RegisterRequest request);

    @k(a = "Content-Type: application/json")
    @o(a = "account/commonUserLogin")
    b_2<RegisterResponse> login(@a_2 LoginRequest request);

    @k(a = "Content-Type: application/json")
    @o(a = "account/thirdUserLogin")
    b_2<RegisterResponse> thirdLogin(@a_2 ThirdLoginRequest request);

    @k(a = "Content-Type: application/json")
    @o(a = "account/updateUserInfo")
    b_2<UpdateUserInfoResponse> updateUserInfo(@a_2 UpdateUserInfoRequest request);
}
