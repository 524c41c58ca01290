/*
 * Checks that four weex pages each render their own bundle path together with the signed-in user's
 * name and id. The loop pairs pages[i] with js[i], so both arrays need four entries in matching
 * order. For lisi the expected single text is the bundle URL, a newline, and {user_name=李四,
 * userid=2}.
 */
package com.dalvomex.hap.trn.module_me.weex;

import android.app.Activity;

import com.dalvomex.hap.stub.Host;
import com.dalvomex.hap.stub.server.TrainingServer;
import com.dalvomex.hap.trn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WXScoreActivityTest {

    @Test
    public void myPagesRenderWithTheUser() throws Exception {
        TrainingServer server = Host.startServer(null);
        try {
            Host.signIn("lisi", "123456");
            Class<?>[] pages = {WXScoreActivity.class, WXPointActivity.class, WXCollectorActivity.class,
                    WXAbilityRankingActivity.class};
            String[] js = {"score/trainning.score.list", "point/trainning.point.list",
                    "collector/trainning.collector.list", "trainning.ability.rank"};
            for (int i = 0; i < 4; i++) {
                // asSubclass throws ClassCastException if an entry is not an Activity.
                Activity page = Robolectric.buildActivity(pages[i].asSubclass(Activity.class)).setup().get();
                assertEquals(Arrays.asList("file://assets/dist/trainning/" + js[i] + ".js\n{user_name=李四, userid=2}"),
                        Host.texts(page.findViewById(R.id.realtabcontent)));
            }
        } finally {
            server.stop();
        }
    }
}
