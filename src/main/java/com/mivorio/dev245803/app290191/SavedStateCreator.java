/*
 * Parcelable creator that rebuilds SlidingPanel.SavedState through its Parcel constructor and
 * allocates typed arrays of it.
 */
package com.mivorio.dev245803.app290191;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator<SlidingPanel.SavedState> {
	@Override
	public SlidingPanel.SavedState createFromParcel(Parcel in) {
		return new SlidingPanel.SavedState(in);
	}
	
	@Override
	public SlidingPanel.SavedState[] newArray(int size) {
		return new SlidingPanel.SavedState[size];
	}
}
