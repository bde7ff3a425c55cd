package com.mivorio.dev245803.app290191;

/**
 * Zooms the view by each pinch step about the focus point, kept between 1 and the maximum zoom.
 */
final class ScaleListener implements ScaleCallback {
	final ImageViewTouch view;

	ScaleListener(ImageViewTouch view) {
		this.view = view;
	}

	@Override
	public boolean onScale(float scaleFactor, float focusX, float focusY) {
		// The factor is relative to the previous step, so it applies to the scale the last step
		// left.
		float targetScale = Math.min(view.getMaxZoom(), Math.max(view.lastScale * scaleFactor, 1f));
		view.zoomTo(targetScale, focusX, focusY);
		view.lastScale = targetScale;
		// A double tap after a pinch zooms in again.
		view.zoomDirection = 1;
		return true;
	}
}
