/*
 * Shows one PDF file as pager pages. The Builder collects a context and a path, and create() runs
 * the private constructor. The constructor opens the file read-only and wraps it in a PdfRenderer.
 * The pager then calls instantiateItem for each page it needs: the page is drawn into a new bitmap
 * held by an ImageView. destroyItem takes that view out again and frees its bitmap. The renderer
 * and descriptor stay open for the adapter's lifetime once opening has worked.
 */
package com.dalvomex.hap.plugin.android.pdfview.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvomex.hap.plugin.android.pdfview.util.EmptyClickListener;

import java.io.File;
import java.io.IOException;

/**
 * Pages of one PDF file, each drawn by Android's {@link PdfRenderer} into an {@link ImageView}.
 * A file that cannot be opened gives no pages.
 */
public class PDFPagerAdapter extends PagerAdapter {
    private static final String TAG = "PDFPagerAdapter";

    private final Context context;
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;

    private PDFPagerAdapter(Context context, String pdfPath) {
        this.context = context;
        try {
            descriptor = ParcelFileDescriptor.open(new File(pdfPath), ParcelFileDescriptor.MODE_READ_ONLY);
            // If this constructor throws, the descriptor is already open, so the catch block must
            // release it through close().
            renderer = new PdfRenderer(descriptor);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot open pdf " + pdfPath, e);
            close();
        }
    }

    @Override
    public int getCount() {
        // A null renderer means opening failed or close() ran, so the pager gets 0 pages and never
        // asks for one.
        return renderer == null ? 0 : renderer.getPageCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(renderPage(position));
        imageView.setOnClickListener(new EmptyClickListener());
        container.addView(imageView);
        return imageView;
    }

    private Bitmap renderPage(int position) {
        // PdfRenderer allows one open page at a time, so the finally block closes it before the
        // next openPage call.
        PdfRenderer.Page page = renderer.openPage(position);
        try {
            // The bitmap is sized in the page's points. An A4 page of 595 x 842 gives 500,990
            // pixels at 4 bytes each, about 2 MB per page.
            Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
            // The renderer draws only the page content, so the bitmap is made white first to give
            // the page a background.
            bitmap.eraseColor(Color.WHITE);
            // With no clip and no transform, the whole page is scaled to fill the whole bitmap.
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        } finally {
            page.close();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ImageView imageView = (ImageView) object;
        container.removeView(imageView);
        Drawable drawable = imageView.getDrawable();
        // The drawable is detached before its bitmap is recycled, so the ImageView cannot draw a
        // recycled bitmap.
        imageView.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            ((BitmapDrawable) drawable).getBitmap().recycle();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so identity is the whole
        // test.
        return view == object;
    }

    /** Releases the renderer and the file; the adapter has no pages afterwards. */
    private void close() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException e) {
                Log.w(TAG, "cannot close pdf", e);
            }
            descriptor = null;
        }
    }

    public static class Builder {
        private final Context context;
        private String pdfPath = "";

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPdfPath(String pdfPath) {
            this.pdfPath = pdfPath;
            return this;
        }

        /**
         * The pager keeps its own offscreen limit; the adapter renders pages as they are asked for.
         */
        public Builder setOffScreenSize(int offScreenSize) {
            return this;
        }

        public PDFPagerAdapter create() {
            return new PDFPagerAdapter(context, pdfPath);
        }
    }
}
