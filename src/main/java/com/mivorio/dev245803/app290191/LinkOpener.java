package com.mivorio.dev245803.app290191;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a link in the app that views it (the browser for web pages).
 */
final class LinkOpener {

    private LinkOpener() {
    }

    /** Throws ActivityNotFoundException when no app handles the link. */
    static void open(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
