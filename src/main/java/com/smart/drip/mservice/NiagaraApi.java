/*
 * Builds ApiInterface services through RetrofitClient against BASE_URL, which is the drip.server
 * system property plus /api/v1/ when that property is set.
 */
package com.smart.drip.mservice;

public class NiagaraApi {

    public static String BASE_URL = System.getProperty("drip.server") != null ? System.getProperty("drip.server") + "/api/v1/" : "http://203.0.113.10:8080/api/v1/";
    /**
     * Get API Service
     *
     * @return API Service
     */

    public static ApiInterface getRetroService() {
        return RetrofitClient.getClient(BASE_URL).create(ApiInterface.class);
    }
}
