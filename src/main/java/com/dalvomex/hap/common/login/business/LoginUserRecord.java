/*
 * Lazily created, process-wide holder of the current LoginUser. The user is null before any
 * setUser call and again after ActivityManager.reLogin.
 */
package com.dalvomex.hap.common.login.business;

/**
 * Holds the signed-in user for the whole process.
 */
public class LoginUserRecord {
    private static LoginUserRecord instance;
    private LoginUser user;

    private LoginUserRecord() {
    }

    public static synchronized LoginUserRecord getInstance() {
        if (instance == null) {
            instance = new LoginUserRecord();
        }
        return instance;
    }

    public LoginUser getUser() {
        return user;
    }

    public void setUser(LoginUser user) {
        this.user = user;
    }
}
