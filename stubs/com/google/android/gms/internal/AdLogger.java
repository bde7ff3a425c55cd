// Stand-in for the Google Mobile Ads internal logger: writes the message to the Android log.
package com.google.android.gms.internal;

import android.util.Log;

public final class AdLogger {
    public static void warn(String message, Throwable error) {
        Log.w("Ads", message, error);
    }
}
