/*
 * RelativeLayout that creates one ListImageView filling it and forwards page index changes,
 * configuration changes, refreshes, animation stops and release to it; several of its lifecycle
 * and binding methods have empty bodies.
 */
package com.melsavio.phone.read.core.render;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melsavio.loader.entitys.comic.ChapterImageInfo;
import com.melsavio.phone.read.core.model.ImageDisplayParams;

/**
 * 可滑动的图像显示
 * 包含一个基本的list 显示
 */
public class SlidingImageView extends RelativeLayout {

    static private String TAG = SlidingImageView.class.getSimpleName();
    private ListImageView listImageView;
    private GestureDetector gestureDetector;
    private boolean tucaoAutoLoad = false;
    private boolean intercept = false;
    private Context context;

    public SlidingImageView(Context context) {
        this(context, null);
    }

    /**
     * defStyle is not passed on; this delegates to the two-argument constructor.
     */
    public SlidingImageView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public SlidingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initListView();
    }

    /**
     * 创建并添加铺满的ListImageView
     */
    private void initListView() {
        listImageView = new ListImageView(context);
        // MATCH_PARENT in both directions makes the list fill this layout.
        listImageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(listImageView);
    }


    /**
     * 释放资源
     */
    public void release() {
        // The onRelease hook runs before the list is reset.
        onRelease();

        if (listImageView != null) {
            listImageView.reset();
        }
    }


    public void bindChapter(ChapterImageInfo chapter, ImageDisplayParams params) {
    }

    public void setPageIndex(int pageIndex) {
        listImageView.onPositionChanged(pageIndex);
    }

    public void bindParams(ImageDisplayParams params) {
    }

    public void recycle() {
        release();
    }


    public void resetPosition() {
        // Delegates to the list's onConfigChanged.
        listImageView.onConfigChanged();
    }

    public void refresh() {
        // Nothing happens before an adapter is set; otherwise helpers are marked for reload and a
        // redraw is requested.
        if (listImageView == null || listImageView.getAdapter() == null) {
            return;
        }
        listImageView.markHelpersForReload();
        listImageView.invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    public void stopAnimation() {
        // Clears the page controller's selection.
        listImageView.pageController.clearSelection();
    }

    public void onPageShow() {

    }

    public void onResume() {

    }

    public void onRelease() {
    }


    public ListImageView getListImageView() {
        return listImageView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    public void setTucaoAutoLoad(boolean tucaoAutoLoad) {
        this.tucaoAutoLoad = tucaoAutoLoad;
    }


}
