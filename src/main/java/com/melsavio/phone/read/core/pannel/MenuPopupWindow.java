/*
 * Main reader menu popup with a page seek bar and label, a toolbar, and catalog, light, settings
 * and screenshot buttons. The constructor registers the popup as the activity's read-position
 * listener so page turns move the bar, and onDismiss removes it again. Dragging the bar updates
 * the "page/total" label continuously, and releasing it asks the activity to jump to that page.
 * Taps on the bottom buttons are forwarded to the activity by view id.
 */
package com.melsavio.phone.read.core.pannel;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.phone.read.core.ComicReadActivity;
import com.melsavio.phone.read.core.ReadPositionChangeListener;
import com.melsavio.phone.read.core.book.ReadPosition;
import com.melsavio.utils.SoundPoolManager;
import com.umeng.analytics.MobclickAgent;

public class MenuPopupWindow extends BaseMenuPopupWindow implements View.OnClickListener, ReadPositionChangeListener {

    private static final String TAG = "MenuFrg";
    private View toolbarView;
    private TextView titleText;
    private TextView progressText;
    private SeekBar progressBar;
    private LinearLayout bottomMenu;
    private LinearLayout catalogButton;
    private LinearLayout lightButton;
    private LinearLayout settingButton;
    private LinearLayout screenshotButton;
    private View bottomView;
    /**
     * Total from getPagesInfo; the label shows it after the slash.
     */
    private int pageCount;
    private boolean isTracking = false;
    private int currentPage;


    private void bindTopToolbar(View viewRoot) {
        ((TextView) viewRoot.findViewById(R.id.tvTitleName)).setText(getActivity().getChapterName());

        viewRoot.findViewById(R.id.ivBack).setOnClickListener(this);
        viewRoot.findViewById(R.id.id_blank).setOnClickListener(this);

        bindShareButton(viewRoot.findViewById(R.id.btShare));
        bindFavouriteButton(viewRoot.findViewById(R.id.btFavorite));
    }

    /**
     * The popup's views must already be bound when this body runs, since animateOut attaches
     * listeners to them.
     */
    public MenuPopupWindow(ComicReadActivity activity, View anchorView) {
        super(activity, anchorView);

        getActivity().setReadPositionListener(this);
        animateOut();
    }

    private void animateOut() {
        catalogButton.setOnClickListener(this);
        lightButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        screenshotButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is zero-based, so progress 0 with 20 pages reads "1/20".
                progressText.setText((progress + 1) + "/" + pageCount);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The jump happens once, on release, not at each step of the drag.
                getActivity().jumpToImage(seekBar.getProgress());
            }
        });
        // Lets onDismiss below unregister the read-position listener.
        setOnDismissListener(this);
    }

    @Override
    public void onReadPositionChanged(ReadPosition readPosition) {
        // Keeps the bar in step with the page the activity reports.
        progressBar.setProgress(readPosition.page);
    }

    @Override
    protected void initPopupWindow() {
        // Views are bound only if the layout exists; animateIn seeds the progress before the
        // toolbar is bound.
        if (rootView != null) {
            super.initPopupWindow();
            progressText = (TextView) rootView.findViewById(R.id.id_reader_menu_progress_tv);
            progressBar = (SeekBar) rootView.findViewById(R.id.id_reader_menu_progress_bar);
            bottomMenu = (LinearLayout) rootView.findViewById(R.id.id_reader_bottom_menu);
            catalogButton = (LinearLayout) rootView.findViewById(R.id.id_reader_menu_catalog);
            lightButton = (LinearLayout) rootView.findViewById(R.id.id_reader_menu_light);
            settingButton = (LinearLayout) rootView.findViewById(R.id.id_reader_menu_setting);
            screenshotButton = (LinearLayout) rootView.findViewById(R.id.id_reader_menu_screenshot);
            toolbarView = rootView.findViewById(R.id.include_toolbar);
            bottomView = rootView.findViewById(android.support.design.R.id.bottom);
            blankView = rootView.findViewById(R.id.id_blank);
            animateIn();
            bindTopToolbar(rootView);
            super.initPopupWindow();
        }
    }

    @Override
    public View getTopBar() {
        return toolbarView;
    }

    @Override
    public View getBottomBar() {
        return bottomView;
    }

    /**
     * getPagesInfo gives [current page, page count]. With 20 pages and current page 4 the label
     * reads "5/20", the bar's max is 19 (the last zero-based page) and its progress is 4. A
     * negative value in either slot leaves the views unchanged.
     */
    public void animateIn() {
        int pagesInfo[] = getActivity().getPagesInfo();
        currentPage = pagesInfo[0];
        pageCount = pagesInfo[1];

        if (pageCount >= 0 && currentPage >= 0) {
            if (progressText != null)
                progressText.setText((currentPage + 1) + "/" + pageCount);
            if (progressBar != null) {
                progressBar.setMax(pageCount - 1);
                progressBar.setProgress(currentPage);
                // Whether the bar can be dragged is decided by the activity.
                progressBar.setEnabled(getActivity().isSeekEnabled());
            }
        }
    }

    @Override
    public void onClick(View v) {
        SoundPoolManager.getInstance().play(MelsavioApp.getApp().getApplicationContext());
        // Back and the blank area are handled here; any other id is forwarded to
        // onMenuItemSelected, unless the activity is missing or finishing.
        if (v.getId() == R.id.ivBack) {
            MobclickAgent.onEvent(activity, "read_page_back_V3");
            dismiss();
            getActivity().finish();
            return;
        } else if (v.getId() == R.id.id_blank) {
            dismiss();
            return;
        } else if (getActivity() == null || getActivity().isFinishing())
            return;
        else
            getActivity().onMenuItemSelected(v.getId());
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // Stops position updates from reaching a menu that is no longer shown.
        getActivity().clearReadPositionListener();
    }
}
