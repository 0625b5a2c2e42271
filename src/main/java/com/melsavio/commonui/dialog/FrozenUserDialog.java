/*
 * Bottom dialog telling the user the account is frozen, with one button that closes it.
 * createContentView inflates the layout, keeps the OK button and chooses the tip text. initView
 * then attaches the button's click handler, so it relies on createContentView having run first.
 */
package com.melsavio.commonui.dialog;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.utils.SoundPoolManager;

public class FrozenUserDialog extends BottomTopBaseCustomDialog {

    /**
     * -1 means no day count was given, which selects the message without a number.
     */
    private int freezeDays = -1;

    public FrozenUserDialog(Context context) {
        super(context, 1);
        this.context = context;
    }

    public FrozenUserDialog(Context context, int freezeDays) {
        super(context, 1);
        this.context = context;
        this.freezeDays = freezeDays;
    }

    private TextView okButton;
    private TextView tipView;

    @Override
    public View createContentView(ViewGroup container) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_freeze_user_info, container, false);
        okButton = (TextView) view.findViewById(R.id.id_update_info_ok);
        tipView = (TextView) view.findViewById(R.id.id_freeze_tip);
        String tip;
        if (freezeDays == -1) {
            tip = getContext().getResources().getString(R.string.freeze_user_info_1);
        } else {
            // The day count is formatted in as a string, so 3 becomes "3"; the resulting text is
            // then read as HTML, so its markup shows as styling.
            tip = String.format(getContext().getResources().getString(R.string.freeze_user_info_2), "" + freezeDays);
        }
        tipView.setText(Html.fromHtml(tip));
        return view;
    }

    @Override
    public void initView() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(context);
                dismiss();
            }
        });
    }
}
