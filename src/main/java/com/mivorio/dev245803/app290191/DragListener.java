package com.mivorio.dev245803.app290191;

/**
 * Turns DragDetector updates into ScaleCallback calls.
 */
final class DragListener extends SimpleDragListener {
	final DragGestureHandler owner;
	
	DragListener(DragGestureHandler owner) {
		this.owner = owner;
	}

	@Override
	public boolean onScaleUpdate(DragDetector detector) {
		ScaleCallback callback = owner.callback;
		
		// First, let's calculate and remember (lock) the scaling factor
		if (detector.scaleFactor == -1) {
			detector.scaleFactor = detector.getCurrentSpan() / detector.getPreviousSpan();
		}
		
		// Finally notify our callback, passing the update scale factor and coordinates
		return callback.onScale(detector.scaleFactor, detector.focusX, detector.focusY);
	}
}
