/*
 * Lays out one comic cell: a cover sized from the given width by a width-to-height ratio, a
 * single-line name below it and a progress line below that. Text heights and the gap under the
 * cover are computed once from font metrics when the view is built. The three getters hand the
 * child views to callers, which fill in the image and text.
 */
package com.melsavio.comic.phone.custom_ui;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.drawee.U17DraweeView;
import com.melsavio.utils.ContextUtil;

public class BoutiqueSingleItemView extends FrameLayout {

    Context context;
    private U17DraweeView cover;
    private TextView nameView, progressView;
    /**
     * progressGap is never assigned in this class, so it stays 0 in every calculation.
     */
    private int nameHeight, progressHeight, progressGap;
    /**
     * Width-to-height ratio of the cover: a 300px-wide cell with ratio 0.75 gets a 400px-tall
     * cover (300 / 0.75).
     */
    private float ratio;
    private int coverGap;

    public BoutiqueSingleItemView(Context context, float r) {
        super(context);
        ratio = r;
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Sizes are computed before the children exist because measure and layout depend on them.
        computeTextSizes(context);
        cover = U17DraweeView.create(context, R.mipmap.main_recycler_image_default);
        addView(cover);
        nameView = new TextView(context);
        nameView.setTextColor(getResources().getColor(R.color.text_color_555555));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameView);
        progressView = new TextView(context);
        progressView.setTextColor(getResources().getColor(R.color.text_color_cccccc));
        progressView.setGravity(Gravity.CENTER_VERTICAL);
        progressView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(progressView);
    }

    /**
     * Heights are font-metric bottom minus top at the same sp sizes the text views use, so each
     * text view gets a fixed height that fits its font.
     */
    private void computeTextSizes(Context context) {
        Paint titlePaint = new Paint();
        titlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, context.getResources().getDisplayMetrics()));
        Paint.FontMetrics fontMetrics = titlePaint.getFontMetrics();
        nameHeight = (int) (fontMetrics.bottom - fontMetrics.top);
        Paint progressPaint = new Paint();
        progressPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics()));
        fontMetrics = progressPaint.getFontMetrics();
        progressHeight = (int) (fontMetrics.bottom - fontMetrics.top);
        // The space left in 55dp after both text lines is divided by 3.0 and truncated: with 55px,
        // a 20px name and a 16px progress line, coverGap is (55 - 20 - 16 - 0) / 3 = 6. If the
        // text is taller than 55dp the result is negative and the name overlaps the cover's bottom
        // edge.
        coverGap = (int) ((ContextUtil.dpToPx(getContext().getApplicationContext(), 55) - nameHeight - progressHeight - progressGap) / 3.0);
    }

    public U17DraweeView getIvCover() {
        return cover;
    }

    public TextView getTvName() {
        return nameView;
    }

    public TextView getTvProgress() {
        return progressView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children stack from the top at their measured sizes: cover, coverGap, name, progressGap,
        // progress line.
        cover.layout(0, 0, cover.getMeasuredWidth(), cover.getMeasuredHeight());
        nameView.layout(0, cover.getMeasuredHeight() + coverGap,
                nameView.getMeasuredWidth(), cover.getMeasuredHeight() + coverGap + nameView.getMeasuredHeight());
        progressView.layout(0, cover.getMeasuredHeight() + coverGap + nameView.getMeasuredHeight() + progressGap,
                progressView.getMeasuredWidth(), cover.getMeasuredHeight() + coverGap + nameView.getMeasuredHeight() + progressGap + progressHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The cell's height comes from the parent's spec as given, not from the cover and text
        // heights.
        int height = MeasureSpec.getSize(heightMeasureSpec);

        cover.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (width / ratio), MeasureSpec.EXACTLY));
        nameView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(nameHeight, MeasureSpec.EXACTLY));
        progressView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(progressHeight, MeasureSpec.EXACTLY));

        setMeasuredDimension(width, height);
    }
}
