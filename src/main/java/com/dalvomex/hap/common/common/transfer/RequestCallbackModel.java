/*
 * Immutable result of a request: a success flag with string data, or the throwable of a failure,
 * all fixed in the constructor.
 */
package com.dalvomex.hap.common.common.transfer;

/**
 * 请求回调结果.
 */
public class RequestCallbackModel {

    private final boolean success;

    private final String data;

    private final Throwable thowable;

    public RequestCallbackModel(boolean success, String data, Throwable thowable) {
        this.success = success;
        this.data = data;
        this.thowable = thowable;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getData() {
        return data;
    }

    public Throwable getThowable() {
        return thowable;
    }
}
