/*
 * Butter Knife binder for NewAddressActivity. bind looks up each required view under source, casts
 * it and stores it in the matching activity field. The back button, area row and save row also get
 * debounced click listeners that all forward to the activity's single onViewClicked handler.
 * unbind nulls the same nine fields.
 */
package com.melsavio.comic.phone.activitys;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsavio.comic.phone.R;

public class NewAddressActivity$$ViewBinder<T extends NewAddressActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root that finder searches. The string argument names the field or method and is
   * used in the error when a required view cannot be found.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvTitleName, "field 'tvTitleName'");
    target.tvTitleName = finder.castView(view, R.id.tvTitleName, "field 'tvTitleName'");
    // The local view is reused for each lookup, so the listener below attaches to the back button
    // just found, not to a later view.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so one tap cannot
    // trigger onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.et_consignee, "field 'etConsignee'");
    target.etConsignee = finder.castView(view, R.id.et_consignee, "field 'etConsignee'");
    view = finder.findRequiredView(source, R.id.et_contact_way, "field 'etContactWay'");
    target.etContactWay = finder.castView(view, R.id.et_contact_way, "field 'etContactWay'");
    view = finder.findRequiredView(source, R.id.tv_district_address, "field 'tvDistrictAddress'");
    target.tvDistrictAddress = finder.castView(view, R.id.tv_district_address, "field 'tvDistrictAddress'");
    view = finder.findRequiredView(source, R.id.ll_area, "field 'llArea' and method 'onViewClicked'");
    target.llArea = finder.castView(view, R.id.ll_area, "field 'llArea'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.et_detail_address, "field 'etDetailAddress'");
    target.etDetailAddress = finder.castView(view, R.id.et_detail_address, "field 'etDetailAddress'");
    view = finder.findRequiredView(source, R.id.save_new_address, "field 'saveAddress' and method 'onViewClicked'");
    target.saveAddress = finder.castView(view, R.id.save_new_address, "field 'saveAddress'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_save, "field 'tvSave'");
    target.tvSave = finder.castView(view, R.id.tv_save, "field 'tvSave'");
  }

  /**
   * Clearing every bound field stops the activity from holding view references after unbind. Add a
   * line here for each new field added in bind.
   */
  @Override public void unbind(T target) {
    target.tvTitleName = null;
    target.ivBack = null;
    target.etConsignee = null;
    target.etContactWay = null;
    target.tvDistrictAddress = null;
    target.llArea = null;
    target.etDetailAddress = null;
    target.saveAddress = null;
    target.tvSave = null;
  }
}
