package com.mivorio.dev245803.app290191;

import android.view.MotionEvent;

/**
 * Performs Multitouch interactions on a view (currently will perform scaling only)
 * 
 */
public abstract class TouchGestureHandler {
	/**
	 * Receives scale updates; the subclass listeners read it, so it must be set before touches
	 * arrive.
	 */
	ScaleCallback callback;
	
	/**
	 * @return Whether or not the handler is currently processing gestures
	 */
	public abstract boolean isInProgress();
	
	/**
	 * Handles multi-finger touch events
	 */
	public abstract boolean onTouch(MotionEvent ev);
}
