/*
 * Singleton that builds cache directory paths from the app's external cache directory.
 * getUserCacheDir adds a per-user folder named after the user held by LoginUserRecord.
 */
package com.dalvomex.hap.common.common.manager;

import android.content.Context;

import com.dalvomex.hap.common.login.business.LoginUser;
import com.dalvomex.hap.common.login.business.LoginUserRecord;

import java.io.File;

public class AppDirManager {
    private static AppDirManager instance = null;
    private Context context;

    private AppDirManager() {
    }

    private AppDirManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static synchronized AppDirManager getInstance(Context context) {
        if (null == instance) {
            instance = new AppDirManager(context);
        }
        return instance;
    }

    public String getAppCacheDir() {
        String appCacheDir = context.getExternalCacheDir().getAbsolutePath();
        return appCacheDir;
    }

    /**
     * Needs a logged-in user. For example, tenant "t1" and user "42" give <external cache>/t1_42.
     * The directory itself is not created here.
     */
    public String getUserCacheDir() {
        LoginUser user = LoginUserRecord.getInstance().getUser();
        String userCacheDir = getAppCacheDir() + File.separator +
                user.getTenantid() + "_" + user.getUserid();
        return userCacheDir;
    }
}
