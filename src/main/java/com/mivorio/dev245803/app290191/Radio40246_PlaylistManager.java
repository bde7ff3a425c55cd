/*
 * Loads, expands and saves playlists as an IntentService, so LOAD, EXPAND and SAVE requests run
 * one at a time on its worker thread and report their results through broadcasts. Every state
 * change goes through setStatus, which updates the in-memory field and the private preferences
 * file together, and the static helpers read that file, so any component can query progress
 * without binding to the service. Loading reads a saved file through PlaylistSerializer and
 * rejects it when it is older than a maximum age. Expanding rebuilds a playlist through
 * PlaylistBuilder from four string-array resources, and can then save it. CANCEL is handled in
 * onStartCommand on the main thread, which flags the service and cancels whichever serializer and
 * builder are held, so a request already running on the worker can see the cancel.
 */
package com.mivorio.dev245803.app290191;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio40246_PlaylistManager extends IntentService
{
    /**
     * The LOAD, EXPAND and SAVE actions are dispatched in onHandleIntent; CANCEL is acted on in
     * onStartCommand before the intent is queued.
     */
    static final String ACTION_LOAD = "com.mivorio.dev245803.app290191.Radio40246.PlaylistManager.action.LOAD";
    static final String ACTION_CANCEL = "com.mivorio.dev245803.app290191.Radio40246.PlaylistManager.action.CANCEL";
    static final String ACTION_EXPAND = "com.mivorio.dev245803.app290191.Radio40246.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE = "com.mivorio.dev245803.app290191.Radio40246.PlaylistManager.action.SAVE";

    /**
     * Name of the private preferences file that holds the single "STATUS" key written by
     * setStatus.
     */
    static final String PREFS_NAME = "com.mivorio.dev245803.app290191.Radio40246.PlaylistManager";

    static final String extra_Filename = "com.mivorio.dev245803.app290191.PlaylistManager.extra.FILENAME";
    static final String extra_MaxAgeMillisecs = "com.mivorio.dev245803.app290191.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; it stays below Integer.MAX_VALUE, so the int
     * multiplication does not overflow before widening to long.
     */
    static final long  DefaultMaxAgeMillisecs = 24 * 60 * 60 * 1000;
    /**
     * The loaded broadcast carries the Playlist and filename, while the not-loaded one carries the
     * filename and the status name explaining why.
     */
    static final String broadcast_PlaylistLoaded = "com.mivorio.dev245803.app290191.Radio40246.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String broadcast_PlaylistNotLoaded = "com.mivorio.dev245803.app290191.Radio40246.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Holds a PlaylistStatus constant name, so a receiver can turn it back with valueOf.
     */
    static final String extra_Status = "com.mivorio.dev245803.app290191.PlaylistManager.extra.STATUS";

    /**
     * Resource ids of the string arrays that supply track data for EXPAND; an intent without them
     * yields 0.
     */
    static final String extra_FilesResId = "com.mivorio.dev245803.app290191.PlaylistManager.extra.FILES_RES_ID";
    static final String extra_TitlesResId = "com.mivorio.dev245803.app290191.PlaylistManager.extra.TITLES_RES_ID";
    static final String extra_DescriptionsResId = "com.mivorio.dev245803.app290191.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String extra_TrackTypesResId = "com.mivorio.dev245803.app290191.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    static final String extra_SaveAfterExpanding = "com.mivorio.dev245803.app290191.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    static final String extra_Playlist = "com.mivorio.dev245803.app290191.PlaylistManager.extra.PLAYLIST";

    static final String broadcast_Error = "com.mivorio.dev245803.app290191.Radio40246.PlaylistManager.broadcast.ERROR";
    static final String broadcast_PlaylistExpanded = "com.mivorio.dev245803.app290191.Radio40246.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String broadcast_PlaylistSaved = "com.mivorio.dev245803.app290191.Radio40246.PlaylistManager.broadcast.PLAYLIST_SAVED";

    static final String extra_PlaylistId = "com.mivorio.dev245803.app290191.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Volatile because onStartCommand writes these on the main thread while onHandleIntent reads
     * them on the worker thread; cancelled is never reset, so it stays true for the rest of this
     * instance's life.
     */
    private volatile boolean cancelled;
    /**
     * Serializer and builder of the latest request, replaced on each load, save or expand, and
     * held so that the cancel paths can reach an operation that is in progress.
     */
    private volatile PlaylistSerializer playlistSerializer;
    private volatile PlaylistBuilder playlistBuilder;
    /**
     * In-memory mirror of the stored status, read by broadcastError, the not-loaded broadcast and
     * onDestroy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Radio40246_PlaylistManager()
    {
        // IntentService uses this name for its worker thread.
        super("Radio40246_PlaylistManager");
    }

    /**
     * Returns UNKNOWN when the key is absent; a stored text that is not a constant name makes
     * valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus loadStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null)
        {
            if (sharedPreferences.contains("STATUS"))
            {
                String storedStatus = sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                ret = PlaylistStatus.valueOf(storedStatus);
            }
        }

        return ret;
    }

    /**
     * Reads the stored value, so it reflects the last setStatus call even after the service has
     * stopped; if the process ends mid-load, LOADING stays stored until the next setStatus.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        boolean ret = false;

        PlaylistStatus playlistStatus = loadStatus(contextWrapper);
        if (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING)
            ret = true;

        return ret;
    }

    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        boolean ret = false;

        PlaylistStatus playlistStatus = loadStatus(contextWrapper);
        if (playlistStatus == PlaylistStatus.EXPANDING)
            ret = true;

        return ret;
    }

    /**
     * EXPANDING counts because an expand can go on to a save.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        boolean ret = false;

        PlaylistStatus playlistStatus = loadStatus(contextWrapper);
        if (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING)
            ret = true;

        return ret;
    }

    /**
     * commit writes synchronously, and each caller sets the status before sending its broadcast,
     * so a receiver that calls loadStatus already sees the new value.
     */
    private void setStatus(PlaylistStatus statusParam)
    {
        status = statusParam;

        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null)
        {
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            if (sharedPreferencesEditor != null)
            {
                sharedPreferencesEditor.putString("STATUS", statusParam.name());
                sharedPreferencesEditor.commit();
            }
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // A serializer is left alone while saving, so destroying the service does not mark a save
        // in progress as cancelled; a load is cancelled by setting its state directly.
        if (status != PlaylistStatus.SAVING && playlistSerializer != null && (playlistSerializer.isRunning() || playlistSerializer.isPending()))
        {
            playlistSerializer.state = TaskState.CANCELLED;
        }

        if (playlistBuilder != null && (playlistBuilder.isRunning() || playlistBuilder.isPending()))
        {
            playlistBuilder.cancel();
        }

        super.onDestroy();
    }

    /**
     * The status name lets receivers tell one error from another, such as CANCELLED_LOADING,
     * ERROR_LOADING or ERROR_EXPANDING; a null filename or id is left out of the intent.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(broadcast_Error);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(extra_Status, status.name());

        if (filename != null)
            intent.putExtra(extra_Filename, filename);

        if (playlistId != null)
            intent.putExtra(extra_PlaylistId, playlistId);

        sendBroadcast(intent);
    }

    private void savePlaylist(Playlist playlist, String filename)
    {
        // Null or empty input fails at once with ERROR_SAVING and an error broadcast, which then
        // has no filename extra if the name was null.
        if (playlist == null || filename == null || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(filename, null);
        }
        else
        {
            setStatus(PlaylistStatus.SAVING);

            playlistSerializer = new PlaylistSerializer(playlist);

            if (playlistSerializer == null)
            {
                return;
            }

            try
            {
                // An IOException from save goes to the catch, which sets ERROR_SAVING, so SAVED
                // and the saved broadcast come only after a save that returns normally.
                playlistSerializer.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                Intent intent = new Intent();
                intent.setAction(broadcast_PlaylistSaved);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(extra_Filename, filename);

                sendBroadcast(intent);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);

                broadcastError(filename, null);
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if (Radio40246_PlaylistManager.ACTION_LOAD.equals(action))
            {
                // LOADING is set before the filename is checked, so a request without one goes
                // LOADING then ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(extra_Filename);
                // A max age of zero or less turns off the age check in loadSavedPlaylist.
                final long maxAgeMillisecs = intent.getLongExtra(extra_MaxAgeMillisecs, Radio40246_PlaylistManager.DefaultMaxAgeMillisecs);
                if (filename != null && !"".equals(filename))
                {
                    Playlist loadedPlaylist = loadSavedPlaylist(filename, maxAgeMillisecs);
                    // Cancellation wins over a loaded playlist, and a builder kept from an earlier
                    // cancelled EXPAND in this instance also counts here.
                    if (cancelled || (playlistSerializer != null && playlistSerializer.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (loadedPlaylist != null)
                    {
                        // loadSavedPlaylist has already set FRESH, so this broadcast needs no
                        // status extra.
                        Intent broadcast = new Intent();
                        broadcast.setAction(broadcast_PlaylistLoaded);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(extra_Playlist, loadedPlaylist);
                        broadcast.putExtra(extra_Filename, filename);

                        sendBroadcast(broadcast);
                    }
                    else
                    {
                        // Carries the status that loadSavedPlaylist left; for example, with the
                        // default one-day limit a file 25 hours old has age 90,000,000 >
                        // 86,400,000, so the status is STALE.
                        final Intent broadcast = new Intent();
                        broadcast.setAction(broadcast_PlaylistNotLoaded);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(extra_Status, status.name());
                        broadcast.putExtra(extra_Filename, filename);

                        sendBroadcast(broadcast);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                final Playlist playlist = intent.getParcelableExtra(extra_Playlist);
                if (playlist != null)
                {
                    final String playlistId = playlist.getId();

                    // Each id must name a string-array resource: getStringArray throws
                    // Resources.NotFoundException for an id with no resource, such as the default
                    // 0.
                    final int filesResId = intent.getIntExtra(extra_FilesResId, 0);
                    final int titlesResId = intent.getIntExtra(extra_TitlesResId, 0);
                    final int descriptionsResId = intent.getIntExtra(extra_DescriptionsResId, 0);
                    final int trackTypesResId = intent.getIntExtra(extra_TrackTypesResId, 0);

                    final String filename = intent.getStringExtra(extra_Filename);
                    // A null filename passes this check, so saving with a null name reaches
                    // savePlaylist and ends as ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(extra_SaveAfterExpanding, false);

                    Playlist expandedPlaylist = null;
                    // Checked once before building; a cancel that arrives during the build reaches
                    // the builder through onStartCommand's cancel() call instead.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    }
                    else if (playlist != null)
                    {
                        Resources resources = getResources();
                        if (resources != null)
                        {
                            // The result copies id, activity class name, title, flags, artwork and
                            // extras from the incoming playlist, and takes its tracks from the
                            // four resource arrays.
                            playlistBuilder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
                            if (playlistBuilder != null)
                            {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                expandedPlaylist = playlistBuilder
                                    .setTitle(playlist.getTitle())
                                    .setFlags(playlist.getFlags())
                                    .setArtwork(playlist.getArtwork())
                                    .setExtras(playlist.getExtras())
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                            }
                        }
                    }

                    // Builder cancellation is checked after build and takes precedence over any
                    // result it returned.
                    if (playlistBuilder != null && playlistBuilder.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null)
                    {
                        // The expanded broadcast goes out before any save, so receivers get the
                        // playlist even if the save then fails; the status then moves on to SAVING
                        // and SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        Intent broadcast = new Intent();
                        broadcast.setAction(broadcast_PlaylistExpanded);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(extra_Playlist, expandedPlaylist);
                        broadcast.putExtra(extra_PlaylistId, expandedPlaylist.getId());

                        sendBroadcast(broadcast);

                        if (saveAfterExpanding)
                        {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else if (!cancelled)
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    // No playlist extra means no id is known, so the error carries neither
                    // filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // savePlaylist sets SAVING again or ERROR_SAVING itself; this first call marks
                // the save as begun before the playlist extra is read.
                setStatus(PlaylistStatus.SAVING);

                final Playlist playlist = intent.getParcelableExtra(Radio40246_PlaylistManager.extra_Playlist);

                // A missing playlist or filename turns into ERROR_SAVING inside savePlaylist.
                savePlaylist(playlist, intent.getStringExtra(extra_Filename));
            }
            else if (Radio40246_PlaylistManager.ACTION_CANCEL.equals(action))
            {
                // nothing to do here; cancelling is handled in onStartCommand()
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, so a cancel acts at once instead of waiting
     * behind the queued work; super still queues the intent, and onHandleIntent then ignores
     * CANCEL.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action))
            {
                cancelled = true;
                if (playlistSerializer != null)
                {
                    playlistSerializer.state = TaskState.CANCELLED;
                }

                if (playlistBuilder != null)
                {
                    playlistBuilder.cancel();
                }

                // Stopping the service leads to onDestroy, which cancels whatever the flags above
                // did not reach.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the deserialized playlist only when the file loads, is not cancelled or failed, and
     * is within the age limit; every other outcome returns null, with the status showing why.
     */
    private Playlist loadSavedPlaylist(String filename, long maxAgeMillisecs)
    {
        Playlist loadedPlaylist = null;

        playlistSerializer = new PlaylistSerializer();
        if (playlistSerializer != null)
        {
            try
            {
                // Taken before the load, so time spent reading the file is not counted in its age.
                long now = System.currentTimeMillis();

                playlistSerializer.load(this, filename);

                // A cancel without failure leaves the status at LOADING, because onHandleIntent
                // checks isCancelled and sets CANCELLED_LOADING.
                if (playlistSerializer.isCancelled() || playlistSerializer.hasFailed())
                {
                    // we haven't loaded the file; the caller reports a cancel itself
                    if (playlistSerializer.hasFailed())
                    {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
                else
                {
                    long dateModified = playlistSerializer.timestamp;
                    long age = now - dateModified;
                    // A negative age, from a timestamp later than now, also counts as stale; with
                    // a max age of 3,600,000 a file two hours old has age 7,200,000, so it is
                    // STALE and never deserialized.
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        loadedPlaylist = playlistSerializer.deserialize(this);

                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return loadedPlaylist;
    }
}
