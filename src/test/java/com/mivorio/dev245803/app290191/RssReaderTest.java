/*
 * Drives the RSS reader screen end to end. The activity starts RssService with its feed URL. The
 * test points that URL at a test server holding a three-item feed and runs the service by hand. It
 * then idles the main looper so results reach the screen, and checks the pager pages and how the
 * first page's web view handles loading and links.
 */
package com.mivorio.dev245803.app290191;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import java.util.TreeSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class RssReaderTest {
    /**
     * The three %d values fill the title, link and description numbers, and %s adds any extra
     * element such as encoded content. Every item has the same date.
     */
    static final String ITEM = "<item><title>T%d</title><link>http://x.example.com/%d</link><description>short%d</description>"
            + "<pubDate>Mon, 02 Jan 2012 12:04:05 GMT</pubDate>%s</item>";

    /**
     * Collects the title and date of each page the pager has built, sorted so child order doesn't
     * matter. With the pager's default offscreen limit of one, only the current page and its
     * neighbours exist.
     */
    static String titles(ViewPager pager) {
        TreeSet<String> seen = new TreeSet<>();
        for (int k = 0; k < pager.getChildCount(); k++) {
            View page = pager.getChildAt(k);
            seen.add(((TextView) page.findViewById(R.id.rss_item_title)).getText() + " "
                    + ((TextView) page.findViewById(R.id.rss_item_date)).getText());
        }
        return seen.toString();
    }

    @Test
    public void readerFetchesItsFeedAndPagesThroughItems() throws Exception {
        // Only item 0 carries escaped HTML content, which its page must load as <p>full0</p>.
        String feed = "<rss xmlns:content='http://purl.org/rss/1.0/modules/content/'><channel>"
                + String.format(ITEM, 0, 0, 0, "<content:encoded>&lt;p>full0&lt;/p></content:encoded>")
                + String.format(ITEM, 1, 1, 1, "") + String.format(ITEM, 2, 2, 2, "") + "</channel></rss>";
        RSSClassicContentActivity activity;
        try (TestServer s = new TestServer()) {
            s.put("/news/rss.xml", "application/rss+xml", feed);
            activity = Robolectric.buildActivity(RSSClassicContentActivity.class).setup().get();
            // The activity starts the service itself, and its URL extra is the address checked
            // here.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals("http://feeds.example.com/news/rss.xml", started.getStringExtra("URL"));
            // The example host stands for this machine's server.
            started.putExtra("URL", s.url("/news/rss.xml"));
            // handleIntent runs the service's work on this thread, so the server can close right
            // after.
            Robolectric.buildIntentService(RssService.class, started).create().handleIntent();
        }
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.rss_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // At item 0 only pages 0 and 1 are built, and the pub date shows as Jan 2, 2012.
        assertEquals("[T0 Jan 2, 2012, T1 Jan 2, 2012]", titles(pager));
        View first = pager.getChildAt(0);
        WebView web = (WebView) first.findViewById(R.id.rss_item_content);
        ShadowWebView shadowWeb = shadowOf(web);
        assertEquals("<p>full0</p>", shadowWeb.getLastLoadDataWithBaseURL().data);

        // Loading shows the progress, and the links go where ContentWebViewClient sends them.
        View progress = first.findViewById(R.id.rss_item_progress);
        WebViewClient client = shadowWeb.getWebViewClient();
        client.onPageStarted(web, "http://x.example.com/0", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(web, "http://x.example.com/0");
        assertEquals(View.GONE, progress.getVisibility());
        // A tel: link is handled by dialing and returns true. A mailto link starts an activity
        // with the same data. An untapped link loads in the web view, while a tapped anchor opens
        // in a viewer activity.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:5551234"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        client.shouldOverrideUrlLoading(web, "mailto:a@x.example.com");
        assertEquals("mailto:a@x.example.com", shadowOf(activity).getNextStartedActivity().getDataString());
        client.shouldOverrideUrlLoading(web, "http://x.example.com/redirect");
        assertEquals("http://x.example.com/redirect", shadowWeb.getLastLoadedUrl());
        shadowWeb.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, null));
        client.shouldOverrideUrlLoading(web, "http://x.example.com/tapped");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://x.example.com/tapped", view.getAction() + " " + view.getDataString());

        // Jumping to the last item keeps pages 1 and 2 and drops page 0.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[T1 Jan 2, 2012, T2 Jan 2, 2012]", titles(pager));
    }
}
