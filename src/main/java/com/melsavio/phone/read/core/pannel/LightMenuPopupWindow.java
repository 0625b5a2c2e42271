/*
 * Brightness popup for the reader, with a seek bar and system and night checkboxes.
 * initPopupWindow restores the bar and boxes from the saved mode, and the constructor then
 * attaches the listeners, so restoring state does not fire the handlers. Checking a box,
 * unchecking one, or dragging the bar applies the level to the window through BrightnessUtil and
 * saves the chosen mode. Back, blank-area, share and favourite wiring follows the base popup
 * class.
 */
package com.melsavio.phone.read.core.pannel;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.configs.SPHelper;
import com.melsavio.phone.read.core.ComicReadActivity;
import com.melsavio.utils.BrightnessUtil;
import com.melsavio.utils.SoundPoolManager;

/**
 * Brightness panel. It keeps three modes in the "com.melsavio.reader" prefs: system, night (fixed
 * level 10) and custom (saved level, default "125"). Each handler writes exactly one of the three
 * as true.
 */
public class LightMenuPopupWindow extends BaseMenuPopupWindow implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    public static final int NO_VALUE = -1;

    private static final String PREF_NAME = "com.melsavio.reader";
    private static final String KEY_NIGHT_MODE = "night_mode";
    private static final String KEY_CUSTOM_MODE = "custom_mode";
    private static final String KEY_SYSTEM_MODE = "system_mode";
    private static final String KEY_NIGHT_MODE_VALUE = "night_mode_value";
    private static final String KEY_CUSTOM_MODE_VALUE = "custom_mode_value";

    private SeekBar brightnessSeekBar;
    private CheckBox systemModeCheckBox;
    private CheckBox nightModeCheckBox;
    private View bottomView;
    private View toolbarView;

    /**
     * Starting level: custom mode uses the saved string, night uses "10", otherwise the system
     * brightness; an empty result falls back to the saved custom value or "125", e.g. custom mode
     * with nothing saved starts at 125.
     */
    @Override
    protected void initPopupWindow() {
        super.initPopupWindow();
        if (rootView != null) {
            brightnessSeekBar = (SeekBar) rootView.findViewById(R.id.skBrightness);
            systemModeCheckBox = (CheckBox) rootView.findViewById(R.id.ckSystemMode);
            nightModeCheckBox = (CheckBox) rootView.findViewById(R.id.ckNightMode);
            bottomView = rootView.findViewById(android.support.design.R.id.bottom);
            String value = null;
            if (SPHelper.get(PREF_NAME, KEY_CUSTOM_MODE, false)) {
                value = SPHelper.get(PREF_NAME, KEY_CUSTOM_MODE_VALUE, null);
            } else if (SPHelper.get(PREF_NAME, KEY_NIGHT_MODE, false)) {
                value = "10";
            } else {
                value = BrightnessUtil.getSystemBrightness(getActivity()) + "";
            }
            if (!TextUtils.isEmpty(value)) {
                brightnessSeekBar.setProgress(Integer.parseInt(value));
            } else {
                brightnessSeekBar.setProgress(Integer.parseInt(SPHelper.get(PREF_NAME, KEY_CUSTOM_MODE_VALUE, "125")));
            }
            // System mode counts as on when nothing has been saved yet.
            systemModeCheckBox.setChecked(SPHelper.get(PREF_NAME, KEY_SYSTEM_MODE, true));
            nightModeCheckBox.setChecked(SPHelper.get(PREF_NAME, KEY_NIGHT_MODE, false));

            bindViews(rootView);
        }
    }

    private void bindViews(View viewRoot) {
        toolbarView = viewRoot.findViewById(R.id.include_toolbar);
        ((TextView) viewRoot.findViewById(R.id.tvTitleName)).setText(getActivity().getChapterName());

        viewRoot.findViewById(R.id.ivBack).setOnClickListener(this);
        viewRoot.findViewById(R.id.id_blank).setOnClickListener(this);

        bindShareButton(viewRoot.findViewById(R.id.btShare));
        bindFavouriteButton(viewRoot.findViewById(R.id.btFavorite));
    }

    /**
     * The listeners attached by animateIn need the views bound in initPopupWindow to be non-null
     * by the time this body runs.
     */
    public LightMenuPopupWindow(ComicReadActivity activity, View anchorView) {
        super(activity, anchorView);
        setTopAnimationEnabled(false);
        animateIn();
    }

    private void animateIn() {
        systemModeCheckBox.setOnCheckedChangeListener(this);
        nightModeCheckBox.setOnCheckedChangeListener(this);
        brightnessSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public View getTopBar() {
        return toolbarView;
    }

    @Override
    public View getBottomBar() {
        return bottomView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked == false) {
            SPHelper.put(PREF_NAME, KEY_SYSTEM_MODE, false);
            SPHelper.put(PREF_NAME, KEY_NIGHT_MODE, false);
            SPHelper.put(PREF_NAME, KEY_CUSTOM_MODE, true);
            brightnessSeekBar.setProgress(Integer.parseInt(SPHelper.get(PREF_NAME, KEY_CUSTOM_MODE_VALUE, "125")));
            BrightnessUtil.setWindowBrightness(getActivity(), Integer.parseInt(SPHelper.get(PREF_NAME, KEY_CUSTOM_MODE_VALUE, "125")));
            // Saves the bar's value after setProgress, which stays within the bar's range.
            SPHelper.put(PREF_NAME, KEY_CUSTOM_MODE_VALUE, String.valueOf(brightnessSeekBar.getProgress()));
            return;
        }

        if (buttonView.getId() == R.id.ckSystemMode) {
            if (nightModeCheckBox.isChecked()) {
                nightModeCheckBox.setChecked(false);
            }
            // The system level is read on each check rather than cached.
            brightnessSeekBar.setProgress(BrightnessUtil.getSystemBrightness(getActivity()));
            BrightnessUtil.setWindowBrightness(getActivity(),  BrightnessUtil.getSystemBrightness(getActivity()));
            SPHelper.put(PREF_NAME, KEY_SYSTEM_MODE, true);
            SPHelper.put(PREF_NAME, KEY_NIGHT_MODE, false);
            SPHelper.put(PREF_NAME, KEY_CUSTOM_MODE, false);
            return;
        }

        if (buttonView.getId() == R.id.ckNightMode) {
            if (systemModeCheckBox.isChecked()) {
                systemModeCheckBox.setChecked(false);
            }

            // Night mode always uses the fixed level 10 regardless of the saved custom value.
            brightnessSeekBar.setProgress(10);
            BrightnessUtil.setWindowBrightness(getActivity(),  10);
            SPHelper.put(PREF_NAME, KEY_SYSTEM_MODE, false);
            SPHelper.put(PREF_NAME, KEY_NIGHT_MODE, true);
            SPHelper.put(PREF_NAME, KEY_CUSTOM_MODE, false);
            return;
        }
    }

    @Override
    public void onClick(View v) {
        SoundPoolManager.getInstance().play(MelsavioApp.getApp().getApplicationContext());
        if (v.getId() == R.id.ivBack) {
            dismiss();
            getActivity().finish();
            return;
        } else if (v.getId() == R.id.id_blank) {
            setTopAnimationEnabled(true);
            dismiss();
            return;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags change the window; programmatic setProgress calls from the mode handlers
        // arrive with fromUser false.
        if (fromUser) {
            BrightnessUtil.setWindowBrightness(getActivity(),  seekBar.getProgress());

            // Unchecking a box runs onCheckedChanged with false, which switches to custom mode, so
            // a drag always leaves the panel in custom mode.
            if (systemModeCheckBox.isChecked())
                systemModeCheckBox.setChecked(false);

            if (nightModeCheckBox.isChecked())
                nightModeCheckBox.setChecked(false);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Because the drag has already switched to custom mode, the value at release is what gets
        // saved as the custom level.
        if (SPHelper.get(PREF_NAME, KEY_CUSTOM_MODE, false)) {
            SPHelper.put(PREF_NAME, KEY_CUSTOM_MODE_VALUE, String.valueOf(seekBar.getProgress()));
        }
    }
}
