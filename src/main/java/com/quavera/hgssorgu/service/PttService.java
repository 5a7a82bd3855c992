/*
 * Retrofit calls for login and car lookup; for example, plate 34ABC12 with user id 7 gives GET
 * hgs/hgs/lookup/34ABC12/0/7.
 */
package com.quavera.hgssorgu.service;

import com.quavera.hgssorgu.model.LoginResponse;
import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PttService {

    @GET("hgs/hgs/lookup/{plate}/0/{userId}")
    Call<JsonElement> getCarInfo(@Path("plate") String plate, @Path("userId") String userId);

    @GET("api/login")
    Call<LoginResponse> login(@Query("user") String user, @Query("pass") String pass);
}
