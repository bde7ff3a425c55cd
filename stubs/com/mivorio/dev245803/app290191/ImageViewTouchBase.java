// Stand-in for the early image-zoom library's ImageViewTouchBase: an ImageView zoomed and panned through its image matrix.
package com.mivorio.dev245803.app290191;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

public abstract class ImageViewTouchBase extends ImageView {
    /** Fits the image into the view; the zoom and pan sit on top of it. */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] values = new float[9];
    private final Handler handler = new Handler();
    private float maxZoom = 1f;

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    protected void initialize() {
        setScaleType(ScaleType.MATRIX);
    }

    /** Called after the zoom or the fitting of the image changes. */
    protected void onScaleChanged(float scale) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fit();
        setImageMatrix(getDisplayMatrix());
        onScaleChanged(getScale());
    }

    /**
     * Fits the image into the view. The largest zoom shows the image at four times its size in
     * pixels, taken on the side that exceeds the view most, and is never below 1.
     */
    private void fit() {
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float imageWidth = getDrawable().getIntrinsicWidth();
        float imageHeight = getDrawable().getIntrinsicHeight();
        baseMatrix.setRectToRect(new RectF(0, 0, imageWidth, imageHeight), new RectF(0, 0, getWidth(), getHeight()),
                Matrix.ScaleToFit.CENTER);
        maxZoom = Math.max(1f, Math.max(imageWidth / getWidth(), imageHeight / getHeight()) * 4f);
    }

    private Matrix getDisplayMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    public float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    /** Zooms to scale about the point centerX, centerY of the view. */
    public void zoomTo(float scale, float centerX, float centerY) {
        float delta = scale / getScale();
        suppMatrix.postScale(delta, delta, centerX, centerY);
        center();
        onScaleChanged(getScale());
    }

    /** Zooms to scale about the view's center, step by step over durationMs. */
    public void zoomTo(final float scale, final float durationMs) {
        final float from = getScale();
        final long start = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            public void run() {
                float elapsed = Math.min(durationMs, SystemClock.uptimeMillis() - start);
                zoomTo(from + (scale - from) * elapsed / durationMs, getWidth() / 2f, getHeight() / 2f);
                if (elapsed < durationMs) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /** Moves the zoomed image by dx, dy, as far as it still covers the view. */
    public void panBy(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        center();
    }

    /**
     * Keeps the image on the view: a side smaller than the view is centered, a larger one leaves
     * no gap at its edges.
     */
    private void center() {
        if (getDrawable() == null) {
            return;
        }
        RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        getDisplayMatrix().mapRect(rect);
        suppMatrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
        setImageMatrix(getDisplayMatrix());
    }

    private static float shift(float start, float end, int size) {
        if (end - start < size) {
            return (size - (end - start)) / 2f - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0f;
    }
}
