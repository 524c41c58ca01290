/*
 * Retrofit service with one GET request for the course directory list, whose body is parsed into a
 * ResultData wrapping a list of CourseDir.
 */
package com.dalvomex.hap.trn.module_learn.business;

import com.dalvomex.hap.common.common.bussiess.ResultData;
import com.dalvomex.hap.trn.entity.CourseDir;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface CourseDirInterface {
    @GET("m/trn_m/TRN_SUBJECT_M/listQuery.json?act=listQuery")
    public Call<ResultData<List<CourseDir>>> getCourseDirs();
}
