/*
 * Drives the search screen reached from the main screen's task search bar. It checks the toast for
 * empty input, then the four result groups for one term and the detail intent that each group
 * opens. It then checks the screen's answer to the detail's results: cancel keeps it open and OK
 * finishes it. A term with no hits must show the empty image and no groups. One server runs for
 * the whole test and is stopped in finally, so a failed assertion still frees its port.
 */
package com.dalvomex.hap.trn.search.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.EditText;

import com.dalvomex.hap.stub.Host;
import com.dalvomex.hap.stub.server.TrainingServer;
import com.dalvomex.hap.trn.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Sends a whole Enter press, down then up, so the search runs whichever key action the field
     * reacts to; SearchDetailActivityTest also calls this, on its own screen with the same field
     * id.
     */
    static void enter(Activity activity, String text) {
        EditText et = (EditText) activity.findViewById(R.id.searchEt);
        et.setText(text);
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void searchFromTaskTabListsEachTypeAndOpensItsDetail() throws Exception {
        TrainingServer server = Host.startServer(null);
        try {
            Activity main = Host.signInToMain("zhangsan", "123456");
            // The click only records a start intent in Robolectric, so the search activity is
            // built by hand from the intent the main screen queued.
            main.findViewById(R.id.taskSearchBar).performClick();
            final Activity search = Robolectric.buildActivity(SearchActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            enter(search, "");
            assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

            enter(search, "安全");
            final ViewGroup results = (ViewGroup) search.findViewById(R.id.resultLayout);
            // Host.waitFor idles the main looper until the server's answer has filled exactly four
            // groups; it gives false after ten seconds, which fails the assertion.
            assertTrue(Host.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return results.getChildCount() == 4;
                }
            }));
            // Each group's text is the type heading with its hit count, a newline, then the
            // matched name. The order is paper, subject, user, resource, which the types array
            // below follows index by index.
            assertEquals(Arrays.asList("任务（1）\n安全生产考试", "培训（1）\n安全规范", "人员（1）\n安全员王五",
                    "资料库（1）\n安全手册"), Host.texts(results));
            String[] types = {"paper", "subject", "user", "resource"};
            Intent detail = null;
            // Each click must start SearchDetailActivity with that group's type and the same
            // search string; detail is left holding the last intent (resource) for the result
            // calls below.
            for (int i = 0; i < 4; i++) {
                results.getChildAt(i).performClick();
                detail = shadowOf(search).getNextStartedActivity();
                assertEquals(SearchDetailActivity.class.getName(), detail.getComponent().getClassName());
                assertEquals(types[i] + " 安全", detail.getStringExtra("type") + " " + detail.getStringExtra("searchStr"));
            }
            // The last detail intent stands as the request whose result comes back;
            // RESULT_CANCELED must leave the search screen running.
            shadowOf(search).receiveResult(detail, Activity.RESULT_CANCELED, null);
            assertFalse(search.isFinishing());

            // A term that matches nothing must clear the earlier groups and show the empty image.
            enter(search, "没有这个");
            assertTrue(Host.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return search.findViewById(R.id.emptyIv).getVisibility() == View.VISIBLE;
                }
            }));
            assertEquals(0, results.getChildCount());
            // RESULT_OK from the detail must finish the search screen as well, the case
            // SearchDetailActivityTest's cancel menu item produces.
            shadowOf(search).receiveResult(detail, Activity.RESULT_OK, null);
            assertTrue(search.isFinishing());
        } finally {
            server.stop();
        }
    }
}
