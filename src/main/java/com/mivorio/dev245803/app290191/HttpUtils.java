package com.mivorio.dev245803.app290191;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;

/** HTTP helpers of FileDownloader. */
final class HttpUtils {

  // returns null for a URL that is not http(s)
  static HttpURLConnection openConnection(String url, String accept, String userAgent,
                                          int connectTimeout, int readTimeout) throws IOException {
    URLConnection conn = new URL(url).openConnection();
    if (!(conn instanceof HttpURLConnection)) {
      return null;
    }
    conn.setConnectTimeout(connectTimeout);
    conn.setReadTimeout(readTimeout);
    if (accept != null) {
      conn.setRequestProperty("Accept", accept);
    }
    if (userAgent != null) {
      conn.setRequestProperty("User-Agent", userAgent);
    }
    return (HttpURLConnection) conn;
  }

  // whether the reply's content type, without its parameters, is one of types
  static boolean hasContentTypeIn(HttpURLConnection conn, Collection types) {
    String type = conn.getContentType();
    return type != null && types.contains(type.split(";")[0].trim().toLowerCase());
  }

  /**
   * Copies the body into file until it ends or task is cancelled. A cancelled or failed copy
   * leaves no file behind, since an existing file counts as downloaded.
   */
  static void downloadToFile(HttpURLConnection conn, File file, DownloadTask task) throws IOException {
    boolean done = false;
    InputStream in = conn.getInputStream();
    OutputStream out = new FileOutputStream(file);
    try {
      long total = conn.getContentLength();
      long count = 0;
      byte[] buffer = new byte[8192];
      int n;
      while (!task.cancelled && (n = in.read(buffer)) != -1) {
        out.write(buffer, 0, n);
        count += n;
        task.publishProgress(count, total);
      }
      done = !task.cancelled;
    } finally {
      in.close();
      out.close();
      conn.disconnect();
      if (!done) {
        file.delete();
      }
    }
  }
}
