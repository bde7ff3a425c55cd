/*
 * Tracks two-finger drags and reports scaling to the listener, keeping its state in a shared
 * DragDetector. While idle, a second finger going down with two pointers starts tracking: slop
 * edges come from the display size, and each pointer is tested against them. If neither pointer is
 * within edgeSlop of a screen edge, the gesture begins at once. Otherwise it is marked sloppy, the
 * focus moves to the finger that is inside, and later moves retry until both are clear. In
 * progress, moves feed onScaleUpdate, and a cancel or pointer-up resets. Every event is reported
 * as handled.
 */
package com.mivorio.dev245803.app290191;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

final class DragGestureHandler extends TouchGestureHandler {	
	private DragDetector detector;
	
	public DragGestureHandler(Context ctx) {
		DragListener listener = new DragListener(this);
		detector = new DragDetector(ctx, listener);
	}
	
    @Override
    public boolean isInProgress() {
    	return detector.inProgress;
    }
   
    @Override
    public boolean onTouch(MotionEvent event) {
    	int pointerIndex = 0;
    	int action = event.getAction();
    	if (!detector.inProgress) {
    		// Any event other than a second-finger down with two pointers lands here and only
    		// matters while a sloppy gesture waits.
    		if ((action != MotionEvent.ACTION_POINTER_DOWN && action != MotionEvent.ACTION_POINTER_2_DOWN)
    				|| event.getPointerCount() < 2) {
    			if (action == MotionEvent.ACTION_MOVE && detector.sloppyGesture) {
    				float edgeSlop = detector.edgeSlop;
    				float rightSlopEdge = detector.rightSlopEdge;
    				float bottomSlopEdge = detector.bottomSlopEdge;
    				float rawX = event.getRawX();
    				float rawY = event.getRawY();
    				float secondRawX = DragDetector.getSecondPointerRawX(event);
    				float secondRawY = DragDetector.getSecondPointerRawY(event);
    				// A pointer is sloppy when it lies within edgeSlop of any screen edge. For
    				// example, with a width of 1080 and an edgeSlop of 20, the right edge is 1060,
    				// so a raw x of 1070 is sloppy.
    				boolean firstSloppy = rawX < edgeSlop || rawY < edgeSlop
    						|| rawX > rightSlopEdge || rawY > bottomSlopEdge;
    				boolean secondSloppy = secondRawX < edgeSlop || secondRawY < edgeSlop
    						|| secondRawX > rightSlopEdge || secondRawY > bottomSlopEdge;
    				if (firstSloppy && secondSloppy) {
    					// With both fingers at the edges no usable focus exists, so it is set to
    					// -1.
    					detector.focusX = -1.0F;
    					detector.focusY = -1.0F;
    				} else if (firstSloppy) {
    					detector.focusX = event.getX(1);
    					detector.focusY = event.getY(1);
    				} else if (secondSloppy) {
    					detector.focusX = event.getX(0);
    					detector.focusY = event.getY(0);
    				} else {
    					// Both fingers are now clear of the edges, so the wait ends and scaling
    					// begins.
    					detector.sloppyGesture = false;
    					detector.inProgress = true;
    				}
    			} else if ((action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_POINTER_2_UP)
    					&& detector.sloppyGesture) {
    				// keep the focus on the finger that stays down
    				if ((action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT == 0) {
    					pointerIndex = 1;
    				}
    				detector.focusX = event.getX(pointerIndex);
    				detector.focusY = event.getY(pointerIndex);
    				detector.reset();
    			}
    		} else {
    			// Recomputed on each gesture start so the edges match the current display size.
    			DisplayMetrics metrics = detector.context.getResources().getDisplayMetrics();
    			detector.rightSlopEdge = metrics.widthPixels - detector.edgeSlop;
    			detector.bottomSlopEdge = metrics.heightPixels - detector.edgeSlop;
    			detector.reset();
    			// A copy is kept because the framework may reuse the event object after this call
    			// returns.
    			detector.previousEvent = MotionEvent.obtain(event);
    			detector.timeDelta = 0L;
    			detector.updateState(event);
    			float edgeSlop = detector.edgeSlop;
    			float rightSlopEdge = detector.rightSlopEdge;
    			float bottomSlopEdge = detector.bottomSlopEdge;
    			float rawX = event.getRawX();
    			float rawY = event.getRawY();
    			float secondRawX = DragDetector.getSecondPointerRawX(event);
    			float secondRawY = DragDetector.getSecondPointerRawY(event);
    			boolean firstSloppy = rawX < edgeSlop || rawY < edgeSlop
    					|| rawX > rightSlopEdge || rawY > bottomSlopEdge;
    			boolean secondSloppy = secondRawX < edgeSlop || secondRawY < edgeSlop
    					|| secondRawX > rightSlopEdge || secondRawY > bottomSlopEdge;
    			if (firstSloppy && secondSloppy) {
    				detector.focusX = -1.0F;
    				detector.focusY = -1.0F;
    				detector.sloppyGesture = true;
    			} else if (firstSloppy) {
    				detector.focusX = event.getX(1);
    				detector.focusY = event.getY(1);
    				detector.sloppyGesture = true;
    			} else if (secondSloppy) {
    				detector.focusX = event.getX(0);
    				detector.focusY = event.getY(0);
    				detector.sloppyGesture = true;
    			} else {
    				detector.inProgress = true;
    			}
    		}
    	} else {
    		switch (action) {
    			case MotionEvent.ACTION_MOVE:
    				detector.updateState(event);
    				// A pressure drop of more than a third skips the update. The stored previous
    				// event is replaced only when the listener accepts the update, and the old
    				// copy is recycled first.
    				if (detector.currentPressure / detector.previousPressure > 0.67F
    						&& detector.listener.onScaleUpdate(detector)) {
    					detector.previousEvent.recycle();
    					detector.previousEvent = MotionEvent.obtain(event);
    				}
    				break;
    			case MotionEvent.ACTION_CANCEL:
    				detector.reset();
    				break;
    			case MotionEvent.ACTION_POINTER_UP:
    			case MotionEvent.ACTION_POINTER_2_UP:
    				detector.updateState(event);
    				if ((action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT == 0) {
    					pointerIndex = 1;
    				}
    				detector.focusX = event.getX(pointerIndex);
    				detector.focusY = event.getY(pointerIndex);
    				detector.reset();
    				break;
    			default:
    				break;
    		}
    	}
    	// Returning true consumes every event, including those ignored above.
    	return true;
    }
}
