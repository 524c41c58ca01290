package com.dalvomex.hap.common.common.bussiess;

/**
 * The server's answer: success with its data, or a refusal with its message.
 */
public class ResultData<T> {
    private boolean success;
    private String message;
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
