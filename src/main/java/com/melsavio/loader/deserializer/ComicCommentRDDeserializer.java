/*
 * Deserializes a page of comic comments and lays out each comment's text before display.
 * deserialize copies the paging fields and lets the Gson context build each ComicComment. It then
 * runs layoutContent on the comment and on each of its replies. layoutContent converts the HTML
 * content into a SpannableString with emoticon images and stores a U17StaticLayout of it on the
 * comment. The TextPaint, width and Canvas set in the constructor are shared by every layout this
 * instance makes.
 */
package com.melsavio.loader.deserializer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.melsavio.loader.ImageLoadHelper;
import com.melsavio.loader.entitys.ComicComment;
import com.melsavio.loader.entitys.ComicCommentCommon;
import com.melsavio.loader.entitys.ComicCommentRD;
import com.melsavio.loader.entitys.ComicCommentReply;
import com.melsavio.loader.entitys.U17StaticLayout;
import com.melsavio.utils.ContextUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * 动漫一级评论的反序列化: the comments and the replies shown under them get their text laid out
 * here, off the UI thread, like ComicCommentReplyRDDeserializer does for reply pages.
 */
public class ComicCommentRDDeserializer implements JsonDeserializer<ComicCommentRD> {

    /**
     * Used for display metrics, sizes and the ImageSpan constructor.
     */
    private final Context mContext;
    // Emoticon size in px.
    private final int size;

    /**
     * A grey, anti-aliased paint 12dp high, used for every comment layout.
     */
    private final TextPaint textPaint;
    /**
     * The wrap width of every layout: screen width less 81dp, both in pixels.
     */
    private final int textWidth;
    /**
     * Has no bitmap; it serves only as the target of the single draw in layoutContent.
     */
    private final Canvas canvas;

    public ComicCommentRDDeserializer(Context context, int size) {
        this.mContext = context;
        this.size = size;
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#FF555555"));
        // Setting the density lets the paint measure text for this screen's density.
        textPaint.density = mContext.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(ContextUtil.dpToPx(mContext, 12.0F));
        textWidth = ContextUtil.getScreenWidth(mContext) - ContextUtil.dpToPx(mContext, 81.0F);
        canvas = new Canvas();
    }

    @Override
    public ComicCommentRD deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        ComicCommentRD ret = new ComicCommentRD();
        // Throws IllegalStateException when the element is not a JSON object.
        JsonObject jsonObject = json.getAsJsonObject();
        JsonElement jsonTmp;

        jsonTmp = jsonObject.get("commentCount");
        // Absent or null fields keep ComicCommentRD's defaults.
        if (jsonTmp != null && !jsonTmp.isJsonNull()) {
            // The count is read as text, so a numeric 12 becomes "12".
            ret.setCommentCount(jsonTmp.getAsString());
        }
        jsonTmp = jsonObject.get("hasMore");
        if (jsonTmp != null && !jsonTmp.isJsonNull()) {
            ret.setHasMore(jsonTmp.getAsBoolean());
        }
        jsonTmp = jsonObject.get("serverNextPage");
        if (jsonTmp != null && !jsonTmp.isJsonNull()) {
            ret.setServerNextPage(jsonTmp.getAsInt());
        }
        jsonTmp = jsonObject.get("page");
        if (jsonTmp != null && !jsonTmp.isJsonNull()) {
            ret.setPage(jsonTmp.getAsInt());
        }

        jsonTmp = jsonObject.get("commentList");
        if (jsonTmp != null && jsonTmp.isJsonArray()) {
            JsonArray comments = jsonTmp.getAsJsonArray();
            ArrayList<ComicComment> comicCommentList = new ArrayList<ComicComment>();
            for (JsonElement element : comments) {
                // Built by whatever Gson has registered for ComicComment, so layout runs only
                // after the whole comment is parsed.
                ComicComment comicComment = context.deserialize(element, ComicComment.class);
                layoutContent(comicComment);
                // A comment may have no reply list; replies are laid out the same way as top-level
                // comments.
                if (comicComment.getComicCommentReplyList() != null) {
                    for (ComicCommentReply reply : comicComment.getComicCommentReplyList()) {
                        layoutContent(reply);
                    }
                }
                comicCommentList.add(comicComment);
            }
            ret.setComicCommentList(comicCommentList);
        }
        return ret;
    }

    /**
     * Turns the content into text with emoticon images and stores it with its laid-out form.
     */
    private void layoutContent(ComicCommentCommon comment) {
        // Null or empty content leaves the comment with no spannable string and no layout.
        if (comment == null || TextUtils.isEmpty(comment.getContent())) {
            return;
        }
        // Html.fromHtml removes tags and decodes entities before the emoticon pattern is matched.
        SpannableString spannableString = new SpannableString(Html.fromHtml(comment.getContent()));
        // Uses the same emoticon pattern as ComicCommentReplyRDDeserializer, so both kinds of
        // pages render matches alike.
        Matcher matcher = ComicCommentReplyRDDeserializer.PATTERN.matcher(spannableString);
        while (matcher.find()) {
            String text = matcher.group();
            // Matches of three characters or fewer stay as text; longer ones are used as the image
            // key.
            if (text.length() > 3) {
                // A null bitmap also leaves the match as plain text.
                Bitmap bitmap = ImageLoadHelper.getInstance().loadBitmap(text, size, size);
                if (bitmap != null) {
                    Matrix matrix = new Matrix();
                    // Scales the image 1.5 times; for example, a 40x40 bitmap becomes 60x60.
                    matrix.postScale(1.5f, 1.5f);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    // The span covers exactly the matched characters and sits on the line's
                    // bottom.
                    spannableString.setSpan(new ImageSpan(mContext, bitmap, ImageSpan.ALIGN_BOTTOM),
                            matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        comment.setSpannableString(spannableString);
        // Line spacing ×1 with nothing added; includePad adds the font's top and bottom padding.
        U17StaticLayout staticLayout = new U17StaticLayout(spannableString, textPaint, textWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        comment.setStaticLayout(staticLayout);
        // Draws once onto the canvas, which has no bitmap, so nothing visible results; the comment
        // keeps only the layout.
        staticLayout.draw(canvas);
    }
}
