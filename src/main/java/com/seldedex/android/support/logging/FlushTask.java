/*
 * A Runnable that lowers its thread to background priority and then calls LogUploader.flush once.
 */
package com.seldedex.android.support.logging;

import android.os.Process;

public final class FlushTask implements Runnable {
  final LogUploader logger;

  public FlushTask(LogUploader logger) {
    this.logger = logger;
  }

  @Override public final void run() {
    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    logger.flush();
  }
}
