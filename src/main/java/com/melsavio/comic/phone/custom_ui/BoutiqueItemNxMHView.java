/*
 * Shows a list section as a header strip, one large featured comic row, a thin divider and a grid
 * of the remaining comics, stacked vertically by hand. bindData sends the first comic to the inner
 * TopView and the rest to the grid, and hides both when the list is empty. When TopView is
 * constructed it computes fixed pixel sizes and writes the outer screenWidth and rowHeight fields,
 * which the outer onLayout reads, so it must exist before any layout pass. onMeasure stores the
 * grid height that onLayout later uses to place the grid.
 */
package com.melsavio.comic.phone.custom_ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.adapters.BoutiqueItemClickListener;
import com.melsavio.commonui.drawee.U17DraweeView;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.loader.entitys.BoutiqueComicItem;
import com.melsavio.loader.entitys.BoutiqueComicItem_1_1x3;
import com.melsavio.loader.entitys.BoutiqueComicListItem;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Children are positioned in onLayout from fixed sizes rather than by FrameLayout stacking; from
 * top to bottom the order is header, featured row, divider, grid.
 */
public class BoutiqueItemNxMHView extends FrameLayout {

    private BoutiqueItemHeader headerView;
    private TopView topView;
    private BotiqueItemChildNxMView childView;
    private int columns = 1;
    private int itemCount = 3;
    private float aspectRatio;
    /**
     * screenWidth and rowHeight are assigned by TopView.initSizes, not by this class, and
     * childHeight is refreshed on each onMeasure.
     */
    private int screenWidth, rowHeight, childHeight;
    /**
     * Divider sizes in pixels: on a 360px screen at density 1, dividerWidth is 360 - 2 * 10 = 340,
     * and onLayout spans x 10 to 350, the same 340.
     */
    private int dividerWidth, dividerHeight, dividerMargin;
    private View dividerView;
    private int displayWidth;

    /**
     * columns, itemCount and aspectRatio are only forwarded to the grid created in init.
     */
    public BoutiqueItemNxMHView(Context context, int columns, int itemCount, float aspectRatio) {
        super(context);
        this.columns = columns;
        this.itemCount = itemCount;
        this.aspectRatio = aspectRatio;
        init();
    }

    private void init() {
        setBackgroundColor(getResources().getColor(R.color.color_fcfff7));
        Context context = getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // With splitting off, touches from a second finger go to the child that received the
            // first one rather than to another item.
            setMotionEventSplittingEnabled(false);
        }
        headerView = new BoutiqueItemHeader(context);
        // Creating TopView here also fills screenWidth and rowHeight, which onLayout depends on.
        topView = new TopView(context);
        childView = new BotiqueItemChildNxMView(getContext(), columns, itemCount, aspectRatio);
        dividerView = new View(context);
        dividerView.setBackgroundColor(getResources().getColor(R.color.border_color_e3e3e3));

        // displayWidth is the screen width rather than this view's width, so the divider's right
        // edge follows the screen.
        displayWidth = ContextUtil.getScreenWidth(context);
        dividerWidth = displayWidth - ContextUtil.dpToPx(context, 10) * 2;
        dividerHeight = ContextUtil.dpToPx(context, 1);
        dividerMargin = ContextUtil.dpToPx(context, 10);

        addView(headerView);
        addView(topView);
        addView(dividerView);
        addView(childView);
    }

    /**
     * A null data returns early and leaves every child showing what was bound before.
     */
    public void bindData(BoutiqueComicListItem data, BoutiqueItemClickListener listener) {
        if (data == null) {
            return;
        }
        headerView.bindData(data, listener);
        List<BoutiqueComicItem> comics = data.getBoutiqueComicItemList();
        // A null or empty list hides the featured row and the grid so no previous contents remain
        // visible.
        if (!DataTypeUtils.isEmpty(comics)) {
            topView.setVisibility(VISIBLE);
            childView.setVisibility(VISIBLE);
            BoutiqueComicItem top = comics.get(0);
            topView.bindData(top, listener);
            // With four comics, index 0 goes to the featured row and indexes 1 to 3 are copied
            // into a new list for the grid; with exactly one comic the grid stays visible but is
            // not rebound.
            int size = comics.size();
            if (size > 1) {
                List<BoutiqueComicItem> childData = new ArrayList<>();
                for (int i = 1; i < size; i++) {
                    childData.add(comics.get(i));
                }
                childView.bindData(childData, listener);
            }
        } else {
            topView.setVisibility(GONE);
            childView.setVisibility(GONE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The header's bottom is headerHeight without padding, matching the exact height onMeasure
        // gives it.
        headerView.layout(getPaddingLeft(), getPaddingTop(), right - left, headerView.headerHeight);
        topView.layout(getPaddingLeft(), getPaddingTop() + headerView.headerHeight, right - left,
                getPaddingTop() + headerView.headerHeight + topView.getMeasuredHeight());
        // The divider starts where the featured row ends; its bottom uses the header's measured
        // height, which equals headerHeight because onMeasure measures it at exactly that size.
        dividerView.layout(dividerMargin, getPaddingTop() + headerView.headerHeight + topView.getMeasuredHeight(),
                displayWidth - dividerMargin, getPaddingTop() + headerView.getMeasuredHeight() + topView.getMeasuredHeight() + dividerHeight);

        // The grid sits rowHeight + dividerMargin + dividerHeight below the header, leaving a
        // dividerMargin gap under the divider; rowHeight equals the featured row's measured height
        // because TopView always reports it.
        childView.layout(getPaddingLeft(), getPaddingTop() + headerView.headerHeight + rowHeight + dividerMargin + dividerHeight,
                right - left, getPaddingTop() + headerView.headerHeight + rowHeight + childHeight + dividerMargin + dividerHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int headerSpec = MeasureSpec.makeMeasureSpec(headerView.headerHeight, MeasureSpec.EXACTLY);
        headerView.measure(widthSpec, headerSpec);
        // TopView ignores the height constraint and always reports rowHeight.
        topView.measure(widthSpec, heightMeasureSpec);
        dividerView.measure(MeasureSpec.makeMeasureSpec(dividerWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(dividerHeight, MeasureSpec.EXACTLY));
        int tempRowHeight = topView.getMeasuredHeight();
        // The grid gets the parent's original specs rather than an exact width, and its reported
        // height is cached for onLayout.
        childView.measure(widthMeasureSpec, heightMeasureSpec);
        childHeight = childView.getMeasuredHeight();
        // The total adds the same pieces that onLayout stacks, so with zero top padding the grid's
        // bottom lands exactly on the measured bottom.
        setMeasuredDimension(width, headerView.headerHeight + tempRowHeight + childHeight + dividerMargin + dividerHeight);
    }

    /**
     * Featured row with the cover on the left, title, author and up to three description lines to
     * its right, and a badge image in the top-right corner, all at sizes fixed in initSizes.
     */
    class TopView extends FrameLayout {

        private U17DraweeView cover;
        private TextView titleView, authorView, descView;
        private ImageView badge;
        private int coverWidth, coverHeight;
        private int textWidth, titleHeight, authorHeight, descWidth, descHeight;
        private int badgeWidth, badgeHeight;
        private int paddingP, paddingQ, topPadding, leftMargin, gap, titleGap, descGap;

        public TopView(Context context) {
            super(context);
            initSizes(context);
            initViews(context);
        }

        /**
         * All sizes are computed once from the screen width and text sizes, so the row does not
         * adapt to the width it is later given.
         */
        private void initSizes(Context context) {
            // 图片大小
            coverWidth = ContextUtil.dpToPx(context.getApplicationContext(), 90);
            coverHeight = ContextUtil.dpToPx(context.getApplicationContext(), 114);
            // 间距
            leftMargin = ContextUtil.dpToPx(context, 10);
            gap = ContextUtil.dpToPx(context, 8);
            topPadding = ContextUtil.dpToPx(context, 7);
            titleGap = ContextUtil.dpToPx(context, 13);
            descGap = ContextUtil.dpToPx(context, 13);

            // 屏宽
            screenWidth = ContextUtil.getScreenWidth(context);
            // new 大小
            badgeWidth = ContextUtil.dpToPx(context, 50);
            badgeHeight = ContextUtil.dpToPx(context, 56);

            // 行高
            rowHeight = coverHeight + ContextUtil.dpToPx(context, 10);

            // 文字宽度
            textWidth = screenWidth - leftMargin * 3 - coverWidth - gap - badgeWidth;

            // 标题高
            Paint titlePaint = new Paint();
            titlePaint.setTextSize(getContext().getResources().getDimension(R.dimen.common_text_16sp));
            // Line height is descent minus ascent at 16sp, truncated to whole pixels, and is used
            // as the title's exact height.
            titleHeight = (int) (titlePaint.descent() - titlePaint.ascent());

            // 作者高
            Paint authorPaint = new Paint();
            authorPaint.setTextSize(getContext().getResources().getDimension(R.dimen.common_text_12sp));
            authorHeight = (int) (authorPaint.descent() - authorPaint.ascent());

            // 简介 宽
            descWidth = screenWidth - coverWidth - leftMargin * 3 - gap;
            // 简介高
            TextPaint descPaint = new TextPaint();
            descPaint.setTextSize(getContext().getResources().getDimension(R.dimen.common_text_12sp));
            // A layout of blank lines at the description width and 12sp gives a fixed height, so
            // descView keeps the same height whatever text is bound.
            StaticLayout layout = new StaticLayout(
                    "\n\n\n", descPaint,
                    descWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
            descHeight = layout.getHeight();
        }

        private void initViews(Context context) {
            cover = U17DraweeView.create(context, R.mipmap.main_recycler_image_default);
            addView(cover);

            titleView = new TextView(context);
            titleView.setTextColor(Color.parseColor("#555555"));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.common_text_16sp));
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            addView(titleView);

            authorView = new TextView(context);
            authorView.setTextColor(getResources().getColor(R.color.text_color_888888));
            authorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.common_text_12sp));
            authorView.setSingleLine(true);
            authorView.setEllipsize(TextUtils.TruncateAt.END);
            addView(authorView);

            descView = new TextView(context);
            descView.setTextColor(getResources().getColor(R.color.text_color_888888));
            descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.common_text_12sp));
            // Text beyond three lines is cut with an ellipsis at the end.
            descView.setMaxLines(3);
            descView.setEllipsize(TextUtils.TruncateAt.END);
            addView(descView);

            badge = new ImageView(context);
            badge.setImageResource(R.mipmap.icon_hot_new);
            addView(badge);
        }

        public void bindData(final BoutiqueComicItem data, final BoutiqueItemClickListener listener) {
            // Only items of this subtype update the title, author and description; other items
            // change only the cover and the click handler and keep the earlier text.
            if (data instanceof BoutiqueComicItem_1_1x3) {
                BoutiqueComicItem_1_1x3 data1 = (BoutiqueComicItem_1_1x3) data;
                // 标题
                String title = data1.getName();
                titleView.setText(title);

                // 简介
                String desc = data1.getDescription();
                // An empty or null description shows a fixed placeholder message instead of an
                // empty area.
                if (TextUtils.isEmpty(desc))
                    descView.setText("这家伙很懒，什么都没留下");
                else
                    descView.setText(desc);

                // 作者
                String author = data1.getAuthor_name();
                authorView.setText(author);
            }

            // 图片
            ImageRequest request = new ImageRequest(data.getCover(), coverHeight, "/melsavio/cache/static");
            AbstractDraweeController controller = MelsavioApp.getImageLoaderBuilder().setImageRequest(request).setTapToRetryEnabled(false).setAutoPlayAnimations(true)
                    .build();
            cover.setController(controller);
            // The click listener covers the whole row, is replaced on each bind, and plays a sound
            // before it notifies the listener.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundPoolManager.getInstance().play(BoutiqueItemNxMHView.this.getContext());
                    listener.onComicClicked(data, "/melsavio/cache/static", coverHeight);
                }
            });
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Children are placed in absolute pixels from initSizes; the title, author and
            // description stack downward from topPadding, with titleGap and descGap between them.
            cover.layout(leftMargin, 0, leftMargin + coverWidth, coverHeight);
            titleView.layout(leftMargin + coverWidth + gap, topPadding,
                    leftMargin + coverWidth + gap + textWidth, topPadding + titleHeight);
            authorView.layout(leftMargin + coverWidth + gap, topPadding + titleHeight + titleGap,
                    leftMargin + coverWidth + gap + textWidth, topPadding + titleHeight + titleGap + authorHeight);
            descView.layout(leftMargin + coverWidth + gap, topPadding + titleHeight + titleGap + authorHeight + descGap,
                    leftMargin + coverWidth + gap + descWidth, topPadding + titleHeight + titleGap + authorHeight + descGap + descHeight);
            // The badge is anchored to the screen width, not to right - left.
            badge.layout(screenWidth - leftMargin - badgeWidth, 0, screenWidth - leftMargin, badgeHeight);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            cover.measure(MeasureSpec.makeMeasureSpec(coverWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(coverHeight, MeasureSpec.EXACTLY));
            titleView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));
            authorView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(authorHeight, MeasureSpec.EXACTLY));
            descView.measure(MeasureSpec.makeMeasureSpec(descWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(descHeight, MeasureSpec.EXACTLY));
            badge.measure(MeasureSpec.makeMeasureSpec(badgeWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(badgeHeight, MeasureSpec.EXACTLY));

            // Width follows the parent spec, while height is always rowHeight.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rowHeight);
        }
    }
}
