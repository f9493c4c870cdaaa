/*
 * Lays the cards out top to bottom, each two-thirds of the view's height and one step, a third of
 * a card's height, below the previous one, all shifted up by scrollOffset. The callback supplies
 * the ordered data and receives load, unload, click, dismiss and postDraw calls. initialize must
 * run before layout or touch, since both use the callback. Every touch is intercepted here, so the
 * cards never see touches themselves. A dismissed card only reports to the callback and stays in
 * the stack until notifyDataSetChanged runs on changed data.
 */
package com.seldedex.android.tasklibrary.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.seldedex.android.tasklibrary.helpers.SwipeToCloseDirection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A vertical stack of overlapping TaskView cards, one per item of the callback's data. A tap on a
 * card reports it, a drag up or down scrolls the stack, and a card swiped sideways past a third of
 * the width is dismissed in the close direction or reported as cancelled in the other. An empty
 * stack takes no touches.
 */
public class TaskStackView<T> extends FrameLayout {

    public interface Callback<T> {
        void loadViewData(WeakReference<TaskView<T>> taskView, T key);

        void unloadViewData(T key);

        void onViewDismissed(T key, int index);

        void onItemClick(T key, int index);

        ArrayList<T> getData();

        void onNoViewsToDeck();

        void postDraw();

        void onDismissCancelled();
    }

    /**
     * Gesture modes; 0 means undecided until a move passes the touch slop.
     */
    private static final int SCROLL = 1;
    private static final int SWIPE = 2;

    private final ArrayList<TaskView<T>> taskViews = new ArrayList<>();
    private final int touchSlop;
    private final int padding;
    private Callback<T> callback;
    /**
     * RIGHT by default: a rightward swipe past the threshold dismisses.
     */
    private SwipeToCloseDirection swipeToCloseDirection = SwipeToCloseDirection.RIGHT;
    /**
     * Pixels the stack is scrolled up, kept within 0 to maxScroll().
     */
    private int scrollOffset;
    /**
     * Set by initialize and reset, so the next layout with nonzero height posts callback.postDraw
     * once.
     */
    private boolean postDrawPending;
    private float downX;
    private float downY;
    /**
     * Y of the previous move event, for scroll deltas; downX and downY stay fixed for the whole
     * gesture.
     */
    private float lastY;
    private int touchMode;
    private TaskView<T> touchedView;

    public TaskStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 16 dp around the stack, in pixels.
        padding = (int) (16 * getResources().getDisplayMetrics().density);
    }

    public void setSwipeToCloseDirection(SwipeToCloseDirection direction) {
        swipeToCloseDirection = direction;
    }

    public void initialize(Callback<T> callback) {
        this.callback = callback;
        postDrawPending = true;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the cards in the order of the callback's data: cards whose key is gone are unloaded,
     * new keys get a card, and every card loads its data again.
     */
    public void notifyDataSetChanged() {
        ArrayList<T> data = callback.getData();
        ArrayList<TaskView<T>> old = new ArrayList<>(taskViews);
        taskViews.clear();
        removeAllViews();
        for (T key : data) {
            TaskView<T> view = null;
            for (TaskView<T> candidate : old) {
                // A card with a null key never matches, so it stays in old and unloadViewData
                // later gets null.
                if (candidate.key != null && candidate.key.equals(key)) {
                    view = candidate;
                    break;
                }
            }
            if (view == null) {
                view = new TaskView<>(getContext());
            } else {
                // Taking it out of old keeps a reused card from being unloaded below; with
                // duplicate keys the second gets a new card.
                old.remove(view);
            }
            view.key = key;
            // A reused card may still sit off to the side after a dismiss; this puts it back and
            // clears its tint.
            view.setTranslationX(0);
            view.setSwipeProgress(0);
            taskViews.add(view);
            addView(view);
            // A weak reference, so holding it does not keep a removed card alive.
            callback.loadViewData(new WeakReference<>(view), key);
        }
        for (TaskView<T> view : old) {
            callback.unloadViewData(view.key);
        }
        // Fewer cards can lower maxScroll; the clamp keeps the offset in range.
        scrollOffset = Math.min(scrollOffset, maxScroll());
        if (taskViews.isEmpty()) {
            callback.onNoViewsToDeck();
        }
        requestLayout();
    }

    /**
     * Scrolls back to the top and lays the cards out again; the callback's postDraw runs after that
     * layout, as after the first one.
     */
    public void reset() {
        scrollOffset = 0;
        postDrawPending = true;
        requestLayout();
    }

    /**
     * The index of the card at the top of the visible part of the stack, or -1 when it is empty.
     */
    public int getCurrentChildIndex() {
        if (taskViews.isEmpty()) {
            return -1;
        }
        int step = step();
        // Example: height 900 gives card 600 and step 200, so scrollOffset 450 gives index 2;
        // before the first layout step is 0, which gives 0.
        return step == 0 ? 0 : Math.min(taskViews.size() - 1, scrollOffset / step);
    }

    public void scrollToChild(int index) {
        // Clamped, so scrolling to a late card stops where the last card's bottom meets the
        // padding.
        scrollOffset = Math.max(0, Math.min(maxScroll(), index * step()));
        layoutCards();
    }

    private int cardHeight() {
        // The same two-thirds as onMeasure, so the layout math matches the measured card height.
        return Math.max(0, getHeight() * 2 / 3);
    }

    private int step() {
        return cardHeight() / 3;
    }

    private int maxScroll() {
        int size = taskViews.size();
        // Total stack height minus view height: with 4 cards, height 900, card 600, step 200 and
        // 48 px padding, 3*200+600+96-900 = 396.
        return Math.max(0, (size - 1) * step() + cardHeight() + 2 * padding - getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Cards fill the width less the padding on both sides.
        int childWidth = MeasureSpec.makeMeasureSpec(Math.max(0, width - 2 * padding), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height * 2 / 3, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // A size change can lower maxScroll, so the offset is clamped before the cards are placed.
        scrollOffset = Math.min(scrollOffset, maxScroll());
        layoutCards();
        // Waits for a layout with real height; post defers postDraw until after this layout pass.
        if (postDrawPending && getHeight() > 0) {
            postDrawPending = false;
            post(new Runnable() {
                @Override
                public void run() {
                    callback.postDraw();
                }
            });
        }
    }

    private void layoutCards() {
        int step = step();
        for (int i = 0; i < taskViews.size(); i++) {
            TaskView<T> view = taskViews.get(i);
            // Card i starts i steps below the first: with step 200 and offset 250, card 2's top is
            // padding+150.
            int cardTop = padding + i * step - scrollOffset;
            view.layout(padding, cardTop, padding + view.getMeasuredWidth(),
                    cardTop + view.getMeasuredHeight());
        }
    }

    /**
     * The topmost card under the point; later cards lie over earlier ones.
     */
    private TaskView<T> findViewAt(float x, float y) {
        // Searches from the last card down, since later children are drawn over earlier ones.
        for (int i = taskViews.size() - 1; i >= 0; i--) {
            TaskView<T> view = taskViews.get(i);
            if (x >= view.getLeft() && x < view.getRight() && y >= view.getTop() && y < view.getBottom()) {
                return view;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Taking every touch keeps the cards from handling taps or drags themselves.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Deltas from the down point; on ACTION_DOWN they still use the previous gesture's point
        // and go unused.
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastY = downY;
                touchMode = 0;
                touchedView = findViewAt(downX, downY);
                // An empty stack leaves the gesture to the views behind it.
                return !taskViews.isEmpty();
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 0) {
                    // A swipe needs a card under the finger and a mainly horizontal move;
                    // otherwise a vertical move past the slop scrolls. Once chosen, the mode holds
                    // for the rest of the gesture.
                    if (touchedView != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        touchMode = SWIPE;
                    } else if (Math.abs(dy) > touchSlop) {
                        touchMode = SCROLL;
                    }
                }
                if (touchMode == SWIPE) {
                    touchedView.setTranslationX(dx);
                    // Progress reaches 1 at a third of the width, where setSwipeProgress caps the
                    // tint.
                    touchedView.setSwipeProgress(dx / dismissDistance());
                } else if (touchMode == SCROLL) {
                    // A finger moving down gives a positive delta, which lowers the offset and
                    // reveals earlier cards.
                    scrollOffset = Math.max(0, Math.min(maxScroll(), scrollOffset - (int) (event.getY() - lastY)));
                    layoutCards();
                }
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // A gesture that never passed the slop counts as a tap.
                if (touchMode == 0 && touchedView != null) {
                    callback.onItemClick(touchedView.key, taskViews.indexOf(touchedView));
                } else if (touchMode == SWIPE) {
                    endSwipe(touchedView, dx);
                }
                touchedView = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (touchMode == SWIPE) {
                    // A cancel ends the swipe as if released at zero distance, so the card springs
                    // back.
                    endSwipe(touchedView, 0);
                }
                touchedView = null;
                return true;
            default:
                return true;
        }
    }

    private float dismissDistance() {
        // At least 1, so progress never divides by zero while the width is 0.
        return Math.max(1, getWidth() / 3f);
    }

    private void endSwipe(final TaskView<T> view, float dx) {
        // Example with RIGHT on a 900 px view: dx 400 passes 300, so the card flies right and is
        // dismissed; dx -400 springs back and reports a cancel.
        boolean closeDirection = swipeToCloseDirection == SwipeToCloseDirection.RIGHT ? dx > 0 : dx < 0;
        view.setSwipeProgress(0);
        // Short swipes in either direction spring back with no callback.
        if (Math.abs(dx) < dismissDistance()) {
            view.animate().translationX(0).setDuration(150).start();
        } else if (closeDirection) {
            view.animate().translationX(dx > 0 ? getWidth() : -getWidth()).alpha(0).setDuration(150)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // Alpha is restored, but the card stays off to the side until
                            // notifyDataSetChanged resets its translation.
                            view.setAlpha(1);
                            // The index is looked up when the animation ends; it is -1 if the card
                            // left the list meanwhile.
                            callback.onViewDismissed(view.key, taskViews.indexOf(view));
                        }
                    }).start();
        } else {
            view.animate().translationX(0).setDuration(150).start();
            callback.onDismissCancelled();
        }
    }
}
