package com.dalvomex.hap.plugin.android.filetransfer;

/**
 * Http下载进度监听.
 */
public interface ProgressResponseListener extends com.dalvomex.hap.common.common.transfer.ProgressResponseListener {
}
