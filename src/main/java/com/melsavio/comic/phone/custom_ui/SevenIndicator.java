/*
 * Dot page indicator for a looping pager: it draws one dot per real page, drawing the dot at
 * currentPage modulo the real count as a bitmap and the others as translucent circles. Once bound
 * through setViewPager it registers itself as the pager's page listener, updates currentPage from
 * scroll and selection callbacks, redraws, and forwards every callback to an optional listener.
 * Its size comes from the dot count, radius and spacing, with the width and height roles swapped
 * in vertical orientation. The bound pager's adapter must be a RecyclingPagerAdapter, because
 * measuring and drawing cast to it and read getRealCount.
 */
package com.melsavio.comic.phone.custom_ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.InfiniteIndicator.RecyclingPagerAdapter;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.utils.ContextUtil;

public class SevenIndicator extends View implements PageIndicator {

    private float pageOffset;
    private Paint unselectedPaint;//未选中颜色
    private Paint selectedPaint;//选中颜色
    private int dotRadius;//圆点半径
    private int dotSpacing;//圆点间隔
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    private int currentPage;
    /**
     * Last scroll state reported by the pager; read in onPageSelected.
     */
    private int scrollState;
    /**
     * Never changed in this class, so onPageSelected updates the page in every scroll state.
     */
    private boolean alwaysUpdate = true;

    /**
     * 0 lays dots out horizontally, 1 vertically; set only through setOrientation.
     */
    private int orientation;
    private Bitmap selectedBitmap;
    public SevenIndicator(Context context) {
        super(context);
        init();
    }
    public SevenIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SevenIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    /**
     * Sizes the main axis: an exact spec is used as given; otherwise count dots of diameter 2r
     * plus count-1 gaps plus horizontal padding, capped under AT_MOST. E.g. radius 7px, spacing
     * 10px and 5 pages give 5*14 + 4*10 = 110px. Without a bound pager it takes the spec size.
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        if (specMode == View.MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            if (viewPager != null) {
                RecyclingPagerAdapter adapter= (RecyclingPagerAdapter) viewPager.getAdapter();
                int count = adapter.getRealCount();
                result = getPaddingLeft() + getPaddingRight()
                        + (count * 2 * dotRadius) + (count - 1)
                        * dotSpacing;
                if (specMode == View.MeasureSpec.AT_MOST) {
                    result = Math.min(result, specSize);
                }
            } else {
                result = specSize;
            }
        }
        return result;
    }
    private void init() {
        // Radius and spacing are converted from dp using the application context rather than the
        // view's context.
        dotRadius= ContextUtil.dpToPx(U17AppCfg.getAppContext(), 3.5F);
        dotSpacing = ContextUtil.dpToPx(U17AppCfg.getAppContext(), 5.0F);
        unselectedPaint=new Paint();
        unselectedPaint.setAntiAlias(true);
        // Unselected dots are semi-transparent white; the selected dot uses a bitmap instead of a
        // colour.
        unselectedPaint.setColor(Color.parseColor("#7fffffff"));
        selectedPaint=new Paint();
        selectedPaint.setAntiAlias(true);
        selectedPaint.setFilterBitmap(true);
        selectedPaint.setDither(true);
        // The selected-dot bitmap is decoded once here and reused on every draw.
        selectedBitmap= BitmapFactory.decodeResource(getResources(), R.mipmap.icon_boutique_gallery_indicator_selected);
    }
    /**
     * Sizes the cross axis: one dot diameter plus vertical padding, unless the spec is exact or a
     * smaller AT_MOST limit applies.
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        if (specMode == View.MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = dotRadius * 2 + getPaddingTop() + getPaddingBottom();
            if (specMode == View.MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    public void reset() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null) {
            return;
        }
        RecyclingPagerAdapter adapter= (RecyclingPagerAdapter) viewPager.getAdapter();
        int count = adapter.getRealCount();
        // With zero or one page no dots are drawn at all.
        if (count <= 1) {
            return;
        }
        // Dot centres start one radius in from the padding, so the first dot touches the padded
        // edge.
        float l = getPaddingLeft() + dotRadius;
        float t = getPaddingTop() + (dotRadius);
        for (int i = 0; i < count; i++) {
            // currentPage can be a looped adapter position far beyond the real count; e.g. with 4
            // pages, position 402 highlights dot 2.
            if ((currentPage % count)!=i) {
                canvas.drawCircle(l, t, dotRadius,unselectedPaint);
            } else
            {
                // The bitmap is scaled into the dot's square bounds, so it matches the circles'
                // size whatever its own pixel size.
                canvas.drawBitmap(selectedBitmap,null,new RectF(l-dotRadius,t-dotRadius,l+dotRadius,t+dotRadius),selectedPaint);
            }
            if (orientation == 0) {
                // Centres advance by one diameter plus spacing; with radius 7 and spacing 10 they
                // fall at 7, 31, 55 and so on.
                l += dotRadius * 2 + dotSpacing;
            } else {
                t += dotRadius * 2 + dotSpacing;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In vertical orientation measureWidth supplies the height and measureHeight the width,
        // matching the axis along which onDraw advances.
        if (orientation == 0) {//水平
            setMeasuredDimension(measureWidth(widthMeasureSpec),measureHeight(heightMeasureSpec));
        } else {
            setMeasuredDimension(measureHeight(widthMeasureSpec),measureWidth(heightMeasureSpec));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // ViewPager reports the leftmost visible page here, so the highlight follows the drag as
        // well as the final selection.
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        if (pageListener != null) {
            pageListener.onPageScrolled(position, positionOffset,
                    positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (alwaysUpdate || scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            invalidate();
        }

        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    @Override
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // currentPage is also set directly so the highlight is correct even if the pager raises no
        // callback, such as when the item does not change.
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageListener = listener;
    }

    /**
     * Only 0 and 1 are accepted; requestLayout follows because the measured size depends on the
     * orientation.
     */
    public void setOrientation(int orientation) {
        switch (orientation) {
            case 0:
            case 1:
                this.orientation = orientation;
                requestLayout();
                break;
            default:
                throw new IllegalArgumentException(
                        "Orientation must be either HORIZONTAL or VERTICAL.");
        }
    }
    @Override
    public void setViewPager(ViewPager view) {
        // Rebinding the same pager is ignored, which avoids registering this listener twice.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            // stop listening to the previously bound pager
            viewPager.removeOnPageChangeListener(this);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException(
                    "ViewPager does not have adapter instance.");
        }

        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        // Binding must come first, because setCurrentItem throws when no pager is bound.
        setViewPager(view);
        setCurrentItem(initialPosition);
    }
}
