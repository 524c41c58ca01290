/*
 * The start: runs the app in Robolectric, its host here. It starts the training server stand-in,
 * signs in through the launcher as a user of the data file and prints what the main screen shows;
 * a picture of it goes to target/start.png. Run: mvn -q test -Dtest=StartApp -Dtest.redirect=false
 */
package com.dalvomex.hap.stub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.dalvomex.hap.stub.server.TrainingServer;
import com.dalvomex.hap.trn.R;
import com.dalvomex.hap.trn.main.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartApp.RealTabHost.class, StartApp.RealTabSpec.class})
public class StartApp {

    /**
     * Robolectric's own TabHost shadow adds the tab indicators to the TabHost itself, not to its
     * TabWidget, so they would be drawn stacked in the middle of the screen: these empty shadows
     * let the real TabHost run.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Test
    public void start() throws Exception {
        TrainingServer server = Host.startServer(null);
        try {
            System.out.println("training server stand-in: " + server.baseUrl());
            final MainActivity main = Host.signInToMain("zhangsan", "123456");
            Host.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ((ListView) main.findViewById(R.id.taskListView)).getCount() > 1;
                }
            });
            View screen = main.getWindow().getDecorView();
            System.out.println("main screen shows:");
            for (String text : Host.texts(screen)) {
                System.out.println("  " + text.replace("\n", " "));
            }
            screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 480, 800);
            Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            FileOutputStream out = new FileOutputStream("target/start.png");
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("picture: target/start.png");
        } finally {
            server.stop();
        }
    }
}
