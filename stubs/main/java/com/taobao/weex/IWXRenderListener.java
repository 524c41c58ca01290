/*
 * Stand-in for the Weex engine (Apache Weex / weex_sdk), which no reachable registry serves and
 * which cannot run here. It runs no JavaScript; it keeps only the members the app calls.
 */
package com.taobao.weex;

import android.view.View;

public interface IWXRenderListener {
    void onViewCreated(WXSDKInstance instance, View view);

    void onRenderSuccess(WXSDKInstance instance, int width, int height);

    void onRefreshSuccess(WXSDKInstance instance, int width, int height);

    void onException(WXSDKInstance instance, String errCode, String msg);
}
