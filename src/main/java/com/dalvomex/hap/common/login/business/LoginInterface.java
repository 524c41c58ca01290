/*
 * Declares the sign-in request: a form-encoded POST to "login", relative to RetrofitUtil's base
 * URL, answered with a LoginUser in ResultData.
 */
package com.dalvomex.hap.common.login.business;

import com.dalvomex.hap.common.common.bussiess.ResultData;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoginInterface {
    @FormUrlEncoded
    @POST("login")
    Call<ResultData<LoginUser>> login(@Field("username") String username, @Field("password") String password);
}
