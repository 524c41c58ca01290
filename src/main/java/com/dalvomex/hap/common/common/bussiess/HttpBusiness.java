/*
 * Runs a Retrofit call of the ResultData envelope asynchronously and routes the outcome to one of
 * three HttpCallBack methods on the main thread: success with the data, warning with the server's
 * message, or error for a missing body or a transport failure. An optional ProgressDialog is shown
 * before enqueueing and dismissed inside each posted runnable, before the callback runs.
 */
package com.dalvomex.hap.common.common.bussiess;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HttpBusiness {

    /**
     * Enqueues the call and answers the callback on the main thread; with showLoading an Activity
     * shows a loading dialog until then.
     */
    public static <T> void action(Context context, boolean showLoading, Call<ResultData<T>> call, final HttpCallBack<T> callBack) {
        final ProgressDialog dialog;
        // A dialog needs an Activity window, so other contexts, such as the application, get no
        // dialog even when showLoading is true.
        if (showLoading && context instanceof Activity) {
            dialog = new ProgressDialog(context);
            dialog.setMessage("正在加载...");
            dialog.show();
        } else {
            dialog = null;
        }
        // Posting to the main looper lets callbacks touch views whatever thread Retrofit answers
        // on.
        final Handler handler = new Handler(Looper.getMainLooper());
        call.enqueue(new Callback<ResultData<T>>() {
            @Override
            public void onResponse(Call<ResultData<T>> call, final Response<ResultData<T>> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss(dialog);
                        ResultData<T> body = response.body();
                        // A null body covers non-2xx answers and empty bodies; for example, a 500
                        // reaches error as an IOException reading "code:500, message:Internal
                        // Server Error".
                        if (body == null) {
                            callBack.error(new IOException("code:" + response.code() + ", message:" + response.message()));
                        } else if (body.isSuccess()) {
                            callBack.success(body.getData());
                        } else {
                            callBack.warning(body.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<ResultData<T>> call, final Throwable t) {
                // A cancelled call is no longer awaited by anyone.
                if (call.isCanceled()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss(dialog);
                        callBack.error(t);
                    }
                });
            }
        });
    }

    /**
     * Accepts the null dialog of the no-loading case and skips a dialog that is already closed.
     */
    private static void dismiss(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
