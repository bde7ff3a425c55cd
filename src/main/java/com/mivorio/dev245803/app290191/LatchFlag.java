package com.mivorio.dev245803.app290191;

/* Flag that stays set once it has been marked done */
public final class LatchFlag implements Toggle {
	/**
	 * Starts unset; nothing in this class ever clears it again.
	 */
	private boolean mDone = false;
	
	@Override
	public final void markDone() {
		mDone = true;
	}
	
	@Override
	public final boolean isDone() {
		return mDone;
	}
}
