/*
 * Adds touch zoom to the image view. Each event goes first to a platform-specific gesture handler
 * whose scale callback is the ScaleListener, and to a GestureDetector with the GestureListener
 * only while no scale gesture is running. When a finger lifts, the scale is pulled back into the
 * range from 1 to the maximum zoom. computeZoomScale gives the next level of a stepped zoom cycle,
 * tracked by zoomDirection.
 */
package com.mivorio.dev245803.app290191;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ImageViewTouch extends ImageViewTouchBase {
    TouchGestureHandler touchHandler;
    protected GestureDetector gestureDetector;
    protected int touchSlop;
    /**
     * Scale from before the current gesture; it stays frozen while a scale gesture is in progress.
     */
    protected float lastScale;
    protected int zoomDirection;

    protected boolean dragged;
    protected float zoomStep;

    protected ScaleListener scaleListener;
    protected GestureListener gestureListener;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected final void initialize() {
        super.initialize();
        touchSlop = ViewConfiguration.getTouchSlop();
        gestureListener = new GestureListener(this);
        scaleListener = new ScaleListener(this);

        // pick the touch handler implementation by platform level
        Context context = getContext();
        TouchGestureHandler handler;
        // Build.VERSION.SDK is a string, hence the parse; below Froyo the drag handler is used
        // instead of the scale handler.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
            handler = new DragGestureHandler(context);
        } else {
            handler = new ScaleGestureHandler(context);
        }
        handler.callback = scaleListener;
        touchHandler = handler;

        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
            gestureDetector = new GestureDetector(getContext(), gestureListener);
        } else {
            // On Froyo and later the detector ignores multitouch, leaving pinches to the scale
            // handler.
            gestureDetector = new GestureDetector(getContext(), gestureListener, null, true);
        }

        lastScale = 1f;
        zoomDirection = 1;
    }

    @Override protected final void onScaleChanged(float scale) {
        super.onScaleChanged(scale);
        // A double tap zooms in steps of a third of the maximum zoom.
        zoomStep = getMaxZoom() / 3f;
        if (!touchHandler.isInProgress()) {
            lastScale = scale;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchHandler.onTouch(event);

        if (!touchHandler.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // Snaps back after a gesture: a scale below 1 returns to 1, and one above the
                // maximum eases back to the maximum.
                if (getScale() < 1f) {
                    zoomTo(1f, 50f);
                }
                if (getScale() > getMaxZoom()) {
                    zoomTo(getMaxZoom(), 500f);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                dragged = false;
                break;
        }
        // Every event is consumed.
        return true;
    }

    protected final float computeZoomScale(float currentScale, float maxZoom) {
        if (zoomDirection == 1) {
            // With maxZoom 3 and zoomStep 1: from 1, 1+2 ≤ 3 gives 2; from 2, 2+2 > 3 gives 3 and
            // flips the direction; the next call returns 1, so successive calls cycle 1, 2, 3, 1.
            if ((currentScale + (zoomStep * 2f)) <= maxZoom) {
                currentScale += zoomStep;
            } else {
                // next step would pass the maximum: go to it, then reset on the following step
                currentScale = maxZoom;
                zoomDirection = -1;
            }
        } else {
            currentScale = 1;
            zoomDirection = 1;
        }
        return currentScale;
    }
}
