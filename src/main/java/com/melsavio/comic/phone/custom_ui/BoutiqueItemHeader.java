/*
 * Builds the header row of a boutique block: a left icon, a title to its right, and, depending on
 * the header type, a right-aligned "more" label with an arrow or a fixed free-comic picture. init
 * reads the type from XML when attributes are given, loads headerHeight, creates the icon and the
 * title, and then calls setHeaderType to add the type-specific view. bindData later loads the icon
 * image, sets the title and the more-label text, and makes the whole header clickable.
 * headerHeight is public because parent views such as BoutiqueItem5x1View size and place the
 * header from it.
 */
package com.melsavio.comic.phone.custom_ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.adapters.BoutiqueItemClickListener;
import com.melsavio.commonui.drawee.U17DraweeView;
import com.melsavio.loader.entitys.BoutiqueComicListItem;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;

public class BoutiqueItemHeader extends RelativeLayout
{
    /**
     * Only TYPE_MORE_ICON and TYPE_FREE_IMAGE add an extra view; TYPE_TITLE_ONLY adds nothing
     * beyond the icon and the title.
     */
    public static final int TYPE_MORE_ICON = 1;
    public static final int TYPE_FREE_IMAGE = 2;
    public static final int TYPE_TITLE_ONLY = 3;

    public U17DraweeView leftImage;
    public U17DraweeView freeImage;
    public TextView titleView;
    public TextView moreView;
    /**
     * Height in pixels from a dimension resource, unless a parent replaces it through
     * setViewHeight.
     */
    public int headerHeight;

    /**
     * Type used when neither the type constructor nor an XML attribute sets one.
     */
    private int headerType = TYPE_MORE_ICON;

    public BoutiqueItemHeader(Context context)
    {
        super(context);
        init(context, null);
    }

    public BoutiqueItemHeader(Context context, int type){
        super(context);
        // Set before init so that init, which receives no attributes here, builds the views for
        // this type.
        headerType = type;
        init(context,null);
    }

    public BoutiqueItemHeader(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public BoutiqueItemHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs)
    {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BoutiqueItemHeader);
            // Reads the first attribute of the styleable; a missing value falls back to
            // TYPE_MORE_ICON.
            headerType = ta.getInteger(0, TYPE_MORE_ICON);
            ta.recycle();
        }

        headerHeight = context.getResources().getDimensionPixelOffset(R.dimen.boutique_item_header_height_dp);
        leftImage = U17DraweeView.create(context, -1);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = getResources().getDimensionPixelOffset(R.dimen.boutique_item_type1_head_img_width);
        params.height = getResources().getDimensionPixelOffset(R.dimen.boutique_item_type1_head_img_height);
        params.addRule(CENTER_VERTICAL);
        leftImage.setLayoutParams(params);
        // The title is placed RIGHT_OF this id, so the id has to be set for that rule to resolve.
        leftImage.setId(R.id.main_boutique_item_title_left);
        addView(leftImage);

        titleView = new TextView(context);
        params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_VERTICAL);
        params.rightMargin = ContextUtil.dpToPx(context, 6.0F);
        params.addRule(RIGHT_OF, R.id.main_boutique_item_title_left);
        titleView.setLayoutParams(params);
        titleView.setText("栏目标题");
        // Title size is applied in raw pixels from the dimension. moreView instead converts its
        // pixel dimension back to dp and passes that number as a scaled size.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.common_text_16sp));
        titleView.setTextColor(getResources().getColor(R.color.text_color_555555));
        titleView.setId(R.id.main_boutique_item_title);
        addView(titleView);

        setHeaderType( headerType);
    }

    /**
     * A null item changes nothing. Otherwise the icon is requested with headerHeight and a path
     * string, with animations playing automatically and tap-to-retry off.
     */
    public void bindData(final BoutiqueComicListItem item, final BoutiqueItemClickListener listener)
    {
        if (item != null){
            String newTitleIconUrl = item.getNewTitleIconUrl();
            String itemTitle = item.getItemTitle();
            String description = item.getDescription();

            ImageRequest imageRequest = new ImageRequest(newTitleIconUrl, headerHeight, "/melsavio/cache/static");
            AbstractDraweeController controller = MelsavioApp.getImageLoaderBuilder().setImageRequest(imageRequest)
                    .setTapToRetryEnabled(false)
                    .setAutoPlayAnimations(true)
                    .build();
            leftImage.setController(controller);

            if (titleView != null){
                titleView.setText(itemTitle);
            }

            // moreView exists only for TYPE_MORE_ICON, so the description is shown only in that
            // layout.
            if (moreView != null){
                moreView.setText(description);
            }

            // The whole header is the click target; a click plays the shared sound and then
            // reports the list item.
            setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    SoundPoolManager.getInstance().play(getContext());
                    if (listener != null)
                        listener.onComicListClicked(item );
                }
            });
        }
    }

    /**
     * Each call creates and adds a new view for the given type; TYPE_TITLE_ONLY and unknown types
     * add nothing.
     */
    public void setHeaderType(int type){
        Context context = getContext();
        if ( type == TYPE_MORE_ICON){
            moreView = new TextView(context);

            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(ALIGN_PARENT_RIGHT);
            Drawable arrow = getResources().getDrawable(R.mipmap.icon_more_boutique);
            // Bounds are set explicitly because setCompoundDrawables draws with the drawable's
            // current bounds rather than its intrinsic size.
            arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
            moreView.setLayoutParams(params);
            moreView.setCompoundDrawables(null, null, arrow, null);
            moreView.setCompoundDrawablePadding(ContextUtil.dpToPx(context, 5.0F));
            int horizontalPadding = ContextUtil.dpToPx(context, 11.0F);
            moreView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            moreView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            moreView.setText("栏目标题");
            moreView.setTextSize( ContextUtil.pxToDp(context, getResources().getDimensionPixelOffset(R.dimen.common_text_12sp)));
            moreView.setTextColor(getResources().getColor(R.color.text_color_888888));
            moreView.setId(R.id.main_boutique_item_more);
            addView(moreView);
        }else if ( type == TYPE_FREE_IMAGE){
            // The picture is anchored to the bottom-right corner, with 11 dp of right padding.
            freeImage = U17DraweeView.create(context, R.mipmap.pic_today_free);
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.addRule(ALIGN_PARENT_RIGHT);
            freeImage.setImageResource(R.mipmap.pic_today_free);
            freeImage.setLayoutParams(params);
            int padding = ContextUtil.dpToPx(context,11.0F);
            freeImage.setPadding(0,0,padding,0);
            addView(freeImage);
        }
    }

    /**
     * Only stores the value; it takes effect the next time the parent measures and lays out the
     * header using headerHeight.
     */
    public void setViewHeight(int height){
        headerHeight = height;
    }
}
