package com.mivorio.dev245803.app290191;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the station status of a live stream from its SHOUTcast server's /7.html page.
 * Gives StreamInfo.empty() when the page can't be read.
 */
final class RemoteInfoTask extends TrackInfoTask<String, StreamInfo> {
	private final StatusCallback callback;

	RemoteInfoTask(StatusCallback callback) {
		this.callback = callback;
	}

	@Override
	protected StreamInfo doInBackground(String... uris) {
		try {
			URL stream = new URL(uris[0]);
			URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
			HttpURLConnection connection = (HttpURLConnection) page.openConnection();
			// The server gives the status page only to browsers, the stream to anything else.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			try {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
				in.close();
				return StreamInfo.parse(out.toString("ISO-8859-1"));
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			return StreamInfo.empty();
		}
	}

	@Override
	protected void onPostExecute(StreamInfo streamInfo) {
		callback.onStreamInfo(streamInfo);
	}
}
