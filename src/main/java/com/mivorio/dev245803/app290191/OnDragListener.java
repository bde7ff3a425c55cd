package com.mivorio.dev245803.app290191;

/**
 * Receives the updates of a two-finger gesture tracked by DragDetector.
 */
interface OnDragListener {
	/**
	 * @return true when the update is used, so the detector takes the event as its new baseline
	 */
	public boolean onScaleUpdate(DragDetector detector);
}
