/*
 * Tests the "pdfview" weex component by creating it on a fresh WXSDKInstance over a rendered page
 * activity, then setting one property at a time and reading the events the instance has fired. pdf
 * writes test documents with PDFBox. set returns every event fired so far as "type{sorted data}",
 * so each result also holds the events of earlier calls, which the assertions index into.
 */
package com.dalvomex.hap.plugin.weex.pdfview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvomex.hap.common.weex.WXPageActivity;
import com.dalvomex.hap.plugin.android.pdfview.PDFViewPager;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.WXComponent;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class WXPdfViewComponentTest {
    private Activity activity;
    private WXSDKInstance instance;
    private WXComponent<PDFViewPager> pdfview;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(WXPageActivity.class,
                new Intent().putExtra("url", "dist/trainning/pdf.js")).setup().get();
        instance = new WXSDKInstance(activity);
        pdfview = instance.createComponent("pdfview");
    }

    /** A PDF of the given pages, each A6 with a black square in its middle. */
    private static File pdf(File file, int pages) throws Exception {
        file.getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage(PDRectangle.A6);
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    // The square covers x 100–200 and y 160–260 in PDF points on the roughly 298
                    // by 420 point A6 page; the y range is symmetric about 210, so from either
                    // edge it spans the sampled point (150, 210).
                    content.addRect(100, 160, 100, 100);
                    content.fill();
                }
            }
            doc.save(file);
        }
        return file;
    }

    private List<String> set(String prop, Object value) {
        pdfview.updateProperties(Collections.singletonMap(prop, value));
        List<String> events = new ArrayList<>();
        for (Map<String, Object> event : instance.getFiredEvents()) {
            // TreeMap sorts the data keys, so the string is always "count=…, index=…".
            events.add(event.get("type") + "" + new TreeMap<>((Map<String, Object>) event.get("data")));
        }
        return events;
    }

    @Test
    public void showsPagesOfPdfAndFiresPageChange() throws Exception {
        File file = pdf(new File(activity.getCacheDir(), "three.pdf"), 3);
        // Loading a three-page file fires pageChange on index 0.
        assertEquals(Arrays.asList("pageChange{count=3, index=0}"), set("src", file.getAbsolutePath()));
        PDFViewPager pager = pdfview.getHostView();
        activity.addContentView(pager, new ViewGroup.LayoutParams(400, 600));
        // Runs pending main-looper work so the pager lays out and renders its pages.
        shadowOf(activity.getMainLooper()).idle();
        // The first page and its one neighbour, the ViewPager default of one page kept on each
        // side.
        assertEquals(2, pager.getChildCount());
        Bitmap page = ((BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable()).getBitmap();
        // Black inside the square, white in the corner: the page was drawn.
        assertEquals(Color.BLACK, page.getPixel(150, 210));
        assertEquals(Color.WHITE, page.getPixel(20, 20));
    }

    @Test
    public void pagePropMovesInRangeAndBadSrcKeepsDocument() throws Exception {
        set("src", pdf(new File(activity.getCacheDir(), "three.pdf"), 3).getAbsolutePath());
        set("page", 2);
        set("page", 5);
        set("page", -1);
        set("src", "/nowhere/none.pdf");
        // Only two pageChange events: pages 5 and -1 are ignored and leave index 2, and a missing
        // or empty src fires nothing and keeps the three-page document.
        assertEquals(Arrays.asList("pageChange{count=3, index=0}", "pageChange{count=3, index=2}"), set("src", ""));
        assertEquals(2, pdfview.getHostView().getCurrentItem());
        assertEquals(3, pdfview.getHostView().getAdapter().getCount());

        // A relative src is resolved under external storage; events 2 and 3 are the ones for the
        // new two-page file.
        pdf(new File(Environment.getExternalStorageDirectory(), "docs/two.pdf"), 2);
        set("src", "docs/two.pdf");
        assertEquals(Arrays.asList("pageChange{count=2, index=0}", "pageChange{count=2, index=1}"),
                set("page", 1).subList(2, 4));
    }
}
