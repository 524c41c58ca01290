/*
 * Keeps live activities in creation order in one process-wide instance; BaseActivity adds each
 * screen in onCreate and removes it in onDestroy. reLogin clears the stored user, then starts the
 * launcher in a fresh task from the newest activity and finishes every tracked one.
 */
package com.dalvomex.hap.common.base.activity;

import android.app.Activity;
import android.content.Intent;

import com.dalvomex.hap.common.login.business.LoginUserRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities, so that reLogin can close them all.
 */
public class ActivityManager {
    private static ActivityManager instance;
    /**
     * Creation order is kept, so the last entry is the most recently created activity still alive.
     */
    private List<Activity> activities = new ArrayList<>();

    private ActivityManager() {
    }

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    void addActivity(Activity activity) {
        activities.add(activity);
    }

    void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Clears the signed-in user, opens the sign-in screen (the app's launcher) and closes every
     * open activity.
     */
    public void reLogin() {
        // The user is cleared even when no activity is open, before the empty check returns.
        LoginUserRecord.getInstance().setUser(null);
        if (activities.isEmpty()) {
            return;
        }
        Activity top = activities.get(activities.size() - 1);
        Intent intent = top.getPackageManager().getLaunchIntentForPackage(top.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        top.startActivity(intent);
        // Iterates over a copy because each finish can lead to onDestroy, which calls
        // removeActivity and changes the list.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
