/*
 * Signs in through the training stub server before each test and builds MainActivity from the
 * intent that sign-in returns. The tests then cover the four-tab layout and returning to the task
 * tab, and reLogin followed by refused sign-ins. They also cover the double back press that exits,
 * with System.exit turned into an exception so the test JVM survives.
 */
package com.dalvomex.hap.trn.main.ui;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;

import com.dalvomex.hap.common.base.activity.ActivityManager;
import com.dalvomex.hap.common.login.business.LoginUserRecord;
import com.dalvomex.hap.stub.Host;
import com.dalvomex.hap.stub.server.TrainingServer;
import com.dalvomex.hap.trn.module_task.ui.TaskFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private TrainingServer server;
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        server = Host.startServer(null);
        // Sign-in yields the intent for the next screen, which must be MainActivity.
        Intent next = Host.signIn("zhangsan", "123456");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    private FragmentTabHost tabs() {
        return (FragmentTabHost) main.findViewById(android.R.id.tabhost);
    }

    private void back() {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void signInOpensMainOnTheTaskTab() {
        assertEquals("张三", LoginUserRecord.getInstance().getUser().getUserName());
        List<String> texts = Host.texts(main.getWindow().getDecorView());
        // The last four texts on screen are the tab labels, with the task tab selected first.
        assertEquals(Arrays.asList("任务", "培训", "人员", "我的"), texts.subList(texts.size() - 4, texts.size()));
        assertEquals(0, tabs().getCurrentTab());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("任务") instanceof TaskFragment);

        Host.showTab(main, 3);
        main.returnToTaskTab();
        // Runs the fragment transaction that switching tabs posts.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, tabs().getCurrentTab());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("任务").isVisible());
    }

    /**
     * Resets toasts so the latest one comes from this attempt. A refused sign-in returns null and
     * leaves no user recorded.
     */
    private static void refused(String user, String pwd, String toast) throws Exception {
        ShadowToast.reset();
        assertNull(Host.signIn(user, pwd));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(LoginUserRecord.getInstance().getUser());
    }

    @Test
    public void reLoginReturnsToSignInWhichRefusesBadInput() throws Exception {
        // reLogin clears the user, starts LoginActivity and finishes the main screen.
        ActivityManager.getInstance().reLogin();
        assertNull(LoginUserRecord.getInstance().getUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        refused("zhangsan", "654321", "用户名或密码错误");
        refused("nobody", "123456", "用户名或密码错误");
        refused("zhangsan", "", "请输入用户名和密码");
        refused(" ", "123456", "请输入用户名和密码");
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        // System.exit would end the test JVM: a security manager turns it into an exception
        System.setSecurityManager(new SecurityManager() {
            // Allows every other permission, including removing this manager in the finally block.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Carries the exit status so the test can check for 0.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            back();
            // The first press only shows the hint toast.
            assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            // the app reads the wall clock, which the looper's clock doesn't move
            Thread.sleep(2100);
            // More than two seconds after the previous press, this press counts as a first one
            // again and shows the toast.
            back();
            assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
            try {
                // A third press within two seconds calls System.exit(0).
                back();
                fail("no exit");
            } catch (SecurityException e) {
                assertEquals("exit 0", e.getMessage());
            }
        } finally {
            // Restores the default so later tests can exit normally.
            System.setSecurityManager(null);
        }
    }
}
