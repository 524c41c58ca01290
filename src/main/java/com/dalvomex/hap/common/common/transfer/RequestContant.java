/*
 * Shared transfer constants. FileTransfer passes the three timeouts to OkHttp as seconds and uses
 * READ_BUF_BYTE_LENGTH as its copy buffer size in bytes.
 */
package com.dalvomex.hap.common.common.transfer;

/**
 * 请求相关常量.
 */

public class RequestContant {

    protected static final int CLIENT_CONNECT_TIMEOUT = 2000;

    protected static final int CLIENT_WRITE_TIMEOUT = 3600;

    protected static final int CLIENT_READ_TIMEOUT = 3600;

    protected static final int READ_BUF_BYTE_LENGTH = 2048;

    protected static final int PROGRESS_DOWNLOAD_RATE = 7;

    protected static final int PROGRESS_UPLOAD_RATE = 3;

}
