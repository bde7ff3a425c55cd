package com.mivorio.dev245803.app290191;

/**
 * An OnDragListener that uses no update.
 */
class SimpleDragListener implements OnDragListener {
	@Override
	public boolean onScaleUpdate(DragDetector detector) {
		return false;
	}
}
