/*
 * Signed-in user data parsed from the login answer, with the server's offered app version nested
 * inside. It has only getters, so its values come from deserialization.
 */
package com.dalvomex.hap.common.login.business;

import java.io.Serializable;

/**
 * The signed-in user as the server gives it.
 */
public class LoginUser implements Serializable {
    /**
     * The numeric ids are primitive longs, so absent ones read as 0.
     */
    private long userid;
    private String userName;
    private long tenantid;
    private String orgName;
    private AppVersion newAppVer;

    public long getUserid() {
        return userid;
    }

    public String getUserName() {
        return userName;
    }

    public long getTenantid() {
        return tenantid;
    }

    public String getOrgName() {
        return orgName;
    }

    public AppVersion getNewAppVer() {
        return newAppVer;
    }
}
