/*
 * Tests the settings screen: version check and upgrade download, cache size and clearing, and
 * logout. open reads the stub server's bundled data.json and overrides one property of its
 * appVersion object. It starts the server with that data, signs in and reaches SettingActivity
 * through the me tab's setting action. It keeps that intent so a test can build a second instance
 * later. The confirmation helper checks the latest dialog's message, presses its positive button
 * and idles the main looper, so the confirmed action runs before the test continues.
 */
package com.dalvomex.hap.trn.module_me.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;

import com.dalvomex.hap.common.common.manager.AppDirManager;
import com.dalvomex.hap.common.common.ui.VersionUpDialog;
import com.dalvomex.hap.common.login.business.LoginUserRecord;
import com.dalvomex.hap.stub.Host;
import com.dalvomex.hap.stub.server.TrainingServer;
import com.dalvomex.hap.trn.R;
import com.dalvomex.hap.trn.main.ui.LoginActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static com.dalvomex.hap.trn.module_me.ui.MeFragmentTest.toast;
import static com.dalvomex.hap.trn.module_me.ui.MeFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private TrainingServer server;
    /**
     * Kept so a second SettingActivity can be built from the same launch intent.
     */
    private Intent intent;

    @After
    public void stop() {
        server.stop();
    }

    private SettingActivity open(String key, String value) throws Exception {
        JsonObject data = JsonParser.parseString(new String(TrainingServer.class
                .getResourceAsStream("/trainserver/data.json").readAllBytes(), "UTF-8")).getAsJsonObject();
        // Gson's addProperty replaces an existing value, so exactly one appVersion field differs
        // from the shipped data.
        data.getAsJsonObject("appVersion").addProperty(key, value);
        server = Host.startServer(data.toString());
        intent = MeFragmentTest.tapSetting(MeFragmentTest.meTab("zhangsan"));
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    private static List<String> rows(SettingActivity s) {
        // The logout button's parent holds all settings rows, read in order: version label, status
        // or version, cache label, cache size, logout.
        return Host.texts((View) s.findViewById(R.id.logoutBtn).getParent());
    }

    private static Dialog tapVersion(SettingActivity s) {
        s.findViewById(R.id.versionLayout).performClick();
        // Returns whatever dialog was shown last, which need not be a VersionUpDialog when no
        // update exists.
        return ShadowDialog.getLatestDialog();
    }

    private static void confirm(String message) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The first text in the dialog's decor view is its message.
        assertEquals(message, Host.texts(d.getWindow().getDecorView()).get(0));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void upgradeDownloadsAndInstalls() throws Exception {
        SettingActivity s = open("file", "trn-01.19.0101.apk");
        // When an update exists the second row reads 有新版本 instead of the version; the app's own
        // version is 01.18.0507, as the dialog's current-version line confirms.
        assertEquals(Arrays.asList("版本", "有新版本", "01.18.0507"), rows(s).subList(0, 3));
        Dialog d = tapVersion(s);
        assertEquals(Arrays.asList("版本升级", "发现新版本，是否更新", "最新版本：01.19.0101", "当前版本：01.18.0507", "取消", "升级(200.00KB)"),
                Host.texts(d.getWindow().getDecorView()));

        // Moving the served file away makes the first download attempt fail.
        File served = new File(server.filesDir(), "trn-01.19.0101.apk");
        File away = new File(server.filesDir(), "away");
        assertTrue(served.renameTo(away));
        View upgrade = d.findViewById(R.id.confirmBtn);
        upgrade.performClick();
        // The upgrade button is disabled while downloading and re-enabled after a failure, so the
        // user can retry.
        assertFalse(upgrade.isEnabled());
        waitFor(toast(), "下载失败");
        assertTrue(upgrade.isEnabled());

        // Restores the file so the retry succeeds.
        assertTrue(away.renameTo(served));
        upgrade.performClick();
        waitFor(toast(), "下载结束");
        assertEquals(100, ((ProgressBar) d.findViewById(R.id.progressBar)).getProgress());
        File apk = new File(Environment.getExternalStorageDirectory(), "hapDownload/trn-01.19.0101.apk");
        // The download lands under hapDownload in external storage and must match the served bytes
        // exactly.
        assertTrue(Arrays.equals(Files.readAllBytes(served.toPath()), Files.readAllBytes(apk.toPath())));
        Intent install = shadowOf(s).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Installation goes through a content URI under the file-provider authority, with the APK
        // MIME type.
        assertEquals(Uri.parse("content://com.dalvomex.hap.trn.commonfileprovider/download/trn-01.19.0101.apk"), install.getData());
    }

    @Test
    public void versionsCompareByPartNotByDigits() throws Exception {
        // Part by part, 01.19.05 is newer than 01.18.0507 because 19 > 18; joining the digits
        // instead would compare 11905 with 1180507 and report no update.
        assertEquals("有新版本", rows(open("currentVer", "01.19.05")).get(1));
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        SettingActivity s = open("file", "trn-01.19.0101.apk?slow=1");
        Dialog d = tapVersion(s);
        d.findViewById(R.id.confirmBtn).performClick();
        final ProgressBar bar = (ProgressBar) d.findViewById(R.id.progressBar);
        // Waits until some progress arrives so the cancel hits a running download, not one that
        // has yet to start.
        waitFor(new Callable<Object>() {
            @Override
            public Object call() {
                return bar.getProgress() > 0;
            }
        }, true);
        // Cancel must also dismiss the dialog.
        d.findViewById(R.id.cancelBtn).performClick();
        assertFalse(d.isShowing());
        // Progress is sampled 300 ms after cancel, then checked again 700 ms later after flushing
        // posted updates; an unchanged value below 100 shows the download stopped, not only the
        // dialog.
        Thread.sleep(300);
        int progress = bar.getProgress();
        Thread.sleep(700);
        shadowOf(getMainLooper()).idle();
        assertEquals(progress, bar.getProgress());
        assertTrue(progress < 100);
    }

    @Test
    public void noNewVersionCacheAndLogout() throws Exception {
        SettingActivity s = open("currentVer", "01.18.0507");
        // With no newer version, the row shows the version itself and the empty cache reads 0B.
        assertEquals(Arrays.asList("版本", "01.18.0507", "清除缓存", "0B", "退出登录"), rows(s));
        assertFalse(tapVersion(s) instanceof VersionUpDialog);
        s.findViewById(R.id.clearCacheBtn).performClick();
        // An empty cache is reported with a toast and no confirmation dialog.
        assertEquals("当前没有缓存", toast().call());

        File cache = new File(AppDirManager.getInstance(s).getUserCacheDir());
        assertTrue(new File(cache, "sub").mkdirs());
        // Two 1024-byte files, one inside a subdirectory, must total 2048 bytes, shown as 2.00KB,
        // so the size counts nested files.
        Files.write(new File(cache, "a").toPath(), new byte[1024]);
        Files.write(new File(cache, "sub/b").toPath(), new byte[1024]);
        // A second instance built from the saved intent shows the new cache size.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        assertEquals("2.00KB", rows(again).get(3));
        again.findViewById(R.id.clearCacheBtn).performClick();
        confirm("确认要清除缓存吗？");
        waitFor(MeFragmentTest.texts((View) again.findViewById(R.id.cacheSizeTV)), Arrays.asList("0B"));
        // Clearing removes the cache directory itself, not just its contents.
        assertFalse(cache.exists());

        again.findViewById(R.id.logoutBtn).performClick();
        confirm("确定要退出吗？");
        assertEquals(LoginActivity.class.getName(), MeFragmentTest.started(again));
        assertNull(LoginUserRecord.getInstance().getUser());
        // Logout clears the signed-in user and finishes both SettingActivity instances.
        assertTrue(again.isFinishing() && s.isFinishing());
    }
}
