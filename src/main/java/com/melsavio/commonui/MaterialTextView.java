/*
 * A TextView that passes drawing, size changes and touch events to a MaterialTouchAnimDetector on
 * Honeycomb and later. The detector paints a press highlight and an expanding circle beneath the
 * text, and it fires the click when its animation ends. The view also keeps its own 500 ms gate on
 * clickability between presses.
 */
package com.melsavio.commonui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.melsavio.utils.SdkVersionUtils;

public class MaterialTextView extends TextView {

    private MaterialTouchAnimDetector touchDetector;
    /**
     * Time of the last accepted ACTION_UP. It is zero at start, so the first press is always
     * clickable.
     */
    private long lastClickTime;
    public MaterialTextView(Context context) {
        super(context);
        initDetector(context);
    }
    public MaterialTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDetector(context);
    }
    public MaterialTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDetector(context);
    }

    private void initDetector(Context context){
        touchDetector = new MaterialTouchAnimDetector(context,this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (SdkVersionUtils.isHoneycombOrLater()) {
            // Drawn before super.onDraw so the effect sits beneath the text.
            touchDetector.onDraw(canvas);
        }
        super.onDraw(canvas);
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w,h,oldw,oldh);
        // The detector needs the size to bound touches and to set the final circle radius.
        touchDetector.onSizeChanged(w,h);
    }
    /**
     * 分发事件
     *
     * @return 事件是否被消费
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            // Example: the last accepted up was at 1000 ms and this down is at 1300 ms, a gap of
            // 300. That is not over 500, so the view is unclickable for this press.
            setClickable((System.currentTimeMillis() - lastClickTime)>500l? true: false);
        }else if (event.getAction() == MotionEvent.ACTION_UP){
            // The timestamp moves only after more than 500 ms, so rapid taps don't keep pushing
            // the window forward.
            lastClickTime = System.currentTimeMillis()
                    - lastClickTime >500l ?
                    System.currentTimeMillis(): lastClickTime;
        }
            // From Honeycomb on, the detector's result decides whether the event is consumed. It
            // returns false for ACTION_UP.
            return !SdkVersionUtils.isHoneycombOrLater() ? super.onTouchEvent(event) : touchDetector.onTouchEvent(event);
    }


}
