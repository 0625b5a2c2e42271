/*
 * Looks up each view that SettingFragment exposes as a public field and stores it there, then
 * clears those fields again when the fragment's view goes away. bind works through a fixed list of
 * resource ids in the layout passed as source. For each id it finds the view, casts it to the
 * field's declared type and assigns it to the matching field on the target. unbind sets the same
 * 24 fields back to null. SettingFragment calls bind right after inflating its layout and unbind
 * in onDestroyView, and its cache size task tests cacheSize for null to tell whether the view
 * still exists.
 */
package com.melsavio.comic.phone.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsavio.comic.phone.R;

/**
 * The type parameter lets this binder serve SettingFragment or any subclass of it. It writes
 * straight into the target's fields, so every bound field there must stay non-private.
 */
public class SettingFragment$$ViewBinder<T extends com.melsavio.comic.phone.fragments.SettingFragment>
        implements ButterKnife.ViewBinder<T> {
    /**
     * Every lookup is required. If an id is missing from the layout, or its view is of another
     * type, the Finder throws an IllegalStateException that names the field from the description
     * string. The exception ends binding there: fields assigned before the failure keep their
     * views and the rest stay unset.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup; each value is stored in its field before the next
        // lookup overwrites the local.
        View view;
        // The "field '...'" string only shows up in error messages, so keeping it equal to the
        // field name makes a failure point at the right member.
        view = (View) finder.findRequiredView(source, R.id.id_setting_cache_size, "field 'cacheSize'");
        target.cacheSize = (TextView) finder.castView(view, R.id.id_setting_cache_size, "field 'cacheSize'");
        view = (View) finder.findRequiredView(source, R.id.id_setting_cache_size_layout, "field 'cacheSizeLayout'");
        target.cacheSizeLayout = (LinearLayout) finder.castView(view, R.id.id_setting_cache_size_layout, "field 'cacheSizeLayout'");
        view = (View) finder.findRequiredView(source, R.id.id_setting_dubbing_divider, "field 'dubbingDivider'");
        // Fields declared as plain View, such as the two dividers, need no cast, so the found view
        // is stored directly; the fragment only changes their visibility.
        target.dubbingDivider = view;
        view = (View) finder.findRequiredView(source, R.id.id_setting_dubbing_enter, "field 'dubbingEnter'");
        target.dubbingEnter = (TextView) finder.castView(view, R.id.id_setting_dubbing_enter, "field 'dubbingEnter'");
        view = (View) finder.findRequiredView(source, R.id.id_dubbing_layout, "field 'dubbingLayout'");
        target.dubbingLayout = (LinearLayout) finder.castView(view, R.id.id_dubbing_layout, "field 'dubbingLayout'");
        // Order carries no meaning here, because each field is set on its own and none depends on
        // another.
        view = (View) finder.findRequiredView(source, R.id.inner_checked, "field 'innerChecked'");
        target.innerChecked = (ImageView) finder.castView(view, R.id.inner_checked, "field 'innerChecked'");
        view = (View) finder.findRequiredView(source, R.id.id_setting_cache_inner, "field 'innerLayout'");
        target.innerLayout = (RelativeLayout) finder.castView(view, R.id.id_setting_cache_inner, "field 'innerLayout'");
        view = (View) finder.findRequiredView(source, R.id.id_inner_path, "field 'innerPath'");
        target.innerPath = (TextView) finder.castView(view, R.id.id_inner_path, "field 'innerPath'");
        view = (View) finder.findRequiredView(source, R.id.id_inner_title, "field 'innerTitle'");
        target.innerTitle = (TextView) finder.castView(view, R.id.id_inner_title, "field 'innerTitle'");
        view = (View) finder.findRequiredView(source, R.id.id_user_info_sign_out, "field 'mSignOut'");
        target.mSignOut = (Button) finder.castView(view, R.id.id_user_info_sign_out, "field 'mSignOut'");
        view = (View) finder.findRequiredView(source, R.id.id_setting_network_station_hint_switch, "field 'networkStatSwitch'");
        target.networkStatSwitch = (CheckBox) finder.castView(view, R.id.id_setting_network_station_hint_switch, "field 'networkStatSwitch'");
        view = (View) finder.findRequiredView(source, R.id.outer_checked, "field 'outerChecked'");
        target.outerChecked = (ImageView) finder.castView(view, R.id.outer_checked, "field 'outerChecked'");
        view = (View) finder.findRequiredView(source, R.id.id_setting_cache_outer, "field 'outerLayout'");
        target.outerLayout = (RelativeLayout) finder.castView(view, R.id.id_setting_cache_outer, "field 'outerLayout'");
        view = (View) finder.findRequiredView(source, R.id.id_outer_path, "field 'outerPath'");
        target.outerPath = (TextView) finder.castView(view, R.id.id_outer_path, "field 'outerPath'");
        view = (View) finder.findRequiredView(source, R.id.id_outer_title, "field 'outerTitle'");
        target.outerTitle = (TextView) finder.castView(view, R.id.id_outer_title, "field 'outerTitle'");
        view = (View) finder.findRequiredView(source, R.id.id_setting_comic_recommend_hint_switch, "field 'recommendSwitch'");
        target.recommendSwitch = (CheckBox) finder.castView(view, R.id.id_setting_comic_recommend_hint_switch, "field 'recommendSwitch'");
        view = (View) finder.findRequiredView(source, R.id.sd_divider, "field 'sdDivider'");
        target.sdDivider = view;
        view = (View) finder.findRequiredView(source, R.id.id_setting_comic_update_hint_switch, "field 'updateSwitch'");
        target.updateSwitch = (CheckBox) finder.castView(view, R.id.id_setting_comic_update_hint_switch, "field 'updateSwitch'");
        view = (View) finder.findRequiredView(source, R.id.id_setting_use_station_hint_switch, "field 'useConditionSwitch'");
        target.useConditionSwitch = (CheckBox) finder.castView(view, R.id.id_setting_use_station_hint_switch, "field 'useConditionSwitch'");
        view = (View) finder.findRequiredView(source, R.id.id_setting_wifi_auto_download_hint_switch, "field 'wifiDownloadSwitch'");
        target.wifiDownloadSwitch = (CheckBox) finder.castView(view, R.id.id_setting_wifi_auto_download_hint_switch, "field 'wifiDownloadSwitch'");
        // The last four toggles follow the same pattern. A new bound field needs a lookup here and
        // a matching null assignment in unbind, or the fragment keeps a reference to the old view.
        view = (View) finder.findRequiredView(source, R.id.id_setting_keypad_music, "field 'keypadMusic'");
        target.keypadMusic = (CheckBox) finder.castView(view, R.id.id_setting_keypad_music, "field 'keypadMusic'");
        view = (View) finder.findRequiredView(source, R.id.id_setting_welcome_music,"field 'welcomeMusic'");
        target.welcomeMusic = (CheckBox) finder.castView(view, R.id.id_setting_welcome_music, "field 'welcomeMusic'");
        view = (View) finder.findRequiredView(source, R.id.id_setting_vip_expired_reminder,"field 'vipExpiredReminder'");
        target.vipExpiredReminder = (CheckBox) finder.castView(view, R.id.id_setting_vip_expired_reminder, "field 'vipExpiredReminder'");
        view = (View) finder.findRequiredView(source, R.id.id_setting_task_complete_reminder,"field 'taskCompleteReminder'");
        target.taskCompleteReminder = (CheckBox) finder.castView(view, R.id.id_setting_task_complete_reminder, "field 'taskCompleteReminder'");

    }

    /**
     * Nulling every field drops the fragment's references to the destroyed view tree. It also lets
     * code that finishes later, such as the cache size task, see cacheSize as null and skip
     * writing to a view that is gone.
     */
    @Override
    public void unbind(T target) {
        target.cacheSize = null;
        target.cacheSizeLayout = null;
        target.dubbingDivider = null;
        target.dubbingEnter = null;
        target.dubbingLayout = null;
        target.innerChecked = null;
        target.innerLayout = null;
        target.innerPath = null;
        target.innerTitle = null;
        target.mSignOut = null;
        target.networkStatSwitch = null;
        target.outerChecked = null;
        target.outerLayout = null;
        target.outerPath = null;
        target.outerTitle = null;
        target.recommendSwitch = null;
        target.sdDivider = null;
        target.updateSwitch = null;
        target.useConditionSwitch = null;
        target.wifiDownloadSwitch = null;
        target.keypadMusic = null;
        target.welcomeMusic = null;
        target.vipExpiredReminder = null;
        target.taskCompleteReminder = null;
    }

}
