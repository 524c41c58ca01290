/*
 * Runs once per process before any screen opens. It prepares Retrofit and Fresco, then starts the
 * Weex engine and registers the names that Weex pages use to reach two native modules and one
 * component.
 */
package com.dalvomex.hap.trn;

import android.app.Application;

import com.dalvomex.hap.common.utils.RetrofitUtil;
import com.dalvomex.hap.plugin.weex.filetransfer.WXFileTransferModule;
import com.dalvomex.hap.plugin.weex.pdfview.WXPdfViewComponent;
import com.dalvomex.hap.trn.wxmodule.WXSearchModule;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.taobao.weex.WXSDKEngine;

public class TrnApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        RetrofitUtil.init(this);
        initFresco();
        // The engine is initialized before anything is registered with it.
        WXSDKEngine.initialize(this);
        WXSDKEngine.registerModule("search", WXSearchModule.class);
        WXSDKEngine.registerModule("fileTransfer", WXFileTransferModule.class);
        WXSDKEngine.registerComponent("pdfview", WXPdfViewComponent.class);
    }

    /**
     * SimpleDraweeView needs Fresco before any layout holding one is inflated.
     */
    protected void initFresco() {
        Fresco.initialize(this);
    }
}
