/*
 * Receives a scale factor and focus point from gesture handlers.
 */
package com.mivorio.dev245803.app290191;

public interface ScaleCallback {
	public boolean onScale(float scaleFactor, float focusX, float focusY);
}
