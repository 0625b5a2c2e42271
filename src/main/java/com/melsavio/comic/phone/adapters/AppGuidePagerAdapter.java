/*
 * Builds the pages of a first-run guide from a list of image resource ids. Every page but the last
 * is a full-screen cropped image. The last page wraps its image in a white RelativeLayout with a
 * start button at the bottom centre. Each page view is created in code, added to the container and
 * returned as its own key, and destroyItem clears the image before removing the view. The button
 * plays a sound and hands control to the hosting Context when that Context implements
 * OnSimpleClickListener.
 */
package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.other.OnSimpleClickListener;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;

import java.util.ArrayList;

public class AppGuidePagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<Integer> pageImages;

    public AppGuidePagerAdapter(Context context, ArrayList<Integer> pageImages) {
        this.context = context;
        this.pageImages = pageImages;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Clearing the image resource releases the page's drawable before the view is removed. The
        // last page is recognised as a RelativeLayout, and its image is found by the id set in
        // instantiateItem.
        if (object != null) {
            if (object instanceof ImageView) {
                ((ImageView) object).setImageResource(0);
            } else if (object instanceof RelativeLayout) {
                ((ImageView) ((RelativeLayout) object).findViewById(R.id.id_start_iv)).setImageResource(0);
            }
        }
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pageImages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        // With no images, nothing is added and null is returned; getCount is zero in that case
        // anyway.
        if (DataTypeUtils.isEmpty(pageImages)) {
            return view;
        }
        // With three images, positions 0 and 1 get a plain ImageView and position 2 gets the
        // layout with the button.
        if (position < pageImages.size() - 1) {
            ImageView imageView;
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageView = new ImageView(context);
            view = imageView;
            imageView.setLayoutParams(imageParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(pageImages.get(position));
            container.addView(imageView);
        } else if (position == pageImages.size() - 1) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            RelativeLayout relativeLayout = new RelativeLayout(context);
            view = relativeLayout;
            relativeLayout.setLayoutParams(params);
            relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.white));

//  -----------------------  图片  ------------------------
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            ImageView imageView = new ImageView(context);
            // destroyItem finds the image by this id, so the id has to stay set.
            imageView.setId(R.id.id_start_iv);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(pageImages.get(position));
            relativeLayout.addView(imageView);

//  -----------------------  立即开始  ------------------------
            Button button = new Button(context);
            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            buttonParams.bottomMargin = ContextUtil.dpToPx(context, 40.0F);
            // Height and horizontal padding both come from the 40dp button dimension, and the
            // bottom margin keeps the button 40dp above the page edge.
            buttonParams.height = context.getResources().getDimensionPixelSize(R.dimen.button_default_height_40dp);
            button.setLayoutParams(buttonParams);
            button.setText("立即开始");
            // getDimensionPixelSize has already converted the sp size to pixels, so the size is
            // applied in pixels to avoid scaling it twice.
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.common_text_14sp));
            button.setTextColor(context.getResources().getColor(R.color.white));
            button.setBackgroundResource(R.drawable.bg_circle_corner_pink);
            button.setPadding(context.getResources().getDimensionPixelSize(R.dimen.button_default_height_40dp),
                    0,
                    context.getResources().getDimensionPixelSize(R.dimen.button_default_height_40dp),
                    0);
            button.setGravity(Gravity.CENTER);
            relativeLayout.addView(button);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SoundPoolManager.getInstance().play(context);
                    // A Context that does not implement the listener gets only the sound.
                    if (context instanceof OnSimpleClickListener) {
                        ((OnSimpleClickListener) context).onSimpleClick();
                    }
                }
            });
            container.addView(relativeLayout);
        }
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works here because instantiateItem returns the page view itself as the key.
        return view == object;
    }
}
