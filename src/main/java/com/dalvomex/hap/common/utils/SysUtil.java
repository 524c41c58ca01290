/*
 * Small helpers over Android system services: the installed app's version name and hiding the soft
 * keyboard.
 */
package com.dalvomex.hap.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SysUtil {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Gives an empty string instead of throwing when the package lookup fails.
            return "";
        }
    }

    /**
     * Hides the soft keyboard of the activity's focused view.
     */
    public static void packUpImm(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view there is no window token to hide against, so nothing happens.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
