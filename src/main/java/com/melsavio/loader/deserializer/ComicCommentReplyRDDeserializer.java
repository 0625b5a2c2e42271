/*
 * Converts a reply-page JSON object into a ComicCommentReplyRD, copying the paging fields and
 * turning each entry of replyList into a ComicCommentReply that carries prepared display text. For
 * each reply the HTML content is rendered to a SpannableString, each token of the form "[f" digits
 * "]" is swapped for an ImageSpan built from the bitmap the image loader returns for that token,
 * and a U17StaticLayout is built from the result. The paint, wrap width and canvas are created
 * once in the constructor and reused by every deserialize call.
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
import android.text.style.ImageSpan;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.melsavio.loader.ImageLoadHelper;
import com.melsavio.loader.entitys.ComicCommentReply;
import com.melsavio.loader.entitys.ComicCommentReplyRD;
import com.melsavio.loader.entitys.U17StaticLayout;
import com.melsavio.utils.ContextUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 动漫二级评论的反序列化
 */
public class ComicCommentReplyRDDeserializer implements JsonDeserializer<ComicCommentReplyRD> {

    private Context mContext;

    /**
     * Width and height passed to loadBitmap for each inline image, before the 1.5x scale.
     */
    private int size;

    private final TextPaint textPaint;
    private final int textWidth;

    private final Canvas canvas;

    public ComicCommentReplyRDDeserializer(Context context , int size) {
        this.mContext = context;
        this.size = size;
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#FF555555"));
        textPaint.density = mContext.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(ContextUtil.dpToPx(mContext, 12.0F));
        // Wrap width for every reply layout is the screen width less 81dp; with a 1080px screen
        // and dpToPx returning 243px, lines wrap at 837px.
        textWidth = ContextUtil.getScreenWidth(mContext) - ContextUtil.dpToPx(mContext, 81.0F);
        canvas = new Canvas();
    }

    public static final Pattern PATTERN = Pattern.compile("\\[f[0-9]+\\]");

    @Override
    public ComicCommentReplyRD deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {


        ComicCommentReplyRD ret = new ComicCommentReplyRD();

        JsonObject jsonObject = json.getAsJsonObject();
        JsonElement jsonTmp = null;

        jsonTmp = jsonObject.get("replyCount");
        if(jsonTmp != null) {
            ret.setReplyCount(jsonTmp.getAsString());
        }

        jsonTmp = jsonObject.get("hasMore");
        if(jsonTmp != null) {
            ret.setHasMore(jsonTmp.getAsBoolean());
        }
        jsonTmp = jsonObject.get("serverNextPage");
        if(jsonTmp != null) {
            ret.setServerNextPage(jsonTmp.getAsInt());
        }
        jsonTmp = jsonObject.get("page");
        if(jsonTmp != null) {
            ret.setPage(jsonTmp.getAsInt());
        }

        jsonTmp = jsonObject.get("replyList");
        if(jsonTmp != null) {

            JsonArray replyLists = jsonTmp.getAsJsonArray();

            ArrayList<ComicCommentReply> comicCommentReplyList = new ArrayList<ComicCommentReply>();


            Type type = new TypeToken<ComicCommentReply>() {
            }.getType();

            ComicCommentReply comicCommentReply;
            SpannableString spannableString;
            Iterator iterator = replyLists.iterator();
            while (iterator.hasNext()) {
                jsonTmp = (JsonElement) iterator.next();

                comicCommentReply = context.deserialize(jsonTmp, type);
                String content;
                // Only the exact string "1" marks a reply as deleted, and its content is then
                // replaced by a fixed placeholder text.
                if (comicCommentReply.getIsDelete().equals("1")) {
                    content = "\u8be5\u8bc4\u8bba\u5df2\u7ecf\u88ab\u5220\u9664";
                } else {
                    content = comicCommentReply.getContent();
                }
                // Tags are resolved first, so the matcher runs over the visible text and its start
                // and end offsets line up with spans set on this same SpannableString.
                spannableString = new SpannableString(Html.fromHtml(content));
                Matcher matcher = PATTERN.matcher(spannableString);
                int len;
                while (matcher.find()) {
                    String text = matcher.group();
                    len = text.length();
                    if (len > 3) {
                        // The whole matched token, brackets included, such as "[f12]", is the key
                        // given to the image loader; when it yields null the token stays as plain
                        // text.
                        Bitmap bitmap = ImageLoadHelper.getInstance().loadBitmap(text, size, size);
                        if (bitmap != null) {
                            Matrix matrix = new Matrix();
                            // Scales the bitmap by 1.5 in each direction with filtering, so a
                            // 40×40 bitmap becomes 60×60.
                            matrix.postScale(1.5f, 1.5f);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            // The span covers exactly the token's characters, and the
                            // exclusive-exclusive flag keeps it from spreading over text inserted
                            // at either edge.
                            spannableString.setSpan(new ImageSpan(mContext, bitmap , ImageSpan.ALIGN_BOTTOM)
                                , matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }

                comicCommentReply.setSpannableString(spannableString);
                // Built against the shared textPaint and textWidth, with line spacing multiplier
                // 1.0, no added spacing and font padding included.
                U17StaticLayout staticLayout = new U17StaticLayout(spannableString , textPaint , textWidth
                    , Layout.Alignment.ALIGN_NORMAL ,1.0f, 0.0f , true);
                comicCommentReply.setStaticLayout(staticLayout);
                staticLayout.draw(canvas);

                comicCommentReplyList.add(comicCommentReply);
            }

            // Set only when replyList is present; an empty array gives an empty list, a missing
            // key leaves the field unset.
            ret.setComicCommentReplyList(comicCommentReplyList);
        }

        return ret;
    }
}
