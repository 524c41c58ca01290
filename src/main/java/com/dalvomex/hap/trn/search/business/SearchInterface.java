package com.dalvomex.hap.trn.search.business;

import com.dalvomex.hap.common.common.bussiess.ResultData;
import com.dalvomex.hap.trn.entity.SearchEntity;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SearchInterface {
    /**
     * Searches the text in the names of the given types (paper, subject, user, resource).
     */
    @POST("m/trn_m/search.json")
    Call<ResultData<SearchEntity>> search(@Body SearchObj obj);

    class SearchObj {
        public String searchStr;
        public List<String> types;
    }
}
