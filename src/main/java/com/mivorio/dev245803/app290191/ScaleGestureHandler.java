/*
 * Adapts the platform ScaleGestureDetector to TouchGestureHandler. Touches go straight to the
 * detector, which reports through ScaleDetectorListener to the inherited callback, so that
 * callback must be set before scaling starts.
 */
package com.mivorio.dev245803.app290191;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

final class ScaleGestureHandler extends TouchGestureHandler {
	private ScaleGestureDetector detector;
	
	public ScaleGestureHandler(Context ctx) {
		ScaleDetectorListener listener = new ScaleDetectorListener(this);
		detector = new ScaleGestureDetector(ctx, listener);
	}
	
    @Override
    public boolean isInProgress() {
    	return detector.isInProgress();
    }
   
    @Override
    public boolean onTouch(MotionEvent event) {
    	return detector.onTouchEvent(event);
    }
}
