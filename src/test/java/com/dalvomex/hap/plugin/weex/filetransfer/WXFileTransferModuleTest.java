/*
 * Drives the weex "fileTransfer" module through the WXSDKInstance of a rendered page, against the
 * training stub server. Each module call gets Calls callbacks, which add every map they receive to
 * the shared log as "name:done-or-result" and count down on the final invoke. end() then waits up
 * to 10 seconds and returns the last map. transfer passes a result callback and a progress
 * callback. The progress callback can watch a target file to check that while a download runs,
 * only its ".download" temp file exists.
 */
package com.dalvomex.hap.plugin.weex.filetransfer;

import android.content.Intent;
import android.os.Environment;

import com.dalvomex.hap.common.weex.WXPageActivity;
import com.dalvomex.hap.common.weex.commons.AbsWeexActivity;
import com.dalvomex.hap.stub.Host;
import com.dalvomex.hap.stub.server.TrainingServer;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WXFileTransferModuleTest {
    private static final String APK = "trn-01.19.0101.apk";
    private TrainingServer server;
    private WXSDKInstance instance;

    private final List<String> log = new CopyOnWriteArrayList<>();

    /**
     * JSCallback that keeps every map it gets; invoke is the final answer and invokeAndKeepAlive
     * an intermediate one.
     */
    class Calls implements JSCallback {
        final String name;
        final List<Map> maps = new CopyOnWriteArrayList<>();
        /**
         * Becomes true if, at any progress call, the temp file is missing or the final file
         * already exists; the OR keeps a single bad moment visible.
         */
        boolean notTempOnly;
        final CountDownLatch ended = new CountDownLatch(1);
        File watch;

        Calls(String name) {
            this.name = name;
        }

        public void invoke(Object data) {
            invokeAndKeepAlive(data);
            ended.countDown();
        }

        public void invokeAndKeepAlive(Object data) {
            Map map = (Map) data;
            maps.add(map);
            // Progress maps carry "done" and result maps "result", giving entries such as
            // "progress:true" or "ret:success".
            log.add(name + ":" + (map.containsKey("done") ? map.get("done") : map.get("result")));
            if (watch != null) {
                notTempOnly |= !new File(watch + ".download").exists() || watch.exists();
            }
        }

        Map end() throws Exception {
            assertTrue(name + " not ended", ended.await(10, TimeUnit.SECONDS));
            return maps.get(maps.size() - 1);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = Host.startServer(null);
        WXPageActivity page = Robolectric.buildActivity(WXPageActivity.class,
                new Intent().putExtra("url", "dist/trainning/file.js")).setup().get();
        // The page keeps its instance in a private field of AbsWeexActivity, read here by
        // reflection.
        Field field = AbsWeexActivity.class.getDeclaredField("mInstance");
        field.setAccessible(true);
        instance = (WXSDKInstance) field.get(page);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Calls call(String method, Object arg) throws Exception {
        Calls calls = new Calls(method);
        instance.callModule("fileTransfer", method, arg, calls);
        return calls;
    }

    /**
     * calls[0] gets results and calls[1] progress, passed in that order after the options.
     */
    private Calls[] transfer(String method, Map options, File watch) throws Exception {
        Calls[] calls = {new Calls("ret"), new Calls("progress")};
        calls[1].watch = watch;
        instance.callModule("fileTransfer", method, options, calls[0], calls[1]);
        return calls;
    }

    /**
     * Builds a map from alternating keys and values; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    /**
     * Writes a small file under external storage; the tests hand the module the relative path,
     * which it resolves there.
     */
    private static File external(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "report bytes".getBytes("UTF-8"));
        return file;
    }

    private void assertFailed(String msg, Calls calls) throws Exception {
        assertEquals(map("result", "failed", "msg", msg), calls.end());
    }

    /**
     * Collapses runs of "progress:false, " into one, so "[ret:tag, progress:false, progress:false,
     * progress:true, ret:success]" matches however many intermediate progress calls came.
     */
    private String squeezed() {
        return log.toString().replaceAll("(progress:false, )+", "progress:false, ");
    }

    @Test
    public void isFileExistTellsExistingFromMissing() throws Exception {
        // An absolute path in the server's folder and a relative path under external storage both
        // count as existing.
        String served = new File(server.filesDir(), APK).getAbsolutePath();
        external("docs/a.txt");
        assertEquals("success", call("isFileExist", served).end().get("result"));
        assertEquals("success", call("isFileExist", "docs/a.txt").end().get("result"));
        assertFailed("此文件不存在", call("isFileExist", served + "x"));
        assertFailed("此文件不存在", call("isFileExist", "docs/b.txt"));
        // An empty path fails with its own message rather than "file does not exist".
        assertFailed("没有文件路径", call("isFileExist", ""));
    }

    @Test
    public void uploadReachesServerWithParamsThenAnswers() throws Exception {
        File file = external("up/report.txt");
        Calls[] calls = transfer("upload", map("url", server.baseUrl() + "upload", "filePath", "up/report.txt",
                "params", map("userId", "7")), null);
        Map result = calls[0].end();
        // The first answer is a tag: the upload url with its params as a query and a "_" suffix.
        assertTrue(calls[0].maps.get(0).get("tag").toString().startsWith(server.baseUrl() + "upload?userId=7_"));
        // Order is tag, one final progress call, then success.
        assertEquals("[ret:tag, progress:true, ret:success]", log.toString());
        Map done = calls[1].end();
        assertEquals(done.get("contentLength"), done.get("currentBytes"));
        String answer = (String) result.get("data");
        // The stub server echoes the form field name "myfiles" and the params it received.
        assertTrue(answer, answer.contains("\"field\":\"myfiles\"") && answer.contains("\"params\":{\"userId\":\"7\"}"));
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(server.filesDir(), "report.txt").toPath()));
        // An HTTP error is reported as "code:<status>, message:<reason>".
        assertFailed("code:404, message:Not Found",
                transfer("upload", map("url", server.baseUrl() + "nowhere", "filePath", "up/report.txt"), null)[0]);
    }

    /**
     * Downloads into to and checks the callback order, that only the temp file existed while in
     * progress, all 204800 bytes, identical content and no leftover ".download" file.
     */
    private void assertDownloaded(File to, Map options) throws Exception {
        log.clear();
        Calls[] calls = transfer("download", options, to);
        assertEquals(map("result", "success", "data", to.getAbsolutePath()), calls[0].end());
        assertEquals("[ret:tag, progress:false, progress:true, ret:success]", squeezed());
        assertFalse(calls[1].notTempOnly);
        assertEquals(204800L, calls[1].maps.get(calls[1].maps.size() - 1).get("currentBytes"));
        assertArrayEquals(Files.readAllBytes(new File(server.filesDir(), APK).toPath()), Files.readAllBytes(to.toPath()));
        assertFalse(new File(to + ".download").exists());
    }

    @Test
    public void downloadToGivenAndDefaultPathOr404() throws Exception {
        String url = server.baseUrl() + "files/" + APK;
        File given = new File(Environment.getExternalStorageDirectory(), "mine/app.apk");
        assertDownloaded(given, map("url", url, "filePath", given.getAbsolutePath()));
        // Without filePath the file goes to hapDownload/ under external storage, named after the
        // last url segment.
        assertDownloaded(new File(Environment.getExternalStorageDirectory(), "hapDownload/" + APK), map("url", url));
        assertFailed("code:404, message:Not Found", transfer("download", map("url", server.baseUrl() + "files/none.bin",
                "filePath", new File(given.getParent(), "none.bin").getAbsolutePath()), null)[0]);
    }

    @Test
    public void cancelByTagOrUrlStopsSlowDownload() throws Exception {
        String url = server.baseUrl() + "files/" + APK + "?slow=1";
        File to = new File(Environment.getExternalStorageDirectory(), "slow.apk");
        for (String by : new String[]{"tag", "url"}) {
            Calls[] calls = transfer("download", map("url", url, "filePath", to.getAbsolutePath()), null);
            final Calls progress = calls[1];
            // Cancels only after the first progress call, so the download has begun.
            assertTrue(Host.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !progress.maps.isEmpty();
                }
            }));
            String tag = (String) calls[0].maps.get(0).get("tag");
            // cancel accepts the tag from the first answer or the url. Either way the download's
            // result callback ends "failed" and no file is left at the target.
            assertEquals("success", call("cancel", by.equals("tag") ? tag : url).end().get("result"));
            assertEquals(by, "failed", calls[0].end().get("result"));
            assertFalse(to.exists());
        }
    }

    @Test
    public void badOptionsAnswerFailed() throws Exception {
        // Missing url, missing filePath, a missing file and an empty cancel argument each get
        // their own failure message.
        assertFailed("[FileTransfer]upload参数中没有url，请检查！", transfer("upload", map(), null)[0]);
        assertFailed("[FileTransfer]upload参数中没有filePath，请检查！",
                transfer("upload", map("url", server.baseUrl() + "upload"), null)[0]);
        File none = new File(Environment.getExternalStorageDirectory(), "up/none.txt");
        assertFailed("[FileTransfer]upload没有此文件[" + none.getAbsolutePath() + "]，请检查",
                transfer("upload", map("url", server.baseUrl() + "upload", "filePath", "up/none.txt"), null)[0]);
        assertFailed("[FileTransfer]download参数中没有url！", transfer("download", map(), null)[0]);
        assertFailed("[FileTransfer]cancel参数不合格！", call("cancel", ""));
    }
}
