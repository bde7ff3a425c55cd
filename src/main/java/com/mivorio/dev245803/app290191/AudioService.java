package com.mivorio.dev245803.app290191;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.PowerManager;

import java.io.IOException;

/**
 * Plays the current item of its playlist with a MediaPlayer: a stream or file by its URL, an
 * asset from the playlist's folder. Screens bind it for its state and start it with the actions
 * named by getXxxAction() (PLAY takes extra.TRACK_INDEX); every change is broadcast with the
 * DEFAULT category. When a track ends it follows the playlist's shuffle and repeat modes.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioManager.OnAudioFocusChangeListener {

	private static final String PREFIX = "com.mivorio.dev245803.app290191.";
	private static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
	private static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
	private static final String ACTION_STOP = PREFIX + "audio.action.STOP";
	private static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
	private static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";

	private final ServiceBinder binder = new ServiceBinder(this);
	private Playlist playlist;
	private AudioItem currentItem;
	private MediaPlayer player;
	private PlaybackState state = PlaybackState.Stopped;
	// Set when a passing loss of audio focus paused playback, so it resumes when focus returns.
	private boolean autoPlay;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = (intent != null) ? intent.getAction() : null;
		if (ACTION_PLAY.equals(action)) {
			play(intent.getIntExtra(PREFIX + "extra.TRACK_INDEX", -1));
		} else if (ACTION_PAUSE.equals(action)) {
			pause();
		} else if (ACTION_STOP.equals(action)) {
			releasePlayer();
			stopSelf();
		} else if (ACTION_NEXT.equals(action)) {
			if (playlist != null && playlist.moveToNext(PlaylistAdvance.MANUAL)) {
				playCurrentItem();
			}
		} else if (ACTION_PREVIOUS.equals(action)) {
			if (playlist != null) {
				playlist.moveToPrevious();
				playCurrentItem();
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		super.onDestroy();
	}

	String getPlayAction() {
		return ACTION_PLAY;
	}

	String getPauseAction() {
		return ACTION_PAUSE;
	}

	String getStopAction() {
		return ACTION_STOP;
	}

	String getNextAction() {
		return ACTION_NEXT;
	}

	String getPreviousAction() {
		return ACTION_PREVIOUS;
	}

	Playlist getPlaylist() {
		return playlist;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/** Makes the playlist given to setPlaylist the one followed; it takes the player's state. */
	void commitPlaylist() {
		if (playlist != null) {
			playlist.setPlaybackState(state);
		}
	}

	PlaybackState getState() {
		return state;
	}

	boolean isPlaying() {
		return state == PlaybackState.Playing;
	}

	boolean isPaused() {
		return state == PlaybackState.Paused;
	}

	boolean hasActiveTrack() {
		return currentItem != null;
	}

	AudioItem getCurrentItem() {
		return currentItem;
	}

	boolean isStreaming() {
		return currentItem != null && currentItem.getTrackType().isLiveStream();
	}

	/** The current track's title, else its address; "" without a track. */
	String getNowPlayingText() {
		if (currentItem == null) {
			return "";
		}
		String title = currentItem.getTitle();
		return (title != null && title.length() > 0) ? title : currentItem.getUri();
	}

	/** Milliseconds into the current track, -1 when nothing is playing or paused. */
	int getPosition() {
		return (player != null && (state == PlaybackState.Playing || state == PlaybackState.Paused))
				? player.getCurrentPosition() : -1;
	}

	PlaylistMode getPlaylistMode() {
		return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	RepeatMode getRepeatMode() {
		return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	}

	void setRepeatMode(RepeatMode mode) {
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
	}

	void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	/** Stops playback and lets go of the player and the track it holds. */
	void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
			((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(this);
		}
		if (state != PlaybackState.Stopped) {
			setState(PlaybackState.Stopped);
		}
	}

	/** Resumes a paused track at the index, or plays the track there (the current one for -1). */
	private void play(int index) {
		if (playlist == null) {
			return;
		}
		if (state == PlaybackState.Paused && (index == -1 || playlist.isCurrentIndex(index))
				&& AudioItem.isSame(currentItem, playlist.getCurrentItem())) {
			start();
			return;
		}
		if (playlist.isValidIndex(index)) {
			playlist.setCurrentIndex(index);
		} else if (!playlist.isValidIndex(playlist.getCurrentIndex())) {
			playlist.setCurrentIndex(0);
		}
		playCurrentItem();
	}

	private void playCurrentItem() {
		AudioItem item = playlist.getCurrentItem();
		if (item == null) {
			return;
		}
		releasePlayer();
		currentItem = item;
		sendBroadcast(broadcast("TRACK_CHANGED").putExtra(PREFIX + "extra.TRACK_INDEX", playlist.getCurrentIndex()));
		sendBroadcast(broadcast("NOW_PLAYING_TEXT_CHANGED").putExtra(PREFIX + "extra.NOW_PLAYING_TEXT", getNowPlayingText()));
		setState(PlaybackState.Preparing);
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			if (item.isAsset()) {
				String folder = playlist.getFolder();
				AssetFileDescriptor afd = getAssets().openFd((folder != null && folder.length() > 0)
						? folder + "/" + item.getUri() : item.getUri());
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			} else {
				player.setDataSource(item.getUri());
			}
			player.prepareAsync();
		} catch (IOException e) {
			fail("Unable to play " + getNowPlayingText() + ": " + e.getMessage());
		}
	}

	private void start() {
		((AudioManager) getSystemService(AUDIO_SERVICE)).requestAudioFocus(this, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
		player.start();
		setState(PlaybackState.Playing);
	}

	private void pause() {
		if (state == PlaybackState.Playing) {
			player.pause();
			sendBroadcast(broadcast("POSITION_CHANGED").putExtra(PREFIX + "extra.SEEK_POSITION", player.getCurrentPosition()));
			setState(PlaybackState.Paused);
		}
	}

	private void setState(PlaybackState newState) {
		state = newState;
		if (playlist != null) {
			playlist.setPlaybackState(newState);
		}
		sendBroadcast(broadcast("STATE_CHANGED").putExtra(PREFIX + "extra.STATE", newState.name()));
	}

	/** The error comes after the Stopped state, whose receivers clear the title it replaces. */
	private void fail(String message) {
		releasePlayer();
		sendBroadcast(broadcast("ERROR").putExtra(PREFIX + "extra.ERROR_MESSAGE", message));
	}

	private static Intent broadcast(String name) {
		return new Intent(PREFIX + "broadcast." + name).addCategory(Intent.CATEGORY_DEFAULT);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (playlist != null && playlist.moveToNext(PlaylistAdvance.AUTOMATIC)) {
			playCurrentItem();
		} else {
			releasePlayer();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail("Unable to play " + getNowPlayingText() + " (error " + what + ")");
		return true;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT && state == PlaybackState.Playing) {
			pause();
			autoPlay = true;
		} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN && autoPlay && state == PlaybackState.Paused) {
			autoPlay = false;
			start();
		}
	}
}
