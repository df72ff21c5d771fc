/*
 * One static Retrofit is shared by every caller. getClient compares the requested base URL with
 * the cached one and builds a new client with the Gson converter only when they differ.
 */
package com.smart.drip.mservice;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for ApiInterface, with Gson turning the replies into the mservice.response shapes.
 * One instance is kept and built again only when a different base URL is asked for, so a change
 * of NiagaraApi.BASE_URL applies from the next getRetroService call.
 */
public class RetrofitClient {

    /**
     * Null until the first getClient call.
     */
    private static Retrofit retrofit = null;

    public static Retrofit getClient(String baseUrl) {
        // Compared as text with the URL Retrofit stored, so two spellings of the same address
        // count as different and cause a rebuild.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
