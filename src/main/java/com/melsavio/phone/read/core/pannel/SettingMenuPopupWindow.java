/*
 * Reader settings popup menu. initPopupWindow looks up the controls in rootView, seeds them from
 * U17AppCfg and the activity's current mode, and makes this class their click listener. onClick
 * handles the page-turn switch, the quality switch, back and blank-area taps itself. Every other
 * click goes to the activity's onMenuItemSelected, as do the handled ids when the book is missing
 * or has no data. The volume checkbox writes to the config on each change. getTopBar and
 * getBottomBar give the base class the toolbar and bottom views.
 */
package com.melsavio.phone.read.core.pannel;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.commonui.PlaintextSwitcher;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.phone.read.core.ComicReadActivity;
import com.melsavio.phone.read.core.book.AbsBook;
import com.melsavio.utils.SoundPoolManager;

public class SettingMenuPopupWindow extends BaseMenuPopupWindow implements View.OnClickListener {
    private static final String TAG = "SettingMenuFragment";
    private CheckBox volumeCheckBox;
    private PlaintextSwitcher turnSwitch;
    private PlaintextSwitcher qualitySwitch;
    private View toolbarView;
    private View bottomView;
    private LinearLayout ll_screen;
    private TextView tv_screen;

    public SettingMenuPopupWindow(ComicReadActivity activity, View anchor) {
        super(activity, anchor);
    }

    /**
     * Shows the current chapter name as the title and routes back and blank-area taps to onClick.
     * The share and favourite buttons are wired by inherited helpers.
     */
    private void bindToolbar(View rootView) {
        TextView tvTitleName = (TextView) rootView.findViewById(R.id.tvTitleName);
        tvTitleName.setText(getActivity().getChapterName());
        rootView.findViewById(R.id.ivBack).setOnClickListener(this);
        rootView.findViewById(R.id.id_blank).setOnClickListener(this);
        bindShareButton(rootView.findViewById(R.id.btShare));
        bindFavouriteButton(rootView.findViewById(R.id.btFavorite));
    }

    @Override
    protected void initPopupWindow() {
        // Runs before the lookups below, which all read rootView.
        super.initPopupWindow();
        turnSwitch = (PlaintextSwitcher) rootView.findViewById(R.id.id_menu_setting_turn);
        turnSwitch.setOnClickListener(this);
        qualitySwitch = (PlaintextSwitcher) rootView.findViewById(R.id.id_menu_setting_quality);
        qualitySwitch.setOnClickListener(this);
        // This row has no branch in onClick, so its taps always reach the activity's
        // onMenuItemSelected.
        ll_screen = (LinearLayout) rootView.findViewById(R.id.id_reader_menu_screen_orientation11);
        ll_screen.setOnClickListener(this);
        tv_screen = (TextView) rootView.findViewById(R.id.menu_orientation_text11);
        // The label names the orientation the tap switches to: the portrait text while the config
        // says landscape, the landscape text otherwise.
        tv_screen.setText(U17AppCfg.getInstance().isLandscape()?"竖屏":"横屏");

        toolbarView = rootView.findViewById(R.id.include_toolbar);
        // This id comes from the support design library's R, not the app's R.
        bottomView = rootView.findViewById(android.support.design.R.id.bottom);
        volumeCheckBox = (CheckBox) rootView.findViewById(R.id.id_menu_setting_volume);
        volumeCheckBox.setChecked(U17AppCfg.getInstance().isVolumeKeyTurnPage());
        volumeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The setting is persisted as soon as the box changes, with no confirmation step.
                U17AppCfg.getInstance().setVolumeKeyTurnPage(isChecked);

            }
        });

        // The turn switch mirrors the activity's live single-page mode, not a stored config value.
        boolean turn = activity.isSinglePageMode();
        turnSwitch.setValue(turn);

        // The quality switch is on only when the stored image quality is 0.
        boolean quality = U17AppCfg.getInstance().getImageQuality() == 0;
        qualitySwitch.setValue(quality);
        bindToolbar(rootView);

        // The top animation starts disabled. Only the blank-area tap turns it back on before
        // dismissing.
        setTopAnimationEnabled(false);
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
    public void onClick(View v) {
        // The click sound plays for every click, including ones that are ignored or refused below.
        SoundPoolManager.getInstance().play( MelsavioApp.getApp().getApplicationContext());
        if (getActivity() != null && !getActivity().isFinishing()) {
            AbsBook book = getActivity().getBook();
            if (book != null && book.hasData()) {
                if (v.getId() == R.id.id_menu_setting_turn) {
                    int comicId = book.getComicId();
                    boolean isVertical;
                    boolean menuPageMode;
                    isVertical = U17AppCfg.getInstance().isLandscape();
                    menuPageMode = activity.isSinglePageMode();
                    // While in single-page mode, comic id 1 is refused with a toast, and the
                    // method returns without touching the switch or the activity.
                    if (comicId ==1&&menuPageMode) {
                        getActivity().showToast("抱歉鸟~~  人家是正经条漫，不给平推口亨!");
                        return;
                    }
                    // isVertical holds the config's landscape flag. Landscape plus single-page
                    // mode is refused the same way.
                    if (isVertical&&menuPageMode) {
                        getActivity().showToast("口亨~人家都已经横（tang）屏（ping）了，不要再平推了啦~");
                        return;
                    }
                    // The switch is flipped first and then the activity is told, so the switch and
                    // the read mode stay in step.
                    boolean mode = !turnSwitch.getValue();
                    turnSwitch.setValue(mode);
                    getActivity().setReadMode(mode);//切换滚动和单页
                    return;
                } else if (v.getId() == R.id.id_menu_setting_quality) {
                    boolean mode = !qualitySwitch.getValue();
                    qualitySwitch.setValue(mode);
                    getActivity().setBalanceMode(mode);
                    return;
                }else if(v.getId() == R.id.ivBack){
                    // The popup is dismissed before the activity finishes.
                    dismiss();
                    getActivity().finish();
                    return;
                }else if(v.getId() == R.id.id_blank){
                    setTopAnimationEnabled(true);
                    dismiss();
                    return;
                }
            }
        }

        // Reached for ids without a branch above, or when the book is null or has no data.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().onMenuItemSelected(v.getId());
        }
    }
}
