/*
 * Keeps one CacheItem per URI in a HashMap. Reads of an unknown URI get a fresh empty item that is
 * not stored, while every setter adds the entry first. Only state changes reach the single
 * listener, if one is set. The whole map goes through Java serialization, both to a file through
 * writeTo and readFrom and into a Parcel.
 */
package com.mivorio.dev245803.app290191;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/** The cache items by URI; it travels in intents and is saved to and read from a file. */
public class AudioCacheMap implements CacheStore, Parcelable {

  static final AudioCacheMap EMPTY = new AudioCacheMap();

  final HashMap<String, CacheItem> items;
  /**
   * The listener is neither written to a file nor parcelled, so a map that is read back or
   * unparcelled starts without one.
   */
  private CacheListener listener;

  AudioCacheMap() {
    this(new HashMap<String, CacheItem>());
  }

  AudioCacheMap(HashMap<String, CacheItem> items) {
    this.items = items;
  }

  // the item of uri, added if missing
  private CacheItem getOrAddItem(String uri) {
    CacheItem item = items.get(uri);
    if (item == null) {
      item = CacheItem.empty();
      items.put(uri, item);
    }
    return item;
  }

  @Override
  public String getCacheFolder() {
    return new File(Environment.getExternalStorageDirectory(), "com.mivorio.dev245803.app290191/cache").getPath();
  }

  @Override
  public boolean isCached(String uri) {
    // For a URI not in the map, this checks a throwaway empty item.
    return getItem(uri).isCached();
  }

  @Override
  public boolean contains(String uri) {
    // True only for URIs that a setter added or that were read in; getItem never adds.
    return items.containsKey(uri);
  }

  @Override
  public String getPath(String uri) {
    return getItem(uri).path;
  }

  @Override
  public String getTempPath(String uri) {
    // This always points inside the cache folder, whatever path setPath stored for the URI.
    return new File(getCacheFolder(), getFileName(uri)).getPath();
  }

  @Override
  public String getFileName(String uri) {
    // The result looks like a hex hash, an underscore, then the guessed name, such as
    // "…_song.mp3". The hash keeps apart two URIs that guess the same name, unless the hashes
    // collide.
    return Integer.toHexString(uri.hashCode()) + "_" + URLUtil.guessFileName(uri, null, null);
  }

  @Override
  public CacheItemState getState(String uri) {
    return getItem(uri).getStatus();
  }

  @Override
  public CacheItem getItem(String uri) {
    CacheItem item = items.get(uri);
    return item != null ? item : CacheItem.empty();
  }

  @Override
  public void setProgress(String uri, int progress) {
    getOrAddItem(uri).progress = progress;
  }

  @Override
  public void setState(String uri, CacheItemState state) {
    getOrAddItem(uri).state = state;
    // Progress, pin and path setters notify nobody; only a state change reaches the listener.
    if (listener != null) {
      listener.onStateChanged(uri, state);
    }
  }

  @Override
  public void setProgressAndState(String uri, int progress, CacheItemState state) {
    // Progress is stored before the state, so a listener reacting to the state can already read
    // the new progress.
    setProgress(uri, progress);
    setState(uri, state);
  }

  @Override
  public void setPinned(String uri, boolean pinned) {
    getOrAddItem(uri).pinned = pinned;
  }

  @Override
  public void setListener(CacheListener listener) {
    this.listener = listener;
  }

  @Override
  public void setPath(String uri, String path) {
    getOrAddItem(uri).path = path;
  }

  final void writeTo(File file) throws IOException {
    ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
    try {
      // Only the HashMap is written, so every CacheItem in it has to be Serializable for the write
      // to succeed.
      out.writeObject(items);
    } finally {
      out.close();
    }
  }

  static AudioCacheMap readFrom(File file) throws IOException {
    ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
    try {
      return new AudioCacheMap((HashMap<String, CacheItem>) in.readObject());
    } catch (ClassNotFoundException ex) {
      // A class missing while reading is turned into an IOException, so callers deal with one
      // failure type.
      throw new IOException(ex.getMessage());
    } finally {
      in.close();
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The parcel carries the same serialized map as the file.
    dest.writeSerializable(items);
  }

  public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
    @Override
    public AudioCacheMap createFromParcel(Parcel in) {
      return new AudioCacheMap((HashMap<String, CacheItem>) in.readSerializable());
    }

    @Override
    public AudioCacheMap[] newArray(int size) {
      return new AudioCacheMap[size];
    }
  };
}
