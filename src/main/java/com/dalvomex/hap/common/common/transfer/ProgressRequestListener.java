package com.dalvomex.hap.common.common.transfer;

/**
 * Http上行进度监听.
 */

public interface ProgressRequestListener {

    /**
     * 当前上载进度
     *
     * @param bytesRead     已上载字节数
     * @param contentLength 本次上载总字节数
     * @param done          是否上载完成
     */
    void onRequestProgress(long bytesRead, long contentLength, boolean done);
}
