package com.mivorio.dev245803.app290191;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.xml.parser.XmlParseException;
import com.xml.parser.XmlParser;
import com.xml.parser.rules.Rule;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

// This class represents the service that loads an RSS feed and hands
// the information found there to a FeedContext backed by the content
// resolver. It is triggered by a call to startService
public class RssService extends IntentService {

  /**
   * Static so onDestroy can abort whichever parse is running.
   */
  private static XmlParser parser = null;
  /**
   * Counts requests in flight; FEED_PROCESSED is sent only when it drops back to zero.
   */
  private static int activeRequests = 0;

  private long channelId = -1;
  private String url = "";
  private WeakReference handlerRef = null;
  private FeedContext feedContext = null;
  private ParserRegistry parserRegistry = null;

  /**
   * A constructor is required, and must call the super IntentService(String)
   * constructor with a name for the worker thread.
   */
  public RssService() {

    super("RssService");
    parserRegistry = new ParserRegistry();
  }

  private void postError(String message) {

    if (handlerRef != null) {

      Handler mainHandler = (Handler) handlerRef.get();
      if (mainHandler != null) {

        mainHandler.post(new ErrorPoster(this, message));
      }
    }
  }

  @Override
  public void onCreate() {

    super.onCreate();
    // Created in onCreate on the main thread, so posted errors run on the main looper.
    handlerRef = new WeakReference(new Handler());
  }

  @Override
  public void onDestroy() {

    if (parser != null) {
      parser.abort();
      parser = null;
    }
    super.onDestroy();
  }

  /**
   * The IntentService calls this method from the default worker thread with
   * the intent that started the service. When this method returns, IntentService
   * stops the service, as appropriate.
   */
  @Override
  protected void onHandleIntent(Intent intent) {

    // The service is starting, do some initializations
    Bundle extras = intent.getExtras();
    url = "";

    if (extras != null) {

      // Get the feed URL to process
      channelId = extras.getLong("CHANNEL_ID");
      url = extras.getString("URL");
      boolean bMedia = extras.getBoolean("MEDIA_SUPPORT");
      boolean bFlickr = extras.getBoolean("FLICKR_ACTIVITY", false);
      boolean isYouTubeFeed = extras.getBoolean("YOU_TUBE_FEED", false);
      if (isYouTubeFeed) {
        // YouTube feeds skip media parsing, but the FeedContext below still gets media support
        // through isYouTubeFeed.
        bMedia = false;
      }

      // Notify start of loading the specified RSS feed
      Intent broadcastIntent = new Intent();
      broadcastIntent.setAction("com.mivorio.dev245803.app290191.intent.action.FEED_STARTING");
      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
      broadcastIntent.putExtra("URL", url);
      broadcastIntent.putExtra("STARTING", true);
      sendBroadcast(broadcastIntent);
      activeRequests++;

      if (!bFlickr) {

        // Create the feed context.
        feedContext = new FeedContext(getContentResolver(), channelId, bMedia || isYouTubeFeed);
        System.setProperty("httpclient.useragent", "Mozilla/5.0 (com.mivorio.dev245803.app290191)");

        // Use an HttpClient to connect to the RSS feed url.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams params = httpClient.getParams();
        try {

          HttpGet method = new HttpGet(url);
          // Set some connection time out parameters.
          params.setParameter("http.socket.timeout", new Integer(10000));
          params.setParameter("http.useragent", "Mozilla/5.0 (com.mivorio.dev245803.app290191)");
          // Redirects are disabled, so a feed that answers with a redirect yields the redirect
          // body rather than the target.
          HttpClientParams.setRedirecting(params, false);
          // Execute our method.
          HttpResponse resp = httpClient.execute(method);
          InputStream inputStream = resp.getEntity().getContent();

          // Determine if the response was compressed.
          Header contentEncoding = resp.getFirstHeader("Content-Encoding");
          if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {

            // We are reading a compressed response so uncompress it.
            inputStream = new GZIPInputStream(inputStream);
          }

          PushbackInputStream pushback = null;
          try {

            pushback = new PushbackInputStream(new BufferedStreamWrapper(inputStream), 1024);

            // Peek at the start of the document to find out which feed format it is.
            byte[] head = new byte[1024];
            // Only the first read is inspected, which may return fewer than 1024 bytes; the bytes
            // read are pushed back so the parser sees the whole document. The buffer is decoded
            // whole, including any unfilled zero bytes.
            int bytesRead = pushback.read(head);
            String start = new String(head);

            boolean bRDF = start.contains("<rdf:RDF");
            boolean bAtom = start.contains("<feed");
            boolean bRSS = start.contains("<rss");
            if (bytesRead > 0) {
              pushback.unread(head, 0, bytesRead);
            }

            // With no known root tag found in the first block, both RSS and Atom rules are
            // installed.
            if (!bRDF && !bAtom && !bRSS) {
              // Presume RSS or Atom because it could be a malformed file.
              bAtom = true;
              bRSS = true;
            }

            ArrayList<Rule> parsers = new ArrayList<Rule>();
            if (bRDF) {
              parserRegistry.addParser(parsers, new RdfParser(), bMedia, isYouTubeFeed, true);
              parserRegistry.addParser(parsers, new RdfItemParser(), bMedia, isYouTubeFeed, true);
            }
            if (bRSS) {
              parserRegistry.addParser(parsers, new Rss20Entries(bMedia), bMedia, isYouTubeFeed, true);
            }
            if (bAtom) {
              parserRegistry.addParser(parsers, new AtomParser(), bMedia, isYouTubeFeed, true);
            }

            Rule[] rules =
                parsers.toArray(new Rule[parsers.size()]);
            parser = new XmlParser(rules);
            parser.parse(pushback, feedContext);
          }
          catch (XmlParseException ex) {
            // Notify that an error occurred.
            postError("Error parsing XML");
          }
          catch (IOException ex) {
            postError(ex.getMessage());
          }
          catch (Exception ex) {
          }
          finally {
            if (pushback != null) {
              pushback.close();
            }
            inputStream.close();
          }
        }
        catch (UnknownHostException e) {
          postError("Unable to resolve host, your data connection appears to be unavailable.");
        }
        catch (IOException e) {
          postError(e.getMessage());
        }
        catch (IllegalArgumentException e) {
          postError(e.getMessage());
        }
        catch (IllegalStateException e) {
          postError("Invalid URL unable to process data.");
        }
      } else {

        // Create the feed context.
        feedContext = new FeedContext(getContentResolver(), channelId, true);
        // The Flickr branch always uses the RSS 2.0 rules with media enabled and does not peek at
        // the format.
        System.setProperty("httpclient.useragent", "com.mivorio.dev245803.app290191");

        // Use an HttpClient to connect to the RSS feed url.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams params = httpClient.getParams();
        try {

          HttpGet method = new HttpGet(url);
          // Set some connection time out parameters.
          params.setParameter("http.socket.timeout", new Integer(10000));
          HttpClientParams.setRedirecting(params, false);
          // Execute our method.
          HttpResponse resp = httpClient.execute(method);
          InputStream inputStream = resp.getEntity().getContent();

          // Determine if the response was compressed.
          Header contentEncoding = resp.getFirstHeader("Content-Encoding");
          if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {

            // We are reading a compressed response so uncompress it.
            inputStream = new GZIPInputStream(inputStream);
          }
          PushbackInputStream pushback = null;
          try {

            pushback = new PushbackInputStream(inputStream, 1024);

            ArrayList<Rule> parsers = new ArrayList<Rule>();
            parserRegistry.addParser(parsers, new Rss20Entries(true), true, false, false);
            Rule[] rules =
                parsers.toArray(new Rule[parsers.size()]);
            parser = new XmlParser(rules);
            parser.parse(pushback, feedContext);
          }
          catch (XmlParseException ex) {
            // Notify that an error occurred.
            postError("Error parsing XML");
          }
          catch (IOException ex) {
            postError(ex.getMessage());
          }
          catch (Exception ex) {
          }
          finally {
            if (pushback != null) {
              pushback.close();
            }
            inputStream.close();
          }
        }
        catch (UnknownHostException e) {
          postError("Unable to resolve host, your data connection appears to be unavailable.");
        }
        catch (IOException e) {
          postError(e.getMessage());
        }
        catch (IllegalArgumentException e) {
          postError(e.getMessage());
        }
        catch (IllegalStateException e) {
          postError("Invalid URL unable to process data.");
        }
      }

      // Runs after both branches and after caught errors, so every FEED_STARTING is paired with a
      // decrement.
      if (--activeRequests == 0) {

        // Notify finish loading the specified RSS feed
        broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev245803.app290191.intent.action.FEED_PROCESSED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("URL", url);
        broadcastIntent.putExtra("STARTING", false);
        sendBroadcast(broadcastIntent);
      }

      if (parser != null) {
        parser = null;
      }
    }
  }
}
