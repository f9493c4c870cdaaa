/*
 * Robolectric test of TaskStackView cards. A Recorder callback serves keys from the shared tabs
 * list and logs each callback as a string, and touch() sends synthetic gestures to the view.
 * Dismissing a card removes its key and notifies the view, which reloads the cards left and
 * unloads the removed one.
 */
package com.seldedex.android.tasklibrary.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.seldedex.android.tasklibrary.helpers.SwipeToCloseDirection;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The stacked tab switcher's cards: a tap opens one, a swipe in the close direction dismisses it, a
 * swipe the other way is reported as cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskStackViewTest {
    private final List<String> events = new ArrayList<>();
    /**
     * A mutable list shared with the view through getData, so removing a key and notifying changes
     * what the stack shows.
     */
    private final ArrayList<String> tabs = new ArrayList<>(Arrays.asList("a", "b", "c"));
    private TaskStackView<String> stack;

    @Test
    public void tapOpensACardAndSwipesCloseOrCancel() {
        stack = new TaskStackView<>(RuntimeEnvironment.getApplication(), null);
        // Sets the dismiss direction before initialize, so left swipes close and right swipes
        // cancel.
        stack.setSwipeToCloseDirection(SwipeToCloseDirection.LEFT);
        stack.initialize(new Recorder());
        stack.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        // Cards are loaded only once the view is measured and laid out at 720 by 1280.
        stack.layout(0, 0, 720, 1280);
        // Cards load in data order, one callback per key.
        assertEquals(Arrays.asList("load a", "load b", "load c"), events);
        assertEquals(0, stack.getCurrentChildIndex());
        events.clear();

        // the last card lies on top of the others at the bottom of the stack
        touch(300, 1100, 300, 1100);
        // a swipe right, against the close direction, keeps the card
        touch(300, 1100, 600, 1100);
        // The tap hits the top card c at index 2, and the rightward swipe only reports a cancel.
        assertEquals(Arrays.asList("click c 2", "cancelled"), events);
        assertEquals(3, stack.getChildCount());
        events.clear();

        touch(600, 1100, 100, 1100);
        // Gives the dismiss animation one second of looper time to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // onViewDismissed removes c and notifies the view, which reloads a and b and then unloads
        // c.
        assertEquals(Arrays.asList("dismissed c", "load a", "load b", "unload c"), events);
        assertEquals(2, stack.getChildCount());
        events.clear();

        // a short swipe falls back without a dismiss
        touch(300, 600, 250, 600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A 50 px left move is too short to dismiss, so no callback fires.
        assertEquals(0, events.size());

        tabs.clear();
        stack.notifyDataSetChanged();
        // Emptying the data unloads every card and reports the empty deck.
        assertEquals(Arrays.asList("unload a", "unload b", "empty"), events);
        // With no cards, the current index is -1.
        assertEquals(-1, stack.getCurrentChildIndex());
    }

    private void touch(float fromX, float fromY, float toX, float toY) {
        long time = SystemClock.uptimeMillis();
        // Down, one move to the midpoint, then up 100 ms after the down, all with the same down
        // time so they form one gesture.
        stack.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        stack.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE,
                (fromX + toX) / 2, (fromY + toY) / 2, 0));
        stack.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private final class Recorder implements TaskStackView.Callback<String> {
        @Override
        public void loadViewData(WeakReference<TaskView<String>> taskView, String key) {
            events.add("load " + key);
            // Answers the load at once, passing the key and nulls and zeros for the other
            // arguments, so layout needs no background work.
            taskView.get().onDataLoaded(key, null, null, key, 0, 0, 0);
        }

        @Override
        public void unloadViewData(String key) {
            events.add("unload " + key);
        }

        @Override
        public void onViewDismissed(String key, int index) {
            events.add("dismissed " + key);
            // Mirrors what an app does: drop the tab from the data, then tell the view to refresh.
            tabs.remove(key);
            stack.notifyDataSetChanged();
        }

        @Override
        public void onItemClick(String key, int index) {
            events.add("click " + key + " " + index);
        }

        @Override
        public ArrayList<String> getData() {
            return tabs;
        }

        @Override
        public void onNoViewsToDeck() {
            events.add("empty");
        }

        @Override
        public void postDraw() {
        }

        @Override
        public void onDismissCancelled() {
            events.add("cancelled");
        }
    }
}
