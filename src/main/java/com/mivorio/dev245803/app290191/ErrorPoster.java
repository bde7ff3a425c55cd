/*
 * Keeps the context and message given at construction so the message can be shown later, when the
 * runnable runs, as a long-duration toast.
 */
package com.mivorio.dev245803.app290191;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a feed error; posted to the main thread.
 */
final class ErrorPoster implements Runnable {

    private final Context context;
    private final String message;

    ErrorPoster(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
