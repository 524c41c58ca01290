/*
 * Signs in, opens the learn tab and waits for five rows plus the header, with the empty image
 * hidden. The screen is then laid out at 480 by 3000 pixels so every row is a child of the
 * recycler. Row i is child i + 1 because child 0 is the header. open taps a row and builds
 * WXLearnActivity from the started intent, then reads the page file and subjectDir from the text
 * the page shows. pull calls the refresh listener directly.
 */
package com.dalvomex.hap.trn.module_learn.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvomex.hap.common.utils.RetrofitUtil;
import com.dalvomex.hap.stub.Host;
import com.dalvomex.hap.stub.server.TrainingServer;
import com.dalvomex.hap.trn.R;
import com.dalvomex.hap.trn.entity.CourseDir;
import com.dalvomex.hap.trn.main.ui.MainActivity;
import com.dalvomex.hap.trn.module_learn.weex.WXLearnActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LearnFragmentTest {
    /**
     * Prefix of every page url; stripping it leaves the page file name.
     */
    private static final String JS = "file://assets/dist/trainning/";
    private TrainingServer server;
    /**
     * Second stub server, started only by the pull test and stopped here if set.
     */
    private TrainingServer other;
    private MainActivity main;
    private RecyclerView recycler;

    @Before
    public void openLearnTab() throws Exception {
        server = Host.startServer(null);
        main = Host.signInToMain("zhangsan", "123456");
        Host.showTab(main, 1);
        recycler = main.findViewById(R.id.learnRecycler);
        waitRows(5, View.GONE);
        View screen = main.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 3000);
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
        if (other != null) {
            other.stop();
        }
    }

    /**
     * Item count includes the header, hence rows + 1; empty is the expected visibility of the
     * empty image.
     */
    private void waitRows(final int rows, final int empty) throws Exception {
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recycler.getAdapter().getItemCount() == rows + 1
                        && main.findViewById(R.id.emptyIv).getVisibility() == empty;
            }
        }));
    }

    /**
     * Clicks, runs posted main-looper work, then returns the activity intent the click started
     * (null if none).
     */
    private Intent tap(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps the row; the page WXLearnActivity renders for it (its subjectDir into dir), or the toast. */
    private String open(int row, CourseDir[] dir) {
        Activity page = Robolectric.buildActivity(WXLearnActivity.class, tap(recycler.getChildAt(row + 1))).setup().get();
        // A page that finishes at once has refused the row and shown a toast instead.
        if (page.isFinishing()) {
            return ShadowToast.getTextOfLatestToast();
        }
        String shown = Host.texts(page.findViewById(R.id.realtabcontent)).get(0);
        // The first text holds the page url up to a newline and ends with "subjectDir=" plus JSON
        // and one closing character; 11 is the length of "subjectDir=".
        dir[0] = new Gson().fromJson(shown.substring(shown.indexOf("subjectDir=") + 11, shown.length() - 1), CourseDir.class);
        return shown.substring(JS.length(), shown.indexOf('\n'));
    }

    private void pull() throws Exception {
        // The private refresh listener is invoked just as a pull gesture would invoke it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.learnRecyclerRefreshLayout))).onRefresh();
    }

    @Test
    public void rootsOpenTheirPagesAndHeaderButtonsWork() throws Exception {
        assertEquals(Arrays.asList("产品知识", "题目：", "0", "积分：", "0", "学习人数：", "0", "未学习"),
                Host.texts(recycler.getChildAt(2)));
        assertEquals(Arrays.asList("企业文化", "题目：", "5", "积分：", "2", "学习人数：", "52", "学习中"),
                Host.texts(recycler.getChildAt(5)));
        CourseDir[] dir = new CourseDir[1];
        assertEquals("trainning.special.js", open(0, dir));
        assertEquals("安全规范", dir[0].getChildren().get(0).getChildren().get(0).getSu_name());
        assertEquals("trainning.chapter.js", open(1, dir));
        // Checks the subject id and child count together: 200 plus 3 children.
        assertEquals(200L + 3, dir[0].getSubject_id() + dir[0].getChildren().size());
        assertEquals("trainning.detail.js", open(2, dir));
        assertEquals(301L, (long) dir[0].getSubject_id());
        // A row with an empty directory opens no page, only this toast.
        assertEquals("该题库目录下为空，请检查。", open(3, dir));
        assertEquals("trainning.detail.js", open(4, dir));
        assertEquals(500L, (long) dir[0].getSubject_id());

        // The report button opens a dialog that its OK button closes.
        main.findViewById(R.id.btnReport).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(JS + "trainning.mistakes.js", tap(main.findViewById(R.id.btnMistakes)).getStringExtra("url"));
        assertEquals(JS + "collector/trainning.collector.list.js", tap(main.findViewById(R.id.btnCollector)).getStringExtra("url"));
        Intent resource = tap(main.findViewById(R.id.btnResource));
        assertEquals(JS + "resource/trainning.resource.list.js", resource.getStringExtra("url"));
        assertTrue(resource.getComponent().getClassName().endsWith(".WXPageActivity"));
        Intent search = tap(main.findViewById(R.id.searchBar));
        assertTrue(search.getComponent().getClassName().endsWith(".SearchActivity"));
        assertEquals(Arrays.asList("subject", "resource"), search.getStringArrayListExtra("types"));
    }

    @Test
    public void pullAndReturnReloadEmptyShowsImage() throws Exception {
        // Keeps the first row's intent so a result can be delivered for it later.
        Intent learn = tap(recycler.getChildAt(1));
        // A server with one user and no data. After signing in again, a pull shows zero rows and
        // the empty image.
        other = Host.startServer("{\"users\": [{\"userid\": 1, \"login\": \"zhangsan\", \"password\": \"123456\"}]}");
        Host.signIn("zhangsan", "123456");
        pull();
        waitRows(0, View.VISIBLE);
        // Points the stored server url back at the first server and signs in again; returning from
        // the learn page then reloads five rows.
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putString(RetrofitUtil.KEY_SERVER_URL, server.baseUrl()).commit();
        Host.signIn("zhangsan", "123456");
        shadowOf(main).receiveResult(learn, Activity.RESULT_CANCELED, null);
        waitRows(5, View.GONE);
        // With the server stopped, a pull ends in the failure toast.
        server.stop();
        server = null;
        pull();
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "获取题库目录列表失败".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
    }
}
