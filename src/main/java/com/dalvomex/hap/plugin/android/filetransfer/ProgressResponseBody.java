/*
 * The same download-progress wrapper as the common class, typed for this package's listener, which
 * extends the common one.
 */
package com.dalvomex.hap.plugin.android.filetransfer;

import okhttp3.ResponseBody;

/**
 * 带下载进度的响应体包装类.
 */
public class ProgressResponseBody extends com.dalvomex.hap.common.common.transfer.ProgressResponseBody {

    public ProgressResponseBody(ResponseBody responseBody, ProgressResponseListener progressListener) {
        super(responseBody, progressListener);
    }
}
