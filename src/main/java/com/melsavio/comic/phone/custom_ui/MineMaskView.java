/*
 * Draws a dark overlay of a given size with a circular hole at a given center and radius, plus two
 * guide images: one to the right of the hole and one centered horizontally beneath it. All
 * geometry and both bitmaps are prepared once in initialize from the constructor arguments, so
 * onDraw only paints the path and the two images.
 */
package com.melsavio.comic.phone.custom_ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

import com.melsavio.comic.phone.R;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.utils.ContextUtil;

public class MineMaskView extends View {

    private Paint maskPaint;
    private Path maskPath;
    private Bitmap guideImage1;
    private int iconWidth;
    private int iconHeight;
    private int gap;
    private Rect guideImage1Bounds;
    private Rect iconRect;
    private Bitmap guideImage2;
    private int textWidth;
    private int textHeight;
    private Rect guideImage2Bounds;
    private Rect textRect;
    private int maskWidth;
    private int maskHeight;
    private int holeRadius;
    private int holeCenterX;
    private int holeCenterY;

    public MineMaskView(Context context, int maskWidth, int maskHeight, int holeCenterX, int holeCenterY, int holeRadius) {
        super(context);
        this.maskWidth = maskWidth;
        this.maskHeight = maskHeight;
        this.holeRadius = holeRadius;
        this.holeCenterX = holeCenterX;
        this.holeCenterY = holeCenterY;
        this.setBackgroundColor(Color.TRANSPARENT);
        // 初始化成员变量
        initialize();
    }

    private void initialize() {

        maskPath = new Path();


        // add Mask
        maskPath.addRect(0, 0, maskWidth, maskHeight, Path.Direction.CW);
        // Combined with the EVEN_ODD fill type set below, points inside both the rectangle and the
        // circle count twice and stay unfilled, which cuts the hole.
        maskPath.addCircle(holeCenterX, holeCenterY, holeRadius, Path.Direction.CW);

        // 蒙板
        maskPaint = new Paint();
        maskPaint.setColor(Color.parseColor("#CD000000"));
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setAntiAlias(true);
        maskPath.setFillType(Path.FillType.EVEN_ODD);

        // 首行图和尺寸
        guideImage1 = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.mine_guide_1);
        // 首行图和尺寸
        iconWidth = ContextUtil.dpToPx(getContext(), 60);
        iconHeight = ContextUtil.dpToPx(getContext(), 91);
        // 绑定间隔
        gap = ContextUtil.dpToPx(getContext(), 10);

        // 首行图范围
        guideImage1Bounds = new Rect(0, 0, guideImage1.getWidth(), guideImage1.getHeight());
        // 首行图的绘制范围
        iconRect = new Rect(holeCenterX + holeRadius + gap, (int) (holeCenterY - holeRadius / 2.0), holeCenterX + holeRadius + gap + iconWidth, (int) (holeCenterY - holeRadius / 2.0) + iconHeight);

        // 次行图和尺寸
        guideImage2 = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.mine_guide_2);
        // 次行图和尺寸
        textWidth = ContextUtil.dpToPx(getContext(), 296);
        textHeight = ContextUtil.dpToPx(getContext(), 118);

        // 次行图范围
        guideImage2Bounds = new Rect(0, 0, guideImage2.getWidth(), guideImage2.getHeight());
        // 次行图的绘制范围
        int width = ContextUtil.getScreenWidth(U17AppCfg.getAppContext());
        // Centered on the screen width rather than the mask width, and starting where the first
        // image's rectangle ends; a 1080px screen with textWidth 888 gives left 96 and right 984.
        textRect = new Rect((int) ((width - textWidth) / 2.0), (int) (holeCenterY - holeRadius / 2.0) + iconHeight,
                (int) ((width - textWidth) / 2.0) + textWidth, (int) (holeCenterY - holeRadius / 2.0) + iconHeight + textHeight);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(maskPath, maskPaint);                           // 绘制蒙板
        canvas.drawBitmap(guideImage1, guideImage1Bounds, iconRect, null);     // 绘制首行图
        canvas.drawBitmap(guideImage2, guideImage2Bounds, textRect, null);     // 绘制次行图
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
