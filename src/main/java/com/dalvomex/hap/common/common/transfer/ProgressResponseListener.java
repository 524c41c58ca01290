package com.dalvomex.hap.common.common.transfer;

/**
 * Http下载进度监听.
 */

public interface ProgressResponseListener {

    /**
     * 当前下载进度
     *
     * @param bytesRead     已下载字节数
     * @param contentLength 本次下载总字节数
     * @param done          是否下载完成
     */
    void onResponseProgress(long bytesRead, long contentLength, boolean done);
}
