/*
 * Moves entries from the persisted logQueue.data file into the EventDispatcher log store. load
 * starts a background QueueReadTask only when the file exists. The task deserializes a list, wraps
 * each element's string in an EventPayload and inserts it with the given LogUploader. The file is
 * deleted only after every element was inserted; any exception leaves the file for a later load.
 */
package com.seldedex.android.support.logging;

import android.content.Context;
import android.os.Process;

import com.seldedex.android.support.storage.EventDispatcher;
import com.seldedex.android.support.storage.EventPayload;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;

/** Loads a persisted log queue file into the event store and deletes it once read */
public class LogQueueLoader {
  private static final String TAG = LogQueueLoader.class.getSimpleName();

  public static void load(Context context, LogUploader logger) {
    File file = new File(context.getFilesDir(), "logQueue.data");
    if (file.exists()) {
      new Thread(new QueueReadTask(context, logger)).start();
    }
  }

  public static final class QueueReadTask implements Runnable {
    final Context context;
    final LogUploader logger;

    public QueueReadTask(Context context, LogUploader logger) {
      this.context = context;
      this.logger = logger;
    }

    @SuppressWarnings("unchecked")
    @Override public final void run() {
      Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

      boolean completed = false;
      FileInputStream fis = null;
      try {
        fis = context.openFileInput("logQueue.data");
        ObjectInputStream ois = new ObjectInputStream(fis);
        // The cast is unchecked, and elements are read as Object and converted with toString, so
        // non-String elements still become payloads.
        List<String> objects = (List<String>) ois.readObject();
        for (Object obj : objects) {
          EventPayload entry = new EventPayload(obj.toString());
          EventDispatcher.getInstance(context).insertLog(entry, logger);
        }
        completed = true;
      } catch (Exception e) {
        // keep the file when it could not be read
      } finally {
        FileUtils.closeQuietly(fis);
      }

      if (completed) {
        context.deleteFile("logQueue.data");
      }
    }
  }
}
