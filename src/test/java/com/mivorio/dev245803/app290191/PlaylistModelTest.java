/*
 * Tests the per-screen playlist managers by calling onHandleIntent directly with EXPAND, SAVE and
 * LOAD intents and reading the broadcasts they send. expand builds an intent holding an empty
 * playlist with the given id, the resource ids of the screen's track arrays and a file name, and
 * asks for a save after expanding. The first two tests serve .pls and .m3u bodies from a
 * TestServer and check how entries from those files merge with the titles, descriptions and types
 * in the arrays. The others cover a cancel that arrives before work starts, and loads that find no
 * file, a stale file or a fresh one.
 */
package com.mivorio.dev245803.app290191;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The playlist managers' rules: expansion of .pls and .m3u files, saving, and loading a saved playlist back. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistModelTest {
    /**
     * Prefix of every playlist manager extra name used below.
     */
    private static final String P = "com.mivorio.dev245803.app290191.PlaylistManager.extra.";
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent lastBroadcast() {
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    private static Intent expand(String screen, String id) {
        return new Intent("com.mivorio.dev245803.app290191." + screen + ".PlaylistManager.action.EXPAND")
                .putExtra(P + "PLAYLIST", new PlaylistBuilder(RuntimeEnvironment.getApplication()).setId(id).build())
                .putExtra(P + "FILES_RES_ID", resId(screen + "_track_files"))
                .putExtra(P + "TITLES_RES_ID", resId(screen + "_track_titles"))
                .putExtra(P + "DESCRIPTIONS_RES_ID", resId(screen + "_track_descriptions"))
                .putExtra(P + "TRACK_TYPES_RES_ID", resId(screen + "_track_types"))
                .putExtra(P + "FILENAME", screen + "_playlist.json")
                .putExtra(P + "SAVE_AFTER_EXPANDING", true);
    }

    private static int resId(String name) {
        // getIdentifier returns 0 when no array resource has that name.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "array",
                RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void expandPlsAndM3uThenSaveAndLoadBack() throws Exception {
        try (TestServer s = new TestServer().asProxy()) {
            // The .pls file has two entries: the first with a title, the second with no title and
            // a length of -1.
            s.put("/lists/classic.pls", "audio/x-scpls", "[playlist]\nNumberOfEntries=2\n"
                    + "File1=http://radio.example.com:8000/classic?id=1\nTitle1=Classic One\n"
                    + "File2=http://radio.example.com:8000/classic2\nLength2=-1\nVersion=2\n");
            s.put("/lists/rock.m3u", "audio/x-mpegurl",
                    "#EXTM3U\n#EXTINF:-1,Rock Main\nhttp://radio.example.net:8000/rock\n\nhttp://radio.example.net:8000/rock2\n");

            Radio40247_PlaylistManager m47 = Robolectric.buildIntentService(Radio40247_PlaylistManager.class).create().get();
            m47.onHandleIntent(expand("Radio40247", "Radio40247/list"));
            List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
            // Expansion sends PLAYLIST_EXPANDED and then PLAYLIST_SAVED, so the expanded list is
            // the second-to-last broadcast.
            Intent expanded = sent.get(sent.size() - 2);
            assertEquals("com.mivorio.dev245803.app290191.Radio40247.PlaylistManager.broadcast.PLAYLIST_EXPANDED", expanded.getAction());
            Playlist p = expanded.getParcelableExtra(P + "PLAYLIST");
            assertEquals("Radio40247/list", p.getId());
            // Three items: both .pls entries plus a plain entry from the screen's arrays.
            assertEquals(3, p.size());
            assertEquals("http://radio.example.com:8000/classic?id=1", p.getItem(0).getUri());
            assertEquals("Classic One", p.getItem(0).getTitle());
            // The file gives entry 2 no title, so "Classic" and "Classic hits" come from the
            // screen's arrays.
            assertEquals("Classic", p.getItem(1).getTitle());
            assertEquals("Classic hits", p.getItem(1).getDescription());
            assertTrue(p.getItem(1).getTrackType().isLiveStream());
            assertEquals("http://radio.example.org:8000/news", p.getItem(2).getUri());
            assertEquals("com.mivorio.dev245803.app290191.Radio40247.PlaylistManager.broadcast.PLAYLIST_SAVED", lastBroadcast().getAction());

            Radio40248_PlaylistManager m48 = Robolectric.buildIntentService(Radio40248_PlaylistManager.class).create().get();
            m48.onHandleIntent(expand("Radio40248", "Radio40248/list"));
            // Expansion with SAVE_AFTER_EXPANDING leaves the manager in SAVED.
            assertEquals(PlaylistStatus.SAVED, Radio40248_PlaylistManager.getStatus(m48));
            m48.onHandleIntent(new Intent("com.mivorio.dev245803.app290191.Radio40248.PlaylistManager.action.LOAD")
                    .putExtra(P + "FILENAME", "Radio40248_playlist.json"));
            Intent loaded = lastBroadcast();
            assertEquals("com.mivorio.dev245803.app290191.Radio40248.PlaylistManager.broadcast.PLAYLIST_LOADED", loaded.getAction());
            p = loaded.getParcelableExtra(P + "PLAYLIST");
            assertEquals("Radio40248/list", p.getId());
            // The .m3u file yields two entries: the first takes its #EXTINF title and the second,
            // which has none, takes "Rock" from the arrays, with the blank line between them
            // skipped; "Talk" comes from the arrays.
            assertEquals(3, p.size());
            assertEquals("Rock Main", p.getItem(0).getTitle());
            assertEquals("http://radio.example.net:8000/rock2", p.getItem(1).getUri());
            assertEquals("Rock", p.getItem(1).getTitle());
            assertEquals("Talk", p.getItem(2).getTitle());
            assertTrue(Playlist.isExpandable(app, resId("Radio40248_track_types"), resId("Radio40248_track_files")));
        }
    }

    @Test
    public void unreadablePlaylistFileStaysAnEntry() throws Exception {
        try (TestServer s = new TestServer().asProxy()) {
            Radio40247_PlaylistManager m = Robolectric.buildIntentService(Radio40247_PlaylistManager.class).create().get();
            m.onHandleIntent(expand("Radio40247", "Radio40247/list"));
            // No bodies are put on the server, so the .pls fetch fails and the entry stays as one
            // item of type PLAYLIST; the first broadcast is the expansion result.
            Playlist p = Shadows.shadowOf(app).getBroadcastIntents().get(0).getParcelableExtra(P + "PLAYLIST");
            assertEquals(2, p.size());
            assertEquals("http://radio.example.com/lists/classic.pls", p.getItem(0).getUri());
            assertEquals(AudioSource.PLAYLIST, p.getItem(0).getTrackType());
            assertEquals(PlaylistStatus.SAVED, Radio40247_PlaylistManager.readStatus(m));
        }
    }

    @Test
    public void expandCancelledBeforeItStartsIsReportedOnce() {
        Radio40246_PlaylistManager m = Robolectric.buildIntentService(Radio40246_PlaylistManager.class).create().get();
        // The cancel arrives through onStartCommand before the expand is handled.
        m.onStartCommand(new Intent(Radio40246_PlaylistManager.ACTION_CANCEL), 0, 1);
        m.onHandleIntent(expand("Radio40246", "Radio40246/list"));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Radio40246_PlaylistManager.loadStatus(m));
        // The expand sends exactly one broadcast, the cancellation, and nothing after it.
        assertEquals(1, Shadows.shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void missingOrStaleSavedPlaylistIsNotLoaded() throws Exception {
        Radio40246_PlaylistManager m = Robolectric.buildIntentService(Radio40246_PlaylistManager.class).create().get();
        Intent load = new Intent(Radio40246_PlaylistManager.ACTION_LOAD).putExtra(P + "FILENAME", "Radio40246_playlist.json");
        m.onHandleIntent(load);
        assertEquals(Radio40246_PlaylistManager.broadcast_PlaylistNotLoaded, lastBroadcast().getAction());
        // No file has been saved yet, so the load reports NOT_FOUND.
        assertEquals("NOT_FOUND", lastBroadcast().getStringExtra(P + "STATUS"));

        Playlist saved = new PlaylistBuilder(app).setId("Radio40246/list")
                .addTracks(new String[] {"http://radio.example.com:8000/live"}, new String[] {"Live"},
                        new String[] {"d"}, new String[] {"stream"})
                .setRepeatMode(RepeatMode.ALL_TRACKS).build();
        m.onHandleIntent(new Intent(Radio40246_PlaylistManager.ACTION_SAVE).putExtra(P + "PLAYLIST", saved)
                .putExtra(P + "FILENAME", "Radio40246_playlist.json"));
        assertEquals(PlaylistStatus.SAVED, Radio40246_PlaylistManager.loadStatus(m));
        // Backdates the saved file by 25 hours (90,000,000 ms), so the default age check reports
        // it as STALE.
        assertTrue(app.getFileStreamPath("Radio40246_playlist.json")
                .setLastModified(System.currentTimeMillis() - 25L * 60 * 60 * 1000));
        m.onHandleIntent(load);
        assertEquals("STALE", lastBroadcast().getStringExtra(P + "STATUS"));

        // With a maximum age of 0 the same 25-hour-old file loads as FRESH; putExtra changes the
        // load intent itself.
        m.onHandleIntent(load.putExtra(P + "MAX_AGE_MILLISECS", 0L));
        Playlist p = lastBroadcast().getParcelableExtra(P + "PLAYLIST");
        assertEquals(PlaylistStatus.FRESH, Radio40246_PlaylistManager.loadStatus(m));
        // Repeat mode and item titles survive the save and load round trip.
        assertTrue(p.isSamePlaylist(saved));
        assertEquals(RepeatMode.ALL_TRACKS, p.getRepeatMode());
        assertEquals("Live", p.getItem(0).getTitle());
    }
}
