/*
 * Uploads a local file as a multipart form POST and downloads a URL into a local file with OkHttp,
 * reporting results through RequestCallback. The public upload and download methods check an
 * options map, resolve the file path and append query parameters to the URL. They then hand off to
 * private methods that build a new client, register the Call in callMap under both a generated tag
 * and the final URL, and enqueue it. Each callback path ends by removing the entries keyed by the
 * request's tag and URL string, so cancel can only find requests still in flight. Downloads go to
 * a ".download" sibling file, which is renamed once the body has been copied completely.
 */
package com.dalvomex.hap.plugin.android.filetransfer;

import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 文件传输插件，支持上传和下载文件
 */
public class FileTransfer {

    private static final int REQUEST_CALLBACK = 3;

    /**
     * Used as the java.util.logging logger name for every log call in this class.
     */
    private static final String LOG_TAG = FileTransfer.class.getName();

    /**
     * 将每个请求的Call记录在tag和callMap中，供取消请求使用
     */
    private Map<Object, Call> callMap;

    /**
     *
     * @param urlOrTag tag或url，cancel时根据此参数来取消对应的上传或下载请求
     */
    public void cancel(final String urlOrTag, RequestCallback requestCallBack) {
        // Null or empty input is not thrown: it goes to onError, if a callback is given, and is
        // logged.
        if(TextUtils.isEmpty(urlOrTag)){
            Exception t = new IllegalArgumentException("[FileTransfer]cancel参数不合格！");
            if(requestCallBack != null){
                requestCallBack.onError(t);
            }
            Logger.getLogger(LOG_TAG).throwing("FileTransfer", "download", t);
        }else{
            // The key may be a tag passed to onTag or the final URL, with params appended and
            // spaces encoded, because both were registered for the same Call. Cancelling an
            // enqueued call makes OkHttp deliver onFailure, and that removes the remaining key.
            Call call = getCall(urlOrTag);
            if (call != null) {
                removeCall(urlOrTag);
                call.cancel();
            }
            // Success is reported even when no call matched, for example when the request had
            // already finished.
            if(requestCallBack != null){
                requestCallBack.onSuccess("取消请求成功");
            }
            Logger.getLogger(LOG_TAG).info("取消请求成功");
        }
    }

    /**
     * Reads the keys url, filePath, attachName, params and header from options. A value of the
     * wrong type fails its cast with ClassCastException.
     */
    public void upload(Map options, RequestCallback requestCallBack, ProgressRequestListener progressRequestListener){
        if(options == null){
            Exception t = new IllegalArgumentException("[FileTransfer]upload参数不合格！");
            if(requestCallBack != null){
                requestCallBack.onError(t);
            }
            Logger.getLogger(LOG_TAG).throwing("FileTransfer", "upload", t);
        }else{
            String url = (String)options.get("url");
            String filePath = (String) options.get("filePath");
            String attachName = (String)options.get("attachName");
            Map params = (Map)options.get("params");
            Map header = (Map)options.get("header");
            if(TextUtils.isEmpty(url)){
                Exception t = new IllegalArgumentException("[FileTransfer]upload参数中没有url，请检查！");
                if(requestCallBack != null){
                    requestCallBack.onError(t);
                }
                Logger.getLogger(LOG_TAG).throwing("FileTransfer", "upload", t);
            }else if(TextUtils.isEmpty(filePath)){
                Exception t = new IllegalArgumentException("[FileTransfer]upload参数中没有filePath，请检查！");
                if(requestCallBack != null){
                    requestCallBack.onError(t);
                }
                Logger.getLogger(LOG_TAG).throwing("FileTransfer", "upload", t);
            }else{
                File file;
                //绝对路径
                if(filePath.startsWith(File.separator)){
                    file = new File(filePath);
                }else{
                    // A path not starting with the separator is resolved against external storage,
                    // so "docs/a.pdf" becomes <external root>/docs/a.pdf.
                    File parent = Environment.getExternalStorageDirectory();
                    file = new File(parent,filePath);
                }
                if (!file.exists()) {
                    Exception t = new FileNotFoundException(String.format("[FileTransfer]upload没有此文件[%s]，请检查",file.getAbsolutePath()));
                    if(requestCallBack != null){
                        requestCallBack.onError(t);
                    }
                    Logger.getLogger(LOG_TAG).throwing("FileTransfer", "upload", t);
                }else{
                    if(TextUtils.isEmpty(attachName)){
                        // Used as the form field name of the file part when the caller gives none.
                        attachName = "myfiles"; //设置默认入参
                    }
                    // The URL with params appended is also the key that cancel accepts for this
                    // upload.
                    url = apendParamsOnUrl(url, params);
                    upload(url, attachName, file, header, requestCallBack, progressRequestListener);
                }
            }
        }
    }

    private void upload(String url, String attachName, File file,Map headerMap, final RequestCallback requestCallBack, ProgressRequestListener progressRequestListener) {
        // Builds a single-part form whose part carries the file's own name and no media type. It
        // is then wrapped in ProgressRequestBody together with the listener.
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(attachName, file.getName(), RequestBody.create(null, file)).build();
        //带进度请求包装类
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBody,progressRequestListener);
        final Request.Builder builder = new Request.Builder();
        // builder.headers replaces the builder's header set with the caller's map.
        if(headerMap != null && !headerMap.isEmpty()){
            Headers headers = Headers.of(headerMap);
            builder.headers(headers);
        }
        String tag=createTag(url);
        Request request = builder.url(url).tag(tag).post(progressRequestBody).build();
        // Each request gets its own freshly built client with the timeouts from
        // getOkHttpClientBuilder.
        OkHttpClient.Builder okHttpClientBuilder = getOkHttpClientBuilder();
        OkHttpClient client = okHttpClientBuilder.build();
        Call call = client.newCall(request);
        addCall(tag, call);
        addCall(url, call);
        // Called before enqueue, so the caller holds the tag before any callback can run.
        if(requestCallBack != null){
            requestCallBack.onTag(tag);
        }
        // enqueue returns at once, and the callbacks run on an OkHttp dispatcher thread, not the
        // caller's thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(requestCallBack != null){
                    requestCallBack.onError(e);
                }
                removeCall(call.request().tag());
                removeCall(call.request().url().toString());
                Logger.getLogger(LOG_TAG).throwing("FileTransfer", "upload", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Any status outside 200–299 becomes an IOException carrying the code and
                    // message. The body is not read, and the finally block still cleans up.
                    if (!response.isSuccessful()) {
                        IOException t = new IOException("code:" + response.code() + ", message:" + response.message());
                        if(requestCallBack != null){
                            requestCallBack.onError(t);
                        }
                        Logger.getLogger(LOG_TAG).throwing("FileTransfer", "upload", t);
                        return;
                    }
                    // The whole response body is read into a string and passed to onSuccess.
                    String responseStr = response.body().string();
                    if(requestCallBack != null){
                        requestCallBack.onSuccess(responseStr);
                    }
                    Logger.getLogger(LOG_TAG).info("上传成功");
                } finally {
                    // Runs on the early return as well, so the response is always closed and the
                    // map entries are dropped.
                    response.close();
                    removeCall(call.request().tag());
                    removeCall(call.request().url().toString());
                }
            }
        });
    }

    /**
     * @param options  *url是请求地址
     *                 *filePath是包含文件名的完整路径
     *                 *header为请求的http的header参数，可根据需要加入，可传null
     *                 *params 拼接在url上的请求参数
     */
    public void download(Map options, final RequestCallback requestCallBack, final ProgressResponseListener progressResponseListener){
        if(options == null){
            Exception t = new IllegalArgumentException("[FileTransfer]download参数不合格！");
            if(requestCallBack != null){
                requestCallBack.onError(t);
            }
            Logger.getLogger(LOG_TAG).throwing("FileTransfer", "download", t);
        }else{
            String url = (String) options.get("url");
            String filePath = (String) options.get("filePath");
            Map header = (Map)options.get("header");
            Map params = (Map)options.get("params");
            if(TextUtils.isEmpty(url)){
                Exception t = new IllegalArgumentException("[FileTransfer]download参数中没有url！");
                if(requestCallBack != null){
                    requestCallBack.onError(t);
                }
                Logger.getLogger(LOG_TAG).throwing("FileTransfer", "download", t);
            }else{
                //目标位置
                File tofile;
                if(TextUtils.isEmpty(filePath)) {
                    //使用默认位置
                    String fileName = url.substring(url.lastIndexOf("/"));
                    File parent = Environment.getExternalStorageDirectory();
                    tofile = new File(parent,"hapDownload" + File.separator + fileName);
                }else{
                    // A given filePath is used as is. Unlike upload, it is not resolved against
                    // external storage.
                    tofile = new File(filePath);
                }
                //确保目录存在
                File parent = tofile.getParentFile();
                // Creates any missing parent directories, so the FileOutputStream in saveFile can
                // open the temp file.
                if(parent != null && !parent.exists()){
                    parent.mkdirs();
                }
                // A caller-supplied header map is changed in place by the put below.
                if(header == null){
                    header = new HashMap();
                }
                // Setting Accept-Encoding explicitly stops OkHttp adding gzip and decompressing,
                // so the bytes read match the server's unencoded content.
                header.put("Accept-Encoding","identity");
                url = apendParamsOnUrl(url, params);
                downloadFile(url, tofile, header, requestCallBack, progressResponseListener);
            }
        }
    }

    private void downloadFile(String url, final File file,Map headerMap, final RequestCallback requestCallBack, final ProgressResponseListener progressResponseListener) {

        OkHttpClient.Builder okHttpClientBuilder = getOkHttpClientBuilder();
        // An application interceptor wraps every response body of this client in
        // ProgressResponseBody with the listener, so reads in saveFile pass through it.
        okHttpClientBuilder.addInterceptor(new Interceptor() {
            @Override public Response intercept(Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                //包装响应体并返回
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), progressResponseListener))
                        .build();
            }
        });

        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        final Request.Builder builder = new Request.Builder();
        if(headerMap != null && !headerMap.isEmpty()){
            Headers headers = Headers.of(headerMap);
            builder.headers(headers);
        }
        String tag = createTag(url);
        Request request = builder.url(url).tag(tag).build();
        Call call = okHttpClient.newCall(request);
        addCall(tag, call);
        addCall(url, call);
        if(requestCallBack != null){
            requestCallBack.onTag(tag);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(requestCallBack != null){
                    requestCallBack.onError(e);
                }
                removeCall(call.request().tag());
                removeCall(call.request().url().toString());
                Logger.getLogger(LOG_TAG).throwing("FileTransfer", "download", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    int code = response.code();
                    // Only exactly 200 counts as success. Other 2xx codes, such as 206, are
                    // reported as errors.
                    if(code == 200){
                        InputStream ins = response.body().byteStream();
                        // saveFile closes the stream itself. An IOException raised while writing
                        // goes to the catch below.
                        saveFile(ins, file);
                        if(requestCallBack != null){
                            requestCallBack.onSuccess(file.getAbsolutePath());
                        }
                        Logger.getLogger(LOG_TAG).info(String.format("[FileTransfer]文件[%s]下载成功", file.getAbsolutePath()));
                        return;
                    }else{
                        String message = response.message();
                        IOException t = new IOException(new StringBuilder().append("code:").append(code).append(", message:").append(message).toString());
                        if(requestCallBack != null){
                            requestCallBack.onError(t);
                        }
                        Logger.getLogger(LOG_TAG).throwing("FileTransfer", "download", t);
                    }
                } catch (IOException e) {
                    // Covers read and write failures in saveFile, which would otherwise escape
                    // onResponse unreported.
                    if(requestCallBack != null){
                        requestCallBack.onError(e);
                    }
                    Logger.getLogger(LOG_TAG).throwing("FileTransfer", "download", e);
                } finally {
                    // Closing here releases the connection on both the success and error paths.
                    response.close();
                    removeCall(call.request().tag());
                    removeCall(call.request().url().toString());
                }
            }
        });
    }

    /**
     * 先写入".download"临时文件，写完后再重命名为目标文件
     */
    private void saveFile(InputStream is, File file) throws IOException {
        boolean success = false;
        FileOutputStream os = null;
        File target;
        // The temp file sits beside the target, for example "/x/a.zip" is written as
        // "/x/a.zip.download".
        target = new File(file.getAbsolutePath() + ".download");
        // The body is copied in 2048-byte chunks until read returns -1.
        byte[] buf = new byte[2048];
        int len;
        try {
            os = new FileOutputStream(target);
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            os.flush();
            success = true;
        } finally {
            // Both streams are closed whether or not the copy finished.
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
            // The rename runs only after the full copy and flush. On failure the partial
            // ".download" file is left and the target is not touched.
            if (success) {
                target.renameTo(file);
            }

        }
    }

    @NonNull
    private OkHttpClient.Builder getOkHttpClientBuilder() {
        // Sets the connect timeout to 2000 seconds and the write and read timeouts to 3600 seconds
        // each.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                .connectTimeout(2000, TimeUnit.SECONDS)
                .writeTimeout(3600, TimeUnit.SECONDS)
                .readTimeout(3600, TimeUnit.SECONDS);
        return okHttpClientBuilder;
    }

    /**
     * Synchronized because addCall runs on the caller's thread, while removal happens on
     * dispatcher threads. The map is created on first use, and an existing key is overwritten.
     */
    private synchronized void addCall(Object tag, Call call) {
        if (callMap == null) {
            callMap = new HashMap<Object, Call>();
        }
        callMap.put(tag, call);
    }

    /**
     * Does nothing when the map was never created or the key is absent.
     */
    private synchronized void removeCall(Object tag) {
        if (callMap != null) {
            callMap.remove(tag);
        }
    }

    /**
     * Returns null when nothing was registered under the key.
     */
    private synchronized Call getCall(Object tag) {
        return callMap != null ? callMap.get(tag) : null;
    }

    private String createTag(String url){
        return url + "_" + new Date().getTime();
    }

    private String apendParamsOnUrl(String url,Map params){
        if( !(params == null || params.size() <= 0) ){
            Set paraNames = params.keySet();
            Iterator para = paraNames.iterator();
            while (para.hasNext()){
                String paraName = (String) para.next();
                if(url.indexOf("?") == -1){
                    url = url.concat("?" + paraName + "=" + params.get(paraName));
                }else{
                    url = url.concat("&" + paraName + "=" + params.get(paraName));
                }
            }
        }
        // Applied even when there are no params, so every URL has its spaces encoded.
        url = changeExceptionChart(url);
        return url;
    }

    private String changeExceptionChart(String path){
        // Replaces every space with %20 and leaves all other characters unchanged. A null path is
        // returned as null.
        return (path!=null ?path.replaceAll(" ", "%20") : path);
    }

}
