/*
 * Robolectric tests of session and lifecycle reporting. Activities are driven through their
 * lifecycle and the test fires scheduled alarms by hand. A sink registered on EventTracker records
 * each event it gets, and names() reduces those events to short strings the assertions compare in
 * order.
 */
package com.seldedex.android.support.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.seldedex.android.support.EventSink;
import com.seldedex.android.support.SdkRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SessionReportingTest {
    @Rule public SdkRule sdk = new SdkRule();
    /**
     * Written by the sink and read by names(); a test clears it to check one phase at a time.
     */
    private final List<Map<String, String>> events = new ArrayList<>();

    private void listen(Application app) {
        // The sink appends every event the tracker hands it, in the order received.
        EventTracker.getInstance(app).registerListener(new EventSink() {
            @Override
            public void send(Context context, Map<String, String> event) {
                events.add(event);
            }
        }, Arrays.asList("ScreenView", "ApplicationActivation", "Error"));
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (Map<String, String> event : events) {
            // Joins anxe with action and screenName when present, e.g. "ApplicationSession:START"
            // or "ScreenView:Activity".
            names.add(event.get("anxe") + (event.containsKey("action") ? ":" + event.get("action") : "")
                    + (event.containsKey("screenName") ? ":" + event.get("screenName") : ""));
        }
        return names;
    }

    /** Fires the scheduled alarm that targets the receiver, as the system does when it is due. */
    private static ShadowAlarmManager.ScheduledAlarm fire(Application app, Class<?> receiver) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // An alarm matches when its pending intent targets the receiver class; the first match
            // is fired and returned, so callers can inspect it.
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                alarms.fireAlarm(alarm);
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + receiver);
    }

    @Test
    public void activityLifecycleReportsSessionScreenViewsAndOneTimeEvents() {
        Application app = RuntimeEnvironment.getApplication();
        listen(app);
        // The first activity stays started. The second goes through its full lifecycle, but the
        // session stays open because one activity is still running.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        assertEquals(Arrays.asList("ApplicationActivation:FIRST_RUN", "ApplicationSession:START", "ScreenView:Activity",
                "ScreenView:Activity"), names());
        // Index 1 is the session START and index 3 the second screen view; both carry the same
        // anxss session id.
        String session = events.get(1).get("anxss");
        assertEquals(session, events.get(3).get("anxss"));

        // the last activity stops: the session ends when the timeout alarm fires
        events.clear();
        first.pause().stop();
        // Ending the session waits for the timeout alarm, so the test fires it rather than waiting
        // in real time.
        fire(app, SessionTimeoutAlarmReceiver.class);
        // Runs the receiver's queued main-thread work, which reports the END_IDLE event.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("ApplicationSession:END_IDLE"), names());
        assertEquals(session, events.get(0).get("anxss"));

        // a new start opens a new session
        events.clear();
        first.start();
        assertEquals("ApplicationSession:START", names().get(0));
        // The new session must get a fresh anxss id.
        assertTrue(!session.equals(events.get(0).get("anxss")));
    }

    @Test
    public void rotationKeepsTheSession() {
        listen(RuntimeEnvironment.getApplication());
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        events.clear();
        // Recreating the activity, as a rotation does, yields only a screen view, with no session
        // end or start.
        activity.recreate();
        assertEquals(Arrays.asList("ScreenView:Activity"), names());
    }

    @Test
    public void heartbeatAlarmSendsHeartbeatAndFirstHeartbeatOnce() {
        Application app = RuntimeEnvironment.getApplication();
        listen(app);
        // The heartbeat alarm repeats once a day; fire returns it so its interval can be checked.
        assertEquals(AlarmManager.INTERVAL_DAY, fire(app, HeartBeatBroadcastReceiver.class).getIntervalMs());
        shadowOf(Looper.getMainLooper()).idle();
        fire(app, HeartBeatBroadcastReceiver.class);
        shadowOf(Looper.getMainLooper()).idle();
        // FIRST_HEARTBEAT follows only the first heartbeat and is not sent again on the second.
        assertEquals(Arrays.asList("Heartbeat", "ApplicationActivation:FIRST_HEARTBEAT", "Heartbeat"), names());
    }

    @Test
    public void uncaughtAppExceptionIsReportedAsError() {
        Application app = RuntimeEnvironment.getApplication();
        listen(app);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // SdkRule cleared the default handler and reran onCreate, so the installed handler must be
        // the SDK's own.
        assertTrue(handler instanceof CrashReportHandler);
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("broken"));
        assertEquals(Arrays.asList("Error"), names());
        assertEquals("IllegalStateException", events.get(0).get("errorCode"));
        // The message must name this test class, where the exception was created.
        assertTrue(events.get(0).get("errorMessage").contains("SessionReportingTest"));
    }
}
