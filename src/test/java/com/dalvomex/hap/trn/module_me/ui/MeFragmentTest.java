/*
 * Tests the me tab against the stub server and also hosts helpers that the other tests in this
 * package reuse. meTab signs in and switches to tab index 3, and meView finds the MeFragment's
 * view there. waitFor, texts and toast let a test poll a view's texts or the latest toast until an
 * expected value appears. Each test gets a fresh server in start and has it stopped in stop, so
 * any helper that signs in needs a running server.
 */
package com.dalvomex.hap.trn.module_me.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dalvomex.hap.stub.Host;
import com.dalvomex.hap.stub.server.TrainingServer;
import com.dalvomex.hap.trn.R;
import com.dalvomex.hap.trn.main.ui.MainActivity;
import com.dalvomex.hap.trn.module_me.weex.WXAbilityRankingActivity;
import com.dalvomex.hap.trn.module_me.weex.WXCollectorActivity;
import com.dalvomex.hap.trn.module_me.weex.WXPointActivity;
import com.dalvomex.hap.trn.module_me.weex.WXScoreActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {
    /**
     * Created before each test and stopped after it; a test may also stop it early to force load
     * failures.
     */
    private TrainingServer server;

    @Before
    public void start() throws Exception {
        server = Host.startServer(null);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Every user here shares one password; tab index 3 is the one that hosts MeFragment, which
     * meView then looks up.
     */
    static MainActivity meTab(String user) throws Exception {
        MainActivity main = Host.signInToMain(user, "123456");
        Host.showTab(main, 3);
        return main;
    }

    /**
     * Scans the attached fragments on each call; returns null when no MeFragment is attached, so
     * callers then fail with a NullPointerException.
     */
    static View meView(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) {
                return f.getView();
            }
        }
        return null;
    }

    /**
     * Consumes the next started intent, so consecutive calls see consecutive launches; throws
     * NullPointerException if nothing was started.
     */
    static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * The condition is expected.equals(value.call()), so expected must be non-null while value may
     * return null; the assertion fails when Host.waitFor reports false.
     */
    static void waitFor(final Callable<Object> value, final Object expected) throws Exception {
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return expected.equals(value.call());
            }
        }));
    }

    /**
     * Defers the read so every poll sees the view's current texts rather than a snapshot.
     */
    static Callable<Object> texts(final View view) {
        return new Callable<Object>() {
            @Override
            public Object call() {
                return Host.texts(view);
            }
        };
    }

    /**
     * Fixes the full order of the me view's texts, with name, points and ranking in their slots.
     */
    private static void waitShown(View me, String name, String points, String ranking) throws Exception {
        waitFor(texts(me), Arrays.asList("设置", name, "华东区", points, "我的积分", ranking, "能力排名", "能力分析", "我的成绩", "我的收藏", "积分明细"));
    }

    static Callable<Object> toast() {
        return new Callable<Object>() {
            @Override
            public Object call() {
                // String.valueOf turns "no toast yet" into the string "null", so comparisons
                // against expected messages never throw.
                return String.valueOf(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    /**
     * Fires the setting menu action on the fragment's toolbar and returns the intent it started,
     * or null if none.
     */
    static Intent tapSetting(MainActivity main) {
        ((Toolbar) meView(main).findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.setting, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Clicks the button with the given id and returns the class name of the activity it launched.
     */
    private static String opened(MainActivity main, int id) {
        meView(main).findViewById(id).performClick();
        return started(main);
    }

    @Test
    public void showsServerDataAndOpensEachScreen() throws Exception {
        MainActivity main = meTab("zhangsan");
        waitShown(meView(main), "张三", "120", "5");
        // Pins head_default to this fixed id; PersonFragmentTest checks that the same number
        // resolves back to that resource name.
        assertEquals(2130903060, R.mipmap.head_default);
        assertEquals(AbilityAnalysisActivity.class.getName(), opened(main, R.id.abilityAnalysisBtn));
        assertEquals(WXScoreActivity.class.getName(), opened(main, R.id.myScoreBtn));
        assertEquals(WXCollectorActivity.class.getName(), opened(main, R.id.myCollectorBtn));
        assertEquals(WXPointActivity.class.getName(), opened(main, R.id.pointDetailBtn));
        // The integral button and the point-detail button both open WXPointActivity.
        assertEquals(WXPointActivity.class.getName(), opened(main, R.id.myIntegralBtn));
        assertEquals(WXAbilityRankingActivity.class.getName(), opened(main, R.id.abilityRankingBtn));
        assertEquals(SettingActivity.class.getName(), tapSetting(main).getComponent().getClassName());
    }

    @Test
    public void noPointsNoRankingAndFailure() throws Exception {
        MainActivity main = meTab("lisi");
        // lisi has 0 points and no ranking, shown as "--".
        waitShown(meView(main), "李四", "0", "--");
        meView(main).findViewById(R.id.abilityRankingBtn).performClick();
        // Without a ranking, the tap starts nothing and shows a toast instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("暂无排名", toast().call());
        // Leaving and re-entering tab 3 reloads the profile, which now fails against the stopped
        // server and shows the failure toast.
        server.stop();
        Host.showTab(main, 0);
        Host.showTab(main, 3);
        waitFor(toast(), "获取我的资料失败");
    }
}
