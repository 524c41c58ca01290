/*
 * Stand-in for the Weex engine (Apache Weex / weex_sdk), which no reachable registry serves and
 * which cannot run here. It runs no JavaScript; it keeps only the members the app calls.
 */
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> modules = new HashMap<>();
    private static final Map<String, Class<? extends WXComponent>> components = new HashMap<>();
    private static Application application;

    public static void initialize(Application app) {
        application = app;
    }

    public static boolean registerModule(String name, Class<? extends WXModule> moduleClass) {
        modules.put(name, moduleClass);
        return true;
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> componentClass) {
        components.put(type, componentClass);
        return true;
    }

    static Class<? extends WXModule> getModule(String name) {
        return modules.get(name);
    }

    static Class<? extends WXComponent> getComponent(String type) {
        return components.get(type);
    }
}
