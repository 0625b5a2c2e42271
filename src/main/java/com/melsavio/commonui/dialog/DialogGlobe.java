/*
 * Builds a centered dialog from a list of U17Map entries, each pairing a key that names a part
 * (title, content, left or right button, background) with a value string of "key=value" pairs.
 * onCreate creates the vertical container and then calls populateViews. populateViews parses every
 * entry, builds the title, content and button views, picks a background color or starts a
 * background-image download, and assembles everything in the container. Button clicks send a
 * Bundle to the hosting context when it implements CustomCallback, then close the dialog.
 * updateItems rebuilds the same container from a new list, and both it and dismissSafely cancel a
 * pending download.
 */
package com.melsavio.commonui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.RoundedCornersDrawable;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.commonui.callback.CustomCallback;
import com.melsavio.loader.entitys.U17Map;
import com.melsavio.loader.imageloader.ImageFetcher;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DialogGlobe extends Dialog {

    /**
     * Keys work at two levels: title, content, left_button, right_button and background name whole
     * entries, while the rest name fields inside an entry's parsed value or inside the Bundle a
     * button click sends.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_LEFT_BUTTON = "left_button";
    public static final String KEY_RIGHT_BUTTON = "right_button";
    public static final String KEY_BACKGROUND = "background";
    public static final String KEY_TEXT = "text";
    public static final String KEY_COLOR = "color";
    public static final String KEY_IMAGE_URL = "image_url";
    public static final String KEY_BACKGROUND_COLOR = "background_color";
    public static final String KEY_LINK_TYPE = "link_type";
    public static final String KEY_COMIC_ID = "comic_id";
    public static final String KEY_URL = "url";
    public static final String KEY_HAS_TOOLBAR_SHARE = "has_toolBar_share";
    public static final String KEY_SHARE_CONTENT = "share_content";
    public static final String KEY_SHARE_URL = "share_url";
    public static final String KEY_SHARE_TITLE = "share_title";
    public static final String KEY_SHARE_COVER = "share_cover";
    public static final String KEY_TAG = "tag";

    /**
     * Also the click target: it receives button callbacks when it implements CustomCallback.
     * showSafely and dismissSafely cast it to BaseActivity, so it must be one.
     */
    private Context context;
    /**
     * Never null after construction: a null list becomes an empty one, which yields only the bare
     * white container.
     */
    private List<U17Map> items;

    /**
     * Created by createContainer and reused by updateItems; every built view and the chosen
     * background end up here.
     */
    private LinearLayout contentLayout;

    /**
     * Converted once in the constructor from 25dp and 17dp; they space the content, title and
     * button rows.
     */
    private int sideMargin;
    private int verticalMargin;

    /**
     * The most recent background-image download, or null; kept so it can be cancelled before its
     * bitmap is applied.
     */
    private BackgroundDownloadTask downloadTask;

    public DialogGlobe(Context context, List<U17Map> items) {
        super(context);
        this.context = context;
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
        sideMargin = ContextUtil.dpToPx(context, 25);
        verticalMargin = ContextUtil.dpToPx(context, 17);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse; such a color
     * gives the fallback instead.
     */
    private static int parseColor(String color, int fallback) {
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * An unparsable color gives white. The radius is given in dp and converted to pixels.
     */
    private Drawable createBackground(String color, int dpRadius) {
        // Buttons pass a 4dp radius and the container a 10dp radius; CLIPPING rounds the corners
        // of the plain color fill.
        ColorDrawable colorDrawable = new ColorDrawable(parseColor(color, Color.WHITE));
        RoundedCornersDrawable roundedCornersDrawable = new RoundedCornersDrawable(colorDrawable);
        roundedCornersDrawable.setType(RoundedCornersDrawable.Type.CLIPPING);
        roundedCornersDrawable.setRadius(ContextUtil.dpToPx(context, dpRadius));
        return roundedCornersDrawable;
    }

    /**
     * Returns null for a missing or empty field map, so populateViews leaves that button out. The
     * view starts full width and 40dp high; populateViews later resets width, weight and margins
     * depending on whether both buttons exist. Missing text falls back to a placeholder, and the
     * text and background colors fall back to black and white.
     */
    private View createButton(final Map<String, String> data) {
        if (data == null || data.size() == 0) {
            return null;
        }
        TextView view = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ContextUtil.dpToPx(context, 40));
        view.setLayoutParams(layoutParams);
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER);
        String text = data.get(KEY_TEXT);
        if (TextUtils.isEmpty(text)) {
            text = "内容";
        }
        view.setText(text);
        String color = data.get(KEY_COLOR);
        // Only values starting with '#' reach parseColor; named colors, anything else and an
        // unparsable '#' value fall back to black.
        if (TextUtils.isEmpty(color) || !color.startsWith("#")) {
            color = "#000000";
        }
        view.setTextColor(parseColor(color, Color.BLACK));
        String backgroundColor = data.get(KEY_BACKGROUND_COLOR);
        if (TextUtils.isEmpty(backgroundColor) || !backgroundColor.startsWith("#")) {
            backgroundColor = "#ffffff";
        }
        view.setBackgroundDrawable(createBackground(backgroundColor, 4));
        // The link type is captured here, while the extra fields for types 1 and 7 are read from
        // the same map only when the button is clicked.
        final String linkType = data.get(KEY_LINK_TYPE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(context);
                if (context instanceof CustomCallback) {
                    Bundle args = new Bundle();
                    args.putString(KEY_LINK_TYPE, linkType);
                    // Link type "1" adds the comic id, "7" adds the page url, title and share
                    // fields, and "2" to "6" send only the link type, as does any other value.
                    if ("1".equals(linkType)) {
                        args.putString(KEY_COMIC_ID, data.get(KEY_COMIC_ID));
                    } else if ("2".equals(linkType) || "3".equals(linkType) || "4".equals(linkType) || "5".equals(linkType) || "6".equals(linkType)) {

                    } else if ("7".equals(linkType)) {
                        args.putString(KEY_URL, data.get(KEY_URL));
                        args.putString(KEY_TITLE, data.get(KEY_TITLE));
                        args.putString(KEY_HAS_TOOLBAR_SHARE, data.get(KEY_HAS_TOOLBAR_SHARE));
                        args.putString(KEY_SHARE_CONTENT, data.get(KEY_SHARE_CONTENT));
                        args.putString(KEY_SHARE_URL, data.get(KEY_SHARE_URL));
                        args.putString(KEY_SHARE_TITLE, data.get(KEY_SHARE_TITLE));
                        args.putString(KEY_SHARE_COVER, data.get(KEY_SHARE_COVER));
                    }
                    ((CustomCallback) context).onCallback(args);
                }
                // Runs whether or not the context took the callback, so every click closes the
                // dialog and cancels any pending download.
                dismissSafely();
            }
        });
        return view;
    }

    // Parses "key=value&key=value" into a map
    private Map<String, String> parseParams(String data) {
        Map<String, String> result = new HashMap<>();
        // A null or empty string yields an empty map, which every builder method treats as an
        // absent part.
        if (!TextUtils.isEmpty(data)) {
            String[] strings = data.split("&");
            for (String str : strings) {
                // The limit of 2 splits at the first '=' only, so "url=a?b=c" maps url to "a?b=c".
                // Pieces without '=' are dropped, and a repeated key keeps its last value.
                String[] kv = str.split("=", 2);
                if (kv.length == 2) {
                    result.put(kv[0], kv[1]);
                }
            }
        }
        return result;
    }

    /**
     * Builds left-aligned 14sp text with side margins and a top margin. Like the other builders,
     * it returns null for an empty map and falls back to a placeholder text and black.
     */
    private View createContentView(Map<String, String> data) {
        if (data == null || data.size() == 0) {
            return null;
        }
        TextView view = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.LEFT;
        layoutParams.topMargin = verticalMargin;
        layoutParams.leftMargin = sideMargin;
        layoutParams.rightMargin = sideMargin;
        view.setLayoutParams(layoutParams);
        view.setTextSize(14);
        view.setGravity(Gravity.CENTER);
        String text = data.get(KEY_TEXT);
        if (TextUtils.isEmpty(text)) {
            text = "内容";
        }
        view.setText(text);
        String color = data.get(KEY_COLOR);
        if (TextUtils.isEmpty(color) || !color.startsWith("#")) {
            color = "#000000";
        }
        view.setTextColor(parseColor(color, Color.BLACK));
        return view;
    }

    /**
     * Starts white and sized to its content. populateViews replaces the white with a rounded color
     * background unless an image is being downloaded.
     */
    private View createContainer() {
        contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentLayout.setBackgroundColor(0xffffffff);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        return contentLayout;
    }

    /**
     * Builds 16sp text with only a top margin; a missing text falls back to its own placeholder.
     */
    private View createTitleView(Map<String, String> data) {
        if (data == null || data.size() == 0) {
            return null;
        }
        TextView view = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP;
        layoutParams.topMargin = verticalMargin;
        view.setLayoutParams(layoutParams);
        view.setTextSize(16);
        String text = data.get(KEY_TEXT);
        if (TextUtils.isEmpty(text)) {
            text = "标题";
        }
        view.setText(text);
        String color = data.get(KEY_COLOR);
        if (TextUtils.isEmpty(color) || !color.startsWith("#")) {
            color = "#000000";
        }
        view.setTextColor(parseColor(color, Color.BLACK));
        return view;
    }

    /**
     * Entries are read in list order, and a later entry with the same key replaces the view built
     * from an earlier one. Expects contentLayout to exist and be empty, which createContainer or
     * the removeAllViews in updateItems ensures.
     */
    private void populateViews() {
        View titleView = null;
        View contentView = null;
        View leftButton = null;
        View rightButton = null;
        // Stays white when no background entry is given; an empty string means an image download
        // owns the background.
        String backgroundColor = "#ffffff";
        for (U17Map item : items) {
            String key = item.getKey();
            Map<String, String> data = parseParams(item.getVal());
            if (KEY_TITLE.equals(key)) {
                titleView = createTitleView(data);
            } else if (KEY_CONTENT.equals(key)) {
                contentView = createContentView(data);
            } else if (KEY_LEFT_BUTTON.equals(key)) {
                leftButton = createButton(data);
            } else if (KEY_RIGHT_BUTTON.equals(key)) {
                rightButton = createButton(data);
            } else if (KEY_BACKGROUND.equals(key)) {
                String imageUrl = data.get(KEY_IMAGE_URL);
                if (TextUtils.isEmpty(imageUrl)) {
                    backgroundColor = data.get(KEY_COLOR);
                    if (TextUtils.isEmpty(backgroundColor) || !backgroundColor.startsWith("#")) {
                        backgroundColor = "#ffffff";
                    }
                } else {
                    // Emptying the color skips the rounded background below, so the container
                    // keeps its plain white until the bitmap arrives.
                    backgroundColor = "";
                    downloadTask = new BackgroundDownloadTask();
                    downloadTask.execute(imageUrl);
                }
            }
        }

        if (!TextUtils.isEmpty(backgroundColor)) {
            Drawable backgroundDrawable = createBackground(backgroundColor, 10);
            contentLayout.setBackgroundDrawable(backgroundDrawable);
        }

        // With both buttons, each gets width 0 and weight 1, so they split the row equally, with
        // 10dp on each inner side (20dp between them). The row itself carries the side and
        // vertical margins.
        if (leftButton != null && rightButton != null) {
            LinearLayout buttonLayout = new LinearLayout(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = sideMargin;
            layoutParams.rightMargin = sideMargin;
            layoutParams.topMargin = verticalMargin;
            layoutParams.bottomMargin = verticalMargin;
            buttonLayout.setLayoutParams(layoutParams);
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

            ((LinearLayout.LayoutParams) leftButton.getLayoutParams()).width = 0;
            ((LinearLayout.LayoutParams) leftButton.getLayoutParams()).weight = 1;
            ((LinearLayout.LayoutParams) rightButton.getLayoutParams()).width = 0;
            ((LinearLayout.LayoutParams) rightButton.getLayoutParams()).weight = 1;

            ((LinearLayout.LayoutParams) leftButton.getLayoutParams()).rightMargin = ContextUtil.dpToPx(context, 10);
            ((LinearLayout.LayoutParams) rightButton.getLayoutParams()).leftMargin = ContextUtil.dpToPx(context, 10);
            buttonLayout.addView(leftButton);
            buttonLayout.addView(rightButton);
            contentLayout.addView(buttonLayout);
        } else if (leftButton != null) {
            ((LinearLayout.LayoutParams) leftButton.getLayoutParams()).rightMargin = sideMargin;
            ((LinearLayout.LayoutParams) leftButton.getLayoutParams()).leftMargin = sideMargin;
            ((LinearLayout.LayoutParams) leftButton.getLayoutParams()).bottomMargin = verticalMargin;
            ((LinearLayout.LayoutParams) leftButton.getLayoutParams()).topMargin = verticalMargin;
            // A lone button keeps its full width and has just taken the side and vertical margins
            // itself.
            contentLayout.addView(leftButton);
        } else if (rightButton != null) {
            ((LinearLayout.LayoutParams) rightButton.getLayoutParams()).rightMargin = sideMargin;
            ((LinearLayout.LayoutParams) rightButton.getLayoutParams()).leftMargin = sideMargin;
            ((LinearLayout.LayoutParams) rightButton.getLayoutParams()).bottomMargin = verticalMargin;
            ((LinearLayout.LayoutParams) rightButton.getLayoutParams()).topMargin = verticalMargin;
            contentLayout.addView(rightButton);
        }

        // Buttons were added first, so inserting the title at index 0 places it above them.
        if (titleView != null) {
            contentLayout.addView(titleView, 0);
        }
        // The content goes right after the title, or first when there is no title.
        if (contentView != null) {
            contentLayout.addView(contentView, titleView != null ? 1 : 0);
        }
    }


    public void showSafely() {
        if (!((BaseActivity) context).isFinishing() && !this.isShowing()) {
            this.show();
        }
    }

    /**
     * A null or empty list is ignored and the current content stays. Otherwise the pending
     * download is cancelled first so its bitmap cannot replace the new background. The container
     * is then cleared, or created if onCreate has not built it yet, and populateViews rebuilds
     * everything from the new list.
     */
    public void updateItems(List<U17Map> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        this.items = items;
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
        if (contentLayout != null) {
            contentLayout.removeAllViews();
        } else {
            createContainer();
        }
        populateViews();
    }

    /**
     * The download is cancelled even when dismiss is skipped because the activity is finishing, so
     * no bitmap is applied after this call.
     */
    public void dismissSafely() {
        if (!((BaseActivity) context).isFinishing() && this.isShowing()) {
            this.dismiss();
        }
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and flags are set before super.onCreate and setContentView, because
        // requestWindowFeature must precede adding content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        super.onCreate(savedInstanceState);
        View viewContent = createContainer();
        populateViews();
        setContentView(viewContent);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Width is 80% of the shorter screen side, so it stays the same in portrait and landscape;
        // for example, 1080x1920 gives 864 pixels.
        int width = ContextUtil.getScreenWidth(getContext());
        int height = ContextUtil.getScreenHeight(getContext());
        if (width > height) {
            width = height;
        }
        layoutParams.width = (int) (width * 0.80);
    }

    /**
     * Loads the bitmap off the main thread and applies it on the main thread in onPostExecute; a
     * task cancelled before finishing does not reach onPostExecute.
     */
    private class BackgroundDownloadTask extends AsyncTask<String, String, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            // Only the first argument is used, and populateViews always passes exactly one URL.
            return ImageFetcher.getInstance().loadBitmapNormal(params[0], "/melsavio/cache/globeBg", -1);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            BitmapDrawable d = new BitmapDrawable(result);
            contentLayout.setBackgroundDrawable(d);
        }
    }

}
