package com.mivorio.dev245803.app290191;

/** One running download: its cancel flag, and its progress reported through the downloader. */
final class DownloadTask {
  final FileDownloader downloader;
  final String fromUri;
  volatile boolean cancelled;

  DownloadTask(FileDownloader downloader, String fromUri) {
    this.downloader = downloader;
    this.fromUri = fromUri;
  }

  final void publishProgress(long progressBytes, long totalBytes) {
    downloader.broadcastProgress(fromUri, progressBytes, totalBytes);
  }
}
