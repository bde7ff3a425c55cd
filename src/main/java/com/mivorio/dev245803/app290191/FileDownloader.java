/*
 * Downloads one URL per queued intent to a file on a background worker thread and reports each
 * stage as a broadcast in the default category, keyed by the source URI. onHandleIntent reads the
 * extras, downloadFile resolves the target file, holds a Wi-Fi lock while it opens the connection,
 * screens the content type and streams the body through HttpUtils, then onHandleIntent broadcasts
 * DOWNLOADED or CANCELLED. A cancel arrives through onStartCommand on the main thread and, like
 * onDestroy, sets the shared cancelled flags that the worker reads, which is why those fields are
 * volatile.
 */
package com.mivorio.dev245803.app290191;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    /**
     * URI of the intent being handled; written on the worker thread and read by onStartCommand to
     * match cancel requests against it.
     */
    private volatile String fromUri;
    /**
     * Set by a matching cancel or by onDestroy and checked after the download returns; it is never
     * cleared in this class.
     */
    private volatile boolean cancelled;

    /**
     * The message comes from the caught exception and may be null when the exception carried none.
     */
    private void broadcastError(String fromUri, String errorMessage) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        sendBroadcast(intent);
    }

    private void broadcastCancelled(String fromUri) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    /**
     * Carries the bytes received so far against the expected total for one URI; unlike the other
     * senders it is package-private.
     */
    final void broadcastProgress(String fromUri, long progressBytes, long totalBytes) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PROGRESS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
        intent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
        sendBroadcast(intent);
    }

    /**
     * Returns the file written, the existing file when overwrite is false, or null on missing
     * arguments or an I/O failure, in which case an error broadcast has already gone out.
     */
    private File downloadFile(String fromUri, String toPath, String reqContentType,
                              Collection unacceptableMimeTypes, boolean overwrite) {
        File outFile;

        if (fromUri == null || toPath == null) return null;

        outFile = new File(toPath);

        // A directory target gets a file name guessed from the URL alone, with no MIME type or
        // content-disposition to go on.
        if (outFile.isDirectory()) {
            String fileName = URLUtil.guessFileName(fromUri, null, null);
            if (fileName == null) {
                throw new IllegalArgumentException("Could not determine filename.");
            }
            outFile = new File(outFile, fileName);
        }

        // Keeping an existing file skips the network entirely, and the caller still treats the
        // file as downloaded.
        if (!overwrite && outFile.exists()) {
            return outFile;
        }

        // A full Wi-Fi lock keeps the radio up while the transfer runs.
        WifiManager.WifiLock wifiLock = ((WifiManager) getSystemService(WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");

        try {
            if (wifiLock != null) {
                // Not reference-counted, so the single release in finally frees it regardless of
                // how many acquires happened.
                wifiLock.setReferenceCounted(false);
                try {
                    wifiLock.acquire();
                } catch (UnsupportedOperationException ex) {
                    ex.printStackTrace();
                }
            }

            {
                // Announces the start with the resolved absolute path, which differs from the
                // requested path when that path was a directory.
                Intent intent = new Intent();
                intent.setAction(BROADCAST_DOWNLOADING);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FROM_URI, fromUri);
                intent.putExtra(EXTRA_TO_PATH, outFile.getAbsolutePath());
                sendBroadcast(intent);
            }

            // Kept in a field so onDestroy and onStartCommand can mark the running transfer as
            // cancelled.
            task = new DownloadTask(this, fromUri);
            if (fromUri == null) {
                throw new IllegalArgumentException("spec cannot be null");
            }
            HttpURLConnection conn = HttpUtils.openConnection(fromUri, reqContentType, null, 30000, 60000);
            if (conn != null) {
                // The body is only written when no unacceptable list was given or the content type
                // is not in it; otherwise the connection is closed and a FileNotFoundException
                // sends the case down the I/O error path below.
                if ((unacceptableMimeTypes == null) || !HttpUtils.hasContentTypeIn(conn, unacceptableMimeTypes)) {
                    HttpUtils.downloadToFile(conn, outFile, task);
                } else {
                    conn.disconnect();
                    throw new FileNotFoundException("Unacceptable content-type.");
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            broadcastError(fromUri, ex.getMessage());
            return null;
        } finally {
            // Released in finally so an exception cannot leave the lock held.
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        }

        return outFile;
    }

    @Override
    public void onDestroy() {
        // Stopping the service sets both flags, so a download still in progress ends up reported
        // as cancelled.
        cancelled = true;
        if (task != null) task.cancelled = true;
        super.onDestroy();
    }

    /**
     * IntentService requires a name for its worker thread.
     */
    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * With EXTRA_FROM_URI a cancel applies only to that URI; without it, it applies to whatever is
     * running.
     */
    public static final String ACTION_CANCEL =
            "com.mivorio.dev245803.app290191.FileDownloader.action.CANCEL";

    public static final String EXTRA_ACCEPT_HEADER =
            "com.mivorio.dev245803.app290191.extra.ACCEPT_HEADER";
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES =
            "com.mivorio.dev245803.app290191.extra.UNACCEPTABLE_MIME_TYPES";
    public static final String EXTRA_FROM_URI = "com.mivorio.dev245803.app290191.extra.FROM_URI";
    public static final String EXTRA_OVERWRITE = "com.mivorio.dev245803.app290191.extra.OVERWRITE";
    public static final String EXTRA_PROGRESS_BYTES =
            "com.mivorio.dev245803.app290191.extra.PROGRESS_BYTES";
    public static final String EXTRA_TO_PATH = "com.mivorio.dev245803.app290191.extra.TO_PATH";
    public static final String EXTRA_TOTAL_BYTES =
            "com.mivorio.dev245803.app290191.extra.TOTAL_BYTES";
    public static final String EXTRA_ERROR_MESSAGE =
            "com.mivorio.dev245803.app290191.extra.ERROR_MESSAGE";
    public static final String EXTRA_AUTOPLAY =
            "com.mivorio.dev245803.app290191.extra.AUTOPLAY";

    public static final String BROADCAST_DOWNLOADED =
            "com.mivorio.dev245803.app290191.FileDownloader.broadcast.DOWNLOADED";
    public static final String BROADCAST_DOWNLOADING =
            "com.mivorio.dev245803.app290191.FileDownloader.broadcast.DOWNLOADING";
    public static final String BROADCAST_PROGRESS =
            "com.mivorio.dev245803.app290191.FileDownloader.broadcast.PROGRESS";
    public static final String BROADCAST_CANCELLED =
            "com.mivorio.dev245803.app290191.FileDownloader.broadcast.CANCELLED";
    public static final String BROADCAST_ERROR =
            "com.mivorio.dev245803.app290191.FileDownloader.broadcast.ERROR";

    /**
     * The transfer currently running, or the most recent one; shared with the main thread for
     * cancels.
     */
    volatile DownloadTask task;

    @Override
    protected void onHandleIntent(Intent intent) {
        // A cancel was handled in onStartCommand; its queued copy has nothing to download.
        if (ACTION_CANCEL.equals(intent.getAction())) return;
        fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        String reqContentType = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        ArrayList<String> unacceptableMimeTypes =
                intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        // Overwrite defaults to true, so an intent without it replaces an existing file.
        boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

        // Both extras are required; the error broadcast here may carry a null URI.
        if (fromUri == null || toPath == null) {
            broadcastError(fromUri, "Invalid Parameters");
            return;
        }

        File outFile = downloadFile(fromUri, toPath, reqContentType, unacceptableMimeTypes, overwrite);

        // Cancellation takes precedence over a returned file; a null file means downloadFile
        // already broadcast the error, so nothing more is sent.
        if (cancelled) {
            broadcastCancelled(fromUri);
        } else if (outFile != null) {
            // Autoplay is only passed through to the DOWNLOADED broadcast.
            boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);

            Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_DOWNLOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            broadcast.putExtra(EXTRA_FROM_URI, fromUri);
            broadcast.putExtra(EXTRA_TO_PATH, outFile.getAbsolutePath());
            broadcast.putExtra(EXTRA_AUTOPLAY, autoplay);
            sendBroadcast(broadcast);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                if (action.equals(ACTION_CANCEL)) {
                    String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                    // Because && binds tighter than ||, a cancel without a URI always applies,
                    // while one with a URI applies only when it is non-empty and equals the URI
                    // being handled.
                    if (fromUri == null || fromUri.length() > 0 && fromUri.equals(this.fromUri)) {
                        cancelled = true;
                        if (task != null) task.cancelled = true;
                        // The broadcast names the running URI, which is null if no download intent
                        // has been handled yet.
                        broadcastCancelled(this.fromUri);
                        this.stopSelf();
                    }
                }
            }
        }
        // Every intent, cancels included, is still handed to IntentService to be queued.
        return super.onStartCommand(intent, flags, startId);
    }
}
