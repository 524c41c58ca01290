/*
 * Retrofit service with two GET calls, each wrapped in ResultData: the current user's profile
 * list, and the ability-analysis scores for a given user id.
 */
package com.dalvomex.hap.trn.module_me.business;

import com.dalvomex.hap.common.common.bussiess.ResultData;
import com.dalvomex.hap.trn.entity.AbilityAnalysisEntity;
import com.dalvomex.hap.trn.entity.MyData;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MyDataInterface {
    @GET("m/trn_m/getMyUserInfo_allowAccess.json")
    public Call<ResultData<List<MyData>>> getMyData();

    /**
     * userid is added as a second query parameter after the fixed act=myScore.
     */
    @GET("m/trn_m/TRN_CAPACITY_M/myScore.json?act=myScore")
    public Call<ResultData<AbilityAnalysisEntity>> getAbilityAnalysis(@Query("userid") long userid);
}
