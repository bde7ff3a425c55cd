/*
 * Checks that SetRingtoneService turns an audio item into a default sound. Each run hands the
 * service an intent with the item, an empty folder and a sound type, calls onHandleIntent
 * directly, and takes the action of the last broadcast as the result. A success must then show in
 * RingtoneManager's default for that type: its MediaStore file path and its bytes are compared
 * with the source.
 */
package com.mivorio.dev245803.app290191;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.database.Cursor;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    private static final String EXTRA = "com.mivorio.dev245803.app290191.SetRingtoneService.";

    /**
     * Returns the action of the last broadcast. If nothing was broadcast, the get throws.
     */
    private String run(AudioItem item, int type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra(EXTRA + "AUDIO_ITEM", item).putExtra(EXTRA + "AUDIO_FOLDER", "")
                .putExtra(EXTRA + "RINGTONE_TYPE", type);
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().get()
                .onHandleIntent(intent);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    /** The bytes of the default sound of the type, checking the folder of its MediaStore file. */
    private static byte[] sound(int type, String path) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, type);
        // The DATA column must contain the sound folder and the item name, for example
        // Ringtones/bell.
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            c.moveToFirst();
            assertTrue(c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)).contains(path));
        }
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void setsRemoteOrCachedItemAsSound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] tone = {1, 2, 3, 4, 5};
        try (TestServer server = new TestServer().put("/tones/bell.mp3", "audio/mpeg", tone)) {
            String uri = server.url("/tones/bell.mp3");
            assertEquals(EXTRA + "RINGTONE_SET",
                    run(new AudioItem(uri, "Bell", "", AudioSource.FILE), RingtoneManager.TYPE_RINGTONE));
            assertArrayEquals(tone, sound(RingtoneManager.TYPE_RINGTONE, "Ringtones/bell"));
        }

        // A downloaded item is copied from the audio cache, into the folder of its sound type.
        String cachedUri = "http://radio.example.com/cached/chime.mp3";
        // The bytes 9, 8 differ from the server's tone, so matching them shows the copy came from
        // this cache file.
        File cached = new File(new AudioCacheMap().getTempPath(cachedUri));
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[] {9, 8});
        }
        assertEquals(EXTRA + "RINGTONE_SET",
                run(new AudioItem(cachedUri, "Chime", "", AudioSource.FILE), RingtoneManager.TYPE_ALARM));
        assertArrayEquals(new byte[] {9, 8}, sound(RingtoneManager.TYPE_ALARM, "Alarms/chime"));
        // Only the requested types change, so the notification default stays unset.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
    }

    @Test
    public void unreadableItemBroadcastsError() throws Exception {
        try (TestServer server = new TestServer()) {
            // This path is not served, so the service broadcasts ERROR and sets no sound.
            assertEquals(EXTRA + "ERROR", run(new AudioItem(server.url("/missing.mp3"), "Gone", "",
                    AudioSource.FILE), RingtoneManager.TYPE_NOTIFICATION));
        }
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(),
                RingtoneManager.TYPE_NOTIFICATION));
    }
}
