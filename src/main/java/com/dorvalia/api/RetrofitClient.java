package com.dorvalia.api;

import b.m;

import okhttp3.w;

public class RetrofitClient {

    public static String baseUrl = "http://account-service.example:8090/user_manager/";
    // Create an OkHttpClient.Builder.
    private static w.a_2 okHttpBuilder = new w.a_2();

    // Create a Retrofit.Builder.
    private static m.a_2 retrofitBuilder = new m.a_2()
            .a(b.a.a.a_2.a());

    public static <S> S createService(Class<S> serviceClass) {

        return retrofitBuilder.a(okHttpBuilder.a())
                .a(baseUrl)
                .a().a(serviceClass);
    }
}
