/*
 * The host's part of running the app in Robolectric, used by the start and the tests: the
 * training server stand-in with the app's setting pointed at it, the sign-in through the
 * launcher, and waiting for the app's server answers on the main looper.
 */
package com.dalvomex.hap.stub;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvomex.hap.common.utils.RetrofitUtil;
import com.dalvomex.hap.stub.server.TrainingServer;
import com.dalvomex.hap.trn.R;
import com.dalvomex.hap.trn.main.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

public class Host {

    /**
     * Starts the server over the given data (null: the shipped data file) and points the app's
     * server setting at it.
     */
    public static TrainingServer startServer(String dataJson) throws Exception {
        TrainingServer server = dataJson == null ? TrainingServer.start() : TrainingServer.start(dataJson);
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(RetrofitUtil.KEY_SERVER_URL, server.baseUrl()).commit();
        return server;
    }

    /**
     * Idles the main looper until the condition holds; false after 10 s.
     */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Opens the launcher (the sign-in screen) and signs in; the next screen it starts, or null.
     */
    public static Intent signIn(String userName, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final Activity login = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        ((EditText) login.findViewById(R.id.userNameEt)).setText(userName);
        ((EditText) login.findViewById(R.id.passwordEt)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(login).getNextStartedActivity();
                return next[0] != null || login.isFinishing();
            }
        });
        return next[0];
    }

    /**
     * Signs in and opens the main screen it leads to.
     */
    public static MainActivity signInToMain(String userName, String password) throws Exception {
        return Robolectric.buildActivity(MainActivity.class, signIn(userName, password)).setup().get();
    }

    /**
     * Switches the main screen to tab n and lets the tab's fragment come up.
     */
    public static void showTab(MainActivity main, int n) {
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(n);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The texts of the shown TextViews under the view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
