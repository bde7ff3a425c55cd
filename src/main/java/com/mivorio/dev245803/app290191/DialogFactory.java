package com.mivorio.dev245803.app290191;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Dialog 0 of the screens: a plain error message with an OK button.
 */
final class DialogFactory {
	private DialogFactory() {
	}

	static Dialog create(Context context) {
		return new AlertDialog.Builder(context)
				.setTitle(R.string.app_name)
				.setMessage(R.string.error_dialog_message)
				.setPositiveButton(R.string.ok, null)
				.create();
	}
}
