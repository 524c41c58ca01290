/*
 * Exposes file existence checks, cancellation, upload and download to Weex JavaScript as the
 * "fileTransfer" module, and hands every transfer to one FileTransfer held by the module. Each
 * transfer method wraps the JS callbacks in a RequestCallback. That callback turns outcomes into
 * maps whose "result" key is "success", "failed" or "tag", with a matching payload key. "tag"
 * replies keep the callback alive, so a later success or failure can still reach it. Progress
 * listeners report currentBytes, contentLength and done, and keep the progress callback alive
 * until done is true. Every JS method is declared to run off the UI thread.
 */
package com.dalvomex.hap.plugin.weex.filetransfer;

import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.weex.plugin.annotation.WeexModule;
import com.dalvomex.hap.plugin.android.filetransfer.FileTransfer;
import com.dalvomex.hap.plugin.android.filetransfer.ProgressRequestListener;
import com.dalvomex.hap.plugin.android.filetransfer.ProgressResponseListener;
import com.dalvomex.hap.plugin.android.filetransfer.RequestCallback;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXLogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件传输组件
 *
 */
@WeexModule(name = "fileTransfer", lazyLoad = true)
public class WXFileTransferModule extends WXModule {
    //文件传输实现类
    private FileTransfer fileTransfer;
    public WXFileTransferModule() {
        // cancel, upload and download all use this one instance, so a cancel sent through this
        // module goes to the same FileTransfer that started the transfers.
        fileTransfer = new FileTransfer();
    }

    @JSMethod(uiThread = false)
    public void isFileExist(String filePath, JSCallback callback){
        // A null or empty path reports "failed" without touching the file system.
        if(TextUtils.isEmpty(filePath)){
            invokeCallback(callback, "failed", "没有文件路径");
            return;
        }
        File file;
        // A leading separator means an absolute path; anything else is resolved under the external
        // storage root, so "docs/a.pdf" becomes that root plus /docs/a.pdf.
        if(filePath.startsWith(File.separator)){
            //绝对路径
            file = new File(filePath);
        }else{
            //相对路径，根目录拼接
            file = new File(Environment.getExternalStorageDirectory(), filePath);
        }
        // Both outcomes use the one-shot invokeCallback: an existing file is "success" and a
        // missing one is "failed", each with a message.
        if(file.exists()){
            invokeCallback(callback, "success", "此文件已存在");
        }else{
            invokeCallback(callback, "failed", "此文件不存在");
        }
    }
    /**
     * 取消用tag
     */
    @JSMethod(uiThread = false)
    public void cancel(String urlOrTag, final JSCallback callback){
        // urlOrTag is forwarded unchanged; FileTransfer decides what it matches and reports back
        // through the three callback methods.
        fileTransfer.cancel(urlOrTag, new RequestCallback(){
            @Override
            public void onSuccess(Object data) {
                invokeCallback(callback, "success", data);
            }
            @Override
            public void onError(Throwable msg) {
                invokeCallback(callback, "failed", msg.getMessage());
            }
            @Override
            public void onTag(String tag) {
                // A tag reply uses invokeAndKeepAlive, so the same JS callback can still receive
                // the later success or failure.
                invokeAndKeepAlive(callback, "tag", tag);
            }
        });
    }
    /**
     * 文件上传方法
     * @param options 配置信息
     * @param retCallback 最终结果回调
     * @param progressCallback 过程回调
     */
    @JSMethod(uiThread = false)
    public void upload(Map options, final JSCallback retCallback, final JSCallback progressCallback){
        // Success data is passed through as is, while an error is reduced to its message string,
        // which can be null.
        RequestCallback requestCallBack = new RequestCallback(){
            @Override
            public void onSuccess(Object data) {
                invokeCallback(retCallback, "success", data);
            }
            @Override
            public void onError(Throwable msg) {
                invokeCallback(retCallback, "failed", msg.getMessage());
            }
            @Override
            public void onTag(String tag) {
                invokeAndKeepAlive(retCallback, "tag", tag);
            }
        };
        ProgressRequestListener progressRequestListener = new ProgressRequestListener() {
            @Override
            public void onRequestProgress(long bytesWritten, long contentLength, boolean done) {
                // The progress callback is optional; the log line below is written whether or not
                // it is set.
                if(progressCallback != null){
                    Map map = new HashMap();
                    map.put("currentBytes", bytesWritten);
                    map.put("contentLength", contentLength);
                    map.put("done", done);
                    // Only the final report uses invoke, which ends the callback; earlier reports
                    // keep it alive. For example, three reports ending with done true give two
                    // keep-alive calls, then one final call.
                    if(done){
                        progressCallback.invoke(map);
                    }else{
                        progressCallback.invokeAndKeepAlive(map);
                    }
                }
                WXLogUtils.i("[WXFileTransferModule]upload call progress，"+ bytesWritten + "/" + contentLength + "/" + done);
            }
        };
        // The method itself returns nothing; its outcome reaches JS only through the two
        // callbacks.
        fileTransfer.upload(options, requestCallBack, progressRequestListener);
    }

    /**
     * 文件下载方法
     * @param options 配置信息
     * @param retCallback 最终结果回调
     * @param progressCallback 过程回调
     */
    @JSMethod(uiThread = false)
    public void download(Map options, final JSCallback retCallback, final JSCallback progressCallback){
        RequestCallback requestCallBack = new RequestCallback(){
            @Override
            public void onSuccess(Object data) {
                invokeCallback(retCallback, "success", data);
            }
            @Override
            public void onError(Throwable msg) {
                invokeCallback(retCallback, "failed", msg.getMessage());
            }
            @Override
            public void onTag(String tag) {
                invokeAndKeepAlive(retCallback, "tag", tag);
            }
        };
        // Download mirrors upload, except that progress counts bytes read from the response.
        ProgressResponseListener progressResponseListener = new ProgressResponseListener() {
            @Override
            public void onResponseProgress(long bytesRead, long contentLength, boolean done) {
                if(progressCallback != null){
                    Map map = new HashMap();
                    map.put("currentBytes", bytesRead);
                    map.put("contentLength", contentLength);
                    map.put("done", done);
                    if(done){
                        progressCallback.invoke(map);
                    }else{
                        progressCallback.invokeAndKeepAlive(map);
                    }
                }
                WXLogUtils.i("[WXFileTransferModule]upload call progress，"+ bytesRead + "/" + contentLength + "/" + done);
            }
        };
        fileTransfer.download(options, requestCallBack, progressResponseListener);
    }

    /**
     * 一般回调 success failed tag
     */
    private void invokeCallback(JSCallback retCallback, String result, Object data){
        // The payload key depends on result: "success" stores data, "failed" stores msg and "tag"
        // stores tag. Any other result value gives a map holding only "result".
        if(retCallback != null){
            Map ret = new HashMap();
            ret.put("result", result);

            if("success".equals(result)){
                ret.put("data", data);
            }else if("failed".equals(result)){
                ret.put("msg", data);
            }else if("tag".equals(result)){
                ret.put("tag", data);
            }
            retCallback.invoke(ret);
        }
    }

    /**
     * 保持存活的回调 success failed tag
     */
    private void invokeAndKeepAlive(JSCallback retCallback, String result, Object data){
        // This builds the same map as invokeCallback but keeps the JS callback usable afterwards.
        // Here it is only called with "tag".
        if(retCallback != null){
            Map ret = new HashMap();
            ret.put("result", result);
            if("success".equals(result)){
                ret.put("data", data);
            }else if("failed".equals(result)){
                ret.put("msg", data);
            }else if("tag".equals(result)){
                ret.put("tag", data);
            }
            retCallback.invokeAndKeepAlive(ret);
        }
    }
}
