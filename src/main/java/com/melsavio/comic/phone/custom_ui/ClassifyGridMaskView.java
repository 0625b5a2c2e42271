/*
 * Draws a full-screen guide overlay around one target rectangle and reports taps through a single
 * callback. The constructor reads screen and dp sizes first. For MODE_EDIT it then builds a dim
 * mask with a circular hole and three stacked drawables. Any other mode gets a dim background, a
 * dashed frame around the target, a small green badge with a bar or cross, an arrow, and a white
 * tooltip holding an image, wrapped text and a button. All geometry is computed once in the init
 * methods, and onDraw only paints it. In edit mode any finger release fires the listener;
 * otherwise a GestureDetector fires it only for a single tap inside the button rectangle.
 */
package com.melsavio.comic.phone.custom_ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.melsavio.comic.phone.R;
import com.melsavio.utils.ContextUtil;

public class ClassifyGridMaskView extends View {
    public static final int MODE_EDIT = 0;
    public static final int MODE_RECOMMEND = 1;
    public static final int MODE_RESERVED = 2;


    /**
     * Set at construction: MODE_EDIT selects the edit layout and any other value the tooltip
     * layout, in which MODE_RECOMMEND also picks the down arrow, the cross badge and a tooltip
     * above the target.
     */
    private int mode;
    private int screenWidth;
    private int screenHeight;

    private Paint fillPaint;
    private Paint titlePaint;
    private Path maskPath;
    /**
     * Target area in view coordinates, kept as the caller passed it and read by every layout step,
     * so it must be set before either init method runs.
     */
    private RectF targetRect;

    private Drawable arrowDrawable;
    private Drawable textDrawable;
    private Drawable imageDrawable;


    //推荐系列
    private int strokeWidth;
    private int dashLength;

    private Path innerPath;
    private RectF buttonRect;
    private RectF closeRect;
    private RectF tipRect;
    private Rect arrowBounds;

    private int arrowInsetRight;
    private int arrowInsetBottom;
    private int dashGap;
    private int offsetSmall;
    private Paint dashedPaint;
    private Path maskRingPath;

    private Rect imageBounds;
    private String buttonText = "知道了";
    private StaticLayout textLayout;
    private int[] layoutPosition;
    private int[] labelPosition;
    private GestureDetector gestureDetector;
    private boolean dismissed;

    private OnButtonClickListener listener;

    /**
     * Builds nothing: sizes, paths, paints and drawables all stay unset.
     */
    public ClassifyGridMaskView(Context context) {
        super(context);
    }


    public interface OnButtonClickListener{
        void onButtonClick(ClassifyGridMaskView maskView);
    }


    public ClassifyGridMaskView(Context context, RectF position, int mode, OnButtonClickListener l) {
        super(context);
        targetRect = position;
        this.mode = mode;
        this.listener = l;
        // initSizes must run before either init method because the screen size and every dp offset
        // used for layout come from it.
        initSizes(context);

        if (mode == MODE_EDIT) {
            initEditMode(context);
        } else {
            initRecommendMode(context);
        }

    }


    private void initEditMode(Context context) {
        //整个蒙版填充色
        maskPath = new Path();
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.parseColor("#C0000000"));
        fillPaint.setStyle(Paint.Style.FILL);

        // EVEN_ODD makes the circle added below cut a hole out of the full-screen rect, so the
        // target shows through while the rest is dimmed.
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, screenWidth, screenHeight, Path.Direction.CW);


        //目标区域圆形
        float centerX = (targetRect.right - targetRect.left) / 2 + targetRect.left;
        float centerY = (targetRect.bottom - targetRect.top) / 2 + targetRect.top;
        // The radius runs from the target's center to 2dp short of the right screen edge, so it
        // depends on where the target sits, not on its size; e.g. width 1080, 2dp = 6px, centerX
        // 900 gives radius 174.
        float radius = screenWidth - ContextUtil.dpToPx(context, 2) - centerX;
        maskPath.addCircle(centerX, centerY, radius, Path.Direction.CW);

        //箭头
        int finalArrowWidth = screenWidth * 20 / 72;
        int finalArrowHeight = finalArrowWidth * 302 / 200;
        arrowDrawable = getResources().getDrawable(R.mipmap.icon_mark_classify_edit_arrow);
        // The arrow starts half a radius below the circle's center, with its right edge 6dp left
        // of the circle's leftmost point.
        int arrowTop = (int) (centerY + radius / 2);
        int arrowRight = (int) (centerX - radius - ContextUtil.dpToPx(context,6));
        arrowDrawable.setBounds(arrowRight - finalArrowWidth, arrowTop, arrowRight, arrowTop + finalArrowHeight);

        //标题
        textDrawable = getResources().getDrawable(R.mipmap.icon_mark_classify_edit_text);
        // Title is 514/720 of the screen width, centered, at a 514:74 ratio, 19dp below the arrow;
        // the image below repeats the pattern with 92:118 and a 23dp gap, so the three drawables
        // hang in a vertical chain from the circle.
        int textWidth = screenWidth * 514 / 720;
        int textHeight = textWidth * 74 / 514;
        int textLeft = (screenWidth - textWidth) / 2;
        int textTop = arrowTop + finalArrowHeight + ContextUtil.dpToPx(context, 19);
        textDrawable.setBounds(textLeft, textTop, textLeft + textWidth, textTop + textHeight);

        //图片
        imageDrawable = getResources().getDrawable(R.mipmap.icon_mark_classify_edit_image);
        int imageWidth = screenWidth * 92 / 720;
        int imageHeight = imageWidth * 118 / 92;
        int imageLeft = (screenWidth - imageWidth) / 2;
        imageDrawable.setBounds(imageLeft, textTop + textHeight + ContextUtil.dpToPx(context, 23), imageLeft + imageWidth, textTop + textHeight + ContextUtil.dpToPx(context, 23) + imageHeight);

    }


    //推荐模式下检测点击“知道了”按钮
    private void initGestureDetector(){
        gestureDetector = new GestureDetector(this.getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {

                float x = e.getX();
                float y = e.getY();

                // Taps outside buttonRect are ignored; points on its edges count as inside.
                if (x < buttonRect.left || x > buttonRect.right || y < buttonRect.top || y > buttonRect.bottom) {
                    return false;
                }
                if (listener != null) {
                    listener.onButtonClick(ClassifyGridMaskView.this);
                }
                // The result is not used, since onTouchEvent ignores the detector's return value
                // and returns true itself.
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
    }


    private void initRecommendMode(Context context) {

        initGestureDetector();

        // Here the dim color is the view background and covers everything, unlike edit mode, which
        // paints it through a path with a hole.
        setBackgroundColor(Color.parseColor("#C0000000"));

        //画文字
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#444444"));
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.common_text_14sp));


        //画虚线
        dashedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashedPaint.setColor(Color.parseColor("#8ce057"));
        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setStrokeWidth(strokeWidth);
        // Dashes alternate one dashLength on and one dashGap off, with a phase of 1 pixel.
        PathEffect pathEffect = new DashPathEffect(new float[]{dashLength, dashGap}, 1);
        dashedPaint.setPathEffect(pathEffect);

        //画圆角矩形
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.parseColor("#8ce057"));
        fillPaint.setStyle(Paint.Style.FILL);

        //画白色文字
        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setColor(Color.parseColor("#ffffff"));
        titlePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.common_text_16sp));

        //目标区域虚线框
        maskPath = new Path();



        //画角落加减号按钮
        closeRect = new RectF(targetRect.right - ContextUtil.dpToPx(context, 32) + offsetSmall, targetRect.bottom - ContextUtil.dpToPx(context, 26) + offsetSmall, targetRect.right + offsetSmall, targetRect.bottom + offsetSmall);

        innerPath =  new Path();
        // The horizontal bar is 14dp wide and one stroke tall, centered in the badge by halving
        // the leftover space with integer truncation.
        int  crossWidth= ContextUtil.dpToPx(context, 14);
        int  crossHeight = strokeWidth;
        int  paddingLeft = (int) ((closeRect.right - closeRect.left - crossWidth) / 2);
        int  paddingTop = (int) ((closeRect.bottom - closeRect.top - crossHeight) / 2);
        RectF  from = new RectF((int) (closeRect.left + paddingLeft), (int) (closeRect.top + paddingTop),(int) (closeRect.right - paddingLeft), (int) (closeRect.bottom - paddingTop));
        innerPath.addRect(from, Path.Direction.CW);

        // Recommend mode adds a vertical bar with width and height swapped, forming a cross; other
        // modes draw only the horizontal bar.
        if(mode == MODE_RECOMMEND) {
            maskRingPath = new Path();
            maskRingPath.addPath(innerPath);
            from = new RectF((int) (closeRect.left + (int) ((closeRect.right - closeRect.left - crossHeight) / 2)), (int) (closeRect.top + (int) ((closeRect.bottom - closeRect.top - crossWidth) / 2)),(int) (closeRect.right - (int) ((closeRect.right - closeRect.left - crossHeight) / 2)), (int) (closeRect.bottom - (int) ((closeRect.bottom - closeRect.top - crossWidth) / 2)));
            maskRingPath.addRect(from, Path.Direction.CW);
        }



        //画箭头
        int arrowLength = ContextUtil.dpToPx(context, 55);
        if (mode == MODE_RECOMMEND) {
            arrowDrawable = getResources().getDrawable(R.mipmap.icon_mark_classify_arrow_down);
            arrowBounds = new Rect((int) (targetRect.right - arrowInsetRight), (int) (targetRect.top - arrowLength - dashLength), (int) (targetRect.right - arrowInsetRight + arrowLength * 48 / 83), (int) (targetRect.top - dashLength));
        } else {
            arrowDrawable = getResources().getDrawable(R.mipmap.icon_mark_classify_arrow_up);
            arrowBounds = new Rect((int) (targetRect.right - arrowInsetBottom), (int) (targetRect.bottom - dashGap), (int) (targetRect.right - arrowInsetBottom + arrowLength * 57 / 77), (int) (targetRect.bottom + arrowLength - dashGap));
        }

        //画白色浮层
        int tooltipWidth = screenWidth * 58 / 72;
        int tooltipHeight = tooltipWidth * 37 / 58;
        int tooltipMargin = (screenWidth - tooltipWidth) / 2;
        if (mode == MODE_RECOMMEND) {
            tipRect = new RectF(tooltipMargin, arrowBounds.top - strokeWidth - tooltipHeight, screenWidth - tooltipMargin, arrowBounds.top - strokeWidth);
        } else {
            tipRect = new RectF(tooltipMargin, arrowBounds.bottom + arrowInsetBottom, screenWidth - tooltipMargin, arrowBounds.bottom + arrowInsetBottom + tooltipHeight);
        }


        //按钮文字
        int labelWidth = (int) titlePaint.measureText(buttonText);
        labelPosition = new int[2];
        labelPosition[0] = (screenWidth - labelWidth) / 2;
        labelPosition[1] = (int) (tipRect.bottom - ContextUtil.dpToPx(context, 28));

        //画中间圆角矩形
        int buttonWidth = tooltipWidth * 336 / 580;
        int buttonMargin = (tooltipWidth - buttonWidth) / 2;
        buttonRect = new RectF((int) (tipRect.left + buttonMargin), (int) (labelPosition[1] + titlePaint.ascent() - dashLength), (int) (tipRect.right - buttonMargin), (int) (labelPosition[1] + titlePaint.descent() + dashLength));

        //描述文字
        String tooltipLabel = null;
        if (mode == MODE_RECOMMEND) {
            tooltipLabel = "戳“+”可以帮你找回该分类的推荐呦，么么哒～～";
        } else {
            tooltipLabel = "戳“-”可设置不喜欢的分类，定制专属首页推荐，但此分类仍可阅读和找回哦！";
        }

        int         tooltipDescPadding= ContextUtil.dpToPx(context, 12);
        SpannableString span = new SpannableString(tooltipLabel);
        // The first four characters get a red foreground; the rest keep the paint color.
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#ff505c")), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Wraps to the tooltip width minus 12dp on each side, with a 1.3 line-spacing multiplier
        // plus 1 pixel and no font padding.
        textLayout = new StaticLayout(span, textPaint, tooltipWidth - tooltipDescPadding * 2, Layout.Alignment.ALIGN_NORMAL, 1.3f, 1, false);
        int textLayoutHeight = textLayout.getHeight();
        layoutPosition = new int[2];
        layoutPosition[0] = (int) (tipRect.left + tooltipDescPadding);
        // The text block must end 15dp above the button, so its top comes from subtracting its
        // measured height; longer text moves it up.
        layoutPosition[1] = (int) (buttonRect.top - ContextUtil.dpToPx(context, 15) - textLayoutHeight);



        //图片
        imageDrawable = getResources().getDrawable(R.mipmap.image_mark_classify);
        int imageWidth = tooltipWidth * 326 / 580;
        int imageHeight = imageWidth * 294 / 326;
        int imageMargin = (tooltipWidth - imageWidth) / 2;
        // The image ends one dashLength above the text block and is 326/580 of the tooltip width,
        // at a 326:294 ratio.
        imageBounds = new Rect((int) (tipRect.left + imageMargin), layoutPosition[1] - dashLength - imageHeight, (int) (tipRect.right - imageMargin), layoutPosition[1] - dashLength);

    }

    private void initSizes(Context context) {
        // Sizes are read once here and used by every layout computation and by onMeasure.
        screenHeight = ContextUtil.getScreenHeight(context);
        screenWidth = ContextUtil.getScreenWidth(context);

        offsetSmall = ContextUtil.dpToPx(context, 1.5f);
        strokeWidth = ContextUtil.dpToPx(context, 3);
        dashGap = ContextUtil.dpToPx(context, 5);
        dashLength = ContextUtil.dpToPx(context, 10);
        arrowInsetRight = ContextUtil.dpToPx(context, 20);
        arrowInsetBottom = ContextUtil.dpToPx(context, 30);
    }


    /**
     * Drops the listener so later taps notify nobody, and clears three drawable references and the
     * drawing cache; paths, paints and the text layout stay.
     */
    public void release() {
        listener = null;
        imageDrawable = null;
        textDrawable = null;
        arrowDrawable = null;
        destroyDrawingCache();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mode == MODE_EDIT) {
            canvas.drawPath(maskPath, fillPaint);
            arrowDrawable.draw(canvas);
            textDrawable.draw(canvas);
            imageDrawable.draw(canvas);
        } else {
            //画目标区域虚线框
            maskPath.addRect(targetRect, Path.Direction.CCW);
            canvas.drawPath(maskPath, dashedPaint);
            //画加减号按钮区域
            canvas.drawRoundRect(closeRect, 8, 8, fillPaint);
            if(mode == MODE_RECOMMEND){
                canvas.drawPath(maskRingPath, titlePaint);
            }else{
                canvas.drawPath(innerPath,titlePaint);
            }

            //画箭头
            arrowDrawable.setBounds(arrowBounds);
            arrowDrawable.draw(canvas);

            //画白色浮层
            canvas.drawRoundRect(tipRect, 20, 20, titlePaint);

            //画按钮背景
            canvas.drawRoundRect(buttonRect, 16, 16, fillPaint);

            //画文字
            canvas.drawText(buttonText, labelPosition[0], labelPosition[1], titlePaint);

            // save and restore scope the translate, because StaticLayout draws from its own origin
            // and later drawing needs unshifted coordinates.
            canvas.save();
            //画描述文字
            canvas.translate(layoutPosition[0], layoutPosition[1]);
            textLayout.draw(canvas);
            canvas.restore();

            //画图片
            imageDrawable.setBounds(imageBounds);
            imageDrawable.draw(canvas);

        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always takes the full screen size, ignoring the parent's measure specs.
        setMeasuredDimension(screenWidth, screenHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        // In edit mode a release anywhere on the screen fires the callback, with no hit test.
        if (mode == MODE_EDIT) {
            if(action == MotionEvent.ACTION_UP){
                if (listener != null) {
                    listener.onButtonClick(ClassifyGridMaskView.this);
                }
            }
        }else{
            // The detector needs the whole event stream, from down through up, to recognize a
            // single tap.
            gestureDetector.onTouchEvent(event);
        }



        // Returning true for every event makes this view consume the gesture and keep receiving
        // its later events.
        return true;
    }


}
