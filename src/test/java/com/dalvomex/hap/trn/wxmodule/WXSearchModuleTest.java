/*
 * Calls the weex "search" module's open method on an instance whose context is a page activity,
 * and checks that each listed type starts SearchDetailActivity with that type. An unknown type, a
 * map without a type and a null argument must start nothing. It also checks that the fileTransfer
 * module accepts a call and that the pdfview component is registered.
 */
package com.dalvomex.hap.trn.wxmodule;

import android.app.Activity;
import android.content.Intent;

import com.dalvomex.hap.common.weex.WXPageActivity;
import com.dalvomex.hap.plugin.weex.pdfview.WXPdfViewComponent;
import com.dalvomex.hap.trn.search.ui.SearchDetailActivity;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXSearchModuleTest {

    @Test
    public void appEngineOpensSearchDetailForListedTypesOnly() throws Exception {
        // The page activity gives the instance an Activity context, so the intents the module
        // starts can be read back from its shadow.
        Activity page = Robolectric.buildActivity(WXPageActivity.class, new Intent().putExtra("url", "p.js")).setup().get();
        WXSDKInstance instance = new WXSDKInstance(page);
        for (String type : new String[]{"paper", "resource", "subject", "user"}) {
            instance.callModule("search", "open", Collections.singletonMap("type", type));
            Intent intent = shadowOf(page).getNextStartedActivity();
            assertEquals(SearchDetailActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(type, intent.getStringExtra("type"));
        }
        instance.callModule("search", "open", Collections.singletonMap("type", "exam"));
        instance.callModule("search", "open", new HashMap());
        instance.callModule("search", "open", new Object[]{null});
        // One null check covers all three bad calls, since any start among them would leave an
        // intent queued.
        assertNull(shadowOf(page).getNextStartedActivity());

        // The call with an empty path and a null callback only has to return without throwing.
        instance.callModule("fileTransfer", "isFileExist", "", null);
        assertTrue(instance.createComponent("pdfview") instanceof WXPdfViewComponent);
    }
}
