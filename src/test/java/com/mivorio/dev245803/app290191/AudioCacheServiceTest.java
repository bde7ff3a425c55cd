/*
 * Runs AudioCacheService under Robolectric. A local TestServer serves a real audio file and an
 * HTML page. send delivers actions by calling onStartCommand directly. step hands each started
 * FileDownloader, AudioCacheSaver or AudioCacheLoader intent to one kept instance per class, runs
 * the main looper, and searches the recorded broadcasts. await repeats step for about ten seconds,
 * then clears the broadcasts. The tests cover binding from the screens, downloading, refusing
 * HTML, saving and loading, a missing cache file, a missing audio file and a cancelled download.
 */
package com.mivorio.dev245803.app290191;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/** The audio cache service with its downloader, saver and loader, run as the platform runs them. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix shared by the action, extra and broadcast names.
     */
    static final String P = "com.mivorio.dev245803.app290191.";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by class name, so repeated starts reach the same helper instance until it stops
     * itself.
     */
    final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    /**
     * setUp makes one byte non-zero, so the content comparison would catch a file of zeros.
     */
    final byte[] song = new byte[30000];
    TestServer server;
    AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        song[7] = 42;
        // The two paths differ by content type, and htmlPageRefused expects the HTML one to be
        // rejected.
        server = new TestServer().asProxy().put("/song.mp3", "audio/mpeg", song)
                .put("/page.mp3", "text/html; charset=utf-8", "<html></html>");
        service = Robolectric.buildService(AudioCacheService.class).create().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Sends an AudioCache action to the service, as startService does. */
    void send(AudioCacheService to, String action, String extra, String value) {
        // Every call uses start id 1.
        to.onStartCommand(new Intent(P + "AudioCache.action." + action).putExtra(P + "extra." + extra, value), 0, 1);
    }

    /** Starts the services started so far (one instance per service), lets the main thread run, and tells whether action was broadcast. */
    boolean step(String action) throws Exception {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            String name = started.getComponent().getClassName();
            // Any other started service is dropped unrun, because getNextStartedService has
            // already taken its intent.
            if (!name.matches(".*\\.(AudioCacheSaver|AudioCacheLoader|FileDownloader)")) continue;
            ServiceController<? extends Service> c = running.get(name);
            // A helper that stopped itself is replaced by a new instance, as a later start would
            // create one.
            if (c == null || shadowOf(c.get()).isStoppedBySelf()) {
                c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create();
                running.put(name, c);
            }
            c.get().onStartCommand(started, 0, 1);
            // Destroyed once it stops itself, so its onDestroy runs as it would on a device.
            if (shadowOf(c.get()).isStoppedBySelf()) {
                c.destroy();
            }
        }
        // Lets the work posted to the main thread run before the broadcasts are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Broadcasts build up until await clears them, so an earlier matching broadcast also
        // counts.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(sent.getAction())) return true;
        }
        return false;
    }

    void await(String action) throws Exception {
        // Up to 1000 rounds of 10 ms. The final step repeats the check so that a failure names the
        // action.
        for (int i = 0; i < 1000 && !step(action); i++) Thread.sleep(10);
        assertTrue(action, step(action));
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared so that the next await sees only new broadcasts.
        shadowOf(app).clearBroadcastIntents();
    }

    /** Each screen binds the service, which saves the cache it holds and loads the screen's own. */
    @Test
    public void screensBindWithTheirCacheFile() throws Exception {
        // Host.bind gives the screens these service instances.
        Host.bind(app, Robolectric.setupService(AudioService.class), service);
        for (Class<? extends Activity> screen : Arrays.asList(Radio40246.class, Radio40247.class, Radio40248.class)) {
            Robolectric.buildActivity(screen).setup();
            await(P + "AudioCache.broadcast.LOADED");
            // The file name is the screen's simple name plus "_cache.dat".
            assertEquals(screen.getSimpleName() + "_cache.dat", service.cacheFileName);
        }
        // The file of an earlier screen exists, so binding the next screen saved the cache the
        // service held.
        assertTrue(app.getFileStreamPath("Radio40247_cache.dat").exists());
    }

    @Test
    public void downloadThenDelete() throws Exception {
        String uri = "http://radio.example.com/song.mp3";
        // The request goes through the test server's proxy.
        send(service, "DOWNLOAD", "FROM_URI", uri);
        await(P + "AudioCache.broadcast.DOWNLOADED");
        File file = new File(service.getPath(uri));
        // The download lies directly in the cache folder.
        assertEquals(new File(service.getCacheFolder()), file.getParentFile());
        assertArrayEquals(song, Files.readAllBytes(file.toPath()));
        assertEquals(CacheItemState.DOWNLOADED, service.getState(uri));
        assertTrue(service.isCached(uri));

        // A second download of a cached item is answered with ALREADY_IN_CACHE rather than a new
        // fetch.
        send(service, "DOWNLOAD", "FROM_URI", uri);
        await(P + "AudioCache.broadcast.ALREADY_IN_CACHE");

        send(service, "DELETE", "FROM_URI", uri);
        await(P + "AudioCache.broadcast.DELETED");
        assertFalse(file.exists());
        assertFalse(service.isCached(uri));
        // The item stays in the cache and goes back to READY.
        assertEquals(CacheItemState.READY, service.getState(uri));
    }

    @Test
    public void htmlPageRefused() throws Exception {
        String uri = "http://radio.example.com/page.mp3";
        send(service, "DOWNLOAD", "FROM_URI", uri);
        await(P + "AudioCache.broadcast.ERROR");
        assertEquals(CacheItemState.ERROR, service.getState(uri));
        // No file is left after the refusal.
        assertFalse(new File(service.getPath(uri)).exists());
    }

    @Test
    public void saveThenLoadInNewService() throws Exception {
        String uri = "http://radio.example.com/song.mp3";
        // The values are set directly, with no download, so only save and load are tested.
        service.setPath(uri, "/cache/song.mp3");
        service.setPinned(uri, true);
        service.setProgressAndState(uri, 1234, CacheItemState.PAUSED);
        send(service, "SAVE_CACHE", "FILENAME", "test_cache.dat");
        await(P + "AudioCache.broadcast.SAVED");

        // A new instance, so these values can only come from the saved file.
        AudioCacheService other = Robolectric.buildService(AudioCacheService.class).create().get();
        send(other, "LOAD_CACHE", "FILENAME", "test_cache.dat");
        await(P + "AudioCache.broadcast.LOADED");
        CacheItem item = other.getItem(uri);
        assertEquals("/cache/song.mp3", other.getPath(uri));
        assertTrue(item.isCached());
        assertEquals(CacheItemState.PAUSED, item.getStatus());
        assertEquals(1234, item.progress);
        // the loaded cache reports its changes to the service's clients
        other.setState(uri, CacheItemState.STOPPED);
        // Shows that the loaded items still broadcast through the service.
        await(P + "AudioCache.broadcast.STATUS_CHANGE");
    }

    /** No cache file yet: an empty cache loads, so the service saves under that name when it ends. */
    @Test
    public void loadMissingCacheFile() throws Exception {
        // No file has this name yet.
        service.queueCache("new_cache.dat");
        await(P + "AudioCache.broadcast.LOADED");
        assertFalse(service.contains("http://radio.example.com/song.mp3"));
        // Called directly, and the save is expected under AudioCacheSaver's own broadcast name.
        service.onDestroy();
        await(P + "AudioCacheSaver.broadcast.SAVED");
        assertTrue(app.getFileStreamPath("new_cache.dat").exists());
    }

    /** A cached item whose file is gone is reset at once. */
    @Test
    public void deleteMissingFile() throws Exception {
        String uri = "http://radio.example.com/gone.mp3";
        service.setPath(uri, new File(service.getCacheFolder(), "gone.mp3").getPath());
        service.setPinned(uri, true);
        service.setState(uri, CacheItemState.DOWNLOADED);
        // There is no await, so the reset has happened by the time send returns.
        send(service, "DELETE", "FROM_URI", uri);
        assertFalse(service.isCached(uri));
        assertEquals(CacheItemState.READY, service.getState(uri));
    }

    /** Cancelled mid-body, the part written is removed, or the next download would take it as done. */
    @Test
    public void cancelledDownloadLeavesNoFile() throws Exception {
        CountDownLatch cancelled = new CountDownLatch(1);
        // Port 0 takes a free port on loopback.
        ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket s = slow.accept()) {
                s.getInputStream().read(new byte[4096]);
                OutputStream out = s.getOutputStream();
                // Promises 20000 bytes but sends only the first 10000 until the latch opens, so
                // the download is still mid-body when it is cancelled.
                out.write("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nContent-Length: 20000\r\n\r\n".getBytes());
                out.write(new byte[10000]);
                out.flush();
                cancelled.await();
                out.write(new byte[10000]);
            } catch (Exception ignored) {
            }
        }).start();
        // Sends this download to the slow socket instead of the test server.
        System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
        String uri = "http://radio.example.com/slow.mp3";
        send(service, "DOWNLOAD", "FROM_URI", uri);
        await(P + "AudioCache.broadcast.DOWNLOADING");
        File file = new File(service.getPath(uri));
        // Waits until the first half is on disk.
        for (int i = 0; i < 1000 && file.length() < 10000; i++) Thread.sleep(10);
        service.cancelDownload(uri);
        // An empty action matches no broadcast, so this only delivers the cancel and runs the
        // looper.
        step("");
        // Releases the rest of the body after the cancel.
        cancelled.countDown();
        for (int i = 0; i < 1000 && file.exists(); i++) Thread.sleep(10);
        assertFalse(file.exists());
        await(P + "FileDownloader.broadcast.CANCELLED");
        assertEquals(CacheItemState.CANCELLED, service.getState(uri));
        slow.close();
        // The cancel intent also reaches onHandleIntent, as each start does; it reports nothing there.
        Robolectric.buildService(FileDownloader.class).create().get().onHandleIntent(new Intent(FileDownloader.ACTION_CANCEL));
        // A false result means the cancel intent produced no ERROR broadcast.
        assertFalse(step(P + "FileDownloader.broadcast.ERROR"));
    }
}
