/*
 * toggle flips the open flag first, then slides the panel by its own height. When opening, the
 * panel is made visible and slides up into place. When closing, it slides down, and
 * PanelHideListener is given the animation. The flag is saved with the view state, and a restore
 * sets the visibility directly with no animation.
 */
package com.mivorio.dev245803.app290191;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * A panel that slides in and out by its own height; it keeps its open state across a restore.
 */
public class SlidingPanel extends LinearLayout {
	/**
	 * Starts open, to match a panel that is laid out visible.
	 */
	private boolean isOpen = true;

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isOpen() {
		return isOpen;
	}

	/** Slides the panel in when hidden, out when open. */
	public void toggle() {
		Animation anim;
		isOpen = !isOpen;
		if (isOpen) {
			setVisibility(View.VISIBLE);
			// Starts one panel height below its place and ends at offset 0.
			anim = new TranslateAnimation(0f, 0f, getHeight(), 0f);
		} else {
			anim = new TranslateAnimation(0f, 0f, 0f, getHeight());
			anim.setAnimationListener(new PanelHideListener(this));
		}
		anim.setDuration(300);
		startAnimation(anim);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		SavedState state = new SavedState(super.onSaveInstanceState());
		state.open = isOpen;
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The cast works because the state comes from onSaveInstanceState below.
		SavedState saved = (SavedState) state;
		super.onRestoreInstanceState(saved.getSuperState());
		isOpen = saved.open;
		// A closed panel is GONE, so it takes no room after a restore.
		setVisibility(isOpen ? View.VISIBLE : View.GONE);
	}

	static class SavedState extends BaseSavedState {
		public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
		boolean open;

		SavedState(Parcelable superState) {
			super(superState);
		}

		SavedState(Parcel in) {
			super(in);
			// Reads after the super state, in the same order writeToParcel writes: a 1 means open
			// and a 0 means closed.
			open = in.readInt() != 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(open ? 1 : 0);
		}
	}
}
