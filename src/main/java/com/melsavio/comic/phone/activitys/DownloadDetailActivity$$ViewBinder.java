/*
 * Connects DownloadDetailActivity's annotated fields and its click handler to views when
 * ButterKnife.bind is called on it, and clears those fields on unbind. Each lookup uses
 * findRequiredView, so a missing view id throws with the quoted field description instead of
 * leaving the field null.
 */
package com.melsavio.comic.phone.activitys;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsavio.comic.phone.R;

public class DownloadDetailActivity$$ViewBinder<T extends com.melsavio.comic.phone.activitys.DownloadDetailActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.ll_download_chapter_details_more, "field 'llMore'");
        target.llMore = finder.castView(view, R.id.ll_download_chapter_details_more, "field 'llMore'");
        view = finder.findRequiredView(source, R.id.id_edit_select_all, "field 'mSelector' and method 'onClick'");
        target.mSelector = finder.castView(view, R.id.id_edit_select_all, "field 'mSelector'");
        // Three views share the activity's single onClick, which switches on the view id.
        // DebouncingOnClickListener ignores further clicks until the main thread posts its reset,
        // so a quick double tap runs onClick once.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.id_edit_delete, "field 'mTvDelete' and method 'onClick'");
        target.mTvDelete = finder.castView(view, R.id.id_edit_delete, "field 'mTvDelete'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.rl_download_chapter_details_bottom_delete, "field 'rlDelete'");
        target.rlDelete = finder.castView(view, R.id.rl_download_chapter_details_bottom_delete, "field 'rlDelete'");
        view = finder.findRequiredView(source, R.id.tvRight, "field 'tvRight' and method 'onClick'");
        target.tvRight = finder.castView(view, R.id.tvRight, "field 'tvRight'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Only the fields are nulled; the click listeners set in bind stay attached to the views.
     */
    @Override
    public void unbind(T target) {
        target.llMore = null;
        target.mSelector = null;
        target.mTvDelete = null;
        target.rlDelete = null;
        target.tvRight = null;
    }
}
