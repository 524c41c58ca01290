/*
 * A stand-in for Android's PDF engine, which Robolectric lacks: on SDK 35, PdfRenderer and
 * PdfRenderer.Page are plain Java over the hidden android.graphics.pdf.PdfProcessor, whose native
 * (pdfium) calls this shadow replaces, handing page counting and rendering to Apache PDFBox.
 * Registered through robolectric.properties (shadows=com.dalvomex.hap.stub.pdf.ShadowPdfProcessor).
 */
package com.dalvomex.hap.stub.pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.rendering.RenderDestination;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false)
public class ShadowPdfProcessor {
    private PDDocument document;
    private PDFRenderer renderer;

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        ensurePdfDestroyed();
        // Not closed: the descriptor stays its owner's (PdfRenderer closes it).
        FileInputStream in = new FileInputStream(input.getFileDescriptor());
        in.getChannel().position(0);
        byte[] bytes = in.readAllBytes();
        String password = params == null ? null : params.getPassword();
        try {
            document = password == null ? Loader.loadPDF(bytes) : Loader.loadPDF(bytes, password);
        } catch (InvalidPasswordException e) {
            throw new SecurityException("Password required to access document", e);
        }
        renderer = new PDFRenderer(document);
    }

    @Implementation
    protected int getNumPages() {
        return document.getNumberOfPages();
    }

    /** In points, as pdfium gives it: the crop box, turned by the page's rotation. */
    @Implementation
    protected int getPageWidth(int index) {
        PDPage page = document.getPage(index);
        return (int) (page.getRotation() % 180 != 0 ? page.getCropBox().getHeight() : page.getCropBox().getWidth());
    }

    @Implementation
    protected int getPageHeight(int index) {
        PDPage page = document.getPage(index);
        return (int) (page.getRotation() % 180 != 0 ? page.getCropBox().getWidth() : page.getCropBox().getHeight());
    }

    @Implementation
    protected void retainPage(int index) {
    }

    @Implementation
    protected void releasePage(int index) {
    }

    /** Draws the page over the bitmap's pixels inside clip (all of it if null), through transform
     *  (page points to bitmap pixels; if null, the page is stretched over the clip). */
    @Implementation
    protected void renderPage(int index, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params,
            boolean renderFormContent) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Rect area = clip == null ? new Rect(0, 0, w, h) : clip;
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888 || area.left < 0 || area.top < 0
                || area.right > w || area.bottom > h) {
            throw new IllegalArgumentException("Unsupported pixel format or destClip not in bounds");
        }
        if (transform == null) {
            transform = new Matrix();
            transform.postScale(area.width() / (float) getPageWidth(index), area.height() / (float) getPageHeight(index));
            transform.postTranslate(area.left, area.top);
        }
        float[] v = new float[9];
        transform.getValues(v);
        BufferedImage layer = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = layer.createGraphics();
        g.setBackground(new Color(0, 0, 0, 0));
        g.clipRect(area.left, area.top, area.width(), area.height());
        g.transform(new AffineTransform(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y], v[Matrix.MSKEW_X],
                v[Matrix.MSCALE_Y], v[Matrix.MTRANS_X], v[Matrix.MTRANS_Y]));
        try {
            renderer.renderPageToGraphics(index, g, 1f, 1f, params.getRenderMode() == RenderParams.RENDER_MODE_FOR_PRINT
                    ? RenderDestination.PRINT : RenderDestination.VIEW);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            g.dispose();
        }
        // Composite over what the bitmap already holds (e.g. the white the caller erased it to).
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage base = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        base.setRGB(0, 0, w, h, pixels, 0, w);
        Graphics2D bg = base.createGraphics();
        bg.drawImage(layer, 0, 0, null);
        bg.dispose();
        base.getRGB(0, 0, w, h, pixels, 0, w);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    @Implementation
    protected void ensurePdfDestroyed() {
        if (document != null) {
            try {
                document.close();
            } catch (IOException ignored) {
                // nothing left to release
            }
            document = null;
            renderer = null;
        }
    }
}
