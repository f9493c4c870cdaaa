/*
 * Keeps a time window during which log flushes are suppressed after failed uploads; a success
 * clears both the window and the failure count.
 */
package com.seldedex.android.support.logging;

/** Back off logic for unified logging, backoff capped at 6 hours */
public final class FlushBackoff {
  long suppressedUntil;
  private long baseDelay;
  private int consecutiveFailures = 0;

  public FlushBackoff(long baseDelay) {
    this.suppressedUntil = 0;
    this.baseDelay = baseDelay;
  }

  public final void recordFlush(boolean success) {
    synchronized (this) {
      if (success) {
        suppressedUntil = 0;
        consecutiveFailures = 0;
      } else {
        // A failure reported while a window is still active, for example from another batch, does
        // not grow the delay.
        if (System.currentTimeMillis() > suppressedUntil) {
          consecutiveFailures++;
          // baseDelay is in seconds and doubles per failure, so 600 gives 10, 20, then 40 minutes,
          // up to the 21600000 ms cap.
          long delay = Math.min(21600000L, (long) (Math.pow(2, consecutiveFailures - 1) * 1000 * baseDelay));
          suppressedUntil = System.currentTimeMillis() + delay;
        }
      }
    }
  }

  public final boolean isSuppressed() {
    synchronized (this) {
      return System.currentTimeMillis() < suppressedUntil;
    }
  }
}
