/*
 * Builds one bookshelf entry entirely in code. A horizontally centered cover container holds the
 * cover image, a corner badge and a delete icon. Below it is a row with a VIP icon and the comic
 * name, and under that row a single-line last-section text. Every child gets a fixed ID so callers
 * can find and fill it with findViewById, and the relative rules of the lower views refer to the
 * cover container's and the name row's IDs. Only the one-argument constructor calls initViews;
 * with the other constructors the view stays empty until initViews is called.
 */
package com.melsavio.comic.phone.custom_ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.drawee.U17DraweeView;
import com.melsavio.utils.ContextUtil;

public class FavouriteComicView extends RelativeLayout {


    public FavouriteComicView(Context context) {
        super(context);
        initViews();

    }

    public FavouriteComicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FavouriteComicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FavouriteComicView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void initViews() {
        this.setBackgroundColor(getResources().getColor(R.color.color_fcfff7));
        // Its own layout params are FrameLayout ones: full width, content height and a 6dp top
        // margin, with 3dp side padding applied next.
        FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, ContextUtil.dpToPx(getContext(),6),0,0);
        this.setLayoutParams(layoutParams);
        this.setPadding(ContextUtil.dpToPx(getContext(),3), 0, ContextUtil.dpToPx(getContext(),3), 0);
        this.setId(R.id.rl_item_bookshelf_recycler_parent);

        RelativeLayout coverryRelative =new RelativeLayout(getContext());
        LayoutParams coverryRlp =new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        coverryRlp.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout. TRUE);
        coverryRelative.setLayoutParams(coverryRlp);
        // The name row and the last-section text are placed against this ID through their
        // ALIGN_LEFT and BELOW rules.
        coverryRelative.setId(R. id.rl_item_bookshelf_recycler_cover);
        this.addView(coverryRelative);

        U17DraweeView coverImage = U17DraweeView.create(getContext(), R.mipmap.main_recycler_image_default);
        RelativeLayout.LayoutParams coverImageLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        coverImageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        coverImage.setLayoutParams(coverImageLayoutParams);
        // FIT_XY stretches the loaded cover to the drawee's bounds without keeping its aspect
        // ratio.
        coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        coverImage.setId(R.id.iv_item_bookshelf_recycler_cover);
        coverryRelative.addView(coverImage);

        ImageView cornerImage =new ImageView(getContext());
        LayoutParams cornerLayoutParams =new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // With no rules the badge sits at the container's top-left, and being added after the
        // cover it draws on top of it.
        cornerImage.setLayoutParams(cornerLayoutParams);
        cornerImage.setImageResource(R.mipmap.pic_update);
        cornerImage.setId(R.id.iv_item_bookshelf_recycler_corner);
        coverryRelative.addView(cornerImage);

        ImageView deleteImage=new ImageView(getContext());
        LayoutParams deleteLayoutParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // Centered vertically with no horizontal rule, so it rests at the container's left edge,
        // drawn over the cover and the badge.
        deleteLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        deleteImage.setLayoutParams(deleteLayoutParams);
        deleteImage.setScaleType(ImageView.ScaleType.FIT_XY);
        deleteImage.setImageResource(R.mipmap.pic_favourite_delete_nomal);
        deleteImage.setId(R.id.iv_item_bookshelf_recycler_delete_image);
        coverryRelative.addView(deleteImage);

        LinearLayout linearLayout =new LinearLayout(getContext());
        LayoutParams linearlLp =new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        // The row starts at the cover container's left edge and sits 10dp below it.
        linearlLp.addRule(RelativeLayout.ALIGN_LEFT,R. id.rl_item_bookshelf_recycler_cover);
        linearlLp.addRule(RelativeLayout.BELOW,R. id.rl_item_bookshelf_recycler_cover);
        linearlLp.setMargins(0, ContextUtil.dpToPx(getContext(),10),0,0);
        linearLayout.setLayoutParams(linearlLp);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setId(R.id.ll_item_bookshelf_recycler_llName);
        this.addView(linearLayout);

        ImageView vip =new ImageView(getContext());
        // Icon size comes from dimension resources; getDimension returns float pixels, which the
        // casts truncate.
        LinearLayout.LayoutParams vlp =new LinearLayout.LayoutParams((int) getContext().getResources().getDimension(R.dimen. boutique_item_type1_text_drawable_width),(int) getContext().getResources().getDimension(R.dimen. boutique_item_type1_text_drawable_height));
        vlp.setMargins(0, 0, ContextUtil.dpToPx(getContext(),4), 0);
        vlp.gravity=Gravity.CENTER_VERTICAL;
        vip.setLayoutParams(vlp);
        vip.setImageResource(R.mipmap.icon_user_v);
        vip.setId(R.id.iv_item_bookshelf_recycler_vip);
        linearLayout.addView(vip);

        TextView comicName =new TextView(getContext());
        LinearLayout.LayoutParams nameLp =new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        comicName.setLayoutParams(nameLp);
        comicName.setTextColor(getContext().getResources().getColor(R. color.text_color_555555));
        // Single line with an ellipsis at the end, so long names are cut rather than wrapped.
        comicName.setSingleLine(true);
        comicName.setEllipsize(TextUtils.TruncateAt. END);
        // COMPLEX_UNIT_PX is used because getDimension already returns pixels; the default sp unit
        // would scale the size a second time.
        comicName.setTextSize(TypedValue. COMPLEX_UNIT_PX, getContext().getResources().getDimension( R.dimen.common_text_15sp));
        comicName .setId(R.id.tv_item_bookshelf_recycler_name);
        linearLayout.addView(comicName );

        TextView lastSection =new TextView(getContext());
        LayoutParams sectionLp =new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // Below the name row, aligned with the cover's left edge, with 5dp above and 10dp below.
        sectionLp .addRule(RelativeLayout.BELOW,R. id.ll_item_bookshelf_recycler_llName);
        sectionLp .addRule(RelativeLayout.ALIGN_LEFT,R. id.rl_item_bookshelf_recycler_cover);
        sectionLp .setMargins(0, ContextUtil.dpToPx(getContext(),5),0,ContextUtil.dpToPx(getContext(),10));
        lastSection .setLayoutParams(sectionLp );
        lastSection.setTextColor(getContext().getResources().getColor(R. color.text_color_888888));
        lastSection.setSingleLine(true);
        lastSection.setEllipsize(TextUtils.TruncateAt. END);
        lastSection.setTextSize(TypedValue. COMPLEX_UNIT_PX, getContext().getResources().getDimension( R.dimen.common_text_12sp));
        lastSection .setId(R.id.tv_item_bookshelf_recycler_record);
        this.addView(lastSection);
    }
}
