package com.mivorio.dev245803.app290191;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds the audio cache in a service and forwards the CacheStore calls to the current map. Saving,
 * loading and downloading are handed to separate services, and their results come back through the
 * three receivers registered in onCreate.
 */
public class AudioCacheService extends Service implements CacheStore {
  
  // current cache
  CacheStore cache = new AudioCacheMap();
  
  // saver objects
  private AudioCacheService_AudioCacheSaverReceiver saveReceiver;
  // the file the cache is currently saved to
  String cacheFileName = "";
  // loader objects
  private AudioCacheService_AudioCacheLoaderReceiver loadReceiver;
  // saving flag & filename
  boolean saving;
  /**
   * Holds the name of the save in progress, or an empty string when idle. saveCache skips a
   * request for the same name, so one file is never saved twice at once.
   */
  String savingFileName;
  // load flag & filename
  boolean loading;
  /**
   * Holds the name of the load in progress, or an empty string when idle. The loader receiver only
   * acts on results whose filename matches this.
   */
  String loadingFileName;
  // cache to be loaded when done saving
  String pendingFileName = "";

  // file downloader receiver
  private AudioCacheService_FileDownloaderReceiver downloadReceiver;

  // handler
  private final Handler handler = new Handler();
  
  // service methods ---------------------------------------
  
  @Override
  public IBinder onBind(Intent intent) {
    return new ServiceBinder(this);
  }

  /**
   * Each receiver is registered only while its field is null, so a second onCreate on the same
   * instance does not register it twice.
   */
  @Override
  public void onCreate() {
    //get the cache
    if (cache == null || cache == AudioCacheMap.EMPTY) {
      cache = new AudioCacheMap();
    }
    // set local listener to provide notifications
    cache.setListener(new CacheServiceListener(this));
    // set up broadcast receiver if needed
    if (downloadReceiver == null) {
      // create the broadcast receiver
      IntentFilter filter = new IntentFilter("com.mivorio.dev245803.app290191.FileDownloader.broadcast.DOWNLOADED");
      filter.addAction("com.mivorio.dev245803.app290191.FileDownloader.broadcast.DOWNLOADING");
      filter.addAction("com.mivorio.dev245803.app290191.FileDownloader.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev245803.app290191.FileDownloader.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      downloadReceiver = new AudioCacheService_FileDownloaderReceiver(this);
      if (downloadReceiver != null) {
        registerReceiver(downloadReceiver, filter);
      }
    }
    // set up saver broadcast receiver if needed
    if (saveReceiver == null) {
      // create the broadcast receivers
      IntentFilter filter = new IntentFilter("com.mivorio.dev245803.app290191.AudioCacheSaver.broadcast.SAVED");
      filter.addAction("com.mivorio.dev245803.app290191.AudioCacheSaver.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev245803.app290191.AudioCacheSaver.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      saveReceiver = new AudioCacheService_AudioCacheSaverReceiver(this);
      if (saveReceiver != null) {
        registerReceiver(saveReceiver, filter);
        saving = false;
        savingFileName = "";
      }
    }
    if (loadReceiver == null) {
      // create the broadcast receiver
      IntentFilter filter = new IntentFilter("com.mivorio.dev245803.app290191.AudioCacheLoader.broadcast.LOADED");
      filter.addAction("com.mivorio.dev245803.app290191.AudioCacheLoader.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev245803.app290191.AudioCacheLoader.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      loadReceiver = new AudioCacheService_AudioCacheLoaderReceiver(this);
      if (loadReceiver != null) {
        registerReceiver(loadReceiver, filter);
        loading = false;
        loadingFileName = "";
      }
    }
  }
  
  @Override
  public boolean onUnbind(Intent intent) {
    return true;
  }
  
  /**
   * The receivers are unregistered before the final save, so the result of that save is never
   * handled by this instance. The cache is still non-null at that point, which lets saveCache go
   * ahead.
   */
  @Override
  public void onDestroy() {
    // unregister downloaderreceiver
    if (downloadReceiver != null) {
      unregisterReceiver(downloadReceiver);
      downloadReceiver = null;
    }
    // unregister saver receiver
    if (saveReceiver != null) {
      unregisterReceiver(saveReceiver);
      saveReceiver = null;
      saving = false;
      savingFileName = "";
    }
    // unregister load receiver
    if (loadReceiver != null) {
      unregisterReceiver(loadReceiver);
      loadReceiver = null;
      loading = false;
      loadingFileName = "";
    }
    // save cache
    saveCache(cacheFileName);
    // set listener to null
    if (cache != null) {
      cache.setListener(null);
    }
    // release cache
    cache = null;
  }

  /**
   * intent is dereferenced directly, so a null intent or a missing action throws here.
   * START_NOT_STICKY keeps the system from restarting the service with a null intent.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int id) {
    String action = intent.getAction();
    
    if (action.equals("com.mivorio.dev245803.app290191.AudioCache.action.START")) {
      //do nothing
    }
    else if (action.equals("com.mivorio.dev245803.app290191.AudioCache.action.SAVE_CACHE")) {
      String filename = intent.getStringExtra("com.mivorio.dev245803.app290191.extra.FILENAME");
      if (filename == null || filename.length() == 0) {
        // An empty or missing FILENAME extra falls back to the default cache file. The same rule
        // is used for LOAD_CACHE below.
        filename = "com.mivorio.dev245803.app290191_cache.dat";
      }
      saveCache(filename);
    }
    else if (action.equals("com.mivorio.dev245803.app290191.AudioCache.action.LOAD_CACHE")) {
      String filename = intent.getStringExtra("com.mivorio.dev245803.app290191.extra.FILENAME");
      if (filename == null || filename.length() == 0) {
        filename = "com.mivorio.dev245803.app290191_cache.dat";
      }
      loadCache(filename);
    }
    else if (action.equals("com.mivorio.dev245803.app290191.AudioCache.action.SET_ITEM")) {
      //do nothing
    }
    else if (action.equals("com.mivorio.dev245803.app290191.AudioCache.action.DOWNLOAD")) {
      String uri    = intent.getStringExtra("com.mivorio.dev245803.app290191.extra.FROM_URI");
      boolean overwrite = intent.getBooleanExtra("com.mivorio.dev245803.app290191.extra.OVERWRITE", false);
      boolean autoPlay  = intent.getBooleanExtra("com.mivorio.dev245803.app290191.extra.AUTOPLAY", false);
      this.startDownload(uri, overwrite, autoPlay);
    }
    else if (action.equals("com.mivorio.dev245803.app290191.AudioCache.action.DELETE")) {
      String uri    = intent.getStringExtra("com.mivorio.dev245803.app290191.extra.FROM_URI");
      deleteCache(uri);
    }
    return START_NOT_STICKY;
  }
  
  // cache save / load
  
  private final void saveCache(String filename) {
    if (filename != null 
            && filename.length() > 0
            && cache != null) {
      if (!filename.equals(savingFileName)) {
        // create intent
        Intent intent = new Intent(this, AudioCacheSaver.class);
        intent.putExtra("com.mivorio.dev245803.app290191.extra.AUDIO_CACHE", 
                         (AudioCacheMap)cache);
        intent.putExtra("com.mivorio.dev245803.app290191.extra.FILENAME", 
                        filename);
        // set flag so we don't re-enter
        saving  = true;
        savingFileName = filename;
        // start the service
        this.startService(intent);
      }
    }
  }
  
  /**
   * Starts AudioCacheLoader unless that same file is already loading. The loaded map replaces the
   * cache only later, in the loader receiver.
   */
  final void loadCache(String filename) {
    if (filename != null &&
        filename.length() > 0 &&
        cache != null) {
      if (!filename.equals(loadingFileName)) {
        // create the intent
        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.mivorio.dev245803.app290191.extra.FILENAME", filename);
        // flag we're loading
        loading = true;
        loadingFileName = filename;
        // start service
        this.startService(intent);
        // check if we're clearing a request
        if (filename.equals(pendingFileName)) {
          pendingFileName = "";
        }
      }
    }
  }
  
  // permits the client to queue up a cache to load into memory
  // AFTER saving the current cache (if needed)
  public final void queueCache(String filename) {
    if (filename != null && filename.length() > 0) {
      if (cacheFileName == null || cacheFileName.length() == 0) {
        loadCache(filename);
        return;
      }
      // otherwise we have an existing active file
      // so we'll need to save that first and then
      // load the pending one in the receiver
      if (!filename.equals(cacheFileName)) {
        // store the new pending filename
        pendingFileName = filename;
        // save the existing filename
        saveCache(cacheFileName);
      }
      else {
        // we're getting something we already have
        // so clear any pending filename
        pendingFileName = "";
      }
    }
  }

  // cache delegates
  
  @Override
  public final String getCacheFolder() {
    if (cache != null) {
      return cache.getCacheFolder();
    }
    return "";
  }
  
  @Override
  public final boolean isCached(String uri) {
    if (cache != null) {
      return cache.isCached(uri);
    }
    return false;
  }
  
  @Override
  public final boolean contains(String uri) {
    if (cache != null) {
      return cache.contains(uri);
    }
    return false;
  }
  
  @Override
  public final String getPath(String uri) {
    if (cache != null) {
      return cache.getPath(uri);
    }
    return "";
  }
  
  @Override
  public final String getTempPath(String uri) {
    if (cache != null) {
      return cache.getTempPath(uri);
    }
    return "";
  }
  
  @Override
  public final String getFileName(String uri) {
    if (cache != null) {
      return cache.getFileName(uri);
    }
    return "";
  }
  
  @Override
  public final CacheItemState getState(String uri) {
    if (cache != null) {
      return cache.getState(uri);
    }
    return CacheItemState.NONE;
  }
  
  @Override
  public final CacheItem getItem(String uri) {
    if (cache != null) {
      return cache.getItem(uri);
    }
    return CacheItem.empty();
  }
  
  @Override
  public final void setProgress(String uri, int progress) {
    if (cache != null) {
      cache.setProgress(uri, progress);
    }
  }
  
  @Override
  public final void setState(String uri, CacheItemState state) {
    if (cache != null) {
      cache.setState(uri, state);
    }
  }
  
  @Override
  public final void setProgressAndState(String uri, int progress, CacheItemState state) {
    if (cache != null) {
      cache.setProgressAndState(uri, progress, state);
    }
  }
  
  @Override
  public final void setPinned(String uri, boolean pinned) {
    if (cache != null) {
      cache.setPinned(uri, pinned);
    }
  }
  
  /**
   * This stores the listener on the service only; it is never passed on to cache. The cache keeps
   * the CacheServiceListener set in onCreate.
   */
  @Override
  public final void setListener(CacheListener listener) {
    // set the passed in listener directly
    this.listener = listener;
  }
  
  @Override
  public final void setPath(String uri, String path) {
    if (cache != null) {
      cache.setPath(uri, path);
    }
  }
  
  // store a reference to the listener so we can pass notifications
  CacheListener listener;

  // caching actions
  
  public final boolean startDownload(String uri, boolean overwrite, boolean autoPlay) {
    // quick return if no cache or uri
    if (cache == null || uri == null || uri.length() == 0) 
      return false;
    
    // skip if we don't need to overwrite and the file is cached and exists
    if (!overwrite && cache.isCached(uri)) {
      // isCached alone is not trusted; the file must also still exist. Otherwise a new download
      // runs and replaces the stale entry.
      String path = cache.getPath(uri);
      File file = new File(path);
      if (file != null && file.exists()) {
        // set item to ready state
        cache.setState(uri, CacheItemState.READY);
        // broadcast this event
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev245803.app290191.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev245803.app290191.extra.FROM_URI", uri);
        intent.putExtra("com.mivorio.dev245803.app290191.extra.TO_PATH", path);
        intent.putExtra("com.mivorio.dev245803.app290191.extra.AUTOPLAY", autoPlay);
        this.sendBroadcast(intent);
        return true;
      }
    }
    
    // start a download if the cache can be used
    if (PrefFlags.isCacheEnabled()) {

      // set item status
      cache.setState(uri, CacheItemState.QUEUED);

      // create directories if needed
      new File(cache.getCacheFolder()).mkdirs();
      
      // get a local filename
      String tempPath = cache.getTempPath(uri);
      // The item's path is set to the temp path before the download starts. TO_PATH therefore
      // sends that temp path to the downloader.
      cache.setPath(uri, tempPath);
      // create the intent
      Intent intent = new Intent(this, FileDownloader.class);
      intent.putExtra("com.mivorio.dev245803.app290191.extra.FROM_URI", uri);
      intent.putExtra("com.mivorio.dev245803.app290191.extra.TO_PATH", cache.getPath(uri));
      intent.putExtra("com.mivorio.dev245803.app290191.extra.ACCEPT_HEADER", "audio/*");
      intent.putExtra("com.mivorio.dev245803.app290191.extra.AUTOPLAY", autoPlay);
      // OVERWRITE is always sent as false to the downloader, even when the caller asked to
      // overwrite. The caller's flag only decides whether the cached-file shortcut above is
      // skipped.
      intent.putExtra("com.mivorio.dev245803.app290191.extra.OVERWRITE", false);
      ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
      unacceptableMimeTypes.add("text/html");
      intent.putStringArrayListExtra("com.mivorio.dev245803.app290191.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
      //start the service
      this.startService(intent);
      // return success
      return true;
    }
    
    // return failure
    return false;
  }
  
  /**
   * Only items in DOWNLOADING get a cancel intent. QUEUED items and items in any other state are
   * left alone.
   */
  public final void cancelDownload(String uri) {
    
    // quick return no cache or uri
    if (cache == null || uri == null || uri.length() == 0) 
      return;
    CacheItemState state = cache.getState(uri);
    
    if (state == CacheItemState.QUEUED) {
      // queued items are left as they are
    }
    else if (state == CacheItemState.DOWNLOADING) {
      // create cancel intent, naming its service
      Intent intent = new Intent("com.mivorio.dev245803.app290191.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
      intent.putExtra("com.mivorio.dev245803.app290191.extra.FROM_URI", uri);
      this.startService(intent);
    }
  }
  
  /**
   * Returns true whenever the item is cached, even if its path is empty and nothing is deleted.
   * When the file is already missing, the item is reset straight away; otherwise the reset happens
   * after FileDeleteTask finishes, in CacheDeleteCallback.
   */
  public final boolean deleteCache(String uri) {
    // uri's must be non-null
    if (cache == null 
            || uri == null 
            || uri.length() == 0
            || !PrefFlags.isCacheEnabled()) {
      return false;
    }
    // check to see if the file has been downloaded
    if (cache.isCached(uri)) {
      // get the path
      String path = cache.getPath(uri);
      if (path != null && path.length() > 0) {
        if (new File(path).exists()) {
          // delete the cache file
          new FileDeleteTask(new CacheDeleteCallback(this,uri,path)).execute(path);
        }
        else {
          // file is already gone, just reset the item
          cache.setPinned(uri, false);
          cache.setState(uri, CacheItemState.READY);
        }
      }
      return true;
    }
    return false;
  }
  
  // dispatchers 
  
  final void broadcastError() {
    // dispatch cache message
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev245803.app290191.AudioCache.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // add required extra
    intent.putExtra("com.mivorio.dev245803.app290191.extra.FILE", "");
    // send broadcast
    this.sendBroadcast(intent);
  }
  
  final void broadcastErrorMessage(String file, String errorMessage) {
    // dispatch cache message
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev245803.app290191.AudioCache.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // add extras
    intent.putExtra("com.mivorio.dev245803.app290191.extra.ERROR_MESSAGE", errorMessage);
    intent.putExtra("com.mivorio.dev245803.app290191.extra.FILE", file);
    // send broadcast
    this.sendBroadcast(intent);
  }
  
  final void broadcastFileError(String errorMessage) {
    // dispatch cache message
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev245803.app290191.AudioCache.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // add extras
    intent.putExtra("com.mivorio.dev245803.app290191.extra.FILE", errorMessage);
    // send broadcast
    this.sendBroadcast(intent);
  }
  
  final void broadcastLoaded(String file) {
    // dispatch cache message
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev245803.app290191.AudioCache.broadcast.LOADED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // add extras
    intent.putExtra("com.mivorio.dev245803.app290191.extra.FILENAME", file);
    // send broadcast
    this.sendBroadcast(intent);
  }
  
  final void broadcastSaved(String file) {
    // dispatch cache message
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev245803.app290191.AudioCache.broadcast.SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // add extras
    intent.putExtra("com.mivorio.dev245803.app290191.extra.FILENAME", file);
    // send broadcast
    this.sendBroadcast(intent);
    
  }
  
  final void broadcastCancelled(String file) {
    // dispatch cache message
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev245803.app290191.AudioCache.broadcast.CANCELLED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // add extras on intent
    intent.putExtra("com.mivorio.dev245803.app290191.extra.FILENAME", file);
    // send broadcast
    this.sendBroadcast(intent);
  }

  final void broadcastDownloading(String uri, String path) {
    // broadcast intent
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev245803.app290191.AudioCache.broadcast.DOWNLOADING");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // add extras on intent
    intent.putExtra("com.mivorio.dev245803.app290191.extra.FROM_URI", uri);
    intent.putExtra("com.mivorio.dev245803.app290191.extra.TO_PATH",  path);
    // send broadcast
    this.sendBroadcast(intent);
  }
  
  final void broadcastDownloaded(String uri, String path, boolean autoPlay) {
    // broadcast intent
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev245803.app290191.AudioCache.broadcast.DOWNLOADED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // add extras on intent
    intent.putExtra("com.mivorio.dev245803.app290191.extra.FROM_URI", uri);
    intent.putExtra("com.mivorio.dev245803.app290191.extra.TO_PATH",  path);
    intent.putExtra("com.mivorio.dev245803.app290191.extra.AUTOPLAY", autoPlay);
    // send broadcast
    this.sendBroadcast(intent);
  }
  
  final void broadcastDeleted(String uri, String path) {
    // broadcast intent
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev245803.app290191.AudioCache.broadcast.DELETED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // add extras on intent
    intent.putExtra("com.mivorio.dev245803.app290191.extra.FROM_URI", uri);
    intent.putExtra("com.mivorio.dev245803.app290191.extra.TO_PATH",  path);
    // send broadcast
    this.sendBroadcast(intent);
  }
  
  final void broadcastStatusChange(String uri, CacheItemState state) {
    // broadcast intent
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev245803.app290191.AudioCache.broadcast.STATUS_CHANGE");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // add extras on intent
    intent.putExtra("com.mivorio.dev245803.app290191.extra.STATUS", state.name());
    intent.putExtra("com.mivorio.dev245803.app290191.extra.FILE",   uri);
    // send broadcast
    this.sendBroadcast(intent);
  }

}
