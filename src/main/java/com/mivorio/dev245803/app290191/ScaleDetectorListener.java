/*
 * Forwards each platform scale step to the handler's callback. Returning false lets the detector
 * keep accumulating movement until a step is handled.
 */
package com.mivorio.dev245803.app290191;

import android.view.ScaleGestureDetector;

final class ScaleDetectorListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	final ScaleGestureHandler handler;

	ScaleDetectorListener(ScaleGestureHandler handler) {
		this.handler = handler;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		return handler.callback.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
	}
}
