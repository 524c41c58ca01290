/*
 * Stand-in for the Weex engine (Apache Weex / weex_sdk), which no reachable registry serves and
 * which cannot run here. It runs no JavaScript; it keeps only the members the app calls.
 */
package com.taobao.weex.common;

public enum WXRenderStrategy {
    APPEND_ASYNC, APPEND_ONCE
}
