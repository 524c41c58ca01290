package com.dalvomex.hap.trn.entity;

/**
 * 我的资料: the user, points and ranking; points and ranking may be null.
 */
public class MyData {
    private String username;
    private String orgname;
    private Integer bonuspointcount;
    private Integer ranking_no;

    public String getUsername() {
        return username;
    }

    public String getOrgname() {
        return orgname;
    }

    public Integer getBonuspointcount() {
        return bonuspointcount;
    }

    public Integer getRanking_no() {
        return ranking_no;
    }
}
