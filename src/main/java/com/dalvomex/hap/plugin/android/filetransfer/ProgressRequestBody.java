/*
 * Wraps an OkHttp request body so the upload reports progress. writeTo reads the total length
 * once, wraps the sink in a counting forwarding sink and lets the wrapped body write through it.
 * After each chunk reaches the underlying sink, the listener gets the running byte count, that
 * length and a done flag.
 */
package com.dalvomex.hap.plugin.android.filetransfer;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 带上传进度的请求体包装类.
 */
public class ProgressRequestBody extends RequestBody {

    private final RequestBody requestBody;

    private final ProgressRequestListener progressListener;

    public ProgressRequestBody(RequestBody requestBody, ProgressRequestListener progressListener) {
        this.requestBody = requestBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long contentLength = contentLength();
        BufferedSink bufferedSink = Okio.buffer(new ForwardingSink(sink) {
            private long bytesWritten = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                bytesWritten += byteCount;
                if (progressListener != null) {
                    // Done is true only when the count equals the length; three chunks of 1000 for
                    // a 3000-byte body give false, false, true, and an unknown length of -1 never
                    // matches.
                    progressListener.onRequestProgress(bytesWritten, contentLength, bytesWritten == contentLength);
                }
            }
        });
        requestBody.writeTo(bufferedSink);
        // Flushing pushes out bytes still held in the buffer, so the last chunk is written and
        // counted.
        bufferedSink.flush();
    }
}
