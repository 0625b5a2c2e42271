// Stand-in for android-process-button (com.dd.processbutton). The served library 1.0.4 has its
// class in package "iml" and lacks the renamed state methods a()..f(int) that the app calls.
package com.dd.processbutton.imp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

/**
 * Game download button: a filled rounded box, with a progress bar filling it from the left while
 * a download is running or paused.
 */
public class SubmitProcessButton extends Button {
    private static final int COLOR_NORMAL = 0xFFFF8F00;
    private static final int COLOR_PROGRESS_BG = 0xFFFFE0B2;
    private static final int COLOR_PROGRESS = 0xFFFFB74D;
    private static final int COLOR_COMPLETE = 0xFF2E7D32;
    private static final int TEXT_LIGHT = 0xFFFFFFFF;
    private static final int TEXT_DARK = 0xFF333333;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float cornerRadius;
    private int backgroundColor = COLOR_NORMAL;
    /** -1 when no progress bar is drawn, else 0..100. */
    private int progress = -1;

    public SubmitProcessButton(Context context) {
        this(context, null);
    }

    public SubmitProcessButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public SubmitProcessButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        cornerRadius = 4 * context.getResources().getDisplayMetrics().density;
        setBackgroundDrawable(null);
        setGravity(Gravity.CENTER);
        setAllCaps(false);
        setTextColor(TEXT_LIGHT);
    }

    /** Initial look, before the first state is set. */
    public void d() {
        showState(COLOR_NORMAL, -1, TEXT_LIGHT, "下载");
    }

    /** No download yet. */
    public void a() {
        showState(COLOR_NORMAL, -1, TEXT_LIGHT, "下载");
    }

    /** Download finished: ready to install. */
    public void b() {
        showState(COLOR_COMPLETE, -1, TEXT_LIGHT, "安装");
    }

    /** Installed: ready to open. */
    public void c() {
        showState(COLOR_COMPLETE, -1, TEXT_LIGHT, "打开");
    }

    /** Paused at this percentage. */
    public void e(int percent) {
        showState(COLOR_PROGRESS_BG, clamp(percent), TEXT_DARK, "继续 " + clamp(percent) + "%");
    }

    /** Downloading (or stopped by an error) at this percentage. */
    public void f(int percent) {
        setProgress(percent);
    }

    public void setProgress(int percent) {
        showState(COLOR_PROGRESS_BG, clamp(percent), TEXT_DARK, clamp(percent) + "%");
    }

    private void showState(int color, int progress, int textColor, String text) {
        this.backgroundColor = color;
        this.progress = progress;
        setTextColor(textColor);
        setText(text);
        invalidate();
    }

    private static int clamp(int percent) {
        return Math.max(0, Math.min(100, percent));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        if (progress > 0) {
            rect.right = getWidth() * progress / 100f;
            paint.setColor(COLOR_PROGRESS);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }
        super.onDraw(canvas);
    }
}
