/*
 * Shows a dialog with OK and cancel buttons that both report to one
 * DialogInterface.OnClickListener, passing the clicked view's id as the which argument.
 * createContentView inflates the layout and stores the two buttons, and initView must run after it
 * because it attaches this dialog as their click listener.
 */
package com.melsavio.comic.phone.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.dialog.BottomTopBaseCustomDialog;
import com.melsavio.utils.SoundPoolManager;

public class UserInfoConfirmDialog extends BottomTopBaseCustomDialog implements View.OnClickListener {

    private TextView okButton;

    private TextView cancelButton;

    private DialogInterface.OnClickListener confirmListener;

    public UserInfoConfirmDialog(Context context) {
        super(context, 1);
        // The context field is inherited and is what createContentView uses to get its
        // LayoutInflater.
        this.context = context;
    }

    @Override
    public View createContentView(ViewGroup container) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View rootView = layoutInflater.inflate(R.layout.dialog_update_user_info, container, false);

        okButton = (TextView) rootView.findViewById(R.id.id_update_info_ok);
        cancelButton = (TextView) rootView.findViewById(R.id.id_update_info_cancel);

        return rootView;
    }

    @Override
    public void initView() {
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void setConfirmListener(DialogInterface.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onClick(View v) {
        SoundPoolManager.getInstance().play(getContext());
        // The dialog dismisses itself only when a listener is set; without one, a click just plays
        // the sound and the dialog stays open.
        if (confirmListener != null) {
            confirmListener.onClick(this, v.getId());
            this.dismiss();
        }
    }
}
