package com.dalvomex.hap.plugin.android.pdfview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager that shows a PDF document one page at a time; its pages come from
 * {@link com.dalvomex.hap.plugin.android.pdfview.adapter.PDFPagerAdapter}.
 */
public class PDFViewPager extends ViewPager {

    public PDFViewPager(Context context) {
        super(context);
    }

    public PDFViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
