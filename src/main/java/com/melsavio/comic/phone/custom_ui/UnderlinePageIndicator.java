/*
 * Draws one rectangle, a page wide, below the pager it tracks. Pager callbacks update currentPage
 * and positionOffset and invalidate; onDraw places the rectangle from those two values.
 * fadeRunnable drives the fading by lowering the paint alpha a step at a time on the view's queue.
 * Scrolling cancels the fade and restores full alpha, and settling on a page queues it again after
 * a delay. setViewPager must come before setCurrentItem, which throws without a bound pager.
 */
package com.melsavio.comic.phone.custom_ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Underline under the selected tab that follows the pager while it scrolls, after the
 * UnderlinePageIndicator of the ViewPagerIndicator library (Apache 2.0). When fading is on, the
 * line fades out after the pager has been idle for a moment.
 */
public class UnderlinePageIndicator extends View implements PageIndicator {
    private static final int FADE_FRAME_MS = 30;
    private static final int FADE_DELAY_MS = 300;
    private static final int FADE_LENGTH_MS = 400;
    private static final int DEFAULT_SELECTED_COLOR = 0xFF33B5E5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean fades;
    /**
     * Alpha lost per frame, set in the constructor: 255 / (400 / 30) = 255 / 13 = 19 with integer
     * division. A full fade from 255 therefore takes 14 frames, about 420 ms.
     */
    private int fadeBy;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Last state the pager reported; used to tell drags apart from jumps without scrolling.
     */
    private int scrollState;
    private int currentPage;
    private float positionOffset;

    private final Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops the chain once fading has been turned off, even if a run was already queued.
            if (!fades) return;

            final int alpha = Math.max(paint.getAlpha() - fadeBy, 0);
            paint.setAlpha(alpha);
            invalidate();
            // Reposts itself until alpha reaches 0: 255 falls to 8 after 13 steps and is clamped
            // to 0 at the 14th.
            if (alpha > 0) {
                postDelayed(this, FADE_FRAME_MS);
            }
        }
    };

    public UnderlinePageIndicator(Context context) {
        this(context, null);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setColor(DEFAULT_SELECTED_COLOR);
        fadeBy = 0xFF / (FADE_LENGTH_MS / FADE_FRAME_MS);
        // fades starts out false, so this call counts as a change and queues the first fade run.
        setFades(true);
    }

    public void setFades(boolean fades) {
        if (fades != this.fades) {
            this.fades = fades;
            if (fades) {
                post(fadeRunnable);
            } else {
                removeCallbacks(fadeRunnable);
                paint.setAlpha(0xFF);
                invalidate();
            }
        }
    }

    public void setSelectedColor(int selectedColor) {
        paint.setColor(selectedColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        final int count = viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }

        // If the adapter shrank below the remembered page, this moves to the last page and skips
        // this frame. setCurrentItem invalidates, so the next draw uses the corrected page.
        if (currentPage >= count) {
            setCurrentItem(count - 1);
            return;
        }

        final int paddingLeft = getPaddingLeft();
        // Example: 300 px wide, no padding and 3 pages give a pageWidth of 100. On page 1 with
        // offset 0.5 the line spans 150 to 250.
        final float pageWidth = (getWidth() - paddingLeft - getPaddingRight()) / (1f * count);
        final float left = paddingLeft + pageWidth * (currentPage + positionOffset);
        final float right = left + pageWidth;
        final float top = getPaddingTop();
        final float bottom = getHeight() - getPaddingBottom();
        canvas.drawRect(left, top, right, bottom, paint);
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager == viewPager) {
            return;
        }
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        // The new pager must be non-null and already have an adapter. By this point the old pager
        // has been unhooked, even when this throws.
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
        // The fade is queued through a posted runnable, so it starts only after the work already
        // waiting on the view's queue.
        post(new Runnable() {
            @Override
            public void run() {
                if (fades) {
                    post(fadeRunnable);
                }
            }
        });
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    /**
     * Redraws for the pager's current page, e.g. after its adapter changed.
     */
    @Override
    public void reset() {
        if (viewPager != null) {
            currentPage = viewPager.getCurrentItem();
            positionOffset = 0;
        }
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;

        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        this.positionOffset = positionOffset;
        if (fades) {
            // A non-zero pixel offset means the pager sits between pages: any pending fade is
            // dropped and the line shows at full alpha. At offset 0, outside a drag, a fade is
            // queued after 300 ms.
            if (positionOffsetPixels > 0) {
                removeCallbacks(fadeRunnable);
                paint.setAlpha(0xFF);
            } else if (scrollState != ViewPager.SCROLL_STATE_DRAGGING) {
                postDelayed(fadeRunnable, FADE_DELAY_MS);
            }
        }
        invalidate();

        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // During a scroll, onPageScrolled already tracks the position. Only an idle selection,
        // such as a jump without animation, updates it here and starts fading at once.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            positionOffset = 0;
            invalidate();
            fadeRunnable.run();
        }
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }
}
