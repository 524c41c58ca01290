/*
 * Drives the ability-analysis screen end to end against the stub training server. It signs in,
 * opens the screen from the me tab, then replays the header WebView's page-finished callback. It
 * checks the JavaScript URLs the activity loads into the chart page and the rows it fills below. A
 * WebView shadow records each loaded URL into the static list JS in a compact form, and the test
 * clears that list before the replay and reads it only after waiting for the expected count.
 */
package com.dalvomex.hap.trn.module_me.ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvomex.hap.stub.Host;
import com.dalvomex.hap.stub.server.TrainingServer;
import com.dalvomex.hap.trn.R;
import com.dalvomex.hap.trn.main.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AbilityAnalysisActivityTest.RecordingWebView.class)
public class AbilityAnalysisActivityTest {
    /**
     * Static so the test can read what the shadow records, since Robolectric creates the shadow
     * instance itself; the test clears it before use.
     */
    static final List<String> JS = new ArrayList<>();
    /**
     * Each %d takes one axis maximum in the order task, judge, select, learn, for example 100 for
     * every axis on the empty chart and 40,20,30,10 once data arrives.
     */
    static final String AXES = "javascript:setformat([{task,%d,做任务},{judge,%d,判断能力},{select,%d,选择能力},{learn,%d,课程学习}])";

    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        @Implementation
        protected void loadUrl(String url) {
            // Strips the keys "field":, "max": and "text": and then any remaining double quote, so
            // {"field":"task","max":40,"text":"做任务"} is stored as {task,40,做任务}, the shape AXES
            // expects.
            JS.add(url.replaceAll("\"(field|max|text)\":|\"", ""));
            // Delegating keeps the shadow's own bookkeeping, which getLastLoadedUrl reads below.
            super.loadUrl(url);
        }
    }

    @Test
    public void showsRowsAndFeedsTheChart() throws Exception {
        TrainingServer server = Host.startServer(null);
        try {
            MainActivity main = MeFragmentTest.meTab("zhangsan");
            MeFragmentTest.meView(main).findViewById(R.id.abilityAnalysisBtn).performClick();
            AbilityAnalysisActivity a = Robolectric.buildActivity(AbilityAnalysisActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            WebView web = (WebView) a.findViewById(R.id.headerWeb);
            // The color query is part of the exact URL the activity must load.
            String page = "file:///android_asset/AbilityAnalysisHeader/test.html?color=7986cb";
            assertEquals(page, shadowOf(web).getLastLoadedUrl());
            // The URL check alone would pass even if the asset were missing, so the file is opened
            // and must be non-empty.
            assertTrue(a.getAssets().open("AbilityAnalysisHeader/test.html").available() > 0);
            WebViewClient client = shadowOf(web).getWebViewClient();
            JS.clear();
            // The first page-finished only triggers one reload and records no script; the chart
            // calls start on the second callback.
            client.onPageFinished(web, page);
            assertEquals(1, shadowOf(web).getReloadInvocations());
            assertTrue(JS.isEmpty());
            client.onPageFinished(web, page);
            // Four URLs are expected: setformat and setdata for the empty chart, then both again
            // once the server answers.
            MeFragmentTest.waitFor(new Callable<Object>() {
                @Override
                public Object call() {
                    return JS.size();
                }
            }, 4);
            // The loaded values add up consistently: score 72 is 30+16+20+6 from the four axes,
            // and totalScore 100 is 40+20+30+10 from their maxima.
            assertEquals(Arrays.asList(String.format(AXES, 100, 100, 100, 100),
                    "javascript:setdata({judge:0,learn:0,score:0,select:0,task:0,totalScore:0})",
                    String.format(AXES, 40, 20, 30, 10),
                    "javascript:setdata({judge:16,learn:6,score:72,select:20,task:30,totalScore:100})"), JS);
            // Each ability row reads name, done/total count, rate, score; for example 27/40 gives
            // 67.5% and 6/10 gives 60.0%.
            assertEquals(Arrays.asList("做任务", "完成数：3/4", "正确率：75.0%", "30", "判断能力", "做题数：16/20", "正确率：80.0%", "16",
                    "选择能力", "做题数：27/40", "正确率：67.5%", "20", "课程学习", "学习数：6/10", "30天频率：60.0%", "6"),
                    Host.texts((View) a.findViewById(R.id.taskCompletionNumTV).getParent().getParent()));

            // With the server down, the next page-finished load fails and must surface as a toast.
            server.stop();
            client.onPageFinished(web, page);
            MeFragmentTest.waitFor(MeFragmentTest.toast(), "获取能力分析数据失败");
        } finally {
            // Runs even when an assertion throws so the server does not outlive the test; on the
            // passing path this is a second stop call.
            server.stop();
        }
    }
}
