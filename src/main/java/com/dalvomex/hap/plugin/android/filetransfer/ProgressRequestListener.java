package com.dalvomex.hap.plugin.android.filetransfer;

/**
 * Http上行进度监听.
 */
public interface ProgressRequestListener extends com.dalvomex.hap.common.common.transfer.ProgressRequestListener {
}
