/*
 * Uploads stored log events to the log endpoint. flush, which FlushTask calls, checks for an
 * active network and the FlushBackoff window, claims pending logs from EventDispatcher and splits
 * them into batches on a two-thread pool. BatchLogTask sends the JSON entries in one POST; entries
 * that are not JSON but parse as URLs are sent one by one with GET by SingleLogTask. Every task
 * reports its outcome to the shared FlushBackoff; failed entries are marked new for a later flush,
 * and sent ones are deleted.
 */
package com.seldedex.android.support.logging;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

import com.seldedex.android.support.Analytics;
import com.seldedex.android.support.ApiEndpoints;
import com.seldedex.android.support.AppConfig;
import com.seldedex.android.support.storage.EventDispatcher;
import com.seldedex.android.support.storage.EventPayload;
import com.seldedex.android.support.network.HttpClient;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogUploader {
  static final String TAG = LogUploader.class.getSimpleName();

  private final Context context;
  /**
   * Two threads, so up to two batch or single uploads run at once; retrySingle also queues onto
   * this pool.
   */
  private ExecutorService executor = null;

  private FlushBackoff flushBackoff;

  /** How often to flush the log store. Default 10 minutes */
  public long flushPeriod;
  /**
   * Maximum number of entries per POST: 10 in release builds, 3 otherwise.
   */
  private int batchThreshold;

  public LogUploader(Context context) {
    this.context = context;

    executor = Executors.newFixedThreadPool(2);

    boolean isProduction = true;
    Map<String, String> config = AppConfig.params;
    if (config != null && config.containsKey("BUILD_TYPE")) {
      isProduction = "release".equals(config.get("BUILD_TYPE"));
    }
    // In seconds: 600 in release builds and 120 otherwise; it also serves as FlushBackoff's base
    // delay.
    flushPeriod = isProduction ? 10 * 60L : 2 * 60L;

    batchThreshold = isProduction ? 10 : 3;

    flushBackoff = new FlushBackoff(flushPeriod);
  }

  /** Try to flush the log store at periodic interval  */
  public final void flush() {
    boolean connected = false;
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager != null) {
      NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
      if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
        connected = true;
      }
    }
    // When offline or inside the backoff window, flush returns without claiming anything.
    if (connected) {
      if (!flushBackoff.isSuppressed()) {
        ArrayList<EventPayload> entries = EventDispatcher.getInstance(context).claimPendingLogs();
        if (!entries.isEmpty()) {
          postInBatches(entries);
        }
      }
    }
  }

  /**
   * With batchThreshold 10 and 23 entries, the tasks get entries 0–9, 10–19 and 20–22.
   */
  private void postInBatches(List<EventPayload> entries) {
    int start;
    int stop;
    for (start = 0; start < entries.size(); start += batchThreshold) {
      stop = Math.min(start + batchThreshold, entries.size());
      // Each batch gets its own copy, because BatchLogTask removes items from its list, and doing
      // that on a subList view would alter entries.
      executor.execute(new BatchLogTask(context, new ArrayList(entries.subList(start, stop))));
    }
  }

  public final class SingleLogTask implements Runnable {
    final Context context;
    final EventPayload entry;

    public SingleLogTask(Context context, EventPayload entry) {
      this.context = context;
      this.entry = entry;
    }

    @Override
    public final void run() {
      Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
      // Suppression may have begun after the task was queued; in that case the entry is marked new
      // for a later flush without a request.
      if (flushBackoff.isSuppressed()) {
        ArrayList<EventPayload> temp = new ArrayList<EventPayload>(1);
        temp.add(entry);
        EventDispatcher.getInstance(LogUploader.this.context).markNew(temp);
        return;
      }

      boolean error = false;
      String url = entry.url;
      try {
        int statusCode = new HttpClient(context).get(url).statusCode;
        // Only a 2xx status counts as success; other statuses and IOException count as failure and
        // feed the backoff. Argument, URL and JSON exceptions count as success, so the entry is
        // deleted.
        error = statusCode < 200 || statusCode >= 300;
      } catch (IllegalArgumentException ex) {
        error = false;
      } catch (MalformedURLException ex) {
        error = false;
      } catch (IOException ex) {
        error = true;
      } catch (JSONException ex) {
        error = false;
      }

      ArrayList<EventPayload> temp = new ArrayList<EventPayload>(1);
      temp.add(entry);

      if (error) {
        flushBackoff.recordFlush(false);

        EventDispatcher.getInstance(LogUploader.this.context).markNew(temp);
      } else {
        flushBackoff.recordFlush(true);

        EventDispatcher.getInstance(LogUploader.this.context).deleteLogs(temp);
      }
    }
  }

  public final class BatchLogTask implements Runnable {
    final Context context;
    final List<EventPayload> entries;

    public BatchLogTask(Context context, List<EventPayload> entries) {
      this.context = context;
      this.entries = entries;
    }

    @Override
    public final void run() {
      Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

      // Same check as in SingleLogTask: the whole batch goes back to new without a request.
      if (flushBackoff.isSuppressed()) {
        EventDispatcher.getInstance(LogUploader.this.context).markNew(entries);
        return;
      }

      // The body is the static properties object plus an anxEvents array of the batch's JSON
      // events.
      JSONObject transportBody = Analytics.toJsonObject(Analytics.getInstance(context).getStaticProperties(context));
      JSONArray events = new JSONArray();

      try {
        Iterator<EventPayload> iterator = entries.iterator();
        while (iterator.hasNext()) {
          EventPayload nextEntry = iterator.next();
          JSONObject eventObject = null;
          try {
            // A payload's url normally holds a JSON event string.
            eventObject = new JSONObject(nextEntry.url);
            events.put(eventObject);
          } catch (JSONException e) {
            // Non-JSON payloads that parse as URLs go to a SingleLogTask, and the rest are
            // deleted. Either way they are removed from this batch, so the final markNew or
            // deleteLogs does not touch them.
            boolean retryCreated = retrySingle(nextEntry);
            if (!retryCreated) {
              ArrayList<EventPayload> temp = new ArrayList<EventPayload>(1);
              temp.add(nextEntry);
              EventDispatcher.getInstance(LogUploader.this.context).deleteLogs(temp);
            }
            iterator.remove();
          }
        }
        transportBody.put("anxEvents", events);
      } catch (Exception e1) {
        // post whatever was collected so far
      }

      String url = ApiEndpoints.getLogEndpoint();
      boolean error = false;
      try {
        int statusCode = new HttpClient(context).post(url, transportBody).statusCode;
        error = statusCode < 200 || statusCode >= 300;
      } catch (IllegalArgumentException ex) {
        error = false;
      } catch (MalformedURLException ex) {
        error = false;
      } catch (IOException ex) {
        error = true;
      } catch (JSONException ex) {
        error = false;
      }

      // The POST outcome applies to every entry still in the batch.
      if (error) {
        flushBackoff.recordFlush(false);
        EventDispatcher.getInstance(LogUploader.this.context).markNew(entries);
      } else {
        flushBackoff.recordFlush(true);
        EventDispatcher.getInstance(LogUploader.this.context).deleteLogs(entries);
      }
    }

    /**
     * Returns true only when payload.url parses as a URL and a GET task for it was queued.
     */
    private boolean retrySingle(EventPayload payload) {
      boolean validUrl = false;
      try {
        new URL(payload.url); // if this throws an exception it is not a valid URL
        validUrl = true;
        executor.execute(new SingleLogTask(LogUploader.this.context, payload));
      } catch (MalformedURLException e) {
        // not a legacy URL entry
      }
      return validUrl;
    }
  }
}
