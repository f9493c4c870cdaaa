/*
 * Unit tests of FlushBackoff with a 600-second base window. A failed flush blocks uploads for that
 * window, each new failure after a window has run out doubles it up to six hours, and a success
 * lifts the block.
 */
package com.seldedex.android.support.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FlushBackoffTest {

  @Test
  public void failureSuppressesUploadsUntilSuccessClearsIt() {
    FlushBackoff backoff = new FlushBackoff(600);
    assertFalse(backoff.isSuppressed());

    backoff.recordFlush(false);
    assertTrue(backoff.isSuppressed());
    // 600 s becomes 600000 ms; the 10 s slack allows for time passing between the call and this
    // check.
    long firstWindow = backoff.suppressedUntil - System.currentTimeMillis();
    assertTrue(firstWindow > 590000 && firstWindow <= 600000);

    backoff.recordFlush(true);
    assertFalse(backoff.isSuppressed());
  }

  @Test
  public void failuresDoubleTheWaitUpToSixHours() {
    FlushBackoff backoff = new FlushBackoff(600);
    for (int i = 1; i <= 8; i++) {
      // Without this reset each failure would land inside an active window and add no step.
      backoff.suppressedUntil = 0; // the previous window has run out
      backoff.recordFlush(false);
      long wait = backoff.suppressedUntil - System.currentTimeMillis();
      // Doubles from 600000 ms: the 6th failure waits 19200000; the 7th would be 38400000, so it
      // and the 8th are capped at 21600000.
      long expected = Math.min(21600000L, 600000L << (i - 1));
      assertTrue("failure " + i + " waits " + wait, wait > expected - 10000 && wait <= expected);
    }
  }

  @Test
  public void failureInsideAnActiveWindowAddsNoStep() {
    FlushBackoff backoff = new FlushBackoff(600);
    backoff.recordFlush(false);
    long until = backoff.suppressedUntil;
    backoff.recordFlush(false);
    assertTrue(backoff.suppressedUntil == until);
  }
}
