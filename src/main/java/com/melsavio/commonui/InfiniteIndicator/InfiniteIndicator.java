/*
 * The constructor inflates the subclass layout, finds the pager, gives it the subclass adapter and
 * swaps in a scroller with an adjustable duration. setPages loads the adapter and starts play.
 * While playing is set, nextPageTask runs on a main-thread handler every interval and posts itself
 * again. stopPlay and detaching remove the pending task, and dispatchTouchEvent pauses page turns
 * during a touch.
 */
package com.melsavio.commonui.InfiniteIndicator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.melsavio.comic.phone.custom_ui.PageIndicator;
import com.melsavio.loader.entitys.Page;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Banner of looping pages in a ViewPager that turns to the next page every interval while
 * playing, with an optional page indicator. Subclasses give the layout, the pager and indicator
 * ids and the adapter.
 */
public abstract class InfiniteIndicator extends RelativeLayout {

    protected ViewPager viewPager;
    protected RecyclingPagerAdapter adapter;
    protected PageIndicator customIndicator;

    /**
     * In milliseconds; a new value takes effect at the next post.
     */
    private long interval = 2500;
    private boolean playing;
    private boolean touching;
    /**
     * Null when the reflective swap in installScroller failed.
     */
    private DurationScroller scroller;
    /**
     * The main looper makes page turns run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable nextPageTask = new Runnable() {
        @Override
        public void run() {
            if (playing) {
                // A touch or fewer than two distinct pages skips only this turn; the timer keeps
                // running.
                if (!touching && adapter != null && adapter.getRealCount() > 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                }
                // The task posts itself again, so the loop ends only when playing is cleared or
                // the callback is removed.
                handler.postDelayed(this, interval);
            }
        }
    };

    public InfiniteIndicator(Context context) {
        this(context, null);
    }

    public InfiniteIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfiniteIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getLayoutId, getViewPagerId and createAdapter run inside this constructor, before
        // subclass field initializers, so they cannot rely on subclass instance fields.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        viewPager = (ViewPager) findViewById(getViewPagerId());
        adapter = createAdapter(context);
        viewPager.setAdapter(adapter);
        installScroller();
    }

    protected abstract RecyclingPagerAdapter createAdapter(Context context);

    protected abstract int getLayoutId();

    protected abstract int getViewPagerId();

    protected abstract int getCustomIndicatorId();

    private void installScroller() {
        try {
            // Reads private ViewPager fields by name; if any step throws, the catch leaves
            // scroller null and the pager keeps its own animation.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            // Reuses the pager's own interpolator, so only the duration changes.
            scroller = new DurationScroller(getContext(), (Interpolator) interpolatorField.get(null));
            scrollerField.set(viewPager, scroller);
        } catch (Exception e) {
            scroller = null;
        }
    }

    /**
     * Time between two automatic page turns, in ms.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * Stretches the page turn animation by this factor.
     */
    public void setScrollDurationFactor(double factor) {
        if (scroller != null) {
            // Has no effect when installScroller failed.
            scroller.factor = factor;
        }
    }

    /**
     * Shows the pages and starts playing; more than one page loops, starting in the middle of the looped range.
     */
    public void setPages(List<? extends Page> pages) {
        List<Page> list = new ArrayList<Page>();
        if (pages != null) {
            list.addAll(pages);
        }
        adapter.setPages(list);
        // Looping is turned on only for two or more pages.
        adapter.setLoopEnabled(list.size() > 1);
        adapter.notifyDataSetChanged();
        int start = 0;
        if (list.size() > 1) {
            // Rounds the middle down to a multiple of the page count; for example, a count of 1000
            // with 3 pages gives 500 - 500 % 3 = 498.
            start = adapter.getCount() / 2;
            start -= start % list.size();
        }
        // Jumps without animation so the long jump is not animated.
        viewPager.setCurrentItem(start, false);
        startPlay();
    }

    public void setPageList(List<? extends Page> pages) {
        setPages(pages);
    }

    /**
     * Binds the indicator view of the layout to the pager.
     */
    public void setCustomIndicator() {
        customIndicator = (PageIndicator) findViewById(getCustomIndicatorId());
        if (customIndicator != null) {
            customIndicator.setViewPager(viewPager, viewPager.getCurrentItem());
        }
    }

    public void startPlay() {
        // Clearing first keeps repeated calls to a single pending task.
        stopPlay();
        playing = true;
        handler.postDelayed(nextPageTask, interval);
    }

    public void stopPlay() {
        playing = false;
        // A run already in progress sees playing cleared and does not post again.
        handler.removeCallbacks(nextPageTask);
    }

    public void startAutoScroll() {
        startPlay();
    }

    public void stopAutoScroll() {
        stopPlay();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Only the state is recorded; the event still goes to the pager, so swipes work.
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending task so the handler holds nothing after the view leaves the window.
        handler.removeCallbacks(nextPageTask);
        super.onDetachedFromWindow();
    }

    private static class DurationScroller extends Scroller {
        double factor = 1.0;

        DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Example: a duration of 250ms with a factor of 2.0 becomes 500ms, and with 0.5 it
            // becomes 125ms.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
