package com.mivorio.dev245803.app290191;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Sets a playlist item as the ringtone, notification or alarm sound: copies it (from the assets,
 * the audio cache or its remote address) into the matching public folder, registers the copy with
 * MediaStore and makes it the default sound. The result is broadcast as RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent
				.getParcelableExtra("com.mivorio.dev245803.app290191.SetRingtoneService.AUDIO_ITEM");
		String folder = intent
				.getStringExtra("com.mivorio.dev245803.app290191.SetRingtoneService.AUDIO_FOLDER");
		int type = intent.getIntExtra("com.mivorio.dev245803.app290191.SetRingtoneService.RINGTONE_TYPE",
				RingtoneManager.TYPE_RINGTONE);
		String result = "com.mivorio.dev245803.app290191.SetRingtoneService.RINGTONE_SET";
		try {
			String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
					: type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
							: Environment.DIRECTORY_RINGTONES;
			String name = URLUtil.guessFileName(item.getUri(), null, null);
			InputStream in = open(item, folder);
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			values.put(MediaStore.Audio.AudioColumns.ARTIST, item.getArtist());
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
			Uri uri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// Since Android 10 MediaStore makes the file in the folder itself; it is written
				// through the new entry.
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
				uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				if (uri == null) {
					throw new IOException("MediaStore refused " + name);
				}
				copy(in, getContentResolver().openOutputStream(uri));
			} else {
				File dir = Environment.getExternalStoragePublicDirectory(directory);
				dir.mkdirs();
				File file = new File(dir, name);
				copy(in, new FileOutputStream(file));
				values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
				uri = getContentResolver().insert(
						MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
			}
			RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
		} catch (IOException e) {
			e.printStackTrace();
			result = "com.mivorio.dev245803.app290191.SetRingtoneService.ERROR";
		}
		sendBroadcast(new Intent(result));
	}

	/**
	 * An asset is read from the playlist folder of the assets, a remote file from the audio cache
	 * when it was downloaded there, otherwise from its address.
	 */
	private InputStream open(AudioItem item, String folder) throws IOException {
		String uri = item.getUri();
		if (item.isAsset()) {
			return getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
		}
		File cached = new File(new AudioCacheMap().getTempPath(uri));
		if (cached.exists()) {
			return new FileInputStream(cached);
		}
		return new URL(uri).openStream();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
