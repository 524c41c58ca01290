package com.dalvomex.hap.common.common.bussiess;

public interface HttpCallBack<T> {
    /**
     * The server answered with success and this data.
     */
    void success(T data);

    /**
     * The server refused, with this message.
     */
    void warning(String msg);

    /**
     * The call failed.
     */
    void error(Throwable t);
}
