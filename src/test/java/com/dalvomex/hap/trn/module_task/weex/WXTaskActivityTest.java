/*
 * Runs each of three weex page activities with a paper_id extra after signing in against the local
 * server, and checks that the tab content area shows just one text: the page's own script bundle
 * path, then on a second line the page options holding paper_id and the signed-in user's name and
 * id. The pages and js arrays pair by index, so index 0 is WXTaskActivity with its "task" bundle.
 */
package com.dalvomex.hap.trn.module_task.weex;

import android.app.Activity;
import android.content.Intent;

import com.dalvomex.hap.stub.Host;
import com.dalvomex.hap.stub.server.TrainingServer;
import com.dalvomex.hap.trn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WXTaskActivityTest {

    @Test
    public void taskDailyAndRankRenderTheirPageWithUserAndPaper() throws Exception {
        TrainingServer server = Host.startServer(null);
        try {
            Host.signIn("zhangsan", "123456");
            Class<?>[] pages = {WXTaskActivity.class, WXDailyActivity.class, WXRankActivity.class};
            String[] js = {"task", "daily", "daily.rank"};
            // A fresh intent is built for each page so the extras of one run can't leak into the
            // next.
            for (int i = 0; i < 3; i++) {
                Intent intent = new Intent().putExtra("paper_id", 7L);
                // asSubclass is needed because the array is typed Class<?>; it throws
                // ClassCastException if a page listed there is not an Activity.
                Activity page = Robolectric.buildActivity(pages[i].asSubclass(Activity.class), intent).setup().get();
                assertEquals(Arrays.asList("file://assets/dist/trainning/trainning." + js[i]
                        + ".js\n{paper_id=7, user_name=张三, userid=1}"), Host.texts(page.findViewById(R.id.realtabcontent)));
            }
        } finally {
            server.stop();
        }
    }
}
