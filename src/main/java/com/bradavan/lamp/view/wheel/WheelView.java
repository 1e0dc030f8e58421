/*
 * Picker that draws a WheelViewAdapter's views as rows and turns touches into item changes. Its
 * position is currentItem plus scrollOffset: onDraw places seven rows around the middle, shifted
 * by the offset. doScroll is fed by drags from onTouchEvent and by the Scroller from
 * computeScroll; it adds pixels to the offset and moves currentItem one row each time the offset
 * passes half a row. On release, a fast finger starts a fling and a slow one a scroll back onto
 * the row, and computeScroll keeps stepping until the offset is zero, then tells the scroll
 * listeners. setViewAdapter must come before setCurrentItem, which ignores a wheel without items.
 */
package com.bradavan.lamp.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of the adapter's item views: five rows are shown and the middle one, between two
 * lines, is the current item. Dragging or flinging moves the items and, once they settle, the
 * wheel snaps to the nearest row; a tap without a drag reports the row under the finger.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private boolean isCyclic;
    /**
     * Fixed row height of 40 dp in pixels, such as 120 px at density 3; every row, measure and
     * scroll step uses it.
     */
    private int itemHeight;
    /**
     * Pixels the rows are moved off their rest position, positive downwards; kept within half a
     * row, since a larger move changes the current item instead.
     */
    private int scrollOffset;
    /**
     * True from the first drag past the touch slop until computeScroll finds nothing left to
     * settle, so it spans the drag, the fling and the snap.
     */
    private boolean isScrollingPerformed;
    /**
     * Whether this gesture counts as a drag; a gesture that never sets it and ends with ACTION_UP
     * is a tap.
     */
    private boolean moved;
    private float downY;
    private float lastY;
    private int lastScrollY;
    private Scroller scroller;
    /**
     * Not null exactly while a finger is down.
     */
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int minFlingVelocity;
    private Paint linePaint;
    /**
     * One slot per drawn row, at index k + 3 for k from -3 to 3, handing each row its previous
     * view for reuse.
     */
    private View[] itemViews = new View[VISIBLE_ITEMS + 2];

    private List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private List<OnWheelClickedListener> clickingListeners = new ArrayList<>();

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        itemHeight = (int) (40 * density);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        linePaint = new Paint();
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(density);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        itemViews = new View[VISIBLE_ITEMS + 2];
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to the item (wrapped round on a cyclic wheel, else clamped to the items) and tells the
     * changing listeners when it differs from the current one.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // With 24 items, a cyclic wheel turns -1 into 23 and 25 into 1; a non-cyclic one turns -1
        // into 0 and 30 into 23.
        index = isCyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
        // Listeners hear only real changes; the redraw happens either way, since scrollOffset may
        // have moved.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Two rows wide and five rows high, unless the layout fixes a size or allows less.
        setMeasuredDimension(resolveSize(itemHeight * 2, widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        int width = getWidth();
        int centerTop = (getHeight() - itemHeight) / 2;
        // half is 3, so one row beyond the visible five is drawn on each side, already in place
        // when the offset slides it in.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int k = -half; k <= half && count > 0; k++) {
            int index = currentItem + k;
            if (isCyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            View item = viewAdapter.getItem(index, itemViews[k + half], null);
            itemViews[k + half] = item;
            item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            item.layout(0, 0, width, itemHeight);
            canvas.save();
            // With a 600 px view and 120 px rows, the middle row's top is 240; row k = 1 at offset
            // -30 is drawn at 240 + 120 - 30 = 330.
            canvas.translate(0, centerTop + k * itemHeight + scrollOffset);
            item.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(0, centerTop, width, centerTop, linePaint);
        canvas.drawLine(0, centerTop + itemHeight, width, centerTop + itemHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch during a fling stops it and goes on with the same scroll.
                scroller.forceFinished(true);
                // A touch while a fling or snap is still running counts as a drag from the start,
                // so stopping a moving wheel is never taken as a tap.
                moved = isScrollingPerformed;
                downY = lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.abs(event.getY() - downY) > touchSlop) {
                    moved = true;
                    if (!isScrollingPerformed) {
                        isScrollingPerformed = true;
                        for (OnWheelScrollListener listener : scrollingListeners) {
                            listener.onScrollingStarted(this);
                        }
                    }
                }
                if (moved) {
                    // Only the whole pixels applied are added to lastY, so the leftover fraction
                    // counts in the next move.
                    int delta = (int) (event.getY() - lastY);
                    lastY += delta;
                    doScroll(delta);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (moved) {
                    velocityTracker.computeCurrentVelocity(1000);
                    int velocity = (int) velocityTracker.getYVelocity();
                    lastScrollY = 0;
                    if (Math.abs(velocity) > minFlingVelocity) {
                        // The bounds are wide enough never to stop the fling; doScroll ends it at
                        // the first or last item of a non-cyclic wheel.
                        scroller.fling(0, 0, 0, velocity, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
                    } else {
                        // On a slow release, scrolls back by the offset (-30 px for an offset of
                        // 30) to rest on the current row.
                        scroller.startScroll(0, 0, 0, -scrollOffset);
                    }
                    invalidate();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    clickAt(event.getY());
                }
                velocityTracker.recycle();
                // Setting it back to null lets computeScroll run the fling or snap.
                velocityTracker = null;
                break;
        }
        return true;
    }

    private void clickAt(float y) {
        int count = getItemsCount();
        // Row under the finger, counted from the view's middle: in a 600 px view with 120 px rows,
        // y 430 gives round(130 / 120) = 1, the item after the current one.
        int index = currentItem + Math.round((y - getHeight() / 2f) / itemHeight);
        if (isCyclic) {
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        for (OnWheelClickedListener listener : clickingListeners) {
            listener.onItemClicked(this, index);
        }
    }

    /**
     * Moves the rows by delta pixels, making the row that ends up nearest the middle current. A
     * wheel that is not cyclic stops at its first and last items.
     */
    private void doScroll(int delta) {
        int count = getItemsCount();
        scrollOffset += delta;
        // Whole rows the offset has passed: offset 70 with 120 px rows gives 1, so the previous
        // item becomes current and the offset drops to -50, within half a row again.
        int steps = Math.round((float) scrollOffset / itemHeight);
        int position = currentItem - steps;
        if (isCyclic) {
            position = ((position % count) + count) % count;
        } else if (position < 0) {
            // Clamped at the first item: only the rows up to it are taken out of the offset, and
            // the rest is left for the check below.
            steps = currentItem;
            position = 0;
        } else if (position >= count) {
            steps = currentItem - count + 1;
            position = count - 1;
        }
        scrollOffset -= steps * itemHeight;
        // At an end, a pull beyond it is dropped and a fling stopped, so the first or last item
        // cannot leave the middle row; position 0 with offset 40 gets offset 0.
        if (!isCyclic && (position == 0 && scrollOffset > 0 || position == count - 1 && scrollOffset < 0)) {
            scrollOffset = 0;
            scroller.forceFinished(true);
        }
        setCurrentItem(position);
    }

    @Override
    public void computeScroll() {
        // Runs only during a scroll with no finger down; while a finger is down, the touches move
        // the wheel.
        if (!isScrollingPerformed || velocityTracker != null) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            doScroll(y - lastScrollY);
            lastScrollY = y;
            invalidate();
        } else if (scrollOffset != 0) {
            // Settles on the nearest row.
            lastScrollY = 0;
            scroller.startScroll(0, 0, 0, -scrollOffset);
            invalidate();
        } else {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }
}
