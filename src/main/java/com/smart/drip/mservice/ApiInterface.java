/*
 * Declares the Retrofit GET endpoints for the drip server: two fixed paths filled from user and
 * group ids, and one call whose address comes entirely from the caller.
 */
package com.smart.drip.mservice;

import com.smart.drip.mservice.response.ResGroupDetails;
import com.smart.drip.mservice.response.ResReceiveSms;
import com.smart.drip.mservice.response.ResUnitDetails;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface ApiInterface {
    // Request method and URL specified in the annotation
   @GET("controller/user/{userId}/cluster")
   Call<ResGroupDetails> getGroupList(@Path("userId") String userId);
   @GET("user/{userId}/cluster/{groupId}/controller")
   Call<ResUnitDetails> getUnitDetails(@Path("userId") String userId,@Path("groupId") String groupId);
   @GET
   Call<ResReceiveSms> getSendReceiveSms(@Url String url);
}
