/*
 * Tests the contacts tab at index 2. It covers foldable top-level org rows, each with a nested org
 * list, drilling into DeptActivity and PersonActivity, and refusal toasts for unknown ids. Rows
 * are read by asking the adapter for fresh views, so checks do not depend on what is laid out on
 * screen. waitFor polls the latest toast when view is null, a ListView's rows, or any other view's
 * texts, comparing the toString form.
 */
package com.dalvomex.hap.trn.module_person.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalvomex.hap.stub.Host;
import com.dalvomex.hap.stub.server.TrainingServer;
import com.dalvomex.hap.trn.R;
import com.dalvomex.hap.trn.main.ui.MainActivity;
import com.dalvomex.hap.trn.module_person.business.Contact;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonFragmentTest {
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
     * Compares strings, so list expectations are written in toString form such as "[[张三], [李四]]",
     * one inner list per row.
     */
    private static void waitFor(final View view, final String text) throws Exception {
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(view == null ? ShadowToast.getTextOfLatestToast()
                        : (view instanceof ListView ? rows((ListView) view) : Host.texts(view)).toString());
            }
        }));
    }

    /**
     * Passing null as the convert view builds a new row view each time; every row's texts become
     * one string such as "[组织架构]".
     */
    private static List<String> rows(ListView list) {
        String[] texts = new String[list.getCount()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = Host.texts(list.getAdapter().getView(i, null, list)).toString();
        }
        return Arrays.asList(texts);
    }

    private static Intent click(Activity activity, ListView list, int row) {
        // The row index serves as both position and id; the next started intent is returned, or
        // null if none.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Blocks until exactly two top-level orgs are listed, so data with another count makes the
     * wait fail.
     */
    private static View top(MainActivity main, int row) throws Exception {
        Host.showTab(main, 2);
        final ListView depts = main.findViewById(R.id.deptListView);
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return depts.getCount() == 2;
            }
        }));
        return depts.getAdapter().getView(row, null, depts);
    }

    private static int mark(View top) {
        // Reads back the resource id the indicator drawable was created from.
        return shadowOf(((ImageView) top.findViewById(R.id.indicator)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void orgsFoldOpenOrgAndPerson() throws Exception {
        MainActivity main = Host.signInToMain("zhangsan", "123456");
        View top = top(main, 0);
        ListView entries = top.findViewById(R.id.orgLV);
        // For zhangsan the first top org lists the structure entry plus the user's own org, while
        // the second lists only the structure entry.
        assertEquals(Arrays.asList("[组织架构]", "[销售部-华东区]"), rows(entries));
        assertEquals("[[组织架构]]", rows((ListView) top(main, 1).findViewById(R.id.orgLV)).toString());
        // Tapping the header hides the nested list and switches the indicator to more.
        top.findViewById(R.id.topView).performClick();
        assertEquals(View.GONE, entries.getVisibility());
        assertEquals(R.mipmap.more, mark(top));
        // the folded row's view, recycled for another org and back
        ListView depts = main.findViewById(R.id.deptListView);
        // Rebinding to org 1 shows it expanded again, and rebinding back to org 0 restores the
        // fold, so fold state follows the org position rather than the view.
        depts.getAdapter().getView(1, top, depts);
        assertEquals(View.VISIBLE, entries.getVisibility());
        assertEquals(R.mipmap.less, mark(top));
        depts.getAdapter().getView(0, top, depts);
        assertEquals(View.GONE, entries.getVisibility());
        // A second tap on the header unfolds the list and switches the indicator back to less.
        top.findViewById(R.id.topView).performClick();
        assertEquals(View.VISIBLE, entries.getVisibility());
        assertEquals(R.mipmap.less, mark(top));
        // getResourceName returns package:type/name, so the split keeps type/name for each fixed
        // id.
        assertEquals("mipmap/dept_icon", main.getResources().getResourceName(2130903058).split(":")[1]);
        assertEquals("mipmap/head_default", main.getResources().getResourceName(2130903060).split(":")[1]);

        // Entry 1 is the user's own org: the intent carries org id 3 under the Contact class name
        // and the org name as title.
        Intent own = click(main, entries, 1);
        assertEquals(3L, own.getLongExtra(Contact.class.getName(), 0));
        assertEquals("华东区", own.getStringExtra("title"));
        DeptActivity dept = Robolectric.buildActivity(DeptActivity.class, own).setup().get();
        waitFor(dept.findViewById(R.id.listView), "[[张三], [李四]]");
        // The crumbs show the path from the root down to the opened org.
        assertEquals("[总公司 > 销售部 > 华东区]", Host.texts(dept.findViewById(R.id.crumbsTv)).toString());

        dept = Robolectric.buildActivity(DeptActivity.class, click(main, entries, 0)).setup().get();
        ListView members = dept.findViewById(R.id.listView);
        // Child orgs are listed before members, here 销售部 and then 赵六.
        waitFor(members, "[[销售部], [赵六]]");
        // Drilling into the child org extends the crumbs by one level.
        dept = Robolectric.buildActivity(DeptActivity.class, click(dept, members, 0)).setup().get();
        members = dept.findViewById(R.id.listView);
        waitFor(members, "[[华东区], [孙七]]");
        assertEquals("[总公司 > 销售部]", Host.texts(dept.findViewById(R.id.crumbsTv)).toString());
        // Row 1 is the person 孙七, whose name becomes the title.
        Intent person = click(dept, members, 1);
        assertEquals("孙七", person.getStringExtra("title"));
        PersonActivity page = Robolectric.buildActivity(PersonActivity.class, person).setup().get();
        // The parent of nameTv holds every detail line; the name appears twice.
        waitFor((View) page.findViewById(R.id.nameTv).getParent(),
                "[孙七, 孙七, 部门：销售部, 职位：销售总监, 电话：13800000005, 邮箱：sunqi@example.com]");
    }

    @Test
    public void userRowOnlyUnderTheUsersTopOrgAndUnknownIdsRefused() throws Exception {
        MainActivity main = Host.signInToMain("wangwu", "123456");
        assertEquals("[[组织架构]]", rows((ListView) top(main, 0).findViewById(R.id.orgLV)).toString());
        // For wangwu the user's own org row appears only under the second top org, the one
        // containing it.
        assertEquals("[[组织架构], [研发部]]", rows((ListView) top(main, 1).findViewById(R.id.orgLV)).toString());
        // Id 99 matches no org or person; the same intent, with an empty crumbs list, is reused
        // for both screens.
        Intent intent = new Intent().putExtra(Contact.class.getName(), 99L).putExtra("crumbsData", new ArrayList<Contact.Org>());
        Robolectric.buildActivity(DeptActivity.class, intent).setup();
        // A null view makes waitFor poll the latest toast.
        waitFor(null, "部门不存在");
        Robolectric.buildActivity(PersonActivity.class, intent).setup();
        waitFor(null, "人员不存在");
    }
}
