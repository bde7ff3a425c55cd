/*
 * Ad network that offers nothing: zero width and height, it can't show, it inflates no view, every
 * show attempt fails, and it is never loaded.
 */
package com.mivorio.dev245803.app290191;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class StaticAdNetwork extends AdNetwork {

	@Override
	protected int getAdWidth() {
		return 0;
	}

	@Override
	protected int getAdHeight() {
		return 0;
	}

	@Override
	public boolean canShow(Activity activity) {
		return false;
	}

	@Override
	public View inflateView(LayoutInflater inflater) {
		// Callers get null instead of a view and must handle that.
		return null;
	}

	@Override
	public boolean showIn(Activity activity, ViewGroup container, AdContainer adMobContainer) {
		return false;
	}

	@Override
	protected boolean showInView(View view) {
		return false;
	}

	@Override
	protected boolean isLoaded() {
		return false;
	}
}
