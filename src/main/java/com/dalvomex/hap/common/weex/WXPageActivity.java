/*
 * Sets a bare FrameLayout as the content view, hands it to AbsWeexActivity as the render target
 * and renders the URL from the intent, with no initial JSON data.
 */
package com.dalvomex.hap.common.weex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

import com.dalvomex.hap.common.weex.commons.AbsWeexActivity;

import java.util.Map;

/**
 * Renders the Weex page of the extra "url" with the optional map extra "options".
 */
public class WXPageActivity extends AbsWeexActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        // Set before rendering, because onViewCreated adds the rendered view to this container.
        setContainer(container);
        Map<String, Object> options = (Map<String, Object>) getIntent().getSerializableExtra("options");
        renderPage(getIntent().getStringExtra("url"), options, null);
    }
}
