/*
 * Binds AboutUsFragment's tvVersion: bind requires the view with R.id.tvVersion, failing with the
 * given field description if it is absent, and casts it into the field; unbind sets it back to
 * null.
 */
package com.melsavio.comic.phone.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsavio.comic.phone.R;

public class AboutUsFragment$$ViewBinder<T extends AboutUsFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tvVersion, "field 'tvVersion'");
        target.tvVersion = finder.castView(view, R.id.tvVersion, "field 'tvVersion'");
    }

    @Override public void unbind(T target) {
        target.tvVersion = null;
    }
}
