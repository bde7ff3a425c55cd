/*
 * Tests AudioService under Robolectric the way its screens drive it: setUp binds the service,
 * gives it a three-track playlist and commits it, and each test then sends actions through
 * onStartCommand with a track index extra. Robolectric's looper clock is advanced by hand, so
 * prepare, playback position and end of track all happen inside idle calls. Shadow media players
 * are recorded as they are created, so tests can tell whether a player was reused. Broadcasts are
 * turned into short "ACTION state" strings so their order can be checked.
 */
package com.mivorio.dev245803.app290191;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The audio service as the screens drive it: bound for its state, started with its actions. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Common prefix of the app's action, extra and broadcast names, joined with short suffixes
     * below.
     */
    private static final String X = "com.mivorio.dev245803.app290191.";
    private static final String[] URIS = {"http://radio.example.com/a.mp3", "http://radio.example.com/b.mp3",
            "http://radio.example.com/c.mp3"};
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService service;
    private Playlist playlist;
    /**
     * Holds one entry per MediaPlayer the service creates, filled by the create listener in setUp.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        for (String uri : URIS) {
            // Each stream lasts 1000 ms and finishes preparing 10 ms after prepare, which is why
            // the tests idle 20 ms to reach Playing and 1050 ms to pass the end of a track.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(1000, 10));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Intent bind = new Intent(X + "audio.action.START");
        // The service is bound with the same START action intent a screen would use, and the
        // instance is taken from the binder.
        service = (AudioService) ((ServiceBinder) Robolectric.buildService(AudioService.class, bind).create().get()
                .onBind(bind)).getService();
        playlist = new PlaylistBuilder(app).setId("Radio40246/list")
                .addTracks(URIS, new String[] {"A", "B", "C"}, new String[] {"", "", ""},
                        new String[] {"file", "file", "file"})
                .build();
        // The playlist is set and then committed before any play action is sent.
        service.setPlaylist(playlist);
        service.commitPlaylist();
    }

    private void start(String action, int index) {
        // Actions that do not choose a track pass -1 as the index.
        service.onStartCommand(new Intent(action).putExtra(X + "extra.TRACK_INDEX", index), 0, 1);
    }

    private void idle(long millis) {
        // Moves the main looper clock forward, running posted work that falls due in that window,
        // such as prepare completion and track end.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private List<String> broadcasts() {
        List<String> seen = new ArrayList<>();
        for (Intent i : Shadows.shadowOf(app).getBroadcastIntents()) {
            // Every broadcast must carry the default category, or the test fails here rather than
            // in a later comparison.
            assertTrue(i.hasCategory(Intent.CATEGORY_DEFAULT));
            String extra = i.getStringExtra(X + "extra.STATE");
            // Strips the broadcast prefix and appends the state extra, or else the error message,
            // so an intent becomes a string such as "STATE_CHANGED Paused".
            seen.add(i.getAction().substring((X + "broadcast.").length())
                    + (extra != null ? " " + extra : i.hasExtra(X + "extra.ERROR_MESSAGE") ? " " + i.getStringExtra(X + "extra.ERROR_MESSAGE") : ""));
        }
        return seen;
    }

    @Test
    public void playPauseResumeNextPreviousStop() {
        start(service.getPlayAction(), 1);
        idle(20);
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals("B", service.getNowPlayingText());
        idle(400);
        start(service.getPauseAction(), -1);
        assertEquals(PlaybackState.Paused, playlist.getPlaybackState());
        int paused = service.getPosition();
        // 400 ms of playback ran before the pause, so the saved position is at least that.
        assertTrue(paused >= 400);
        start(service.getPlayAction(), playlist.getCurrentIndex());
        assertEquals(PlaybackState.Playing, service.getState());
        assertTrue(service.getPosition() >= paused);
        // Pausing and resuming keeps the same player, so only one has been created.
        assertEquals(1, players.size());
        start(service.getNextAction(), -1);
        idle(20);
        assertEquals("C", service.getCurrentItem().getTitle());
        start(service.getPreviousAction(), -1);
        // Two previous actions from C (index 2) step back through B to A.
        start(service.getPreviousAction(), -1);
        idle(20);
        assertEquals("A", service.getNowPlayingText());
        start(service.getStopAction(), -1);
        // After stop the reported position is -1.
        assertEquals(-1, service.getPosition());
        // The first seven broadcasts cover play on B, the pause and the resume, in that order.
        assertEquals(List.of("TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "STATE_CHANGED Preparing", "STATE_CHANGED Playing",
                "POSITION_CHANGED", "STATE_CHANGED Paused", "STATE_CHANGED Playing"), broadcasts().subList(0, 7));
        assertEquals("STATE_CHANGED Stopped", broadcasts().get(broadcasts().size() - 1));
    }

    @Test
    public void shuffleAndRepeatWhenATrackEnds() {
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        start(service.getPlayAction(), 1);
        idle(1050);
        // With ONE_TRACK, the end of B replays index 1, and it does so on a second player.
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals(2, players.size());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        start(service.getPlayAction(), 2);
        idle(1050);
        // With ALL_TRACKS, the end of the last track (index 2) wraps to index 0 and keeps playing.
        assertEquals(0, playlist.getCurrentIndex());
        assertEquals(PlaybackState.Playing, service.getState());

        service.setRepeatMode(RepeatMode.OFF);
        start(service.getPlayAction(), 2);
        idle(1050);
        // With OFF, the end of the last track stops playback and leaves the index on 2.
        assertEquals(PlaybackState.Stopped, service.getState());
        assertEquals(2, playlist.getCurrentIndex());

        playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
        for (int i = 0; i < 5; i++) {
            int before = playlist.getCurrentIndex();
            start(service.getPlayAction(), before);
            idle(1050);
            // In shuffle mode each track end moves to a different index and playback continues.
            assertNotEquals(before, playlist.getCurrentIndex());
            assertEquals(PlaybackState.Playing, service.getState());
        }
    }

    @Test
    public void streamThatFailsBroadcastsError() {
        ShadowMediaPlayer.addException(DataSource.toDataSource(URIS[0]), new IOException("Connection refused"));
        start(service.getPlayAction(), 0);
        assertEquals("ERROR Unable to play A: Connection refused", broadcasts().get(broadcasts().size() - 1));

        // A negative preparation delay keeps B's player in Preparing, so the error listener below
        // fires before playback starts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URIS[1]), new ShadowMediaPlayer.MediaInfo(1000, -1));
        start(service.getPlayAction(), 1);
        players.get(players.size() - 1).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004);
        List<String> seen = broadcasts();
        // The expected message carries the first error code passed above, MEDIA_ERROR_UNKNOWN,
        // which is 1.
        assertEquals(List.of("STATE_CHANGED Preparing", "STATE_CHANGED Stopped", "ERROR Unable to play B (error 1)"),
                seen.subList(seen.size() - 3, seen.size()));
        assertEquals(PlaybackState.Stopped, service.getState());
    }
}
