/*
 * Declares two Retrofit GET endpoints, each taking the user id as the userId query parameter: one
 * returns the daily practice status, the other the list of exam tasks, both wrapped in ResultData.
 */
package com.dalvomex.hap.trn.module_task.business;

import com.dalvomex.hap.common.common.bussiess.ResultData;
import com.dalvomex.hap.trn.entity.Daily;
import com.dalvomex.hap.trn.entity.TaskDir;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TaskInterface {
    /**
     * 获取每日一练结果
     */
    @GET("m/trn_m/TRN_PAPER_M/queryPaperDailyTestStatus.json")
    Call<ResultData<Daily>> getDaily(@Query("userId") long userId);

    /**
     * 获取考试列表
     */
    @GET("m/trn_m/TRN_PAPER_M/queryPaperExamList.json")
    Call<ResultData<List<TaskDir>>> getTaskDirs(@Query("userId") long userId);
}
