package com.mivorio.dev245803.app290191;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ContentWebViewClient extends WebViewClient {

    final RSSContentFragment fragment;

    private ContentWebViewClient(RSSContentFragment fragment) {
        this.fragment = fragment;
    }

    ContentWebViewClient(RSSContentFragment fragment, byte b) {
        this(fragment);
    }

    /**
     * Always returns true, so the WebView never loads by itself; each branch that does not hand
     * the URL off calls loadUrl, which is also the fallback when no activity accepts an intent.
     */
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("tel:")) {
            try {
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                this.fragment.startActivity(dialIntent);
            } catch (Exception e) {
                view.loadUrl(url);
            }
        } else if (!url.startsWith("mailto:") && !url.startsWith("geo:") && !url.startsWith("market://")) {
            WebView.HitTestResult hitTestResult = view.getHitTestResult();
            // A known hit type means the user tapped a link rather than a redirect
            boolean userClicked = hitTestResult != null && hitTestResult.getType() != WebView.HitTestResult.UNKNOWN_TYPE;
            if (userClicked) {
                try {
                    // Asset URLs stay in this WebView instead of going to LinkOpener.
                    if (!URLUtil.isAssetUrl(url)) {
                        try {
                            LinkOpener.open(view.getContext(), url);
                        } catch (ActivityNotFoundException e) {
                            view.loadUrl(url);
                        }
                    } else {
                        view.loadUrl(url);
                    }
                } catch (Exception e) {
                    view.loadUrl(url);
                }
            } else {
                // A null or unknown hit type, as with a redirect, loads the URL in place.
                view.loadUrl(url);
            }
        } else {
            try {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                this.fragment.startActivity(viewIntent);
            } catch (Exception e) {
                view.loadUrl(url);
            }
        }

        return true;
    }

    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        this.fragment.loading = true;
        this.fragment.onLoadingStarted();
    }

    public final void onPageFinished(WebView view, String url) {
        this.fragment.loading = false;
        this.fragment.onLoadingFinished();
    }
}
