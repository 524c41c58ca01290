/*
 * Stand-in for the Weex engine (Apache Weex / weex_sdk), which no reachable registry serves and
 * which cannot run here. It runs no JavaScript; it keeps only the members the app calls.
 */
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
