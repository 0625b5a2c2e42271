/*
 * Full-screen popup for entering and sending danmu text and switching vent on or off. initView
 * inflates the layout and configures the window, then bindListeners wires its views. The host
 * learns of sends and toggles only through the DanmuNotifyControl given to setNotifyControl;
 * without one, taps still flip the vent icon but nothing is sent. Sending, a touch on the match
 * layout view, key code 4 and the editor losing focus each hide the soft keyboard. The vent flag
 * lives in this popup, and both the click handler and setVentOn keep its icon in step.
 */
package com.melsavio.phone.read.core.danmu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.utils.SoundPoolManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 吐槽挂件
 *
 */
public class DanmuPopupWindow extends PopupWindow {

    private View matchLayout;
    private TextView commitButton;
    private TextView ventView;
    private ImeEditView editView;
    private Context context;

    private DanmuNotifyControl notifyControl;

    public DanmuPopupWindow(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.popupwindow_danmu_shell, null);
        matchLayout = rootView.findViewById(R.id.id_match_layout_view);
        editView = (ImeEditView) rootView.findViewById(R.id.id_content_editor);
        commitButton = (TextView) rootView.findViewById(R.id.id_content_commit);
        ventView = (TextView) rootView.findViewById(R.id.id_display_or_gone);
        // MATCH_PARENT on both sides with a transparent background drawable makes the popup span
        // the screen without drawing a window background. Focusable lets the editor take input,
        // and SOFT_INPUT_ADJUST_RESIZE resizes the window so the editor stays above the keyboard.
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        this.setContentView(rootView);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setFocusable(true);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        this.setOutsideTouchable(true);
        bindListeners();
    }

    private void bindListeners() {
        getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Key code 4 hides the keyboard; returning false leaves every key, this one
                // included, to further handling.
                if (keyCode == 4) {
                    hideKeyboard();
                }
                return false;
            }
        });
        matchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.id_match_layout_view) {
                    hideKeyboard();
                    dismiss();
                }
                // Returning false after dismissing lets the touch go on to other handlers.
                return false;
            }
        });
        ventView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(context);
                // Icon and analytics event are chosen from the state before the flip, so turning
                // it on shows icon_vent_on and logs the open event; the listener then receives the
                // new state.
                if (ventOn) {
                    ventView.setBackgroundResource(R.mipmap.icon_vent_off);
                    MobclickAgent.onEvent(context, "read_page_venting_close_V3");
                } else {
                    ventView.setBackgroundResource(R.mipmap.icon_vent_on);
                    MobclickAgent.onEvent(context, "read_page_venting_open_V3");
                }
                ventOn = !ventOn;
                if (notifyControl != null) {
                    notifyControl.onVentChanged(ventOn);
                }
            }
        });

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(context);

                // With no listener set, the tap only plays the sound and the keyboard stays up.
                // The editor is handed over as is, so reading and clearing its text is up to the
                // listener.
                if (notifyControl != null) {
                    hideKeyboard();
                    notifyControl.onSendDanmu(editView);
                }
            }
        });

        editView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard();
                }
            }
        });
        editView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done takes the same path as the commit button and is consumed even when no
                // listener is set; other actions return false so the editor handles them.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    if (notifyControl != null) {
                        hideKeyboard();
                        notifyControl.onSendDanmu(editView);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * False until setVentOn or a tap on the vent view changes it.
     */
    private boolean ventOn;

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editView, 0);
    }

    public void setNotifyControl(DanmuNotifyControl notifyControl) {
        this.notifyControl = notifyControl;
    }

    public void setVentOn(boolean ventOn) {
        this.ventOn =ventOn;
        // Updates flag and icon without the sound, analytics event or listener call that a tap
        // triggers.
        if (ventView != null) {
            ventView.setBackgroundResource(ventOn?R.mipmap.icon_vent_on:R.mipmap.icon_vent_off);
        }
    }

    /**
     * Callback to the host, called from the popup's click and editor handlers.
     */
    public static interface DanmuNotifyControl {

        /**
         * 发送弹幕
         */
        void onSendDanmu(ImeEditView contentEt);

        /**
         * 吐槽状态改变
         */
        void onVentChanged(boolean ventOn);
    }
}
