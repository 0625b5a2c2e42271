/*
 * Draws placeholder and status screens for reader pages onto a Canvas and works out which button
 * area a touch falls in. These screens cover loading progress rings, page-number circles, retry
 * and pay buttons, locked pages and placeholder cards. setupWithSize must run before anything
 * else, because it creates the shared bounds rect, loads the button bitmaps, resolves every size
 * and creates the paints. drawPage picks a routine from the helper's item type (0, 4, 5 or 6), and
 * locked pages are mostly handed to a LockedImagePageRender that holds this renderer. Drawing and
 * getPressedRect both use computeButtonRect, so the pressed area matches the drawn button.
 * layoutPlaceHolder stores bounds-relative rects on the helper, and drawPlaceHolder later reads
 * them.
 */
package com.melsavio.phone.read.core.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.melsavio.comic.phone.R;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.Vector2Int;

public class PageRender implements IPageRenderConstant {

    private static final boolean DEBUG = false;
    private static final String TAG = PageRender.class.getSimpleName();
    // 文字大小相关
    private static final float titleTextSizeDp = 35;
    /**
     * Converted to pixels in initPaints for hintPaint, which draws the percentage label under
     * progress arcs; that size is not multiplied by the draw scale.
     */
    private static final float hintTextSizeDp = 10;
    // 三个文本的字体大小
    private float primaryTextSize;
    /**
     * Pixel size read from a dimen resource in setupWithSize and applied to secondaryTextPaint by
     * layoutPlaceHolder for the placeholder's second line.
     */
    private float secondaryTextSize;
    /**
     * Applied to whiteTextPaint by layoutPlaceHolder, so it sizes both the button label and the
     * button height.
     */
    private float tertiaryTextSize;
    // 文本间距相关
    private int firstGap;
    /**
     * Pixel gap between the placeholder's first and second text lines, multiplied by scale when
     * laid out.
     */
    private int secondGap;
    private int thirdGap;                       // 第二行文本与按钮的间距
    /**
     * Used at scale in layoutPlaceHolder, so the button stays this wide however long promptText
     * is.
     */
    private int placeholderWidth;               // 按钮宽度
    // 图片占位符上下两端空白宽度
    public int verticalPadding;
    /**
     * Set to 80dp in pixels; the ring, the progress arc and the half-radius drop of the percentage
     * label all multiply it by the same scale, so the arc lies on the ring.
     */
    private int circleRadius; // 大圆的半径
    // 文字大小
    private int largeTextSize = 0;
    /**
     * Zero until setupWithSize; sizes the hint line above buttons and the paragraph error text,
     * and its line height feeds computeButtonRect.
     */
    private int smallTextSize = 0;
    private int blackColor;
    /**
     * Colour of the large page-number and paragraph text drawn through greenTextPaint.
     */
    private int indexColor;
    /**
     * Applied to the placeholder's round-rect button without scaling.
     */
    private int cornerRadius;
    /**
     * Created in initPaints; its text size is reset to titleTextSize times scale on every
     * drawTextAtPoint call.
     */
    private Paint titlePaint;
    private Paint hintPaint;
    private Paint circleStrokePaint;
    private Paint arcPaint;
    /**
     * Pixel value of titleTextSizeDp, kept unscaled so each draw can multiply it by the current
     * scale.
     */
    private float titleTextSize;
    // 按钮与文字的间距
    private int smallGap = 0;
    // bitmaps
    private Bitmap normalButtonBitmap;
    /**
     * Drawn instead of normalButtonBitmap when the touched rect lies inside the button's bounds;
     * reloaded by reloadBitmaps after recycleBitmaps.
     */
    private Bitmap pressedButtonBitmap;
    /**
     * Built in the constructor with this renderer, and it handles locked pages in the states
     * drawLockedPage does not cover itself.
     */
    private LockedImagePageRender lockedImageRender;
    /**
     * Only its intrinsic width and height are read, as the source rectangle when a button bitmap
     * is drawn.
     */
    private Drawable sdPayDrawable;
    // 绘制区域
    public Rect bounds;
    // The same area under the names the pages and controllers read it by.
    public Rect visibleRect, viewRect, contentRect, renderParams;
    // 默认的点击区域
    private Rect buttonRect;
    // 状态文字
    String buttonText = "";
    // paints
    Paint backgroundPaint;
    /**
     * Shared by several routines, and each sets size, colour and stroke width before drawing, so
     * nothing can count on what the previous caller left. Its CENTER alignment is what
     * drawTextInRect relies on.
     */
    Paint greenTextPaint;
    Paint bitmapPaint;
    /**
     * Used to measure text in computeButtonRect, which overwrites its text size on every call, and
     * to draw vipQueenBitmap.
     */
    private Paint measurePaint;
    private Context context;
    Paint lockedBackgroundPaint;                // 锁定章节背景画笔
    Paint primaryTextPaint;                     // 第一行文本画笔
    Paint secondaryTextPaint;                   // 第二行文本画笔
    Paint whiteTextPaint;                       // 白色文本画笔
    Paint buttonPaint;                          // 可点击区域背景画笔
    /**
     * Decoded in setupWithSize; its width and height drive the vertical layout in
     * layoutPlaceHolder, and drawPlaceHolder draws it at contentRect.
     */
    private Bitmap vipQueenBitmap;

    /**
     * Only stores the context and creates the locked-page renderer; no paint, bitmap or size
     * exists until setupWithSize runs.
     */
    public PageRender(Context context) {
        this.context = context;
        lockedImageRender=new LockedImagePageRender(context,this);
    }

    /**
     * Centres one line in the rect; x is the rect's horizontal centre, so the paint must use
     * CENTER alignment. Returns the line height, or 0 for empty text or a null rect.
     */
    private int drawTextInRect(Canvas c, Rect rectangle, String text, Paint p) {
        if (TextUtils.isEmpty(text) || rectangle == null) {
            return 0;
        }
        Paint.FontMetrics fontMetrics = p.getFontMetrics();
        // Line height is rounded up, so the returned value is never smaller than the glyph span.
        float textLineHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        // Baseline that centres the line vertically, for example rect top 100, height 60, line
        // height 20 and bottom metric 5 give 60 - 20 - 5 + 100 = 135.
        float y = rectangle.height() - (rectangle.height() - textLineHeight)
                / 2 - fontMetrics.bottom + rectangle.top;
        c.drawText(text, rectangle.width() / 2 + rectangle.left, y, p);
        return (int) textLineHeight;
    }

    /**
     * Same vertical centring as drawTextInRect, but it computes the left edge itself, so it suits
     * left-aligned paints.
     */
    private int drawTextInRectAligned(Canvas c, Rect rectangle, String text, Paint p) {
        Paint.FontMetrics fontMetrics = p.getFontMetrics();
        float textLineHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        float y = rectangle.height() - (rectangle.height() - textLineHeight)
                / 2 - fontMetrics.bottom + rectangle.top;
        float textWidth = p.measureText(text);
        // A left edge below 0 is clamped to 0, so text wider than the space around the rect's
        // centre starts at the canvas edge instead of off-screen.
        c.drawText(text, Math.max(0, rectangle.width() / 2 + rectangle.left - textWidth / 2), y, p);
        return (int) textLineHeight;
    }

    /**
     * 使文本在一行居中显示
     */
    private int drawCenteredLineAtY(Canvas c, Rect rectangle, String text, Paint p, int y) {
        // The y given is used directly as the baseline; the metrics are read only to return the
        // line height.
        Paint.FontMetrics fontMetrics = p.getFontMetrics();
        float textLineHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        c.drawText(text, rectangle.width() / 2 + rectangle.left, y, p);
        return (int) textLineHeight;
    }

    /**
     * 绘制环形进度
     */
    private void drawProgressArc(Canvas c, float percent, PointF center, float scale) {
        // 使用一个RectF类型的对象来存储绘制进度条所需的坐标信息
        float radius = circleRadius * scale;
        // Square box of side 2 × radius around the centre, so the arc is circular.
        RectF arc = new RectF(center.x - radius, center.y - radius,
                center.x + radius, center.y + radius);
        // Sweep starts at 0 degrees (three o'clock) and goes clockwise in proportion to percent,
        // for example 25 gives 90 degrees.
        c.drawArc(arc, 0, percent / 100.0f * 360, false, arcPaint);
    }

    /**
     * Draws the arc and its label about the centre of bounds; integer division drops half pixels.
     */
    private void drawPercentProgress(Canvas c, int percent, Rect bounds, float scale) {
        // Formats the label as the number followed by a percent sign, for example 42 gives "42%".
        String text = String.format("%d%%", percent);
        int x = bounds.left + bounds.width() / 2;
        int y = bounds.top + bounds.height() / 2;
        drawProgressArc(c, percent, new PointF(x, y), scale);
        drawTextWithOffset(c, text, new PointF(x, y), scale);
    }

    /**
     * Full grey ring with the same scaled radius as drawProgressArc, so a darker progress arc
     * drawn later lies on top of it.
     */
    private void drawPointCircle(Canvas c, Point center, float scale) {
        c.drawCircle(center.x, center.y, circleRadius * scale, circleStrokePaint);
    }

    /**
     * Empty or null text draws nothing; otherwise the text is centred on the point both ways.
     */
    private void drawTextAtPoint(Canvas c, Point center, String text, float scale) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The size is set on each call because the scale may differ from one page to the next.
        titlePaint.setTextSize(titleTextSize * scale);
        // Moves the baseline by half of (top + bottom), for example top -40 and bottom 10 give
        // (-30) >> 1 = -15, so y = center.y + 15.
        int y = center.y - ((titlePaint.getFontMetricsInt().top + titlePaint.getFontMetricsInt().bottom) >> 1);
        c.drawText(text, center.x, y, titlePaint);
    }

    /**
     * A null bounds returns before any drawing; otherwise the number is drawn as circle text.
     */
    private void drawNumberInRect(Canvas c, Rect bounds, int number, float scale) {
        if (bounds == null) {
            return;
        }
        drawCircleWithText(c, bounds, "" + number, scale);
    }

    /**
     * Finds the bounds' centre and draws the ring and then the text on it, so the text sits over
     * the ring.
     */
    private void drawCircleWithText(Canvas c, Rect bounds, String text, float scale) {
        if (bounds == null) {
            return;
        }
        final Point center = new Point(bounds.left + bounds.width() / 2, bounds.top + bounds.height() / 2);
        drawPointCircle(c, center, scale);
        drawTextAtPoint(c, center, text, scale);
    }

    /**
     * Draws a type-0 page from its state code; the helper is cast to GeneralPageHelper without a
     * check.
     */
    private void drawPageStatus(Canvas c, AbsPageHelper helper, Rect touchedRect, float scale) {
        GeneralPageHelper gph = (GeneralPageHelper) helper;
        SingleImageHelper sih = gph.getImageHelper();
        Rect bounds = helper.getBounds();
        if (helper.getItemType() == 3) {
            drawRectBackground(c, bounds);
        }
        int stateCode;
        String reloadInfo;
        // In state 800021 the single image's own state and path take over, so the image's
        // condition picks the screen and its path becomes the retry hint; otherwise the page's
        // state and error are used.
        if (helper.getStateCode() == 800021) {
            stateCode = sih.getStateCode();
            reloadInfo = sih.getImagePath();
        } else {
            stateCode = helper.getStateCode();
            reloadInfo = helper.getError();
        }
        switch (stateCode) {
            // Each button state draws the background, hint and button first and the page-number
            // circle last, so the number lies on top. The login, VIP and pay states use the page
            // error as the hint, while the retry states use reloadInfo.
            case 800002:
            case 800003:
                buttonText = "现在登录";
                drawPageSection(c, bounds, touchedRect, gph.getPageIndex(), buttonText, gph.getError(), scale);
                // The number here comes from the single image helper, while state 800006 below
                // uses the page helper's index.
                drawCircleWithText(c, bounds, "" + sih.getPageIndex(), helper.getScale());
                break;
            case 800004:
                buttonText = "成为VIP";
                drawPageSection(c, bounds, touchedRect, gph.getPageIndex(), buttonText, gph.getError(), scale);
                drawCircleWithText(c, bounds, "" + sih.getPageIndex(), helper.getScale());
                break;
            case 800005:
                buttonText = "现在支付";
                drawPageSection(c, bounds, touchedRect, gph.getPageIndex(), buttonText, gph.getError(), scale);
                drawCircleWithText(c, bounds, "" + sih.getPageIndex(), helper.getScale());
                break;
            case 800006:
                buttonText = "重试";
                drawPageSection(c, bounds, touchedRect, gph.getPageIndex(), buttonText, reloadInfo, scale);
                drawCircleWithText(c, bounds, "" + gph.getPageIndex(), helper.getScale());
                break;
            // The index is drawn first because its returned line height tells drawParagraphOffset
            // how far down to place the error text.
            case 800007:
                drawRectBackground(c, helper.getBounds());
                drawParagraphOffset(c, gph, drawParagraphIndex(c, gph, scale), scale);
                break;
            // The circle and number are drawn before the progress ring and percent label.
            case 800008:
                drawRectBackground(c, helper.getBounds());
                drawCircleWithText(c, bounds, "" + gph.getPageIndex(), helper.getScale());
                drawPercentProgress(c, sih.getProgressRatio(), helper.getBounds(), helper.getScale());
                break;
            case 800009:
                buttonText = "重试";
                drawPageSection(c, bounds, touchedRect, gph.getPageIndex(), buttonText, reloadInfo, scale);
                drawCircleWithText(c, bounds, "" + sih.getPageIndex(), helper.getScale());
                break;
            // A loaded page whose own draw fails falls back to background and number, then returns
            // so child overlays are skipped; pages not yet loaded go on to draw child states.
            case 800021:
                if (helper.isLoaded() && !helper.draw(c)) {
                    drawRectBackground(c, bounds);
                    drawCircleWithText(c, bounds, "" + sih.getPageIndex(), helper.getScale());
                    return;
                }
                drawChildImages(c, gph, scale, touchedRect);
                break;
            default:
                break;
        }
    }

    /**
     * Draws a status overlay for each child image in the SparseArray's index order; an empty set
     * draws nothing.
     */
    void drawChildImages(Canvas c, GeneralPageHelper gph, float scale, Rect touchedRect) {
        // 绘制子图片加载状态
        SparseArray<ChildImageHelper> childImageHelpers = gph.getChildHelpers();
        if (DataTypeUtils.isEmpty(childImageHelpers)) {
            return;
        }
        for (int i = 0, length = childImageHelpers.size(); i < length; i++) {
            ChildImageHelper cih = childImageHelpers.valueAt(i);
            switch (cih.getStatus()) {
                // The child draws itself if it can, and only when that fails does a 0% ring on
                // background take its place.
                case 800017:
                    if (!cih.draw(c)) {
                        drawRectBackground(c, cih.getBounds());
                        drawPercentProgress(c, 0, cih.getBounds(), gph.getScale());
                    }
                    break;
                // Failed child: retry button with the child's URL as the hint text, drawn after
                // the number circle so the section background covers it.
                case 800018:
                    drawCircleWithText(c, cih.getBounds(), "" + gph.getPageIndex(), gph.getScale());
                    drawPageSection(c, cih.getBounds(), touchedRect, -1, "重试", cih.getUrl(), scale);
                    break;
                // The child's sub-status is passed on as the percentage, so it is expected to lie
                // between 0 and 100.
                case 800019:
                    drawRectBackground(c, cih.getBounds());
                    drawPercentProgress(c, cih.getSubStatus(), cih.getBounds(), gph.getScale());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Two locked states are drawn here and every other state is handed to lockedImageRender.
     */
    private void drawLockedPage(Canvas c, LockedPageHelper helper, Rect touchedRect, float scale) {
        if (helper.getStateCode() == 8000025) {
            buttonText = "重试";
            drawPageSection(c, helper.getBounds(), touchedRect, helper.getPageIndex(), buttonText, helper.getError(), scale);
        } else if (helper.getStateCode() == 8000024) {
            drawRectBackground(c, helper.getBounds());
            // Same index-then-offset stacking as state 800007 of general pages.
            drawParagraphOffset(c, helper, drawParagraphIndex(c, helper, scale), scale);
        } else {
            lockedImageRender.render(c, helper, touchedRect, scale);
        }
    }

    /**
     * Uses the helper's own scale, not the caller's, and reads the bounds-relative rects
     * layoutPlaceHolder stored, so layout must have run with that same scale.
     */
    private void drawPlaceHolder(Canvas c, PlaceHolderPageHelper helper) {
        /** 整体占位缩放比*/
        float scale=helper.getScale();
        drawRectWithPaint(c, helper.getBounds(), lockedBackgroundPaint);
        int stateCode = helper.getStateCode();
        // Only states 800002 to 800005 get content; any other state shows just the locked
        // background colour.
        if (stateCode >= 800002 && stateCode <= 800005) {
            // save
            c.save();
            // 转换到绘制主题占位内容块左上角坐标
            c.translate(helper.bounds.left + helper.contentRect.left,
                    helper.bounds.top + helper.contentRect.top);
            // Scaling after the translate keeps the scaled bitmap anchored at contentRect's
            // corner.
            c.scale(scale, scale);
            c.drawBitmap(vipQueenBitmap, 0, 0, measurePaint);
            // restore
            c.restore();
            // 绘制主题占位图片子块中的第一行文本
            c.save();
            // 转到绘制第一行文本位置
            c.translate(helper.bounds.left + helper.previewRect.left,
                    helper.bounds.top + helper.previewRect.top);
            // previewRect.top already holds the first line's baseline, so drawing at y 0 after the
            // translate puts the baseline there; the paint is left-aligned, so x 0 is the line's
            // left edge.
            c.scale(scale, scale);
            // 绘制第一行文本
            c.drawText(helper.getSubtitle(), 0, 0, primaryTextPaint);
            // restore
            c.restore();
            // 绘制主题占位图片子块中的第二行文本
            c.save();
            // 转到绘制第二行文本位置
            c.translate(helper.bounds.left + helper.iconRect.left,
                    helper.bounds.top + helper.iconRect.top);
            // iconRect.top is likewise the second line's baseline.
            c.scale(scale, scale);
            // 绘制第二行文本
            c.drawText(helper.getError(), 0, 0, secondaryTextPaint);
            // restore
            c.restore();
            // 测量白色按钮文本宽度
            int promptTextWidth = Math.round(whiteTextPaint.measureText(helper.promptText) * scale);
            // 按钮文本高度
            Paint.FontMetrics fontMetrics = whiteTextPaint.getFontMetrics();
            // Scaled ascent-to-descent height of the label, used to centre it vertically in the
            // button.
            int promptTextHeight = Math.round((fontMetrics.descent - fontMetrics.ascent) * scale);
            // 绘制可点击区域背景
            RectF clickableRectF = new RectF(helper.clickableRect);
            clickableRectF.offset(helper.bounds.left, helper.bounds.top);
            // The corner radius is not scaled, so corners keep the same pixel size at any zoom.
            c.drawRoundRect(clickableRectF, cornerRadius, cornerRadius, buttonPaint);
            // save 绘制白色文案
            c.save();
            // 先移到按钮中央，再向左平移文字一半的宽度；
            // 纵向按文字高度的一半下移，并减去基线以下的部分
            c.translate(
                    helper.clickableRect.centerX() + helper.bounds.left - promptTextWidth / 2,
                    helper.clickableRect.centerY() + promptTextHeight / 2 + helper.bounds.top - fontMetrics.descent * scale);
            // The translation already uses scaled width and height, so scaling only the glyphs
            // leaves the baseline at the new origin. For example, centre 100 and scaled width 80
            // give x 60.
            c.scale(scale, scale);
            c.drawText(helper.promptText, 0, 0, whiteTextPaint);
            // restore
            c.restore();
        }
    }

    /**
     * Draws the helper's error text centred in its bounds, pushed down by smallGap plus half the
     * offset. For example, offset 200 and smallGap 10 move it 110 px below centre, under a centred
     * index line. smallGap is not scaled here.
     */
    void drawParagraphOffset(Canvas c, AbsPageHelper helper, int offset, float scale) {
        greenTextPaint.setTextSize(smallTextSize * scale);
        greenTextPaint.setColor(indexColor);
        greenTextPaint.setStrokeWidth(smallTextSize * scale / 10.0f);
        Rect bounds = helper.getBounds();
        c.save();
        // Applied inside save/restore so later drawing is not moved.
        c.translate(0, smallGap + offset / 2);
        drawTextInRect(c, bounds, helper.getError(), greenTextPaint);
        c.restore();
    }

    /**
     * Draws the page index in large text centred in the bounds and returns its line height for
     * drawParagraphOffset.
     */
    int drawParagraphIndex(Canvas c, ParagraphPageHelper prh, float scale) {
        greenTextPaint.setTextSize(largeTextSize * scale);
        greenTextPaint.setColor(indexColor);
        greenTextPaint.setStrokeWidth(largeTextSize * scale / 10.0f);
        Rect bounds = prh.getBounds();
        return drawTextInRect(c, bounds, "" + prh.getPageIndex(), greenTextPaint);
    }

    /**
     * Like every size getter below, it reads the shared bounds and returns 0 before setupWithSize
     * has created it.
     */
    public int getContentWidth() {
        if (bounds != null) {
            return bounds.width();
        }
        return 0;
    }

    /**
     * Same value as getContentWidth; getWidth is one more name for it.
     */
    public int getViewWidth() {
        return getContentWidth();
    }

    public int getWidth() {
        return getContentWidth();
    }

    /**
     * Height of the shared bounds, which getContentHeight and getHeight also return.
     */
    public int getViewHeight() {
        if (bounds != null) {
            return bounds.height();
        }
        return 0;
    }

    public int getContentHeight() {
        return getViewHeight();
    }

    public int getHeight() {
        return getViewHeight();
    }

    public int getContentTop() {
        if (bounds != null) {
            return bounds.top;
        }
        return 0;
    }

    /**
     * getBottomLimit returns this same value.
     */
    public int getContentBottom() {
        if (bounds != null) {
            return bounds.bottom;
        }
        return 0;
    }

    public int getBottomLimit() {
        return getContentBottom();
    }

    public int getContentLeft() {
        if (bounds != null) {
            return bounds.left;
        }
        return 0;
    }

    public int getContentRight() {
        if (bounds != null) {
            return bounds.right;
        }
        return 0;
    }

    /**
     * Places the label's baseline half a scaled radius below the centre, inside the lower half of
     * the ring; only the offset is scaled, not hintPaint's size.
     */
    private void drawTextWithOffset(Canvas c, String text, PointF point, float scale) {
        float circumferenceOffset = circleRadius * scale / 2;
        c.save();
        c.drawText(text, point.x, point.y + circumferenceOffset, hintPaint);
        c.restore();
    }

    /**
     * Same rect as computeButtonRect, under a name other callers use.
     */
    public Rect getScaledRect(Rect bounds, float scale) {
        return computeButtonRect(bounds, scale);
    }

    /**
     * 计算按钮区域
     */
    public Rect computeButtonRect(Rect bounds, float scale) {
        // Callers must handle null, which is returned for null bounds.
        if (bounds == null) {
            return null;
        }
        // measurePaint's size is overwritten twice here, so it keeps no lasting setting.
        Paint paint = measurePaint;
        paint.setTextSize(largeTextSize * scale);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        int firstLineHeightForText = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        paint.setTextSize(smallTextSize * scale);
        fontMetrics = paint.getFontMetrics();
        // 按钮上方文字高度
        int secondLineHeightForText = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        // The button top sits below the centre by half the large number's height, plus the hint
        // line, plus two scaled gaps. For example, centerY 500, heights 200 and 20, gap 10 and
        // scale 1 give 640.
        int top = bounds.centerY() + firstLineHeightForText / 2 + secondLineHeightForText +
                (int) (smallGap * scale * 2.0f);
        // Centred across bounds at the button bitmap's size times scale, for example a 300 px
        // button at scale 1 gives left = centerX - 150. This needs buttonRect from setupWithSize.
        int left = bounds.centerX() - (int) (buttonRect.width() * scale / 2.0f);
        return new Rect(left, top, (int) (left + buttonRect.width() * scale), (int) (top +
                buttonRect.height() * scale));
    }

    /**
     * Centres horizontally by measured width, for left-aligned paints, with y used as the
     * baseline; the left edge is clamped at 0.
     */
    private int drawCenteredTextAtY(Canvas c, Rect rectangle, int y, String text, Paint p) {
        Paint.FontMetrics fontMetrics = p.getFontMetrics();
        float textLineHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        float textWidth = p.measureText(text);
        c.drawText(text, Math.max(0, rectangle.width() / 2 + rectangle.left -
                textWidth / 2), y, p);
        return (int) textLineHeight;
    }

    /**
     * Returns the touched button rect, or null. For types 0 and 4 it compares absolute coordinates
     * with computeButtonRect. For types 5 and 6 it compares page-relative coordinates and returns
     * the helper's own relative rect.
     */
    public Rect getPressedRect(ListImageView v, AbsPageHelper arh, int x, int y) {
        Rect touchedRect = null;
        switch (arh.getItemType()) {
            case 0:
                GeneralPageHelper gph = (GeneralPageHelper) arh;
                int stateCode = gph.getStateCode();
                // An unloaded image page hit-tests the button of the child under the touch, while
                // an animating page uses its whole-page button.
                if (stateCode == 800021 && !gph.isLoaded()) {
                    SingleImageHelper sih = gph.getImageHelper();
                    ChildImageHelper cih = sih.findChildAt(x, y);
                    touchedRect = cih != null ? computeButtonRect(cih.getBounds(), v.scale) : null;
                } else if (gph.isAnimating()) {
                    touchedRect = computeButtonRect(gph.getBounds(), v.scale);
                }
                // Only a rect that really contains the touch is kept.
                touchedRect = touchedRect != null && touchedRect.contains(x, y) ? touchedRect : null;
                break;
            case 5:
                LockedPageHelper lph = (LockedPageHelper) arh;
                stateCode = lph.getStateCode();
                if (stateCode == 8000025) {
                    touchedRect = computeButtonRect(lph.getBounds(), v.scale);
                    touchedRect = touchedRect != null && touchedRect.contains(x, y) ? touchedRect : null;
                } else if (stateCode == 8000023 || stateCode == 8000022) {
                    Rect bounds = lph.bounds;
                    // The touch is made relative to the page because the locked rects are stored
                    // that way.
                    int pxOfPicX = x - bounds.left;
                    int pxOfPicY = y - bounds.top;
                    // Checked in order toggle, next, then top image, so the first match wins where
                    // rects overlap.
                    if (lph.toggleRect != null && lph.toggleRect.contains(pxOfPicX, pxOfPicY)) {
                        touchedRect = lph.toggleRect;
                    } else if (lph.nextRect != null && lph.nextRect.contains(pxOfPicX, pxOfPicY)) {
                        touchedRect = lph.nextRect;
                    } else if (lph.topImageRect.contains(pxOfPicX, pxOfPicY)) {
                        touchedRect = lph.topImageRect;
                    }
                }
                break;
            case 6:
                PlaceHolderPageHelper plp = (PlaceHolderPageHelper) arh;
                stateCode = plp.getStateCode();
                if (stateCode != 800007) {
                    final int left = plp.bounds.left;
                    int top = plp.bounds.top;
                    // The float clickable rect is rounded to whole pixels for the containment
                    // test.
                    Rect clicked = new Rect(Math.round(plp.clickableRect.left),
                            Math.round(plp.clickableRect.top),
                            Math.round(plp.clickableRect.right),
                            Math.round(plp.clickableRect.bottom));
                    touchedRect = clicked.contains(x - left, y - top) ? clicked : null;
                }
                break;
            case 4:
                AdsPageHelper aph = (AdsPageHelper) arh;
                // Only an ad page whose single image is in state 800009 has a button to press.
                if (aph.getStateCode() == 800021) {
                    SingleImageHelper sih = aph.getSingleImage();
                    if (sih != null && sih.getStateCode() == 800009) {
                        touchedRect = computeButtonRect(sih.getBounds(), v.scale);
                        touchedRect = touchedRect != null && touchedRect.contains(x, y) ? touchedRect : null;
                    }
                }
                break;
            default:
        }
        return touchedRect;
    }

    /**
     * Read mode 2 makes the long side the width (landscape) and any other mode makes it the
     * height. For example, 1080×1920 in mode 2 becomes 1920×1080. bounds must already exist.
     */
    void setBoundsFromSize(int readMode, Vector2Int size) {
        int width = size.x;
        int height = size.y;
        int containerWidth;
        int containerHeight;
        if (readMode == 2) {
            if (width < height) {
                containerWidth = height;
                containerHeight = width;
            } else {
                containerWidth = width;
                containerHeight = height;
            }
        } else {
            if (width > height) {
                containerWidth = height;
                containerHeight = width;
            } else {
                containerWidth = width;
                containerHeight = height;
            }
        }
        // The rect is changed in place, so every alias field sees the new size.
        bounds.set(0, 0, containerWidth, containerHeight);
    }

    /**
     * A null rect draws nothing.
     */
    void drawRectBackground(Canvas c, Rect bounds) {
        if (bounds != null) {
            c.drawRect(bounds, backgroundPaint);
        }
    }

    /**
     * Fills the background before the button so the section hides what was drawn beneath it.
     */
    void drawPageSection(Canvas c, Rect bounds, Rect touchedRect, int pageCount, String title, String content,
                         float scale) {
        drawRectBackground(c, bounds);
        drawLabeledButton(c, bounds, touchedRect, title, content, scale);
    }

    private void drawLabeledButton(Canvas c, Rect bounds, Rect touchedRect, String title, String content,
                                   float scale) {
        if (bounds == null) {
            return;
        }
        // Recycled button bitmaps are reloaded on demand, so drawing after recycleBitmaps still
        // works.
        if (normalButtonBitmap == null || normalButtonBitmap.isRecycled()) {
            reloadBitmaps();
        }
        // Same calculation as getPressedRect uses, so the drawn button and its hit area match.
        Rect targetRect = computeButtonRect(bounds, scale);
        if (targetRect == null) {
            return;
        }
        // 绘制button上方文字
        Paint p = greenTextPaint;
        // The shared paint is reset to small black text for both the hint and the button label.
        p.setTextSize(smallTextSize * scale);
        p.setColor(blackColor);
        p.setStrokeWidth(smallTextSize * scale / 10.0f);
        Paint.FontMetrics fontMetrics = p.getFontMetrics();
        // Uses top-to-bottom metrics, which are at least as tall as ascent-to-descent, to size the
        // hint's box.
        int buttonPaintHeight = (int) Math.ceil(fontMetrics.bottom - fontMetrics.top);
        int width = (int) p.measureText(content);
        int beforeLeft;
        // Centres the hint box on the button whether the text is wider or narrower than it.
        if (targetRect.width() < width) {
            // 文字比按钮宽，向两侧延伸居中
            beforeLeft = targetRect.left - (width - targetRect.width()) / 2;
        } else {
            // 居中
            beforeLeft = targetRect.left + (targetRect.width() - width) / 2;
        }
        // The hint box ends smallGap above the button top.
        Rect textRect = new Rect(beforeLeft, targetRect.top - smallGap - buttonPaintHeight, beforeLeft + width,
                targetRect.top - smallGap);
        drawTextInRect(c, textRect, content, p);
        // 按下时使用按下状态的按钮图片
        Bitmap chosen;
        // The whole source size is taken from the drawable, and the bitmap is stretched to
        // targetRect.
        Rect from = new Rect(0, 0, sdPayDrawable.getIntrinsicWidth(), sdPayDrawable.getIntrinsicHeight());
        // The pressed image is used when the touched rect lies wholly inside this section's
        // bounds.
        if (touchedRect != null && bounds.contains(touchedRect)) {
            chosen = pressedButtonBitmap;
        } else {
            chosen = normalButtonBitmap;
        }
        c.drawBitmap(chosen, from, targetRect, bitmapPaint);
        // 绘制按钮文字
        drawTextInRect(c, targetRect, title, p);
    }

    void drawRectWithPaint(Canvas c, Rect bounds, Paint paint) {
        if (bounds != null) {
            c.drawRect(bounds, paint);
        }
    }

    /**
     * 初始化画笔、坐标、大小等常量
     */
    private void initPaints() {
        // 初始化大圆半径，文字大小和边线宽度等变量
        circleRadius = ContextUtil.dip2px(context, 80.0f);
        // Stored unscaled; drawTextAtPoint multiplies it by the scale each time.
        titleTextSize = ContextUtil.dip2px(context, titleTextSizeDp);
        final float hintTextSize = ContextUtil.dip2px(context, hintTextSizeDp);
        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setColor(Color.GRAY);
        // Stroke style draws the title text as outlined glyphs.
        titlePaint.setStyle(Paint.Style.STROKE);
        // Centre alignment matches the point x passed to drawText.
        titlePaint.setTextAlign(Paint.Align.CENTER);
        hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hintPaint.setTextSize(hintTextSize);
        hintPaint.setColor(Color.LTGRAY);
        hintPaint.setStyle(Paint.Style.STROKE);
        hintPaint.setTextAlign(Paint.Align.CENTER);
        circleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The stroke is a fixed 5 px, not scaled with dp or zoom, for both ring and arc.
        circleStrokePaint.setStrokeWidth(5.0f);
        circleStrokePaint.setColor(Color.LTGRAY);
        circleStrokePaint.setStyle(Paint.Style.STROKE);
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStrokeWidth(5.0f);
        arcPaint.setColor(Color.GRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Converts the placeholder layout gaps from dp to pixels; layoutPlaceHolder multiplies them by
     * scale.
     */
    private void initDimensions() {
        // 初始化间距相关
        firstGap = ContextUtil.dip2px(context, 50.0f);
        secondGap = ContextUtil.dip2px(context, 15.0f);
        thirdGap = ContextUtil.dip2px(context, 45.0f);
        verticalPadding = ContextUtil.dip2px(context, 15.0f);
        placeholderWidth = ContextUtil.dip2px(context, 180.0f);
    }

    /**
     * 根据视图尺寸初始化绘制资源
     */
    public void setupWithSize(Vector2Int size) {
        int width = size.x;
        int height = size.y;
        // One new Rect is assigned to all five fields, so they are one object and a later
        // setBoundsFromSize changes them all.
        bounds = visibleRect = viewRect = contentRect = renderParams = new Rect();
        bounds.top = 0;
        bounds.left = 0;
        bounds.right = width;
        bounds.bottom = height;
        // 文字大小与间距
        largeTextSize = ContextUtil.dip2px(context, 150.0f);
        smallTextSize = ContextUtil.dip2px(context, 15.0f);
        smallGap = ContextUtil.dip2px(context, 5.0f);
        // bitmaps
        normalButtonBitmap = ContextUtil.readBitmap(R.drawable.bt_readview_normal, context);
        pressedButtonBitmap = ContextUtil.readBitmap(R.drawable.bt_readview_pressed, context);
        sdPayDrawable = context.getResources().getDrawable(R.drawable.bt_readview_sdpay);
        vipQueenBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.pic_vip_queen);
        cornerRadius = ContextUtil.dip2px(context, 5.0f);
        // Text sizes come from dimen resources in pixels and are not converted again.
        primaryTextSize = context.getResources().getDimensionPixelSize(R.dimen.common_text_18sp);
        secondaryTextSize = context.getResources().getDimensionPixelSize(R.dimen.common_text_15sp);
        tertiaryTextSize = context.getResources().getDimensionPixelSize(R.dimen.common_text_17sp);
        blackColor = context.getResources().getColor(R.color.black);
        indexColor = context.getResources().getColor(R.color.read_index);
        // button rect
        buttonRect = new Rect(0, 0, normalButtonBitmap.getWidth(),
                normalButtonBitmap.getHeight());
        // init paints
        if (backgroundPaint == null) {
            // Each paint is created only once, so later calls keep the existing paint and its
            // last-set size and colour.
            backgroundPaint = new Paint();
            backgroundPaint.setAntiAlias(true);
            backgroundPaint.setColor(context.getResources().getColor(R.color.app_bg_color));
            backgroundPaint.setStyle(Paint.Style.FILL);
        }
        if (greenTextPaint == null) {
            greenTextPaint = new Paint();
            greenTextPaint.setAntiAlias(true);
            greenTextPaint.setColor(context.getResources().getColor(R.color.green));
            greenTextPaint.setStyle(Paint.Style.FILL);
            // CENTER alignment is required because drawTextInRect passes the rect's centre as x.
            greenTextPaint.setTextAlign(Paint.Align.CENTER);
            greenTextPaint.setStrokeCap(Paint.Cap.ROUND);
        }
        if (bitmapPaint == null) {
            bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setFilterBitmap(true);
            bitmapPaint.setAlpha(255);
        }
        if (measurePaint == null) {
            measurePaint = new Paint();
        }
        if (lockedBackgroundPaint == null) {
            lockedBackgroundPaint = new Paint();
            lockedBackgroundPaint.setColor(context.getResources().getColor(R.color.bg_locked_chapter_FBFFF6));
            lockedBackgroundPaint.setStyle(Paint.Style.FILL);
        }
        if (primaryTextPaint == null) {
            // Left-aligned by default, so drawPlaceHolder can draw at the left edge stored in
            // previewRect.
            primaryTextPaint = new Paint();
            primaryTextPaint.setAntiAlias(true);
            primaryTextPaint.setColor(context.getResources().getColor(R.color.text_color_555555));
        }
        if (secondaryTextPaint == null) {
            secondaryTextPaint = new Paint();
            secondaryTextPaint.setAntiAlias(true);
            secondaryTextPaint.setColor(context.getResources().getColor(R.color.text_color_888888));
        }
        if (whiteTextPaint == null) {
            // Left-aligned too, which is why drawPlaceHolder subtracts half the measured width
            // before drawing.
            whiteTextPaint = new Paint();
            whiteTextPaint.setAntiAlias(true);
            whiteTextPaint.setColor(Color.WHITE);
        }
        if (buttonPaint == null) {
            buttonPaint = new Paint();
            buttonPaint.setAntiAlias(true);
            buttonPaint.setColor(context.getResources().getColor(R.color.color_8be057));
            buttonPaint.setStyle(Paint.Style.FILL);
        }
        // 初始化大小，坐标等常量
        initPaints();
        // 初始化间距等尺寸
        initDimensions();
    }

    /**
     * Passes the layout work for locked pages to lockedImageRender.
     */
    public void applyLayout(LockedPageHelper helper, Rect touchedRect, float scale, boolean customLayout) {
        lockedImageRender.render(helper, touchedRect, scale, customLayout);
    }

    /**
     * Fills the helper's previewRect, iconRect, clickableRect and contentRect relative to bounds
     * and at the given scale; state 800007 is left unset. Run it before drawPlaceHolder.
     */
    public void layoutPlaceHolder(PlaceHolderPageHelper helper, Rect bounds, float scale) {
        int stateCode = helper.getStateCode();
        if (stateCode != 800007) {
            /****************测量 start*******************/
            primaryTextPaint.setTextSize(primaryTextSize);
            secondaryTextPaint.setTextSize(secondaryTextSize);
            whiteTextPaint.setTextSize(tertiaryTextSize);
            /****************测量 end*******************/
            // 图片与第一行文本的间距加第一行文本高度
            int firstRowTop = (int) (firstGap
                    + (primaryTextPaint.descent() - primaryTextPaint
                    .ascent()));
            // Running totals here are unscaled and are used only for the card height that centres
            // the card.
            int secondRowTop = (int) (
                    secondGap
                            // 将头图加上
                            + vipQueenBitmap.getHeight()
                            // 上面的第一行文本早已占据了
                            + firstRowTop
                            + (secondaryTextPaint.descent() - secondaryTextPaint
                            .ascent()));
            // 加上按钮间距与按钮文本高度
            int thirdRowTop = (int) (
                    thirdGap
                            // 上面的第一行和第二行文本早已占据了
                            + secondRowTop
                            // 白色可点击文本占据
                            + whiteTextPaint.descent() - whiteTextPaint.ascent()
            );
            // 默认的图片占位块的高度
            int placeholderHeight = thirdRowTop
                    // 加上上下的边距
                    + verticalPadding * 2;

            // 占位内容块在区域中的顶部位置
            int sourceTop = (bounds.height() - Math.round(placeholderHeight * scale)) / 2;
            // 图片水平居中的左边位置
            int picStartPos = (bounds.width() - Math.round
                    (vipQueenBitmap.getWidth() * scale))
                    / 2;
            /****************绘制前计算所有文本坐标 start****************/
            // 计算第一行文本在占位符中的位置
            String firstText = helper.getSubtitle();
            // Scaled width, so centring is done in the scaled space.
            int firstTextWidth = Math.round(primaryTextPaint
                    .measureText(firstText) * scale);
            // 图片高度、图片下方间距加第一行文本基线以上的高度
            int firstTextTop = Math.round(
                    sourceTop
                            + firstGap * scale
                            - primaryTextPaint.ascent() * scale
                            + vipQueenBitmap.getHeight() * scale
            );
            // 第一行文本水平居中
            int firstTextLeft = (bounds.width() - firstTextWidth) / 2;
            // The rect's top is the first line's baseline. For example, sourceTop 100, gap 50,
            // ascent -20, image 200 and scale 1 give 100 + 50 + 20 + 200 = 370.
            helper.previewRect.set(firstTextLeft, firstTextTop, firstTextLeft + firstTextWidth,
                    firstTextTop + primaryTextPaint.descent() * scale);
            // 根据第一个文本确定的偏移值，作为基准点确定出第二行文本在灰色占位块中的位置
            String secondText = helper.error;
            int secondTextWidth = Math.round(secondaryTextPaint
                    .measureText(secondText)
                    * scale);
            // The second baseline is the first baseline, plus its descent, the gap and the second
            // line's ascent, all scaled.
            int secondTop = Math.round(firstTextTop
                    // 第一行文本基线以下的高度
                    + primaryTextPaint.descent() * scale
                    // 第一行与第二行的间距
                    + secondGap * scale
                    // 第二行文本基线以上的高度
                    - secondaryTextPaint.ascent() * scale);
            int secondLeft = (bounds.width() - secondTextWidth) / 2;
            helper.iconRect.set(secondLeft, secondTop, secondLeft + secondTextWidth,
                    secondTop + secondaryTextPaint.descent() * scale);

            // The value is reused, now as the button's real scaled top below the second line.
            thirdRowTop = Math.round(secondTop + secondaryTextPaint
                    // 第二行文本基线以下的高度
                    .descent() * scale
                    // 第二行文本与按钮的间距
                    + thirdGap * scale
            );
            // A fixed-width button is centred across bounds.
            int thirdTextLeft = (bounds.width() - Math.round(placeholderWidth * scale)) / 2;
            // 按钮宽度固定，不按文本长度计算
            helper.clickableRect.set(thirdTextLeft, thirdRowTop, thirdTextLeft + placeholderWidth * scale,
                    thirdRowTop + (whiteTextPaint.descent() - whiteTextPaint.ascent() + verticalPadding * 2) * scale);
            // The image is centred across bounds at the card's top, with its size scaled.
            helper.contentRect.set(picStartPos, sourceTop, picStartPos + vipQueenBitmap.getWidth() *
                    scale, sourceTop + vipQueenBitmap.getHeight() * scale);
        }
    }

    /**
     * Fills the background and draws the helper's error text centred in small black type.
     */
    private void drawPageTextWithFlag(Canvas c, AbsPageHelper helper, boolean topFlag, float scale) {
        drawRectBackground(c, helper.getBounds());
        greenTextPaint.setTextSize(smallTextSize * scale);
        greenTextPaint.setColor(blackColor);
        greenTextPaint.setStrokeWidth(largeTextSize * scale / 10.0f);
        if (topFlag) {
            drawTextInRect(c, helper.getBounds(), helper.getError(), greenTextPaint);
        } else {
            drawTextInRect(c, helper.getBounds(), helper.getError(), greenTextPaint);
        }
    }

    /**
     * A null helper draws nothing, and item types other than 0, 4, 5 and 6 also draw nothing.
     */
    void drawPage(Canvas c, AbsPageHelper helper, Rect touchedRect, float scale, int rm) {
        if (helper == null) {
            return;
        }
        if (helper.getItemType() == 5) {
            drawLockedPage(c, (LockedPageHelper) helper, touchedRect, scale);
        } else if (helper.getItemType() == 6) {
            drawPlaceHolder(c, (PlaceHolderPageHelper) helper);
        } else if (helper.getItemType() == 4) {
            drawRectBackground(c, helper.getBounds());
            // An ad page in state 800021 whose own draw fails shows its error text at the centre,
            // since the offset is 0.
            if (helper.stateCode == 800021 && !helper.draw(c)) {
                drawParagraphOffset(c, helper, 0, scale);
            }
        } else if (helper.getItemType() == 0) {
            drawPageStatus(c, helper, touchedRect, scale);
        }
    }

    /**
     * Replaces only missing or recycled bitmaps, so ones still valid are kept.
     */
    public void reloadBitmaps() {
        if (normalButtonBitmap == null || normalButtonBitmap.isRecycled()) {
            normalButtonBitmap = ContextUtil.readBitmap(R.drawable.bt_readview_normal, context);
        }
        if (pressedButtonBitmap == null || pressedButtonBitmap.isRecycled()) {
            pressedButtonBitmap = ContextUtil.readBitmap(R.drawable.bt_readview_pressed, context);
        }
    }

    /**
     * Sets the fields to null after recycling so the next drawLabeledButton reloads them;
     * buttonRect keeps its last size.
     */
    public void recycleBitmaps() {
        if (normalButtonBitmap != null && !normalButtonBitmap.isRecycled()) {
            normalButtonBitmap.recycle();
            normalButtonBitmap = null;
        }
        if (pressedButtonBitmap != null && !pressedButtonBitmap.isRecycled()) {
            pressedButtonBitmap.recycle();
            pressedButtonBitmap = null;
        }
    }
}
