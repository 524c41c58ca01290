/*
 * Base screen that owns one WXSDKInstance per activity and acts as its render listener. Subclasses
 * call setContainer before renderPage or renderAssetPage. When the SDK reports the created root
 * view, that view replaces everything in the container, and render errors appear as toasts. The
 * instance is told of destruction before the activity tears down.
 */
package com.dalvomex.hap.common.weex.commons;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.dalvomex.hap.common.base.activity.BaseActivity;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;

import java.util.Map;

/**
 * A screen that renders one Weex page into its container.
 */
public abstract class AbsWeexActivity extends BaseActivity implements IWXRenderListener {
    protected WXSDKInstance mInstance;
    protected ViewGroup mContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate, so a subclass can render only after its own super.onCreate
        // call.
        mInstance = new WXSDKInstance(this);
        mInstance.registerRenderListener(this);
    }

    public void setContainer(ViewGroup container) {
        mContainer = container;
    }

    /**
     * Renders the page at the given path under assets, e.g. "dist/trainning/trainning.task.js".
     */
    protected void renderAssetPage(String path, Map<String, Object> options, String jsonInitData) {
        renderPage("file://assets/" + path, options, jsonInitData);
    }

    protected void renderPage(String url, Map<String, Object> options, String jsonInitData) {
        // The simple class name is given to the SDK as the page name, and APPEND_ASYNC renders
        // asynchronously.
        mInstance.renderByUrl(getClass().getSimpleName(), url, options, jsonInitData, WXRenderStrategy.APPEND_ASYNC);
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        mContainer.removeAllViews();
        mContainer.addView(view);
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        showToast(msg);
    }

    @Override
    protected void onDestroy() {
        mInstance.onActivityDestroy();
        super.onDestroy();
    }
}
