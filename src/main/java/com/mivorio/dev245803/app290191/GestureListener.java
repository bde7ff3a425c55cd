package com.mivorio.dev245803.app290191;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Single-finger gestures of ImageViewTouch: a double tap zooms a step about the tap, a scroll pans
 * the zoomed image.
 */
final class GestureListener extends GestureDetector.SimpleOnGestureListener {
	final ImageViewTouch view;

	GestureListener(ImageViewTouch view) {
		this.view = view;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		view.zoomTo(view.computeZoomScale(view.getScale(), view.getMaxZoom()), e.getX(), e.getY());
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// An image at zoom 1 fits the view, so there is nothing to pan.
		if (view.getScale() == 1f) {
			return false;
		}
		view.dragged = true;
		view.panBy(-distanceX, -distanceY);
		return true;
	}
}
