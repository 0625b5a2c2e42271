package com.melsavio.commonui.drawee;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.GenericDraweeView;

/**
 * Fresco image view of the app. Images are set through controllers built by the app's image
 * loader builder; the hierarchy comes from XML attributes or from create().
 */
public class U17DraweeView extends GenericDraweeView {

    public U17DraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public U17DraweeView(Context context) {
        super(context);
    }

    public U17DraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public U17DraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A view that shows the given drawable until its image is loaded.
     */
    public static U17DraweeView create(Context context, int placeholderRes) {
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                .setPlaceholderImage(ContextCompat.getDrawable(context, placeholderRes))
                .build();
        return new U17DraweeView(context, hierarchy);
    }
}
