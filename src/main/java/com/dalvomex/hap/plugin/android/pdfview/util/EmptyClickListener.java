package com.dalvomex.hap.plugin.android.pdfview.util;

import android.view.View;

/**
 * Registering this makes a view clickable, so it absorbs taps without doing anything.
 */
public class EmptyClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        // do nothing, just for consume clicking event;
    }
}
