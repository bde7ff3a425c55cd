/*
 * Runs the same checks against three radio activities, once for each class that screens() returns.
 * Before each test the test server answers the station status page and the two remote playlists,
 * every media source gets a fixed length, and the activity is built through its whole start-up.
 * Every action is followed by pump() on the shared host before anything is asserted. Helpers read
 * the screen's playlist field by reflection, drive the options and context menus as the window
 * would, and read text only from visible views. Dialog id 2 is the track info dialog and id 3 is
 * its progress dialog.
 */
package com.mivorio.dev245803.app290191;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** What each radio screen does, started as its launcher starts it, with its services run as the platform would. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class RadioScreensTest {
    private static final String P = "com.mivorio.dev245803.app290191.";

    /**
     * Each class becomes one parameter set, and the name pattern labels each run by that class.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {{Radio40246.class}, {Radio40247.class}, {Radio40248.class}});
    }

    private final Class<? extends Activity> type;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its audio field is the AudioService that the playback asserts read, and its pump() is what
     * each action waits on.
     */
    private Host host;
    private TestServer server;
    private AudioService audio;
    private ActivityController<? extends Activity> controller;
    private Activity screen;
    /**
     * Cached options menu. It is built against one activity instance, so start() and rotate()
     * clear it whenever a new instance takes over.
     */
    private Menu options;

    public RadioScreensTest(Class<? extends Activity> type) {
        this.type = type;
    }

    @Before
    public void setUp() throws Exception {
        // Responses by path. The tests expect the comma fields of 7.html as 12 current listeners,
        // online, peak 30, max 100, 9 unique, bitrate 128 and the song Blue Song. The .pls and
        // .m3u lists each hold one remote station.
        server = new TestServer().asProxy()
                .put("/7.html", "text/html", "<html><body>12,1,30,100,9,128,Blue Song</body></html>")
                .put("/lists/classic.pls", "audio/x-scpls",
                        "[playlist]\nFile1=http://radio.example.com:8000/classic\nTitle1=Classic One\nNumberOfEntries=1\n")
                .put("/lists/rock.m3u", "audio/x-mpegurl", "#EXTM3U\n#EXTINF:-1,Rock One\nhttp://radio.example.net:8000/rock\n");
        // Every data source reports a length of 600000 ms (ten minutes) and no prepare delay, so
        // playback starts at once and the elapsed-time test stays well inside the track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        host = new Host();
        audio = host.audio;
        start();
    }

    @After
    public void tearDown() {
        server.close();
        // Clears the executor overrides that some tests install, so blocked or queued tasks don't
        // carry into the next run.
        ShadowPausedAsyncTask.reset();
    }

    private void start() throws Exception {
        // setup() drives create, start, post-create and resume, then makes the screen visible, so
        // the screen is fully shown before the first pump.
        controller = Robolectric.buildActivity(type).setup();
        screen = controller.get();
        // A menu built for an earlier instance would route selections to the wrong activity, so it
        // is dropped here.
        options = null;
        pump();
    }

    private void pump() throws Exception {
        host.pump();
    }

    private Playlist playlist() throws Exception {
        // getDeclaredField looks only at the class itself, not its superclasses, so each parameter
        // class must declare its own playlist field.
        return (Playlist) type.getDeclaredField("playlist").get(screen);
    }

    private void setPlaylist(Playlist playlist) throws Exception {
        // Setting the field alone would leave the list showing the old rows, so the adapter gets
        // the same playlist and positions match the rows.
        type.getDeclaredField("playlist").set(screen, playlist);
        ((PlaylistAdapter) ((ListView) screen.findViewById(android.R.id.list)).getAdapter()).setPlaylist(playlist);
    }

    private void click(int id) throws Exception {
        screen.findViewById(id).performClick();
        pump();
    }

    /** The options menu as the window builds it. */
    private Menu options() {
        if (options == null) {
            // Built once per activity. onCreatePanelMenu with the options feature fills it through
            // the screen's own options menu code, as the window does.
            options = new MenuBuilder(screen);
            screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, options);
        }
        return options;
    }

    private void menu(int id) throws Exception {
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, options().findItem(id));
        pump();
    }

    /** Opens the row's context menu as a long press does and picks the entry with that title. */
    private void contextMenu(int position, int title) throws Exception {
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        ListView list = screen.findViewById(android.R.id.list);
        // The menu info carries the row as both position and id, with no target view.
        screen.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(null, position, position));
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Entries are matched by their shown title. The first match is selected and pumped,
            // and the method returns at once.
            if (item.getTitle().toString().equals(screen.getString(title))) {
                screen.onContextItemSelected(item);
                pump();
                return;
            }
        }
        // Reached only when no entry has that title, so a missing entry fails the test instead of
        // doing nothing.
        throw new AssertionError("no context entry " + screen.getString(title));
    }

    private String text(View root, int id) {
        TextView view = root.findViewById(id);
        // Hidden or gone fields read as null, which is how the tests assert that a field was left
        // out of the dialog.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private Dialog trackInfo(int position) throws Exception {
        contextMenu(position, R.string.audio_context_menu_track_info);
        // The track info entry ends with the managed dialog of id 2 showing once the lookup has
        // run.
        Dialog dialog = shadowOf(screen).getDialogById(2);
        assertNotNull("track info dialog", dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private int liveRow() throws Exception {
        Playlist playlist = playlist();
        for (int i = 0; i < playlist.size(); i++) {
            // Returns the first live-stream row, since the station status checks need one. The
            // loop fails if the playlist has none.
            if (playlist.getItem(i).getTrackType().isLiveStream()) {
                return i;
            }
        }
        throw new AssertionError("no live stream");
    }

    /** A playlist of one remote file and one asset, for the tag lookups. */
    private Playlist files() throws Exception {
        // Keeps the current playlist's id and owner. Row 0 is a remote file whose tags
        // fileTagsAndMissingTags registers, and row 1 is an asset with no tags.
        return new PlaylistBuilder(screen).setId(playlist().getId()).setOwner(type.getName())
                .addTracks(new String[] {"http://radio.example.net/shows/tagged.mp3", "missing/none.mp3"},
                        new String[] {"Tagged", "Nothing"}, new String[] {"A show", "An asset"},
                        new String[] {"file", "asset"})
                .build();
    }

    @Test
    public void open() throws Exception {
        Playlist playlist = playlist();
        assertNotNull(playlist);
        ListView list = screen.findViewById(android.R.id.list);
        assertEquals(playlist.size(), list.getAdapter().getCount());
        List<String> uris = new ArrayList<>();
        for (int i = 0; i < playlist.size(); i++) {
            uris.add(playlist.getItem(i).getUri());
        }
        // Each screen must hold a known entry: Radio40246 a fixed show file, the other two the
        // station read from the served .pls or .m3u list.
        String expected = type == Radio40246.class ? "http://radio.example.net/shows/morning.mp3"
                : type == Radio40247.class ? "http://radio.example.com:8000/classic" : "http://radio.example.net:8000/rock";
        assertTrue(uris.toString(), uris.contains(expected));
        assertNotNull(((android.widget.ImageView) screen.findViewById(R.id.background_image)).getDrawable());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        // The cache file is named after the activity, for example Radio40247_cache.dat.
        assertEquals(type.getSimpleName() + "_cache.dat", ((AudioCacheService) host.services.get(AudioCacheService.class)).cacheFileName);
    }

    /** On connecting the cache service, the screen's cache-sync task unpins an item caching no longer keeps. */
    @Test
    public void cacheSyncOnConnect() throws Exception {
        AudioCacheService cache = (AudioCacheService) host.services.get(AudioCacheService.class);
        String uri = playlist().getItem(0).getUri();
        // Pins the first item, then runs the lifecycle round that reconnects the cache service.
        // After the pump the item must no longer be cached.
        cache.setPinned(uri, true);
        controller.pause().stop().restart().start().resume();
        pump();
        assertFalse(cache.getItem(uri).isCached());
    }

    @Test
    public void playStation() throws Exception {
        ListView list = screen.findViewById(android.R.id.list);
        // Row 1 is tapped, so every screen needs at least two entries.
        list.performItemClick(null, 1, 1);
        pump();
        assertTrue(audio.isPlaying());
        assertEquals(playlist().getItem(1).getUri(), audio.getCurrentItem().getUri());
        // The now-playing line on screen must equal what the service reports.
        assertEquals(audio.getNowPlayingText(), text(screen.getWindow().getDecorView(), R.id.track_title));
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        // Stop followed by play must start playback again.
        click(R.id.stop);
        click(R.id.play);
        assertTrue(audio.isPlaying());
    }

    @Test
    public void pauseAndStop() throws Exception {
        ((ListView) screen.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        pump();
        click(R.id.pause);
        assertTrue(audio.isPaused());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        click(R.id.stop);
        assertEquals(PlaybackState.Stopped, audio.getState());
        click(R.id.play);
        assertTrue(audio.isPlaying());
        // The options menu stop item shares its id with the stop button and must have the same
        // effect.
        menu(R.id.stop);
        assertEquals(PlaybackState.Stopped, audio.getState());
    }

    @Test
    public void previousNext() throws Exception {
        ((ListView) screen.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        pump();
        // From row 0, next moves to row 1 and previous returns to row 0. Each time the service's
        // current item must follow the playlist index.
        click(R.id.next);
        assertEquals(1, playlist().getCurrentIndex());
        assertEquals(playlist().getItem(1).getUri(), audio.getCurrentItem().getUri());
        click(R.id.prev);
        assertEquals(0, playlist().getCurrentIndex());
        assertEquals(playlist().getItem(0).getUri(), audio.getCurrentItem().getUri());
    }

    @Test
    public void shuffleAndRepeat() throws Exception {
        click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SHUFFLE, playlist().getPlaylistMode());
        click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is off.", ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SEQUENTIAL, playlist().getPlaylistMode());
        String[] toasts = {"Repeating current song.", "Repeating all songs.", "Repeat is off."};
        RepeatMode[] modes = {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF};
        // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, so three taps return
        // to the start. This assumes repeat starts at OFF.
        for (int i = 0; i < 3; i++) {
            click(R.id.indicator_repeat_box);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(modes[i], playlist().getRepeatMode());
        }
        // Menu items set a mode directly instead of toggling it.
        menu(R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, playlist().getPlaylistMode());
        menu(R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, playlist().getRepeatMode());
    }

    @Test
    public void elapsedTimeAndBlink() throws Exception {
        ((ListView) screen.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        pump();
        // 3100 ms of looper time means 3.1 s played, shown as 0:03 in whole seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        View root = screen.getWindow().getDecorView();
        assertEquals("0:03", text(root, R.id.time_current));
        click(R.id.pause);
        View time = screen.findViewById(R.id.time_current);
        // While paused, the elapsed time blinks: its visibility 500 ms later must differ from its
        // value just after the pause.
        int first = time.getVisibility();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(first != time.getVisibility());
        click(R.id.play);
        // After play the blinking stops, and the time stays visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    @Test
    public void share() throws Exception {
        contextMenu(0, R.string.audio_context_menu_share);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // Only the prefix is checked, so anything after the title may change.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT),
                sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to " + playlist().getItem(0).getTitle()));
    }

    @Test
    public void trackInfoStationStatus() throws Exception {
        int row = liveRow();
        View info = trackInfo(row).findViewById(R.id.scrollview);
        // The expected title text is built with the platform line separator, because the dialog's
        // lines are joined with it.
        String nl = System.getProperty("line.separator");
        // The station title, then a blank line, then the song from the status page.
        assertEquals(playlist().getItem(row).getTitle() + nl + nl + "Blue Song", text(info, R.id.title_text));
        assertEquals("Status: online" + nl + "Current Listeners: 12 (9 unique)" + nl + "Peak Listeners: 30" + nl
                + "Max Listeners: 100" + nl + "Bitrate: 128", text(info, R.id.shoutcast_text));
        assertEquals(playlist().getItem(row).getDescription(), text(info, R.id.description_text));
    }

    @Test
    public void stationOfflineWithoutSongTitleOrUnreadable() throws Exception {
        int row = liveRow();
        String title = playlist().getItem(row).getTitle();
        // Zeros in the first two fields and no song field: the status reads offline and the title
        // shows alone.
        server.put("/7.html", "text/html", "<html><body>0,0,3,100,0,0</body></html>");
        View info = trackInfo(row).findViewById(R.id.scrollview);
        assertEquals(title, text(info, R.id.title_text));
        assertTrue(text(info, R.id.shoutcast_text).startsWith("Status: offline"));
        // Removing the managed dialog makes the next lookup build a fresh one instead of showing
        // the cached one again.
        screen.removeDialog(2);
        server.put("/7.html", "text/html", "<html><body>Not a status page</body></html>");
        info = trackInfo(row).findViewById(R.id.scrollview);
        assertEquals(title, text(info, R.id.title_text));
        // A page without the comma fields hides the status text entirely.
        assertNull(text(info, R.id.shoutcast_text));
    }

    @Test
    public void fileTagsAndMissingTags() throws Exception {
        String uri = "http://radio.example.net/shows/tagged.mp3";
        // The metadata is keyed by a data source built from the same uri with no headers, matching
        // the remote row of files().
        DataSource source = DataSource.toDataSource(uri, new HashMap<String, String>());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        setPlaylist(files());
        View info = trackInfo(0).findViewById(R.id.scrollview);
        assertEquals("Tagged", text(info, R.id.title_text));
        assertEquals("The Band", text(info, R.id.artist_text));
        assertEquals("1999", text(info, R.id.year_text));
        // Only artist and year are registered, so album stays hidden, and a remote file shows no
        // station status.
        assertNull(text(info, R.id.album_text));
        assertNull(text(info, R.id.shoutcast_text));
        screen.removeDialog(2);
        info = trackInfo(1).findViewById(R.id.scrollview);
        assertEquals("Nothing", text(info, R.id.title_text));
        assertNull(text(info, R.id.artist_text));
        // The asset has no tags, so only its title and description show.
        assertEquals("An asset", text(info, R.id.description_text));
    }

    @Test
    public void errorToastAndCancelledLookup() throws Exception {
        // Showing the progress dialog with no row chosen makes the lookup fail and show a toast
        // instead.
        screen.showDialog(3);
        pump();
        assertEquals("Unable to get track info for that item.", ShadowToast.getTextOfLatestToast());
        // A do-nothing executor keeps the lookup from ever running, which leaves the progress
        // dialog up.
        ShadowPausedAsyncTask.overrideExecutor(command -> { });
        contextMenu(liveRow(), R.string.audio_context_menu_track_info);
        Dialog progress = shadowOf(screen).getDialogById(3);
        assertTrue(progress.isShowing());
        progress.cancel();
        pump();
        assertFalse(progress.isShowing());
        // Cancelling before any result means the info dialog is never created.
        assertNull(shadowOf(screen).getDialogById(2));
    }

    @Test
    public void refresh() throws Exception {
        // Only the two list-backed screens offer refresh.
        boolean expandable = type != Radio40246.class;
        Menu options = options();
        assertEquals(expandable, options.findItem(R.id.refresh) != null);
        if (!expandable) {
            return;
        }
        menu(R.id.repeat_mode_all);
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, options.findItem(R.id.refresh));
        // While refreshing, the refresh item carries an action view. The pump lets the refresh
        // finish and clears it.
        assertNotNull(options.findItem(R.id.refresh).getActionView());
        pump();
        assertNull(options.findItem(R.id.refresh).getActionView());
        // Refreshing must keep the repeat mode that was set before it.
        assertEquals(RepeatMode.ALL_TRACKS, playlist().getRepeatMode());
        int size = playlist().size();
        // Destroys the screen, changes both served lists to two entries, and starts a new screen.
        controller.pause().stop().destroy();
        pump();
        server.put("/lists/classic.pls", "audio/x-scpls", "[playlist]\nFile1=http://radio.example.com:8000/a\n"
                + "File2=http://radio.example.com:8000/b\nNumberOfEntries=2\n")
                .put("/lists/rock.m3u", "audio/x-mpegurl", "http://radio.example.net:8000/a\nhttp://radio.example.net:8000/b\n");
        start();
        // The new screen keeps the earlier size, so start-up does not pick up the changed lists.
        assertEquals(size, playlist().size());
    }

    @Test
    public void rotation() throws Exception {
        int row = liveRow();
        ((ListView) screen.findViewById(android.R.id.list)).performItemClick(null, row, row);
        pump();
        String nowPlaying = text(screen.getWindow().getDecorView(), R.id.track_title);
        // Blocks the lookup so that rotation happens with the progress dialog up and no result
        // yet.
        ShadowPausedAsyncTask.overrideExecutor(command -> { });
        contextMenu(row, R.string.audio_context_menu_track_info);
        rotate();
        // The now-playing text must survive recreation.
        assertEquals(nowPlaying, text(screen.getWindow().getDecorView(), R.id.track_title));
        // From here on, tasks are added to host.tasks instead of being dropped.
        ShadowPausedAsyncTask.overrideExecutor(host.tasks::add);
        screen.showDialog(3); // the platform shows the progress dialog again, which looks the item up anew
        pump();
        String nl = System.getProperty("line.separator");
        String title = playlist().getItem(row).getTitle() + nl + nl + "Blue Song";
        assertEquals(title, text(shadowOf(screen).getDialogById(2).findViewById(R.id.scrollview), R.id.title_text));
        rotate();
        screen.showDialog(2); // and the info dialog, which shows the saved lines
        assertEquals(title, text(shadowOf(screen).getDialogById(2).findViewById(R.id.scrollview), R.id.title_text));
    }

    private void rotate() throws Exception {
        // recreate() replaces the activity instance, so screen and the cached menu must be
        // refreshed.
        controller.recreate();
        screen = controller.get();
        options = null;
        pump();
    }
}
