/*
 * Downloads files over HTTP with OkHttp and lets a pending download be cancelled by its URL.
 * download checks the parameter map and picks the target file and headers. downloadFile then
 * builds a fresh client whose interceptor wraps the response body with the progress listener, and
 * enqueues the call. Each call waits in callMap under its URL tag until its callback finishes, and
 * cancel looks it up there; the map methods are synchronized because the caller's thread and
 * OkHttp's worker threads both touch it. Results reach RequestCallback as the saved file's
 * absolute path or as a Throwable.
 */
package com.dalvomex.hap.common.common.transfer;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件传输请求处理.
 */
public class FileTransfer {

    /**
     * The three timeouts are handed to OkHttp as seconds in getOkHttpClientBuilder.
     */
    private static final long CLIENT_CONNECT_TIMEOUT = RequestContant.CLIENT_CONNECT_TIMEOUT;

    private static final long CLIENT_WRITE_TIMEOUT = RequestContant.CLIENT_WRITE_TIMEOUT;

    private static final long CLIENT_READ_TIMEOUT = RequestContant.CLIENT_READ_TIMEOUT;

    /**
     * Size of the copy buffer in saveFile, so each read moves at most this many bytes.
     */
    protected static final int READ_BUF_BYTE_LENGTH = RequestContant.READ_BUF_BYTE_LENGTH;

    /**
     * Message.what value that UIHandler treats as a callback delivery; any other value goes to the
     * default Handler handling.
     */
    private static final int REQUEST_CALLBACK =  3;

    private static final String LOG_TAG = FileTransfer.class.getName();

    /**
     * Created lazily by addCall and keyed by the request tag, which is the URL. A second download
     * of the same URL replaces the earlier entry, so cancel then reaches only the newer call.
     */
    private Map<Object, Call> callMap;

    /**
     * 取消请求
     *
     * @param url
     * @param requestCallBack
     */
    public void cancel(String url, RequestCallback requestCallBack) {
        UIHandler uiHandler = new UIHandler(Looper.getMainLooper(), requestCallBack);
        // An empty or null URL is reported through onError and nothing is cancelled.
        if (TextUtils.isEmpty(url)) {
            Throwable t = new IllegalArgumentException("[FileTransfer]cancel参数不合格！");
            if (requestCallBack != null) {
                requestCallBack.onError(t);
            }
            Logger.getLogger(LOG_TAG).throwing("FileTransfer", "download", t);
            return;
        }
        Call call = getCall(url);
        if (call != null) {
            // The entry is removed before cancelling. OkHttp then fails the call, so the
            // download's own callback receives onError.
            removeCall(url);
            call.cancel();
        }
        // onSuccess is reported whether or not a call was found, so cancelling a finished or
        // unknown URL still succeeds.
        if (requestCallBack != null) {
            requestCallBack.onSuccess("取消请求成功");
        }
        Logger.getLogger(LOG_TAG).info("取消请求成功");
    }

    /**
     * 下载文件
     *
     * @param param
     * @param requestCallBack
     */
    public void download(Map param, final RequestCallback requestCallBack, ProgressResponseListener progressResponseListener) {
        if (param == null) {
            Throwable t = new IllegalArgumentException("[FileTransfer]download参数不合格！");
            if (requestCallBack != null) {
                requestCallBack.onError(t);
            }
            Logger.getLogger(LOG_TAG).throwing("FileTransfer", "download", t);
            return;
        }

        // Keys read are "url" (required), "filePath" (optional target path) and "header" (optional
        // map of request headers).
        String url = (String) param.get("url");
        String filePath = (String) param.get("filePath");
        Map header = (Map) param.get("header");
        if (TextUtils.isEmpty(url)) {
            Throwable t = new IllegalArgumentException("[FileTransfer]download参数中没有url！");
            if (requestCallBack != null) {
                requestCallBack.onError(t);
            }
            Logger.getLogger(LOG_TAG).throwing("FileTransfer", "download", t);
            return;
        }

        File tofile = null;
        if (TextUtils.isEmpty(filePath)) {
            String fileName = url.substring(url.lastIndexOf("/"));
            tofile = new File(Environment.getExternalStorageDirectory(), "hapDownload" + File.separator + fileName);
        } else {
            tofile = new File(filePath);
        }
        File parentFile = tofile.getParentFile();
        // Missing parent folders are created so that saveFile's FileOutputStream can open the
        // target.
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        if (header == null) {
            header = new HashMap();
        }
        // This is written into the caller's own header map when one is given. It asks the server
        // for an uncompressed body, so the saved bytes are the bytes served.
        header.put("Accept-Encoding", "identity");
        downloadFile(url, tofile, header, requestCallBack, progressResponseListener);
    }

    /**
     * 发起文件下载
     *
     * @param url
     * @param file
     */
    private void downloadFile(String url, final File file, Map headerMap, final RequestCallback requestCallBack, final ProgressResponseListener progressResponseListener) {
        // A new client is built for every download, so the interceptor below applies only to this
        // request.
        OkHttpClient.Builder okHttpClientBuilder = getOkHttpClientBuilder();
        okHttpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The response's body is wrapped with progressResponseListener before onResponse
                // reads it.
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse
                        .newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), progressResponseListener))
                        .build();
            }
        });
        OkHttpClient client = okHttpClientBuilder.build();

        Request.Builder builder = new Request.Builder();
        Headers mHeaders;
        // With no headers the builder's defaults are kept; otherwise Headers.of turns the map's
        // entries into the request headers.
        if (headerMap != null && !headerMap.isEmpty()) {
            mHeaders = Headers.of(headerMap);
            builder.headers(mHeaders);
        }
        // The URL doubles as the tag, which is how cancel and removeCall find this call.
        Object tag = url;
        Call call = client.newCall(builder.url(url).tag(tag).build());
        addCall(tag, call);
        Logger.getLogger(LOG_TAG).info("[FileTransfer]download call tag，" + tag);
        // Both callbacks run on an OkHttp worker thread, so requestCallBack is invoked there, not
        // on the main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (requestCallBack != null) {
                    requestCallBack.onError(e);
                }
                removeCall(call.request().tag());
                Logger.getLogger(LOG_TAG).throwing("FileTransfer", "download", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    int code = response.code();
                    // Only 200 counts as success. Any other code, for example 404, becomes an
                    // IOException "code:404, message:..." passed to onError.
                    if (code == 200) {
                        ResponseBody body = response.body();
                        InputStream is = body.byteStream();
                        // The file is written completely before onSuccess. A read or write
                        // failure, including one caused by cancel, lands in the catch below.
                        saveFile(is, file);
                        if (requestCallBack != null) {
                            requestCallBack.onSuccess(file.getAbsolutePath());
                        }
                        Logger.getLogger(LOG_TAG).info(String.format("[FileTransfer]文件[%s]下载成功", file.getAbsolutePath()));
                    } else {
                        String message = response.message();
                        IOException t = new java.io.IOException("code:" + code + ", message:" + message);
                        if (requestCallBack != null) {
                            requestCallBack.onError(t);
                        }
                        Logger.getLogger(LOG_TAG).throwing("FileTransfer", "download", t);

                    }
                } catch (IOException e) {
                    if (requestCallBack != null) {
                        requestCallBack.onError(e);
                    }
                    Logger.getLogger(LOG_TAG).throwing("FileTransfer", "download", e);
                } finally {
                    // Runs on every outcome so neither the connection nor the map's entry is kept.
                    response.close();
                    removeCall(call.request().tag());
                }
            }
        });
    }

    /**
     * 存储文件
     *
     * @param is 输入流
     * @param file 目标文件
     * @throws IOException IO操作异常
     */
    private void saveFile(InputStream is, File file) throws IOException {
        // Copies the stream into the file, replacing any earlier content, in chunks of
        // READ_BUF_BYTE_LENGTH bytes. Both streams are closed even when the copy throws, and the
        // exception propagates to onResponse.
        int len;
        byte[] buf = new byte[READ_BUF_BYTE_LENGTH];
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
        } finally {
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * 获取OkHttpClient Builder
     *
     * @return OkHttpClient Builder
     */
    @NonNull
    private OkHttpClient.Builder getOkHttpClientBuilder() {
        OkHttpClient.Builder mOkHttpClientBuilder;
        mOkHttpClientBuilder = new OkHttpClient.Builder()
                .connectTimeout(CLIENT_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(CLIENT_WRITE_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(CLIENT_READ_TIMEOUT, TimeUnit.SECONDS);
        return mOkHttpClientBuilder;
    }

    /**
     * Stores the call under its tag, replacing any earlier call with the same tag.
     */
    private synchronized void addCall(Object tag, Call Call) {
        if (callMap == null) {
            callMap = new HashMap();
        }
        callMap.put(tag, Call);
    }

    private synchronized void removeCall(Object tag) {
        if (callMap != null) {
            callMap.remove(tag);
        }
    }

    /**
     * Returns null when the map was never created or holds no call for the tag.
     */
    private synchronized Call getCall(Object tag) {
        Call o = null;
        if (callMap != null) {
            o = callMap.get(tag);
        }
        return o;
    }

    /**
     * Delivers a RequestCallbackModel on the main looper. It holds the callback weakly, so a
     * message arriving after the callback has been collected is dropped.
     */
    private static class UIHandler extends Handler {

        private final WeakReference<RequestCallback> requestCallBackWeakReference;

        public UIHandler(Looper mainLooper, RequestCallback requestCallBack) {
            super(mainLooper);
            this.requestCallBackWeakReference = new WeakReference<RequestCallback>(requestCallBack);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_CALLBACK:
                    RequestCallback requestCallBack = requestCallBackWeakReference.get();
                    if (requestCallBack != null) {
                        // For REQUEST_CALLBACK messages, msg.obj must be a RequestCallbackModel,
                        // or the cast throws.
                        RequestCallbackModel model = (RequestCallbackModel) msg.obj;
                        if (model.isSuccess()) {
                            requestCallBack.onSuccess(model.getData());
                        } else {
                            requestCallBack.onError(model.getThowable());
                        }
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
