/*
 * Read-only version data filled from the login answer inside LoginUser; it is Serializable so it
 * can travel with its owner.
 */
package com.dalvomex.hap.common.login.business;

import java.io.Serializable;

/**
 * The newest app version the server offers.
 */
public class AppVersion implements Serializable {
    private String currentVer;
    /**
     * A boxed Long, so it stays null when the answer omits it.
     */
    private Long app_size;
    private String upgradeUrl;

    public String getCurrentVer() {
        return currentVer;
    }

    public Long getApp_size() {
        return app_size;
    }

    public String getUpgradeUrl() {
        return upgradeUrl;
    }
}
