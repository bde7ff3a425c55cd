/*
 * Robolectric tests that drive two screens through their real activity lifecycle and check what
 * they start or show. The YouTube test lets the screen start RssService, points the captured
 * intent's URL at a local TestServer serving the same path, runs the service synchronously, and
 * only then idles the main looper so the parsed entries reach the list. The website test reads the
 * WebView that the activity puts as the first child of its content frame and calls its
 * WebChromeClient callbacks directly, collecting each answer in one list.
 */
package com.mivorio.dev245803.app290191;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    /**
     * shadowOf(app) reads services started through the application, which is where the screen's
     * RssService intent is found.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void youtubeListsChannelVideosAndOpensOne() throws Exception {
        String feed = "<feed xmlns='http://www.w3.org/2005/Atom'>"
                + "<entry><title>V1</title><link rel='alternate' href='http://www.example.com/watch?v=1'/></entry>"
                + "<entry><title>V2</title><link rel='alternate' href='http://www.example.com/watch?v=2'/></entry></feed>";
        ActivityController<Youtube74246> controller = Robolectric.buildActivity(Youtube74246.class).setup();
        Youtube74246 screen = controller.get();
        View loading = screen.findViewById(R.id.youtube_loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // The screen asks RssService for its configured YouTube feed; the test serves that feed's path here.
        Intent fetch = shadowOf(app).getNextStartedService();
        String url = screen.getString(R.string.youtube_feed_url);
        assertEquals(url, fetch.getStringExtra("URL"));
        assertTrue(fetch.getBooleanExtra("YOU_TUBE_FEED", false));
        // The service must run while the server is still up; closing it afterwards stops the
        // server and clears the proxy properties.
        try (TestServer server = new TestServer()) {
            String path = Uri.parse(url).getPath();
            server.put(path, "application/atom+xml", feed);
            // Only the host changes: the server looks pages up by path alone, so keeping the
            // configured path makes the request hit the feed put above.
            fetch.putExtra("URL", server.url(path));
            // handleIntent runs the service's work on the test thread, so the feed is fetched and
            // parsed before this line returns.
            Robolectric.buildIntentService(RssService.class, fetch).create().handleIntent().destroy();
        }
        // Results that the service hands back to the main thread are delivered only when the
        // looper is idled; without this the loading view would still be visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, loading.getVisibility());
        ListView list = screen.getListView();
        assertEquals(2, list.getCount());
        Cursor second = (Cursor) list.getItemAtPosition(1);
        assertEquals("V2", second.getString(second.getColumnIndexOrThrow("title")));
        // Clicking position 1 (the row for "V2") is expected to open that entry's link, not the
        // feed URL.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://www.example.com/watch?v=2", open.getDataString());
        controller.destroy();
    }

    @Test
    public void websiteLoadsItsSiteAndAnswersChromeRequests() {
        Website165178 screen = Robolectric.buildActivity(Website165178.class).setup().get();
        WebView web = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(screen.getString(R.string.website_url), shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        List<Object> answers = new ArrayList<>();
        // The arguments are a quota of 10, an estimated size of 1000 and a total of 10; the test
        // expects the updater to get 2000, twice the estimated size.
        chrome.onExceededDatabaseQuota("u", "db", 10, 1000, 10, answers::add);
        chrome.onGeolocationPermissionsShowPrompt("http://www.example.com", (origin, allow, retain) -> answers.add(allow));
        // With geolocation off in the configuration the prompt stays unanswered.
        screen.geolocationEnabled = false;
        chrome.onGeolocationPermissionsShowPrompt("http://www.example.com", (origin, allow, retain) -> answers.add(allow));
        // Only two answers arrive: 2000 from the quota call and true from the first prompt; the
        // prompt made after geolocation is switched off adds nothing.
        assertEquals(List.of(2000L, true), answers);
    }
}
