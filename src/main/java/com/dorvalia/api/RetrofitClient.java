/*
 * Builds Retrofit service proxies for the account service, decoding JSON bodies with Gson. Each
 * createService call builds a new OkHttpClient from the shared builder and reads baseUrl at that
 * moment, so a change to baseUrl reaches only services created afterwards.
 */
package com.dorvalia.api;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    /**
     * Retrofit rejects a base URL whose path does not end in "/", and relative endpoint paths
     * resolve under this path.
     */
    public static String baseUrl = "https://account-service.example:8090/user_manager/";
    // Create an OkHttpClient.Builder.
    private static OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();

    // Create a Retrofit.Builder.
    private static Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create());

    public static <S> S createService(Class<S> serviceClass) {

        return retrofitBuilder.client(okHttpBuilder.build())
                .baseUrl(baseUrl)
                .build().create(serviceClass);
    }
}
