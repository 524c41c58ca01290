/*
 * Stand-in for the Weex engine (Apache Weex / weex_sdk), which no reachable registry serves and
 * which cannot run here. It runs no JavaScript; it keeps only the members the app calls.
 */
package com.taobao.weex;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Rendering a page gives the render listener a plain view that names the page and its options.
 * The host (a test, the start) plays the page's part through callModule, createComponent and
 * getFiredEvents.
 */
public class WXSDKInstance {
    private final Context context;
    private IWXRenderListener renderListener;
    private String bundleUrl;
    private Map<String, Object> options;
    private final Map<String, WXModule> modules = new HashMap<>();
    private final List<Map<String, Object>> firedEvents = new ArrayList<>();
    private int refs;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        renderListener = listener;
    }

    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        this.bundleUrl = url;
        this.options = options;
        TextView view = new TextView(context);
        view.setText(url + "\n" + (options == null ? "{}" : new TreeMap<>(options).toString()));
        if (renderListener != null) {
            renderListener.onViewCreated(this, view);
            renderListener.onRenderSuccess(this, 0, 0);
        }
    }

    public String getBundleUrl() {
        return bundleUrl;
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    /**
     * What a page's call of a registered module method does.
     */
    public Object callModule(String moduleName, String methodName, Object... args) throws Exception {
        WXModule module = modules.get(moduleName);
        if (module == null) {
            Class<? extends WXModule> moduleClass = WXSDKEngine.getModule(moduleName);
            if (moduleClass == null) {
                throw new IllegalArgumentException("no module " + moduleName);
            }
            module = moduleClass.newInstance();
            module.mWXSDKInstance = this;
            modules.put(moduleName, module);
        }
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(JSMethod.class)
                    && method.getParameterTypes().length == args.length) {
                return method.invoke(module, args);
            }
        }
        throw new IllegalArgumentException("no method " + moduleName + "." + methodName);
    }

    /**
     * What a page's tag of a registered component does: the component with its host view.
     */
    public WXComponent createComponent(String type) throws Exception {
        Class<? extends WXComponent> componentClass = WXSDKEngine.getComponent(type);
        if (componentClass == null) {
            throw new IllegalArgumentException("no component " + type);
        }
        WXComponent component = componentClass
                .getConstructor(WXSDKInstance.class, WXDomObject.class, WXVContainer.class)
                .newInstance(this, new WXDomObject(String.valueOf(++refs)), null);
        component.createView();
        return component;
    }

    public void fireEvent(String ref, String type, Map<String, Object> data, Map<String, Object> domChanges) {
        Map<String, Object> event = new HashMap<>();
        event.put("ref", ref);
        event.put("type", type);
        event.put("data", data);
        firedEvents.add(event);
    }

    public List<Map<String, Object>> getFiredEvents() {
        return firedEvents;
    }

    public void onActivityDestroy() {
        modules.clear();
    }
}
