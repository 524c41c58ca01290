package com.dalvomex.hap.plugin.android.filetransfer;

/**
 * 文件传输请求回调.
 */
public interface RequestCallback {

    /**
     * 请求成功
     *
     * @param data 返回数据
     */
    void onSuccess(Object data);

    /**
     * 请求失败
     *
     * @param t 异常信息
     */
    void onError(Throwable t);

    /**
     * 返回本次请求的tag，可用于取消请求
     *
     * @param tag 请求tag
     */
    void onTag(String tag);
}
