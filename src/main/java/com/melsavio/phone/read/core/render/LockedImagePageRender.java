/*
 * Handles one sealed-picture page in two passes. The layout render fills the helper's rects,
 * caption layout, width and height from the page rect and scale. The canvas render later reads
 * those fields to draw. The canvas pass only draws what the last layout pass set up, so a change
 * of the toggle or the data shows only after a new layout pass. Sizes are kept unscaled and
 * multiplied by scale in both passes.
 */
package com.melsavio.phone.read.core.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.melsavio.loader.entitys.comic.SealPictureEntity;
import com.melsavio.utils.ContextUtil;

/**
 * Lays out and draws a sealed-picture page. From top to bottom: a header with the page number, the
 * comic name, the picture (blurred while sealed), a line with the unlock price or the praise and
 * tucao counts, the action button, and a toggle that opens the author's comment next to the
 * author's avatar. The rects are kept in the helper, relative to its top-left corner.
 */
class LockedImagePageRender {

    private final PageRender pageRender;
    private final int padding;
    private final int gap;
    private final int buttonWidth;
    private final int buttonHeight;
    private final int avatarSize;
    private final int cornerRadius;
    private final TextPaint titlePaint;
    private final TextPaint textPaint;
    private final TextPaint buttonTextPaint;
    private final Paint buttonPaint;
    private final Paint pressedButtonPaint;
    private final Paint framePaint;

    LockedImagePageRender(Context context, PageRender pageRender) {
        this.pageRender = pageRender;
        padding = ContextUtil.dip2px(context, 15.0f);
        gap = ContextUtil.dip2px(context, 10.0f);
        buttonWidth = ContextUtil.dip2px(context, 160.0f);
        buttonHeight = ContextUtil.dip2px(context, 40.0f);
        avatarSize = ContextUtil.dip2px(context, 40.0f);
        cornerRadius = ContextUtil.dip2px(context, 5.0f);
        // Text sizes on these paints stay unscaled. The canvas is scaled instead, so font metrics
        // stay in the same units that lineHeight multiplies.
        titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setColor(0xFF333333);
        titlePaint.setTextSize(ContextUtil.dip2px(context, 17.0f));
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFF888888);
        textPaint.setTextSize(ContextUtil.dip2px(context, 14.0f));
        buttonTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        buttonTextPaint.setColor(Color.WHITE);
        buttonTextPaint.setTextSize(ContextUtil.dip2px(context, 16.0f));
        buttonTextPaint.setTextAlign(Paint.Align.CENTER);
        buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        buttonPaint.setColor(0xFF8BE057);
        pressedButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pressedButtonPaint.setColor(0xFF5FA832);
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setColor(0xFFDDDDDD);
    }

    /**
     * Ascent is negative, so descent minus ascent is the full line span. For example, ascent -16
     * and descent 4 give 20, or 30 at scale 1.5.
     */
    private static int lineHeight(Paint paint, float scale) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return Math.round((fm.descent - fm.ascent) * scale);
    }

    /**
     * Decides both whether the toggle row exists and whether the open comment is laid out. A null
     * or empty comment counts as none.
     */
    private static boolean hasComment(SealPictureEntity entity) {
        return entity != null && !TextUtils.isEmpty(entity.getAuthor_comments());
    }

    /**
     * Layout pass for a page placed at rect. Sets the helper's rects and size; the height grows
     * beyond the page when the author's comment is open.
     */
    void render(LockedPageHelper helper, Rect rect, float scale, boolean customLayout) {
        if (helper == null || rect == null) {
            return;
        }
        // Each row starts at y, which is the previous row's bottom plus one scaled gap, so the
        // rows stack without overlap.
        int width = rect.width();
        int pad = Math.round(padding * scale);
        int space = Math.round(gap * scale);
        int titleLine = lineHeight(titlePaint, scale);
        int textLine = lineHeight(textPaint, scale);
        int y = pad;
        helper.headerRect.set(pad, y, width - pad, y + titleLine);
        y = helper.headerRect.bottom + space;
        helper.titleRect.set(pad, y, width - pad, y + textLine);
        y = helper.titleRect.bottom + space;
        // The picture fills the width inside the padding at 4:3, for example width 1080 and pad 30
        // give 1020 by 765. Math.max keeps it at zero when the padding exceeds the width.
        int imageWidth = Math.max(0, width - 2 * pad);
        int imageHeight = imageWidth * 3 / 4;
        helper.topImageRect.set(pad, y, pad + imageWidth, y + imageHeight);
        y = helper.topImageRect.bottom + space;
        helper.messageRect.set(pad, y, width - pad, y + textLine);
        y = helper.messageRect.bottom + space;
        int buttonW = Math.round(buttonWidth * scale);
        int buttonH = Math.round(buttonHeight * scale);
        int buttonLeft = (width - buttonW) / 2;
        helper.nextRect.set(buttonLeft, y, buttonLeft + buttonW, y + buttonH);
        y = helper.nextRect.bottom + space;
        SealPictureEntity entity = helper.getData();
        if (hasComment(entity)) {
            helper.toggleRect.set(pad, y, width - pad, y + textLine + space);
            y = helper.toggleRect.bottom + space;
        } else {
            // An empty rect marks the toggle as absent, and the canvas pass checks isEmpty before
            // drawing it.
            helper.toggleRect.setEmpty();
        }
        // A helper that is toggled open but whose data has no comment falls to the else branch and
        // clears the footer.
        if (helper.toggled && hasComment(entity)) {
            int avatar = Math.round(avatarSize * scale);
            helper.bottomImageRect.set(pad, y, pad + avatar, y + avatar);
            int textLeft = helper.bottomImageRect.right + space;
            // The width is divided by scale because the caption is drawn on a canvas scaled by
            // scale. For example, 600 px of room at scale 2 gives a 300-wide layout that draws
            // back at 600 px. The minimum of 1 keeps the width positive on a very narrow page.
            StaticLayout layout = new StaticLayout(entity.getAuthor_comments(), textPaint,
                    Math.max(1, Math.round((width - pad - textLeft) / scale)), Layout.Alignment.ALIGN_NORMAL, 1.0f,
                    0.0f, false);
            helper.captionLayout = layout;
            // Layout height is unscaled, so it is multiplied back. Taking the larger of avatar and
            // text keeps the next y below the avatar even for a one-line comment.
            int textHeight = Math.round(layout.getHeight() * scale);
            helper.footerRect.set(textLeft, y, width - pad, y + Math.max(avatar, textHeight));
            y = helper.footerRect.bottom + space;
        } else {
            helper.bottomImageRect.setEmpty();
            helper.footerRect.setEmpty();
            helper.captionLayout = null;
        }
        helper.width = width;
        // The height never drops below the page rect. With the comment open it may exceed it.
        helper.height = Math.max(y + pad, rect.height());
    }

    /**
     * Falls back to the helper's error text, with null turned into an empty string, when there is
     * no data or the state is none of the three handled codes.
     */
    private String messageFor(LockedPageHelper helper, SealPictureEntity entity) {
        int state = helper.getStateCode();
        if (entity == null) {
            return helper.getError() == null ? "" : helper.getError();
        }
        if (state == 8000022) {
            return "解锁需要" + entity.getPrice() + "漫豆，已有" + entity.getTotal_buy_count() + "人解锁";
        } else if (state == 8000023) {
            return "赞 " + entity.getTotal_praise() + " · 吐槽 " + entity.getTotal_tucao();
        } else if (state == 8000026) {
            return "当前为离线内容，联网后才能解锁";
        }
        return helper.getError() == null ? "" : helper.getError();
    }

    /**
     * Returns null for any state messageFor does not handle, which makes the canvas pass skip the
     * button.
     */
    private String buttonTextFor(int state) {
        if (state == 8000022) {
            return "解锁封印图";
        } else if (state == 8000023) {
            return "查看大图";
        } else if (state == 8000026) {
            return "联网刷新";
        }
        return null;
    }

    /**
     * Draws the page; the picture and the avatar are drawn by the helper's image children.
     */
    void render(Canvas c, LockedPageHelper helper, Rect touchedRect, float scale) {
        Rect bounds = helper.getBounds();
        if (bounds == null) {
            return;
        }
        pageRender.drawRectWithPaint(c, bounds, pageRender.lockedBackgroundPaint);
        SealPictureEntity entity = helper.getData();
        int state = helper.getStateCode();
        // The translation lets the page-relative rects be drawn directly. It is undone before
        // helper.draw.
        c.save();
        c.translate(bounds.left, bounds.top);
        Paint.FontMetrics titleMetrics = titlePaint.getFontMetrics();
        // The baseline sits one scaled ascent below the rect top so the glyph tops meet it. The
        // page number adds 1 to getPageCount(), so 0 is shown as 1.
        drawScaledText(c, "封印图 第" + (helper.getPageCount() + 1) + "页", helper.headerRect.left,
                helper.headerRect.top - titleMetrics.ascent * scale, scale, titlePaint);
        Paint.FontMetrics textMetrics = textPaint.getFontMetrics();
        String label = helper.getLabel();
        if (!TextUtils.isEmpty(label)) {
            drawScaledText(c, label, helper.titleRect.left, helper.titleRect.top - textMetrics.ascent * scale, scale,
                    textPaint);
        }
        c.drawRect(helper.topImageRect, framePaint);
        String message = messageFor(helper, entity);
        if (!TextUtils.isEmpty(message)) {
            drawScaledText(c, message, helper.messageRect.left, helper.messageRect.top - textMetrics.ascent * scale,
                    scale, textPaint);
        }
        String buttonText = entity == null ? null : buttonTextFor(state);
        if (buttonText != null) {
            // This is an identity test: only the nextRect object itself, passed back as the
            // touched rect, highlights the button.
            boolean pressed = touchedRect != null && touchedRect == helper.nextRect;
            c.drawRoundRect(new RectF(helper.nextRect), cornerRadius, cornerRadius,
                    pressed ? pressedButtonPaint : buttonPaint);
            Paint.FontMetrics buttonMetrics = buttonTextPaint.getFontMetrics();
            // Moving the baseline by half of ascent plus descent puts the text's visual middle on
            // the button's centre. The centre x works because this paint aligns text to the
            // centre.
            drawScaledText(c, buttonText, helper.nextRect.centerX(),
                    helper.nextRect.centerY() - (buttonMetrics.ascent + buttonMetrics.descent) / 2 * scale, scale,
                    buttonTextPaint);
        }
        if (!helper.toggleRect.isEmpty()) {
            drawScaledText(c, helper.toggled ? "收起作者的话 ▲" : "作者的话 ▼", helper.toggleRect.left,
                    helper.toggleRect.top - textMetrics.ascent * scale, scale, textPaint);
        }
        // Checked again because captionLayout and footerRect come from the last layout pass and
        // can lag behind the toggled flag.
        if (helper.toggled && helper.captionLayout != null && !helper.footerRect.isEmpty()) {
            c.drawRect(helper.bottomImageRect, framePaint);
            c.save();
            c.translate(helper.footerRect.left, helper.footerRect.top);
            c.scale(scale, scale);
            helper.captionLayout.draw(c);
            c.restore();
        }
        c.restore();
        // Runs after the restore, so it receives the canvas without the bounds translation.
        helper.draw(c);
    }

    /** Draws text with its baseline origin at (x, y), scaled about that point. */
    private static void drawScaledText(Canvas c, String text, float x, float y, float scale, Paint paint) {
        // Translating before scaling makes (x, y) the fixed point of the scale. Position stays in
        // page pixels while glyph size follows scale.
        c.save();
        c.translate(x, y);
        c.scale(scale, scale);
        c.drawText(text, 0, 0, paint);
        c.restore();
    }
}
