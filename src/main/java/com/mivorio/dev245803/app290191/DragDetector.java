package com.mivorio.dev245803.app290191;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * State of a two-finger gesture for DragGestureHandler: the finger spans of the previous and the
 * current event, their focus point and pressures, and the screen-edge slop band.
 */
final class DragDetector {
	final Context context;
	final OnDragListener listener;
	boolean inProgress;
	boolean sloppyGesture;
	MotionEvent previousEvent;
	float focusX;
	float focusY;
	float scaleFactor = -1;
	float currentPressure;
	float previousPressure;
	long timeDelta;
	final float edgeSlop;
	float rightSlopEdge;
	float bottomSlopEdge;
	private float previousDiffX;
	private float previousDiffY;
	private float currentDiffX;
	private float currentDiffY;
	private float currentSpan = -1;
	private float previousSpan = -1;

	DragDetector(Context context, OnDragListener listener) {
		this.context = context;
		this.listener = listener;
		edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
	}

	/** Raw X of the second pointer: its view X moved by the offset between raw and view X of the event. */
	static float getSecondPointerRawX(MotionEvent event) {
		return event.getX(1) + event.getRawX() - event.getX();
	}

	static float getSecondPointerRawY(MotionEvent event) {
		return event.getY(1) + event.getRawY() - event.getY();
	}

	/** Measures event against the previous event. */
	void updateState(MotionEvent event) {
		currentSpan = -1;
		previousSpan = -1;
		scaleFactor = -1;
		MotionEvent previous = previousEvent;
		previousDiffX = previous.getX(1) - previous.getX(0);
		previousDiffY = previous.getY(1) - previous.getY(0);
		currentDiffX = event.getX(1) - event.getX(0);
		currentDiffY = event.getY(1) - event.getY(0);
		focusX = event.getX(0) + currentDiffX * 0.5f;
		focusY = event.getY(0) + currentDiffY * 0.5f;
		timeDelta = event.getEventTime() - previous.getEventTime();
		currentPressure = event.getPressure(0) + event.getPressure(1);
		previousPressure = previous.getPressure(0) + previous.getPressure(1);
	}

	float getCurrentSpan() {
		if (currentSpan == -1) {
			currentSpan = (float) Math.hypot(currentDiffX, currentDiffY);
		}
		return currentSpan;
	}

	float getPreviousSpan() {
		if (previousSpan == -1) {
			previousSpan = (float) Math.hypot(previousDiffX, previousDiffY);
		}
		return previousSpan;
	}

	/** Ends the gesture and drops its previous event. */
	void reset() {
		if (previousEvent != null) {
			previousEvent.recycle();
			previousEvent = null;
		}
		sloppyGesture = false;
		inProgress = false;
	}
}
