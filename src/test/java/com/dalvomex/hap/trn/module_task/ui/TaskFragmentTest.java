/*
 * Tests the task list on the main screen: a daily-practice header row, then exam rows bucketed
 * into running, not started, done and ended. Tapping a row opens the exam, the daily page or its
 * ranking, or toasts why not. open starts the server with the default data (null, password 123456)
 * or an inline JSON user list whose password is "p". It signs in and waits until no loading dialog
 * is showing and the list holds the expected count, header included. open sets server, main and
 * list, so every test calls it before the helpers, and stop releases the server.
 */
package com.dalvomex.hap.trn.module_task.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalvomex.hap.stub.Host;
import com.dalvomex.hap.stub.server.TrainingServer;
import com.dalvomex.hap.trn.R;
import com.dalvomex.hap.trn.main.ui.MainActivity;
import com.dalvomex.hap.trn.module_task.weex.WXDailyActivity;
import com.dalvomex.hap.trn.module_task.weex.WXRankActivity;
import com.dalvomex.hap.trn.module_task.weex.WXTaskActivity;
import com.dalvomex.hap.trn.search.ui.SearchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskFragmentTest {
    private TrainingServer server;
    private MainActivity main;
    private ListView list;

    private void open(String data, String user, final int count) throws Exception {
        server = Host.startServer(data);
        // Inline test data always uses the password "p", while the default data uses 123456.
        main = Host.signInToMain(user, data == null ? "123456" : "p");
        list = (ListView) main.findViewById(R.id.taskListView);
        // The count includes the header row: zhangsan's 5 is the daily header plus four exams.
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // both answers are in when their loading dialogs are gone
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    // Dismissed dialogs stay in the shown list, so each one's current state is
                    // checked.
                    if (dialog.isShowing()) {
                        return false;
                    }
                }
                return list.getCount() == count;
            }
        }));
    }

    @After
    public void stop() {
        server.stop();
    }

    private SwipeRefreshLayout refresh() {
        return (SwipeRefreshLayout) main.findViewById(R.id.refreshView);
    }

    private View row(int position) {
        // A null convert view gives a fresh row view bound to the current data.
        return list.getAdapter().getView(position, null, list);
    }

    private String tap(int position) {
        // Resetting first makes a tap that toasts nothing return null instead of an older toast.
        ShadowToast.reset();
        list.performItemClick(row(position), position, position);
        return ShadowToast.getTextOfLatestToast();
    }

    private Intent started(Class<? extends Activity> cls) {
        // Consumes the next started intent; throws NullPointerException if nothing was started.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void assertMark(View row, int mipmap) {
        ImageView mark = (ImageView) row.findViewById(R.id.imgComplete);
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertEquals(mipmap, shadowOf(mark.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shippedDataShowsHeaderAndBucketedExams() throws Exception {
        open(null, "zhangsan", 5);
        assertEquals(Arrays.asList("每日一练", "36人参加", "奖励：5", "每日一练"), Host.texts(row(0)));
        List<String> running = Host.texts(row(1));
        assertEquals(Arrays.asList("安全生产考试", "进行中", "20道题", "奖励10点", "限时：30分钟", "进入考试"), running.subList(0, 6));
        // The remaining time depends on the clock, so only its shape is checked: 1 or 2 hours plus
        // minutes.
        assertTrue(running.get(6), running.get(6).matches("[12]小时\\d+分钟结束"));
        // A not-started exam shows a countdown to its start instead of an enter button.
        assertEquals(Arrays.asList("季度业务考试", "未开始", "30道题", "奖励15点", "限时：60分钟", "1天1小时", "距考试开始"), Host.texts(row(2)));
        assertEquals(Arrays.asList("产品知识测验", "已完成", "10道题", "奖励5点", "限时：20分钟"), Host.texts(row(3)));
        assertMark(row(3), R.mipmap.complete);
        assertEquals(Arrays.asList("年度合规考试", "已结束", "50道题", "奖励20点", "限时：90分钟"), Host.texts(row(4)));
        assertMark(row(4), R.mipmap.end);

        // Tapping the running exam opens WXTaskActivity with that exam's paper id.
        tap(1);
        assertEquals(901, started(WXTaskActivity.class).getLongExtra("paper_id", 0));
        assertEquals("该任务尚未开始", tap(2));
        assertEquals("该任务已完成", tap(3));
        assertEquals("该任务已结束", tap(4));
        // While the daily practice is not done, its button opens WXDailyActivity with paper 900.
        row(0).findViewById(R.id.hasDoneBtn).performClick();
        assertEquals(900, started(WXDailyActivity.class).getLongExtra("paper_id", 0));
        main.findViewById(R.id.taskSearchBar).performClick();
        assertEquals(Arrays.asList("paper", "subject", "user", "resource"),
                started(SearchActivity.class).getStringArrayListExtra("types"));
    }

    @Test
    public void doneDailyOffersRankingAndEndedDoneExamIsCompleted() throws Exception {
        // Here the exam started 90 minutes ago, ended 30 minutes ago and has has_done 1; it is
        // marked complete rather than ended, so done wins over ended, and the done daily shows a
        // ranking button.
        open("{\"users\":[{\"userid\":7,\"login\":\"u\",\"password\":\"p\",\"daily\":{\"participant_count\":1,"
                + "\"bonus_points\":2,\"has_done\":1,\"paper_id\":77},\"papers\":[{\"paper_id\":78,\"paper_name\":\"X\","
                + "\"start_offset_minutes\":-90,\"end_offset_minutes\":-30,\"has_done\":1}]}]}", "u", 2);
        assertEquals(Arrays.asList("每日一练", "1人参加", "奖励：2", "排行榜", "今日已完成"), Host.texts(row(0)));
        assertMark(row(1), R.mipmap.complete);
        assertEquals("该任务已完成", tap(1));
        row(0).findViewById(R.id.hasDoneBtn).performClick();
        // For a done daily, the button opens the ranking with the daily's paper id, 77.
        assertEquals(77, started(WXRankActivity.class).getLongExtra("paper_id", 0));
    }

    @Test
    public void failedDailyKeepsTheHeaderAndTapsTheirRow() throws Exception {
        // daily is a string instead of an object, yet the count is still 2, header plus one exam;
        // the exam runs from 90 minutes ago until 30 minutes from now, so its tap opens it.
        open("{\"users\":[{\"userid\":7,\"login\":\"u\",\"password\":\"p\",\"daily\":\"bad\",\"papers\":[{\"paper_id\":78,"
                + "\"paper_name\":\"X\",\"start_offset_minutes\":-90,\"end_offset_minutes\":30,\"has_done\":0}]}]}", "u", 2);
        tap(1);
        assertEquals(78, started(WXTaskActivity.class).getLongExtra("paper_id", 0));
    }

    @Test
    public void noDailyAndNoExamsShowTheEmptyImage() throws Exception {
        // lisi has neither daily nor exams: count 0, no header view, empty image shown.
        open(null, "lisi", 0);
        assertEquals(0, list.getHeaderViewsCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyIv).getVisibility());
    }

    @Test
    public void returnAndPullToRefreshReloadAndToastARefusal() throws Exception {
        open(null, "zhangsan", 5);
        tap(1);
        // The exam was started for a result, so delivering one later triggers the reload.
        ShadowActivity.IntentForResult exam = shadowOf(main).getNextStartedActivityForResult();
        // a server that knows no session refuses the reloads with 未登录
        server.stop();
        // A fresh server holds no session from the earlier sign-in.
        server = Host.startServer(null);
        shadowOf(main).receiveResult(exam.intent, Activity.RESULT_CANCELED, null);
        assertTrue(Host.waitFor(toasted("未登录")));

        // Resetting ensures the second wait sees a new toast, not the one from the first reload.
        ShadowToast.reset();
        // a pull starts a spinner animation whose end, which Robolectric doesn't reach, calls the listener
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh())).onRefresh();
        assertTrue(Host.waitFor(toasted("未登录")));
    }

    /**
     * Polls until the latest toast equals text; a missing toast never matches.
     */
    private static Callable<Boolean> toasted(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }
}
