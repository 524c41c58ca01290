/*
 * A Weex "pdfview" component that shows a local PDF file in a PDFViewPager host view. Setting src
 * resolves the path, builds a PDFPagerAdapter for it, and installs it together with a page-change
 * listener. It then fires a "pageChange" event carrying index and count. Setting page jumps to
 * that page, but only once an adapter exists. The two property setters share the adapter field, so
 * page has no effect until a valid src has been applied.
 */
package com.dalvomex.hap.plugin.weex.pdfview;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.alibaba.weex.plugin.annotation.WeexComponent;
import com.dalvomex.hap.plugin.android.pdfview.PDFViewPager;
import com.dalvomex.hap.plugin.android.pdfview.adapter.PDFPagerAdapter;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXLogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * pdf文档浏览组件
 */
@WeexComponent(names = "pdfview")
public class WXPdfViewComponent extends WXComponent<PDFViewPager> {

    /**
     * Saved when the host view is created, because the adapter builder in setSrcLink needs a
     * context.
     */
    private Context context;
    /**
     * Null until a valid src arrives; each later valid src replaces it.
     */
    private PDFPagerAdapter pdfPagerAdapter;

    public WXPdfViewComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected PDFViewPager initComponentHostView(@NonNull Context context) {
        this.context = context;
        PDFViewPager pdfViewPager = new PDFViewPager(context);
        return pdfViewPager;
    }

    @WXComponentProp(name = "src")
    public void setSrcLink(String src) {
        // On an empty src or a missing file, the method only logs and returns, leaving any earlier
        // adapter and page in place.
        if (TextUtils.isEmpty(src)) {
            WXLogUtils.e("Property [src] is empty,check it.");
            return;
        } else {
            File file;
            // Paths without a leading separator are resolved under the external storage root, the
            // same way the file transfer module resolves them.
            if (src.startsWith(File.separator)) {
                //判断文件路径是相对路径还是绝对路径
                file = new File(src);
            } else {
                File externalStorageDirectory = Environment.getExternalStorageDirectory();
                file = new File(externalStorageDirectory, src);
            }
            if (!file.exists()) {
                WXLogUtils.e(String.format("no such file[%s],check it.", file.getAbsolutePath()));
                return;
            }
            //设置pdfPath
            pdfPagerAdapter = new PDFPagerAdapter.Builder(context)
                    .setPdfPath(file.getAbsolutePath())
                    .setOffScreenSize(getHostView().getOffscreenPageLimit())
                    .create();

            ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Positions start at zero, so selecting the second of ten pages sends index 1
                    // and count 10.
                    Map<String, Object> params = new HashMap<>(2);
                    params.put("index", position);
                    params.put("count", pdfPagerAdapter.getCount());
                    getInstance().fireEvent(getRef(), "pageChange", params, null);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };
            // One listener only: each new src would otherwise add one more, firing pageChange again.
            getHostView().clearOnPageChangeListeners();
            getHostView().addOnPageChangeListener(listener);
            getHostView().setAdapter(pdfPagerAdapter);


            // This event fires right after setAdapter, so JS learns the page count without waiting
            // for a swipe. The index is whatever getCurrentItem reports after the adapter change.
            Map<String, Object> params = new HashMap<>(2);
            params.put("index", getHostView().getCurrentItem());
            params.put("count", pdfPagerAdapter.getCount());
            getInstance().fireEvent(getRef(), "pageChange", params, null);
        }
    }

    @WXComponentProp(name = "page")
    public void setPageLink(int page) {
        // A negative page, or a page set before any valid src, is dropped and not remembered for
        // later.
        if (page < 0 || pdfPagerAdapter == null) {
            return;
        }
        int count = pdfPagerAdapter.getCount();
        // Out-of-range pages are ignored: with count 5, page 4 is the last page and page 5 does
        // nothing.
        if (page < count) {
            getHostView().setCurrentItem(page);
        }
    }
}
