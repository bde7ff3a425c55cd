/*
 * Runs a radio-style playlist screen: a list of tracks with play, pause, stop, previous, next,
 * shuffle and repeat controls above it. The playlist is either built directly from resource arrays
 * or, when it is expandable, loaded, expanded and saved by the Radio40246_PlaylistManager service,
 * which reports back through broadcasts. Playback and caching are handled by AudioService and
 * AudioCacheService. The activity binds to both in onStart and unbinds in onStop, and sends them
 * commands as startService intents. Track info follows a fixed sequence: a context-menu choice
 * records the item, showDialog opens a progress dialog, and onPrepareDialog starts the task whose
 * callback fills the info dialog. List position, dialog contents and menu flags are kept across
 * recreation in the instance bundle and in preferences.
 */
package com.mivorio.dev245803.app290191;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * A list activity from ActionBarSherlock that also acts as the click listener for every playback
 * control. It keeps its own Playlist and, when the bound service is playing that same playlist,
 * passes commands to the service; otherwise it only moves its local cursor.
 */
public class Radio40246 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Context-menu group ids choose the action in onContextItemSelected, while the item id of each
     * entry carries the list position it was opened on. Each group id must stay distinct so the
     * switch can tell the actions apart.
     */
    private static final int MENU_GROUPID_SET_AS_RINGTONE = 1;
    private static final int MENU_GROUPID_SET_AS_NOTIFICATION_SOUND = 2;
    private static final int MENU_GROUPID_SET_AS_ALARM_SOUND = 3;
    private static final int MENU_GROUPID_SHARE = 4;
    private static final int MENU_GROUPID_GET_TRACK_INFO = 6;
    private static final int MENU_GROUPID_SET_AS_CURRENT_TRACK = 11;
    private static final int MENU_GROUPID_ADD_TO_NEXT_TRACK = 12;
    private static final int MENU_GROUPID_ADD_TO_END_OF_PLAYLIST = 13;
    private static final int MENU_GROUPID_PLAY_TRACK = 14;
    private static final int MENU_GROUPID_QUEUE_AFTER_CURRENT_TRACK = 15;
    private static final int MENU_GROUPID_QUEUE_BEFORE_NEXT_TRACK = 16;
    private static final int MENU_GROUPID_QUEUE_REMOVE = 17;
    private static final int MENU_GROUPID_ADD_TO_CACHE = 18;
    private static final int MENU_GROUPID_REMOVE_FROM_CACHE = 19;
    /**
     * Dialog ids shared by showDialog, onCreateDialog and onPrepareDialog; the two track-info ids
     * are package-visible rather than private.
     */
    private static final int DIALOG_ERROR = 0;
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Bound audio service, or null before the connection reports and after onDestroy; every use in
     * this class checks for null first.
     */
    AudioService audioService;
    /**
     * Bound cache service, set through the cache connection and cleared by
     * handleCacheDisconnected; several actions start the cache service by intent instead when this
     * is null.
     */
    AudioCacheService cacheService;

    /**
     * The activity's own playlist; isSamePlaylist compares it with the service's playlist to
     * decide whether commands go to the service or only move this copy.
     */
    Playlist playlist;
    
    /**
     * Added to a list position to get a playlist index; while it is 0, list position 3 is playlist
     * index 3.
     */
    private int listOffset;
    /**
     * True while the cache service is considered bound; onStop resets it after unbinding.
     */
    boolean cacheBound;
    /**
     * serviceBound reflects a completed connection, while bindRequested stops onStart and
     * playTrack from binding a second time before the connection has reported; onStop unbinds when
     * either is set and then clears both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Drives the blinking of the time display through ToggleVisibilityTask; startTimeBlink starts
     * it.
     */
    ProgressTicker progressIndicator = new ProgressTicker(new ToggleVisibilityTask(this));
    
    /**
     * These flags decide both which context-menu entries are built and whether a chosen entry is
     * acted on. With the initial values, only sharing is offered.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationSoundAllowed = false;
    private boolean alarmSoundAllowed = false;
    private boolean shareAllowed = true;
    /**
     * When false, onCreateOptionsMenu removes the share action instead of setting up its
     * ShareActionProvider.
     */
    private boolean shareAvailable = false;
    
    private Radio40246_AudioServiceReceiver audioServiceReceiver;
    private Radio40246_SetRingtoneReceiver ringtoneReceiver;
    private Radio40246_PlaylistManagerReceiver playlistManagerReceiver;
    
    /**
     * The running track-info task, kept so onDestroy can cancel it and so the clear helpers below
     * can drop it once it finishes.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Cancelled and cleared in onStop so no sync work outlives the visible activity.
     */
    CacheSyncTask cacheSyncTask;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause, so it is true only between
     * those two calls during a configuration change.
     */
    private boolean configChangePending;
    /**
     * List scroll state from the restored bundle, applied once in onResume and then cleared.
     */
    private Parcelable listState;
    /**
     * needRefreshAction keeps the refresh menu item; refreshProgressPending remembers a spinner
     * request made before that item existed; playlistExpandable selects the manager-driven load,
     * expand and save path. All three are saved in the instance bundle.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    private boolean refreshProgressPending;
    private boolean playlistExpandable;
    boolean showTimeOnNextBlink = false;
    /**
     * Created with the activity on the main thread, so tasks posted to it run on the UI thread
     * after the current call returns.
     */
    private final Handler handler = new Handler();
    private ImageView backgroundImage;
    /**
     * Track-info dialog state. The strings fill the dialog in onPrepareDialog and, together with
     * the scroll offset, are written to the bundle so the dialog can be rebuilt after recreation.
     */
    boolean showingTrackInfo;
    /**
     * Item whose info is being fetched; set before DIALOG_GETTING_TRACK_INFO is shown and read
     * when that dialog is prepared.
     */
    AudioItem gettingTrackInfoItem;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Content view of the track-info dialog, inflated once in onCreateDialog and reused by
     * onPrepareDialog and onSaveInstanceState.
     */
    private View trackInfoView;

    /**
     * -1 means the theme colour has not been resolved yet; onCreate resolves it only in that case.
     */
    int themeStyle = -1;

    /**
     * Read from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private ServiceConnection audioConnection = new AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection(this);
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text given to setTrackTitle, saved in the bundle so the title can be restored in
     * onCreate.
     */
    String statusText;
    private TextView titleView;
    TextView timeView;
    SeekBar seekBar;
    /**
     * One reused Toast, created lazily by showToast.
     */
    private Toast toast = null;

    /**
     * Passes results straight through; this activity handles no request codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The ad controller is told before the default handling, which may finish the activity.
     */
    @Override
    public void onBackPressed() {
        AdController.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches on the view id of each control wired up in onCreate; a null view or an unknown id
     * does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Play first gives the service this playlist and commits it, then starts the
                // service's play action at the playlist's current index, or index 0 when there is
                // no playlist. The player-type extra is the same constant that onStart sends when
                // binding.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.commitPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev245803.app290191.extra.TRACK_INDEX",
                        (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev245803.app290191.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // Previous and next go through the service only while it plays this playlist;
                // otherwise they move the local cursor and redraw the list so the highlighted row
                // follows it.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, 
                            Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        // The advance is tagged MANUAL because the user requested it.
                        playlist.moveToNext(PlaylistAdvance.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, 
                            Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles shuffle: SEQUENTIAL becomes SHUFFLE, and any other order becomes
                // SEQUENTIAL.
                if (getPlaybackOrder() == PlaylistMode.SEQUENTIAL) {
                    setPlaybackOrder(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaybackOrder(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a
                // toast naming the new mode each time.
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, "Repeat is off.");
                        break;
                }
            }
        }
    }

    /**
     * The item id holds the list position stored by onCreateContextMenu, and listOffset turns it
     * back into a playlist index; for example, position 3 with offset 0 acts on index 3. An id of
     * -1, or an unknown group, goes to the default handling.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;

        int index = item.getItemId();

        if (index != -1) {
            index += listOffset;

            switch (item.getGroupId()) {
                case MENU_GROUPID_SET_AS_RINGTONE:
                    // The allow flag is checked again here as well as when the menu is built.
                    if (ringtoneAllowed) {
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case MENU_GROUPID_SET_AS_NOTIFICATION_SOUND:
                    if (notificationSoundAllowed) {
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case MENU_GROUPID_SET_AS_ALARM_SOUND:
                    if (alarmSoundAllowed) {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case MENU_GROUPID_SHARE:
                    // Builds a plain-text share for the chosen item. When buildNowPlayingText
                    // returns empty text, the message falls back to the listening-to text followed
                    // by the app name.
                    if (shareAllowed) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem ai = playlist.getItem(index);
                            if (ai != null) {
                                String shareText = buildNowPlayingText(ai);
                                if (shareText.length() == 0) {
                                    String appName = ThemeHelper.getAppName(this, themeStyle);
                                    shareText = getString(R.string.listening_to) + " " + appName;
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, 
                                    Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_attached_playlist, 
                                Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // Both branches record the item and show the progress dialog; the fetch itself,
                // and whether a live-stream task is used, is chosen later in onPrepareDialog.
                case MENU_GROUPID_GET_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            AudioSource source = audioItem.getTrackType();
                            if (source.isLiveStream()) {
                                gettingTrackInfoItem = audioItem;
                                showDialog(DIALOG_GETTING_TRACK_INFO);
                            } else {
                                gettingTrackInfoItem = audioItem;
                                showDialog(DIALOG_GETTING_TRACK_INFO);
                            }
                        }
                    }
                    break;
                // Only cacheable items that are not live streams are downloaded. The download goes
                // through the bound cache service when there is one, and otherwise through a
                // DOWNLOAD intent to the cache service, with AUTOPLAY true in this case.
                case MENU_GROUPID_SET_AS_CURRENT_TRACK:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isCacheable()) {
                            AudioSource source = audioItem.getTrackType();
                            if (!source.isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.startDownload(audioItem.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev245803.app290191.AudioCache.action.DOWNLOAD",
                                        null, this, AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev245803.app290191.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.mivorio.dev245803.app290191.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                // Same download path as the case above, but the third argument and the AUTOPLAY
                // extra are false.
                case MENU_GROUPID_ADD_TO_NEXT_TRACK:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isCacheable()) {
                            AudioSource source = audioItem.getTrackType();
                            if (!source.isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.startDownload(audioItem.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev245803.app290191.AudioCache.action.DOWNLOAD",
                                        null, this, AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev245803.app290191.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.mivorio.dev245803.app290191.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                // Cancels the download of the item's URI; this only happens while the cache
                // service is bound, as there is no intent fallback here.
                case MENU_GROUPID_ADD_TO_END_OF_PLAYLIST:
                    if (playlist != null) {
                        if (cacheService != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                cacheService.cancelDownload(audioItem.getUri());
                            }
                        }
                    }
                    break;
                // Both this group and the next start playback of the chosen index through
                // playTrack.
                case MENU_GROUPID_PLAY_TRACK:
                    playTrack(index);
                    break;
                case MENU_GROUPID_QUEUE_AFTER_CURRENT_TRACK:
                    playTrack(index);
                    break;
                // Acts only when the service plays this same playlist and the chosen index is its
                // current track; auto-play is turned off before the pause action is sent.
                case MENU_GROUPID_QUEUE_BEFORE_NEXT_TRACK:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.commitPlaylist();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, 
                                audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // Same condition as the case above, but sends the stop action.
                case MENU_GROUPID_QUEUE_REMOVE:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.commitPlaylist();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, 
                                audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // Resets the stored cache progress of the track's URI to 0. If the track is the
                // one now playing, the player is released first. The list is redrawn only when a
                // reset was attempted.
                case MENU_GROUPID_ADD_TO_CACHE:
                    if (audioService != null && playlist != null) {
                        boolean refresh = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.commitPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.releasePlayer();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getTrackUri(index), 0);
                            }
                            refresh = true;
                        } else {
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getTrackUri(index), 0);
                                refresh = true;
                            }
                        }
                        if (refresh) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached copy through the bound service, or with a DELETE intent to
                // the cache service when it is not bound.
                case MENU_GROUPID_REMOVE_FROM_CACHE:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteCache(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev245803.app290191.AudioCache.action.DELETE", null, 
                                    this, AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev245803.app290191.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }


    /**
     * Builds the screen and wires the controls, restores track-info and menu state from the
     * bundle, and then either asks the playlist manager for the playlist or builds it directly
     * from resources.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        
        // The controls layout is inflated into the stub; with an inflated id of NO_ID the inflated
        // view keeps its own ids, so the lookups below find the buttons.
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(View.NO_ID);
            if (controlsStub.inflate() == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }

        // Each button lookup is guarded, so a layout without that button simply leaves it unwired.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        // The remaining controls need only the click listener, so they are not kept in fields.
        for (int id : new int[] {R.id.prev, R.id.next, R.id.indicator_shuffle_box, R.id.indicator_repeat_box}) {
            View control = findViewById(id);
            if (control != null) {
                control.setOnClickListener(this);
            }
        }

        if (themeStyle == -1) {
            themeStyle = ThemeHelper.getThemeColor(this);
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ThemeHelper.setHomeButtonEnabled(ab, false);
            ThemeHelper.applyColor(ab, themeStyle);
        }

        // Long presses on rows open the menu built in onCreateContextMenu.
        ListView lv = getListView();
        registerForContextMenu(lv);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            backgroundImage.setImageResource(R.drawable.radio40246_background_image);
        }

        // The ARGB value has an alpha byte of 0x7F, so the grey layer is roughly half transparent
        // over the background image.
        View bg = findViewById(R.id.background_frosting);
        if (bg != null) {
            bg.setBackgroundColor(0x7F333333);
        }

        // needUpdate becomes true when a track-info fetch was pending at save time; it then forces
        // a playlist load with a maximum age of 0.
        boolean needUpdate = false;
        // Restores the values written by onSaveInstanceState under the same keys; a missing key
        // gives null, false or the default 0.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackInfoItem != null) {
                needUpdate = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Reapplies the saved status text to the title view.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // When the manager is neither loading nor expanding, the playlist source is decided here.
        // An expandable list is loaded through the manager with a maximum age of one day
        // (86,400,000 ms), or 0 when a track-info dialog is showing or a fetch is pending.
        // Otherwise the list is built in place from the four resource arrays and attached to the
        // adapter at once.
        if (!Radio40246_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio40246_track_types,
                R.array.Radio40246_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist((!showingTrackInfo && !needUpdate) ? DateUtils.DAY_IN_MILLIS : 0);
            } else {
                playlist = new PlaylistBuilder(this).setId("Radio40246/radio_playlist_290191_245803_40246")
                    .addTracks(this, R.array.Radio40246_track_files,
                    R.array.Radio40246_track_titles,
                    R.array.Radio40246_track_descriptions,
                    R.array.Radio40246_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlaylistMode(getPlaybackOrder())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();
                refreshListAdapter(lv);
            }
        } else {
            // When the manager is already busy, the flags are recomputed only on a fresh start,
            // since after recreation they come from the bundle; an expansion in progress gets its
            // spinner back.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio40246_track_types,
                    R.array.Radio40246_track_files);
            }
            if (Radio40246_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Makes the hardware volume keys control the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdController.showInterstitial(this);
        AppUpdater.check(this);
    }

    /**
     * Returns the listening-to string followed by the title, then any of album, artist and year in
     * brackets, separated by commas. For example, title "Song", no album, artist "A" and year
     * "1999" give "<listening_to> Song (A, 1999)". The URI is appended only when the item shows
     * it. Without a title the text is listening-to plus the URI, and a null item or an empty URI
     * gives an empty string.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String text = "";
        if (audioItem != null) {
            String listeningTo = getString(R.string.listening_to);
            String title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                text = listeningTo + " " + title;
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String year = audioItem.getYear();
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                if (hasAlbum || hasArtist || hasYear) {
                    text += " (";
                    if (hasAlbum) {
                        text += album;
                        if (hasArtist) {
                            text += ", " + artist;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasArtist) {
                        text += artist;
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasYear) {
                        text += year;
                    }
                    text += ")";
                }
                // Only when there is a title is the URI appended after a space; the title branch
                // always leaves text non-empty.
                if (audioItem.showsUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += audioItem.getUri();
                }
            } else {
                String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    text = listeningTo + " " + audioItem.getUri();
                }
            }
        }
        return text;
    }
    /**
     * Builds the menu only for a row that maps to a valid playlist index. Each entry stores the
     * raw list position, not the playlist index, because onContextItemSelected adds listOffset
     * again.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast relies on the menu being registered only for the list view in onCreate.
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = acmi.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem ai = playlist.getItem(index);
            if (ai != null) {
                menu.setHeaderTitle(ai.getTitle());
                menu.add(MENU_GROUPID_GET_TRACK_INFO, acmi.position, 0,
                    R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed) {
                menu.add(MENU_GROUPID_SET_AS_RINGTONE, acmi.position, 0,
                    R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundAllowed) {
                menu.add(MENU_GROUPID_SET_AS_NOTIFICATION_SOUND, acmi.position, 0,
                    R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundAllowed) {
                menu.add(MENU_GROUPID_SET_AS_ALARM_SOUND, acmi.position, 0,
                    R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(MENU_GROUPID_SHARE, acmi.position, 0,
                    R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * Each dialog is created once per id and then reused. Its contents are filled in
     * onPrepareDialog, which is why the track-info view is kept in a field.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ERROR:
                dialog = DialogFactory.create(this);
                break;

            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(R.string.ok, new DismissClickListener(this))
                    .setOnCancelListener(new DismissCancelListener(this))
                    .create();
                break;
                
            // The indeterminate progress dialog's cancel listener is given this activity so a
            // pending info fetch can be abandoned.
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new CancelLoadListener(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
    /**
     * Sets up the share action with a history file and a share intent for the current track, or
     * removes it. The refresh item is kept only when needRefreshAction is set, and a spinner
     * requested before the menu existed is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getSupportMenuInflater();
        mi.inflate(R.menu.radio_list_options_menu, menu);

        if (shareAvailable) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");

                provider.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        mi.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshProgressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running info fetch and drops the references to the service and to the background
     * image's drawables.
     */
    @Override
    protected void onDestroy() {
        AdController.onActivityPaused(this);

        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfoItem = null;
        audioService = null;
        
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Maps the clicked row to a playlist index and plays it; a negative index is ignored.
     */
    @Override
    protected void onListItemClick(ListView lv, View v, int position, long id) {
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(lv, v, position, id);
    }

    /**
     * Handles menu items in three steps: this switch, then ThemeHelper.handleMenuItem, then the
     * default. The shuffle items change the order but return false so the later handlers still see
     * them. The repeat items are handled only when there is a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            // The list position is saved before expanding so refreshListAdapter can restore it
            // when the expanded list arrives.
            case R.id.refresh:
                savePlaybackState();
                expandPlaylist();
                break;

            case R.id.share:
                startActivity(buildShareIntent());
                break;

            case R.id.shuffle_mode_on:
                setPlaybackOrder(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;

            case R.id.shuffle_mode_off:
                setPlaybackOrder(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;

            // There is no current-track navigation on this screen; the item only shows a toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track_available, 
                    Toast.LENGTH_LONG).show();
                break;

            default:
                handled = false;
                break;
        }
        if (!handled) {
            handled = ThemeHelper.handleMenuItem(this, item);
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
    /**
     * Saves list position and playback state every time the activity leaves the foreground, and
     * ends any pending configuration-change flag.
     */
    @Override
    protected void onPause() {
        AdController.loadAds();
        AdController.onActivityCreated(this);
        super.onPause();
        savePlaybackState();
        configChangePending = false;
    }
    /**
     * Fills the dialogs each time they are shown. The track-info dialog gets its five fields, and
     * the progress dialog starts the fetch for gettingTrackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_TRACK_INFO:
                // Each of artist, album, year, shoutcast and description shows its heading,
                // divider and value only when the value is non-empty; otherwise all three views
                // are hidden. The title always shows, falling back to the no-title string.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(getString(R.string.no_title));
                        }
                    }
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    TextView valueText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (valueText != null) {
                            valueText.setText(trackInfoArtist);
                            valueText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (valueText != null) {
                            valueText.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    valueText = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (valueText != null) {
                            valueText.setText(trackInfoAlbum);
                            valueText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (valueText != null) {
                            valueText.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    valueText = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (valueText != null) {
                            valueText.setText(trackInfoYear);
                            valueText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (valueText != null) {
                            valueText.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    valueText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (valueText != null) {
                            valueText.setText(trackInfoShoutcast);
                            valueText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (valueText != null) {
                            valueText.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    valueText = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (valueText != null) {
                            valueText.setText(trackInfoDescription);
                            valueText.setVisibility(View.VISIBLE);
                            final ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (sv != null) {
                                // Posted so the saved scroll offset is applied after the dialog
                                // has laid out the text.
                                sv.post(new ScrollToPositionTask(this, sv));
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (valueText != null) {
                            valueText.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            // Chooses the fetch. A live stream gets a RemoteInfoTask on its URI. An asset gets an
            // AssetTrackTask on a file descriptor whose path is prefixed with the playlist folder,
            // so folder "radio" and URI "a.mp3" open "radio/a.mp3". Any other item gets a
            // UrlTrackTask on its URI.
            case DIALOG_GETTING_TRACK_INFO:
                AudioItem item = gettingTrackInfoItem;
                if (item != null) {
                    AudioSource source = item.getTrackType();
                    if (source.isLiveStream()) {
                        TrackInfoCallback cb = new TrackInfoCallback(this, item);
                        RemoteInfoTask task = new RemoteInfoTask(cb);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    } else {
                        PlaylistLoadCallback cb = new PlaylistLoadCallback(this, item);
                        if (item.isAsset()) {
                            AssetTrackTask task = new AssetTrackTask(cb);
                            trackInfoTask = task;
                            try {
                                String filename = item.getUri();
                                String prefix = (playlist != null) ? playlist.getFolder() : null;
                                if (prefix != null && !"".equals(prefix)) {
                                    filename = prefix + "/" + filename;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(filename);
                                task.execute(afd);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                trackInfoTask = null;
                                gettingTrackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new ShowTrackInfoTask(this, item));
                                }
                            }
                        } else {
                            UrlTrackTask task = new UrlTrackTask(cb);
                            trackInfoTask = task;
                            task.execute(item.getUri());
                        }
                    }
                } else {
                    // With no recorded item, an error task is posted rather than starting a fetch.
                    if (handler != null) {
                        handler.post(new TrackInfoErrorTask(this));
                    }
                }
                break;
        }
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * On returning to the screen, an expandable list follows the manager's saved status: EXPANDED
     * expands again, SAVED loads with a one-day maximum age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            PlaylistStatus status = Radio40246_PlaylistManager.loadStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    /**
     * Only keeps the list state; onResume applies it once the activity is running.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AdController.onActivityResumed(this);
    }

    /**
     * Marks that the activity is being recreated for a configuration change.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        configChangePending = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the keys read back in onCreate plus the list scroll state. The dialog's scroll offset
     * is captured only while the track-info dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if (gettingTrackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                trackInfoScrollY = v.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service at most once per start, since bindRequested is set before binding;
     * the cache service is bound on every start and unbound in onStop. The receivers are
     * registered only when their fields are null, and onStop unregisters them and clears the
     * fields, so each start and stop pair registers them once.
     */
    @Override
    protected void onStart() {
        super.onStart();

        AdController.isBannerReady(this);
        
        ActionBar ab = getSupportActionBar();
        ThemeHelper.updateActionBar(ab, themeStyle);

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev245803.app290191.audio.action.START", null, 
                this, AudioService.class);
            intent.putExtra("com.mivorio.dev245803.app290191.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        if (audioServiceReceiver == null) {
            // Playback state, now-playing text, position, track changes and errors from the audio
            // service arrive here.
            IntentFilter filter = new IntentFilter("com.mivorio.dev245803.app290191.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev245803.app290191.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev245803.app290191.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev245803.app290191.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev245803.app290191.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio40246_AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            // Results of setAsSound come back through these two actions.
            IntentFilter filter = new IntentFilter("com.mivorio.dev245803.app290191.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev245803.app290191.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio40246_SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            // Outcomes of the load, save and expand requests sent to the playlist manager.
            IntentFilter filter = new IntentFilter(
                "com.mivorio.dev245803.app290191.Radio40246.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev245803.app290191.Radio40246.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev245803.app290191.Radio40246.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev245803.app290191.Radio40246.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev245803.app290191.Radio40246.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio40246_PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Updates the playback controls; this has no effect until the audio connection has set
        // audioService.
        updatePlaybackUi();
    }
    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, then undoes
     * everything onStart set up. Clearing titleView makes the next updatePlaybackUi write the
     * now-playing title again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Radio40246_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        unbindService(cacheConnection);
        cacheBound = false;
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        titleView = null;
        seekBar = null;

        hideRefreshProgress();

        AdController.resetNetworks();
    }
    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Checks in order that external storage is mounted, that there is a playlist, that the index
     * gives an item, that the item is not a live stream, and that a ringtone is only set on a
     * device with phone capability. Each failed check shows its own toast. On success it starts
     * SetRingtoneService with the item, the playlist folder and the sound type.
     */
    private void setAsSound(int index, int soundType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (item != null) {
                    AudioSource source = item.getTrackType();
                    if (!source.isLiveStream()) {
                        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // When no TelephonyManager is returned, the device is treated as a phone.
                        boolean isPhone = (manager != null) ? (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) : true;
                        if (!isPhone && soundType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev245803.app290191.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev245803.app290191.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                            intent.putExtra("com.mivorio.dev245803.app290191.SetRingtoneService.RINGTONE_TYPE",
                                soundType);
                            startService(intent);
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, 
                            getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_attached_playlist,
                    Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, 
                getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Asks the manager to load the stored playlist file, passing maxAgeMillis as its maximum age;
     * the result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev245803.app290191.Radio40246.PlaylistManager.action.LOAD",
            null, this, Radio40246_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev245803.app290191.PlaylistManager.extra.FILENAME", "Radio40246_playlist.json");
        intent.putExtra("com.mivorio.dev245803.app290191.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }
    /**
     * Creates the playlist adapter on the first call and afterwards only gives the existing one
     * the new playlist. It then scrolls to the row and pixel offset saved by savePlaybackState, or
     * to the top when nothing was saved.
     */
    void refreshListAdapter(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
                     R.layout.audio_list_row_radio40246);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
        }
    }
    /**
     * Applies the order to the local playlist and to the service's playlist, and stores its name
     * under PLAYLIST_MODE. The menu path passes a null message, so only the shuffle control shows
     * a toast.
     */
    private void setPlaybackOrder(PlaylistMode order, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(order);
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(order);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev245803.app290191.AudioActivity",
            Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", order.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }
    /**
     * Sets the mode on the service and the playlist and stores its name under REPEAT_MODE; the
     * toast follows the same rule as for the playback order.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev245803.app290191.AudioActivity",
            Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }
    /**
     * Reusing one Toast makes rapid taps replace the shown text instead of queuing a new toast for
     * each.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }
    /**
     * Shows pause only while the service is playing and is playing this playlist; in every other
     * case play is shown. Exactly one of the two buttons is visible when both exist.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean play = (isPlaying && isPlayingThisPlaylist());
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (play) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (play) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Moves the local cursor, then, when the adapter has an item at that index and the service is
     * bound, hands over the playlist and starts playing that index with auto-play off. If the
     * connection has not reported yet, the same intent is used to bind; otherwise the controls are
     * refreshed straight away.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        if (getListAdapter().getItem(index) != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.commitPlaylist();
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev245803.app290191.extra.TRACK_INDEX", index);
                startService(intent);

                // Clearing the cached title view makes updatePlaybackUi fetch and show the new
                // now-playing text.
                titleView = null;

                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }
    /**
     * The time view is looked up lazily and kept, so later calls reuse it.
     */
    void setTimeText(String text) {
        if (timeView == null) {
            timeView = (TextView)findViewById(R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(text);
        }
    }

    /**
     * Records the text before showing it, so the bundle keeps it even when the title view is
     * missing.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if (titleView == null) {
            titleView = (TextView)findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }
    /**
     * Maps a RingtoneManager type to its display name; any other type throws
     * IllegalArgumentException. setAsSound is called only with the three handled types.
     */
    private String getSoundTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }
    /**
     * Sends the manager a playlist built with this screen's id and settings but no tracks,
     * together with the ids of the four resource arrays and the file name, and asks it to save
     * after expanding. The refresh spinner is then started, or deferred until the menu exists.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev245803.app290191.Radio40246.PlaylistManager.action.EXPAND",
            null, this, Radio40246_PlaylistManager.class);
        Playlist playlistToExpand = new PlaylistBuilder(this).setId("Radio40246/radio_playlist_290191_245803_40246")
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlaylistMode(getPlaybackOrder())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(this.getClass().getName())
            .build();
        if (playlistToExpand != null) {
            intent.putExtra("com.mivorio.dev245803.app290191.PlaylistManager.extra.PLAYLIST", playlistToExpand);
            intent.putExtra("com.mivorio.dev245803.app290191.PlaylistManager.extra.FILES_RES_ID",
                R.array.Radio40246_track_files);
            intent.putExtra("com.mivorio.dev245803.app290191.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Radio40246_track_titles);
            intent.putExtra("com.mivorio.dev245803.app290191.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Radio40246_track_descriptions);
            intent.putExtra("com.mivorio.dev245803.app290191.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Radio40246_track_types);
            intent.putExtra("com.mivorio.dev245803.app290191.PlaylistManager.extra.FILENAME",
                "Radio40246_playlist.json");
            intent.putExtra("com.mivorio.dev245803.app290191.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            // Start refresh animation
            showRefreshProgress();
        } else {
            Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }
    /**
     * Takes the order from the local playlist, else from the service, else SEQUENTIAL.
     */
    final PlaylistMode getPlaybackOrder() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /** The playlist's repeat mode, else the service's, else OFF. */
    final RepeatMode getRepeatMode() {
        return (playlist != null) ? playlist.getRepeatMode()
            : (audioService != null) ? audioService.getRepeatMode() : RepeatMode.OFF;
    }

    /**
     * Saves the first visible row and its top offset in pixels. For example, row 5 scrolled 12
     * pixels up is stored as listIndex 5 and listTop -12, which refreshListAdapter passes to
     * setSelectionFromTop. With a playlist, the playback state name and current index are stored
     * too.
     */
    private void savePlaybackState() {
        int index = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int top = (firstChild == null) ? 0 : firstChild.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState",
                        playlist.getPlaybackState().name());
                    editor.putInt("currentTrack",
                        playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when the service is bound, there is a local playlist, and the service's playlist
     * is the same one.
     */
    final boolean isPlayingThisPlaylist() {
        return (audioService != null && playlist != null &&
            playlist.isSamePlaylist(audioService.getPlaylist()));
    }
    /**
     * While the service has an active track, the text is the service's now-playing text, unless it
     * equals the no-track string, followed by the URI when the item shows it. Otherwise the text
     * comes from the local current item. An empty result falls back to the listening-to text
     * followed by the app name.
     */
    private Intent buildShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.hasActiveTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && 
                !title.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to) + " " + title;
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.showsUri()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += audioItem.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                shareText = buildNowPlayingText(playlist.getCurrentItem());
            }
        }
        if (shareText.length() == 0) {
            String appName = ThemeHelper.getAppName(this, themeStyle);
            shareText = getString(R.string.listening_to) + " " + appName;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }
    /**
     * Before the options menu exists, the request is only recorded; onCreateOptionsMenu then shows
     * the spinner, and the flag is also saved in the bundle.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        } else {
            refreshProgressPending = true;
        }
    }
    /**
     * Removes the spinner view if the item exists and always drops any deferred request.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshProgressPending = false;
    }
    
    /**
     * Runs only while the service plays this playlist. It sets the title when none is cached and
     * shows the position, or "0:00" when the position is -1 or no track is active. While playing
     * it schedules progressUpdater one second later on the time view, and then syncs the play and
     * pause buttons.
     */
    final void updatePlaybackUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasActiveTrack()) {
                if (titleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int seekPos = audioService.getPosition();
                if (seekPos != -1) {
                    setTimeText(TimeFormat.format(seekPos));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    if (timeView != null) {
                        timeView.postDelayed(progressUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    // Hands a newly loaded playlist to the service, keeping the service's current track selected in it.
    void attachPlaylistToService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                // The rest of this method relies on Playlist.ensureLoaded having run first.
                Playlist.ensureLoaded();
                // When the service's playlist matches the local one, the new list is taken as it
                // is. When it is a different playlist from the new one altogether, nothing is
                // handed over. Otherwise the service's current track is located in the new list.
                if (!current.matches(playlist)) {
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    // If the service's index is -1 or points at a different item than the one
                    // playing, the playing item is searched for in the new list, first as an item
                    // and then by URI. For example, a track at index 4 in the old list that is
                    // found at index 2 in the new one makes 2 the new current index.
                    if (index == -1 ||
                        !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied over so the new list reports the same
                // state.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.commitPlaylist();
        }
    }

    // True when the audio cache already holds a file for the given URI.
    boolean isTrackCached(String uri) {
        // Returns false for a null or empty URI or while the cache service is unbound, without
        // checking the file system.
        return cacheService != null && uri != null && uri.length() > 0
            && new File(cacheService.getPath(uri)).exists();
    }

    /**
     * Created with the activity and reposted one second ahead by updatePlaybackUi while audio
     * plays.
     */
    Runnable progressUpdater = new ProgressUpdater(this);
    AudioListTask pendingPlaylistTask;
    /**
     * Hands the current local playlist to the manager to be written to the playlist file; onStop
     * calls this for expandable lists.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev245803.app290191.Radio40246.PlaylistManager.action.SAVE",
            null, this, Radio40246_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev245803.app290191.PlaylistManager.extra.FILENAME", "Radio40246_playlist.json");
        intent.putExtra("com.mivorio.dev245803.app290191.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }

    // Accessors used by the broadcast receivers and helper classes.
    static String formatTime(int time) {
        return TimeFormat.format(time);
    }

    /**
     * Each of these helpers clears a field on the given activity and returns the cleared value, so
     * a caller can use the call inside an assignment or an expression.
     */
    static AudioItem clearTrackInfoItem(Radio40246 radio) {
        radio.gettingTrackInfoItem = null;
        return null;
    }

    static RepeatMode getDefaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static int clearTrackInfoScrollY(Radio40246 radio) {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    static TrackInfoTask clearTrackInfoTask(Radio40246 radio) {
        radio.trackInfoTask = null;
        return null;
    }

    static void showTimeText(Radio40246 radio, String text) {
        radio.setTimeText(text);
    }

    /**
     * Does nothing when there is no progress indicator.
     */
    static void startTimeBlink(Radio40246 radio) {
        if (radio.progressIndicator != null) {
            radio.progressIndicator.startBlinking();
        }
    }

    /**
     * Called when the cache connection drops, so the actions above fall back to intents.
     */
    static AudioCacheService handleCacheDisconnected(Radio40246 radio) {
        radio.cacheService = null;
        return null;
    }

    /**
     * Delegates to isTrackCached, which needs the cache service to be bound.
     */
    static boolean isCached(Radio40246 radio, String uri) {
        return radio.isTrackCached(uri);
    }
}
