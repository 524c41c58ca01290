/*
 * Lets Weex script open the search detail screen, but only for the paper, resource, subject or
 * user search type.
 */
package com.dalvomex.hap.trn.wxmodule;

import android.content.Intent;

import com.dalvomex.hap.trn.search.ui.SearchDetailActivity;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.util.Map;

/**
 * Description ：Weex跳转搜索的module
 */
public class WXSearchModule extends WXModule {
    @JSMethod
    public void open(Map option) {
        // A null or empty option map returns without opening anything.
        if (option == null || option.size() == 0) {
            return;
        }
        // A non-string "type" value throws ClassCastException here.
        String type = (String) option.get("type");
        // Any other value, including a missing type, is ignored silently.
        if ("paper".equals(type) || "resource".equals(type) || "subject".equals(type) || "user".equals(type)) {
            Intent intent = new Intent(mWXSDKInstance.getContext(), SearchDetailActivity.class);
            intent.putExtra("type", type);
            mWXSDKInstance.getContext().startActivity(intent);
        }
    }

}
