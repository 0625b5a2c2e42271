/*
 * Builds the popup from its layout once, wires its two entries to the owning activity, and shows
 * it as a drop-down below the given icon. Each entry closes the popup before calling shareImage or
 * saveImage on the activity.
 */
package com.melsavio.phone.read.core.ui;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.melsavio.comic.phone.R;
import com.melsavio.phone.read.core.SealPictureActivity;

/**
 * Menu of the seal picture screen, shown under its menu icon: share or save the picture.
 */
public class SealPopWindow extends PopupWindow {

    private SealPictureActivity activity;

    public SealPopWindow(SealPictureActivity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.popupwindow_seal_menu, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        // A background, here fully transparent, together with outside touchability lets a touch
        // outside the popup close it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        View root = getContentView();
        root.findViewById(R.id.tv_seal_menu_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                SealPopWindow.this.activity.shareImage();
            }
        });
        root.findViewById(R.id.tv_seal_menu_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                SealPopWindow.this.activity.saveImage();
            }
        });
    }

    public void show(ImageView anchor) {
        // Showing against an anchor that is not yet attached to a window fails with a bad token,
        // so the call is skipped until the anchor is attached.
        if (anchor != null && anchor.getWindowToken() != null) {
            showAsDropDown(anchor);
        }
    }
}
