/*
 * Opens SearchDetailActivity for each result type with a fixed search string. It checks the single
 * row it lists and which page a click on that row starts, with the options that page is given. A
 * second test searches again from the detail screen, clicks a directory row and gets an empty
 * result. It then stops the server to force a failed search and leaves through the cancel menu
 * item. Each test gets a fresh server and a signed-in session from setUp, and the helpers below
 * share the list view id.
 */
package com.dalvomex.hap.trn.search.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalvomex.hap.common.weex.WXPageActivity;
import com.dalvomex.hap.stub.Host;
import com.dalvomex.hap.stub.server.TrainingServer;
import com.dalvomex.hap.trn.R;
import com.dalvomex.hap.trn.module_learn.weex.WXLearnActivity;
import com.dalvomex.hap.trn.module_person.ui.PersonActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.util.*;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchDetailActivityTest {
    /**
     * Kept in a field so a test can stop the server midway to make a request fail; tearDown stops
     * it again afterwards.
     */
    private TrainingServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer(null);
        // Signing in through the launcher screen first means the detail screens' requests run as
        // the signed-in user.
        Host.signIn("zhangsan", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits until the list has exactly count children, then returns their visible texts; a count
     * of 0 waits for an emptied list, and a timeout fails the assertion.
     */
    private static List<String> rows(Activity detail, final int count) throws Exception {
        final ListView list = (ListView) detail.findViewById(R.id.listView);
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == count;
            }
        }));
        return Host.texts(list);
    }

    /**
     * Builds a detail screen for type with the fixed search string, asserts it lists just row,
     * then clicks that row; the caller checks what the click started.
     */
    private static Activity open(String type, String row) throws Exception {
        Intent intent = new Intent().putExtra("type", type).putExtra("searchStr", "安全");
        Activity detail = Robolectric.buildActivity(SearchDetailActivity.class, intent).setup().get();
        assertEquals(Arrays.asList(row), rows(detail, 1));
        shadowOf((ListView) detail.findViewById(R.id.listView)).performItemClick(0);
        return detail;
    }

    /**
     * Checks that the detail queued a start of the expected class and builds that activity from
     * the intent; if nothing was started the intent is null and getComponent throws
     * NullPointerException.
     */
    private static Activity next(Activity detail, Class<? extends Activity> next) {
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    /**
     * Joins all visible non-empty texts of the window as List.toString, for example "[a, b]",
     * which is why the checks below start with "[".
     */
    private static String shown(Activity activity) {
        return Host.texts(activity.getWindow().getDecorView()).toString();
    }

    @Test
    public void eachTypeListsItsResultsAndOpensTheirPage() throws Exception {
        // A paper row must start nothing at all.
        assertNull(shadowOf(open("paper", "安全生产考试")).getNextStartedActivity());
        String learn = shown(next(open("subject", "安全规范"), WXLearnActivity.class));
        // The learn page's options hold subjectDir as JSON text that carries subject_id 111.
        assertTrue(learn, learn.startsWith("[file://assets/dist/trainning/trainning.detail.js\n{subjectDir={")
                && learn.contains("\"subject_id\":111"));
        assertEquals("[file://assets/dist/trainning/resource/trainning.resource.detail.js\n{id=1}]",
                shown(next(open("resource", "安全手册"), WXPageActivity.class)));
        // The person page fills its details from a server answer, so the test waits for the phone
        // line to appear instead of reading the texts at once.
        final Activity person = next(open("user", "安全员王五"), PersonActivity.class);
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(person).contains("电话：13800000003");
            }
        }));
    }

    @Test
    public void enterSearchesAgainAndShowsDirectoryEmptyFailureAndCancel() throws Exception {
        // The subject type is kept while a new term is typed, so the second search lists subject
        // rows too.
        Activity detail = open("subject", "安全规范");
        SearchActivityTest.enter(detail, "产品");
        assertEquals(Arrays.asList("产品知识", "产品概览"), rows(detail, 2));
        shadowOf((ListView) detail.findViewById(R.id.listView)).performItemClick(0);
        // A directory row shows a toast instead of opening a page.
        assertEquals("这是题库目录", ShadowToast.getTextOfLatestToast());

        SearchActivityTest.enter(detail, "没有这个");
        // Waiting for zero rows confirms that the earlier rows were cleared before the empty image
        // is checked.
        rows(detail, 0);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.emptyIv).getVisibility());

        // With the server stopped the request fails; the failure toast comes later, so it is
        // waited for.
        server.stop();
        SearchActivityTest.enter(detail, "安全");
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "搜索失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast());
            }
        }));

        // The cancel item sets RESULT_OK before finishing, the result that also closes the search
        // screen in SearchActivityTest.
        shadowOf(detail).clickMenuItem(R.id.cancel);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(detail.isFinishing());
    }
}
