/*
 * Stand-in for the Weex engine (Apache Weex / weex_sdk), which no reachable registry serves and
 * which cannot run here. It runs no JavaScript; it keeps only the members the app calls.
 */
package com.taobao.weex.dom;

public class WXDomObject {
    private final String ref;

    public WXDomObject(String ref) {
        this.ref = ref;
    }

    public String getRef() {
        return ref;
    }
}
