package com.dalvomex.hap.common.common.transfer;

/**
 * 请求回调.
 */

public interface RequestCallback {
    /**
     * 请求返回错误信息
     *
     * @param tx
     */
    void onError(Throwable tx);

    /**
     * 请求成功
     *
     * @param data
     */
    void onSuccess(String data);
}
