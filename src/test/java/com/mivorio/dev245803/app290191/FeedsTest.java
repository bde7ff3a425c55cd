/*
 * Tests RssService end to end: a feed body is served over local HTTP, the service runs as
 * startService would with URL, CHANNEL_ID and a boolean flag extra that picks the parsing branch,
 * and the stored rows are read back from FeedItemsProvider for that channel. The tests cover how
 * RSS, Atom, RDF, YouTube and Flickr fields map to columns, which thumbnail is chosen, gzip
 * bodies, and errors that are shown as toasts. They also check the broadcasts sent around each
 * fetch and the date parsing and relative formatting in RssDateFormatter.
 */
package com.mivorio.dev245803.app290191;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedsTest {
    /**
     * M declares the media RSS namespace on root elements; X is the base of every URL in the
     * feeds.
     */
    static final String M = " xmlns:media='http://search.yahoo.com/mrss/'", X = "http://x.example.com/";
    /**
     * Two items: the first gets its thumbnail from an image enclosure, the second from
     * media:thumbnail; the channel image never appears in a row.
     */
    static final String RSS = "<rss" + M + "><channel><image><url>" + X + "c.png</url></image>"
            + "<item><title>R1</title><link>" + X + "1</link><description>d1</description>"
            + "<pubDate>Mon, 02 Jan 2012 03:04:05 GMT</pubDate><enclosure url='" + X + "1.jpg' type='image/jpeg' length='9'/></item>"
            + "<item><title>R2</title><link>" + X + "2</link><description>d2</description>"
            + "<pubDate>Tue, 03 Jan 2012 03:04:05 +0100</pubDate><media:thumbnail url='" + X + "t2.jpg'/></item></channel></rss>";

    final Application app = RuntimeEnvironment.getApplication();

    /** Runs RssService as startService would, on feed body served at path; returns the stored rows. */
    String fetch(String path, String body, long channel, String flag) throws Exception {
        // The server is closed once the service has run and the rows are read.
        try (TestServer s = new TestServer()) {
            s.put(path, "text/xml", body);
            return fetchUrl(s.url(path), channel, flag);
        }
    }

    String fetchUrl(String url, long channel, String flag) {
        Intent i = new Intent(app, RssService.class).putExtra("URL", url).putExtra("CHANNEL_ID", channel).putExtra(flag, true);
        // Runs onHandleIntent synchronously on the test thread, then destroys the service.
        Robolectric.buildIntentService(RssService.class, i).create().handleIntent().destroy();
        // Lets anything the service posted to the main looper, such as a toast, run before the
        // caller checks the results.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder sb = new StringBuilder();
        // Seven columns for one channel, ordered by _id, so rows come back in insertion order.
        try (Cursor c = app.getContentResolver().query(FeedItemsProvider.CONTENT_URI,
                new String[] {"title", "link", "pubdate", "description", "encoded", "thumb", "media_link"},
                "channel_id=?", new String[] {"" + channel}, "_id")) {
            while (c.moveToNext()) {
                // A null column is appended as the text "null", so a row reads like
                // "R1|link|date|d1|null|thumb|null".
                for (int k = 0; k < 7; k++) sb.append(c.getString(k)).append(k < 6 ? "|" : "\n");
            }
        }
        return sb.toString();
    }

    void assertBroadcasts(String... actions) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The count must match exactly, so an extra or missing broadcast fails even when the
        // leading actions agree.
        assertEquals(actions.length, sent.size());
        for (int k = 0; k < actions.length; k++) {
            assertEquals("com.mivorio.dev245803.app290191.intent.action." + actions[k], sent.get(k).getAction());
        }
    }

    @Test
    public void rssServiceStoresItemsAndBroadcasts() throws Exception {
        // The RSS pubDate is stored as its raw string, the image enclosure becomes the thumbnail,
        // and encoded and media_link stay null.
        assertEquals("R1|" + X + "1|Mon, 02 Jan 2012 03:04:05 GMT|d1|null|" + X + "1.jpg|null\n"
                + "R2|" + X + "2|Tue, 03 Jan 2012 03:04:05 +0100|d2|null|" + X + "t2.jpg|null\n",
                fetch("/rss", RSS, 7, "MEDIA_SUPPORT"));
        assertBroadcasts("FEED_STARTING", "FEED_PROCESSED");
        // A second fetch replaces the channel's items instead of adding to them.
        assertEquals(2, fetch("/rss", RSS, 7, "MEDIA_SUPPORT").split("\n").length);
    }

    @Test
    public void atomRdfYouTubeFlickrFields() throws Exception {
        // The Atom link with a replies rel and atom+xml type is skipped in favour of the plain
        // link; the PNG enclosure fills both thumb and media_link; summary maps to description and
        // content to encoded.
        String atom = "<feed xmlns='http://www.w3.org/2005/Atom'><entry><title>A1</title>"
                + "<link rel='replies' type='application/atom+xml' href='" + X + "r'/><link href='" + X + "a1'/>"
                + "<link rel='enclosure' type='image/png' href='" + X + "a1.png'/>"
                + "<updated>2012-01-02T03:04:05Z</updated><summary>s1</summary><content>c1</content></entry></feed>";
        assertEquals("A1|" + X + "a1|2012-01-02T03:04:05Z|s1|c1|" + X + "a1.png|" + X + "a1.png\n",
                fetch("/atom", atom, 1, "MEDIA_SUPPORT"));
        // In RDF the date comes from dc:date and the thumbnail from media:thumbnail.
        String rdf = "<rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#' xmlns='http://purl.org/rss/1.0/'"
                + " xmlns:dc='http://purl.org/dc/elements/1.1/'" + M + "><channel><title>C</title></channel>"
                + "<item><title>D1</title><link>" + X + "d1</link><description>dd</description>"
                + "<dc:date>2012-01-02T03:04:05+01:00</dc:date><media:thumbnail url='" + X + "d1.jpg'/></item></rdf:RDF>";
        assertEquals("D1|" + X + "d1|2012-01-02T03:04:05+01:00|dd|null|" + X + "d1.jpg|null\n", fetch("/rdf", rdf, 2, "MEDIA_SUPPORT"));
        // The YouTube entry lists yt:format 6 before 5, yet the expected media_link is the format
        // 5 URL; its description and date come from inside media:group.
        String yt = "<feed xmlns='http://www.w3.org/2005/Atom'" + M + " xmlns:yt='http://gdata.youtube.com/schemas/2007'>"
                + "<entry><title>Y1</title><link rel='alternate' type='text/html' href='" + X + "w1'/><media:group>"
                + "<media:description>yd</media:description><media:thumbnail url='" + X + "y1.jpg'/>"
                + "<media:content url='" + X + "v6' yt:format='6'/><media:content url='" + X + "v5' yt:format='5'/>"
                + "<yt:uploaded>2012-01-02T03:04:05.000Z</yt:uploaded></media:group></entry></feed>";
        assertEquals("Y1|" + X + "w1|2012-01-02T03:04:05.000Z|yd|null|" + X + "y1.jpg|" + X + "v5\n",
                fetch("/yt", yt, 3, "YOU_TUBE_FEED"));
        // For Flickr the media:thumbnail becomes thumb and the image media:content becomes
        // media_link.
        String flickr = "<rss" + M + "><channel><item><title>F1</title><link>" + X + "f1</link><description>fd</description>"
                + "<pubDate>Mon, 02 Jan 2012 03:04:05 GMT</pubDate><media:content url='" + X + "f1_b.jpg' type='image/jpeg'/>"
                + "<media:thumbnail url='" + X + "f1_s.jpg'/></item></channel></rss>";
        assertEquals("F1|" + X + "f1|Mon, 02 Jan 2012 03:04:05 GMT|fd|null|" + X + "f1_s.jpg|" + X + "f1_b.jpg\n",
                fetch("/flickr", flickr, 4, "FLICKR_ACTIVITY"));
    }

    @Test
    public void thumbnailRules() throws Exception {
        // Items 1 and 2 put content and thumbnail in both orders and the thumbnail wins each time;
        // item 3 has only an audio enclosure and gets no thumbnail; item 4 uses the namespace
        // without its trailing slash; item 5 nests the thumbnail in video content; item 6 nests it
        // in media:group.
        String items = "<item><title>1</title><media:content url='" + X + "c1' type='image/jpeg'/><media:thumbnail url='" + X + "t1'/></item>"
                + "<item><title>2</title><media:thumbnail url='" + X + "t2'/><media:content url='" + X + "c2' type='image/jpeg'/></item>"
                + "<item><title>3</title><enclosure url='" + X + "a.mp3' type='audio/mpeg'/></item>"
                + "<item><title>4</title><m:thumbnail xmlns:m='http://search.yahoo.com/mrss' url='" + X + "t4'/></item>"
                + "<item><title>5</title><media:content url='" + X + "v.flv' type='video/x-flv'><media:thumbnail url='" + X + "t5'/></media:content></item>"
                + "<item><title>6</title><media:group><media:thumbnail url='" + X + "g6'/></media:group></item>";
        String rows = fetch("/thumbs", "<rss" + M + "><channel>" + items + "</channel></rss>", 5, "MEDIA_SUPPORT");
        String[] thumbs = {"t1", "t2", null, "t4", "t5", "g6"};
        String[] lines = rows.split("\n");
        assertEquals(6, lines.length);
        for (int k = 0; k < 6; k++) {
            // Field 5 of a row is the thumb column, and the whole line is the failure message.
            assertEquals(lines[k], thumbs[k] == null ? "null" : X + thumbs[k], lines[k].split("\\|")[5]);
        }
    }

    /** A gzip feed is read; one cut short is a read error that is shown, in both fetch branches. */
    @Test
    public void gzipFeed() throws Exception {
        // Port 0 lets the system pick a free port, read back below from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (OutputStream out = new GZIPOutputStream(zipped)) {
                out.write(RSS.getBytes("UTF-8"));
            }
            // For /cut, half the compressed bytes are sent with a matching Content-Length, so HTTP
            // ends normally but the gzip stream is truncated; a 300-byte body would send 150.
            int length = ex.getRequestURI().getPath().equals("/cut") ? zipped.size() / 2 : zipped.size();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
            ex.sendResponseHeaders(200, length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(zipped.toByteArray(), 0, length);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            String rows = fetchUrl(url + "/gz", 6, "MEDIA_SUPPORT");
            assertTrue(rows, rows.startsWith("R1|") && rows.contains("\nR2|"));
            for (String flag : new String[] {"MEDIA_SUPPORT", "FLICKR_ACTIVITY"}) {
                // Clears earlier toasts so the latest toast comes from this fetch.
                ShadowToast.reset();
                fetchUrl(url + "/cut", 7, flag);
                // The java.util.zip exception message is shown as the toast text.
                assertEquals("Unexpected end of ZLIB input stream", ShadowToast.getTextOfLatestToast());
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void errorsAreShownAndTheFetchEnds() throws Exception {
        int port;
        // The socket is bound to a free port and closed again, leaving a port with nothing
        // listening, so the fetch is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        assertEquals("", fetchUrl("http://127.0.0.1:" + port + "/feed", 8, "MEDIA_SUPPORT"));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("refused"));
        // The XML is cut off mid-tag, so parsing fails and no row is stored.
        assertEquals("", fetch("/bad", "<rss><channel><item><title>x</ti", 8, "MEDIA_SUPPORT"));
        assertEquals("Error parsing XML", ShadowToast.getTextOfLatestToast());
        // Each failed fetch still sends both broadcasts, and broadcasts accumulate across the
        // fetches of one test.
        assertBroadcasts("FEED_STARTING", "FEED_PROCESSED", "FEED_STARTING", "FEED_PROCESSED");
    }

    @Test
    public void dateFormats() {
        long t = 1325473445000L; // 2012-01-02T03:04:05Z
        String[] same = {"Mon, 02 Jan 2012 03:04:05 GMT", "Mon, 2 Jan 2012 04:04:05 +0100", "02 Jan 2012 03:04:05 GMT",
            "2012-01-02T03:04:05Z", "2012-01-02T04:04:05.250+01:00", "2012-01-02T03:04:05+0000"};
        for (String s : same) {
            // Results are cut to whole seconds, dropping the .250 fraction; "04:04:05 +0100" and
            // "+01:00" both equal 03:04:05Z, and a day with no leading zero or no weekday parses
            // too.
            assertEquals(s, t, RssDateFormatter.parse(s).getTime() / 1000 * 1000);
        }
        // Text that fits no known format yields null.
        assertNull(RssDateFormatter.parse("yesterday"));
        // The second date is 300000 ms after the first, so the relative text reads five minutes.
        assertEquals("5 minutes ago", RssDateFormatter.format(app, new Date(t), new Date(t + 5 * 60000)));
    }
}
