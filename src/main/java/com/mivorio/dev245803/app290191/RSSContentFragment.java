/*
 * Builds the page for one feed item from the arguments that newInstance stores. Title and date go
 * into text views. The web view either loads the item's link (OPEN_LINK_IN_APP) or renders the
 * description HTML against the link. onLoadingStarted and onLoadingFinished show and hide the
 * progress view that onCreateView finds, so they need the view created first.
 */
package com.mivorio.dev245803.app290191;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One feed item: its title, date and content, or the page of its link, as the LinkAction says.
 */
public final class RSSContentFragment extends Fragment {

    /** Set by ContentWebViewClient while a page loads. */
    boolean loading = false;
    private View progress;

    static RSSContentFragment newInstance(String title, String link, String description, String date, LinkAction action) {
        RSSContentFragment fragment = new RSSContentFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("link", link);
        args.putString("description", description);
        args.putString("date", date);
        // An enum stays the same constant after deserialization, so onCreateView's == comparison
        // still holds after the fragment is re-created.
        args.putSerializable("action", action);
        // Arguments are restored when the system re-creates the fragment, unlike fields set at
        // construction.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.rss_content_page, container, false);
        ((TextView) view.findViewById(R.id.rss_item_title)).setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.rss_item_date)).setText(args.getString("date"));
        progress = view.findViewById(R.id.rss_item_progress);
        ExtendedWebView content = (ExtendedWebView) view.findViewById(R.id.rss_item_content);
        content.setWebViewClient(new ContentWebViewClient(this, (byte) 0));
        if (args.getSerializable("action") == LinkAction.OPEN_LINK_IN_APP) {
            content.loadUrl(args.getString("link"));
        } else {
            // With the link as base URL, relative links and images in the description resolve
            // against the item's page.
            content.loadDataWithBaseURL(args.getString("link"), args.getString("description"), "text/html", "UTF-8", null);
        }
        return view;
    }

    void onLoadingStarted() {
        progress.setVisibility(View.VISIBLE);
    }

    void onLoadingFinished() {
        progress.setVisibility(View.GONE);
    }
}
