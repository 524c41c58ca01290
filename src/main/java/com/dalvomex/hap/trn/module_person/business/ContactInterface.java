package com.dalvomex.hap.trn.module_person.business;

import com.dalvomex.hap.common.common.bussiess.ResultData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ContactInterface {
    /**
     * The top orgs and the signed-in user's org path.
     */
    @GET("m/trn_m/CONTACT_M/queryContact.json")
    Call<ResultData<Contact>> getContact();

    /**
     * The org's sub-orgs (data) and people (users).
     */
    @GET("m/trn_m/CONTACT_M/queryOrgMembers.json")
    Call<ResultData<Contact>> getOrgMembers(@Query("orgId") long orgId);

    @GET("m/trn_m/CONTACT_M/queryUser.json")
    Call<ResultData<Contact.Person>> getPerson(@Query("userId") long userId);
}
