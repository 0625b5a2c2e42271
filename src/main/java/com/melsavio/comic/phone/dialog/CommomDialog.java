/*
 * Bottom-anchored, full-width prompt built from the dialog_commom layout, with status text and
 * enter and cancel buttons. Any constructor label that is null or empty leaves the layout's own
 * text. Both buttons call back into this dialog's onClick. There it plays a sound, passes the
 * button's view id (tvLoginCancel1 or tvLoginEnter1) to the inherited
 * DialogInterface.OnClickListener, and dismisses.
 */
package com.melsavio.comic.phone.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.U17DialogBase;
import com.melsavio.utils.SoundPoolManager;

public class CommomDialog extends U17DialogBase {

	private Context hostContext;

	private String statusMessage;
	private String enterLabel;
	private String cancelLabel;

	private TextView statusText;
	private TextView cancelText;
	private TextView enterText;



	public CommomDialog(Context context, String statusMessage,
                        String enterLabel, String cancelLabel) {

		super(context);
		hostContext = context;

		this.statusMessage = statusMessage;
		this.enterLabel = enterLabel;
		this.cancelLabel = cancelLabel;
	}

	/**
	 * Writes the inherited clickListener field; it is consulted on each click, so it may be set
	 * after show.
	 */
	public void setOnButtonClickListener(DialogInterface.OnClickListener clickListener) {

		this.clickListener = clickListener;
	}

	/**
	 * Every label stays null here, so all texts come from the layout.
	 */
	public CommomDialog(Context context) {

		super(context);
		hostContext = context;
	}

	@Override
	public void onClick(View v) {

		SoundPoolManager.getInstance().play(hostContext);
		// Listeners receive R.id.tvLoginCancel1 or R.id.tvLoginEnter1 as the "which" argument, not
		// DialogInterface button constants.
		switch (v.getId()) {

			case R.id.tvLoginCancel1:
				if (clickListener != null)
					clickListener.onClick(CommomDialog.this,
							R.id.tvLoginCancel1);
				// Dismissal follows the listener call, so the listener runs while the dialog is
				// still showing.
				CommomDialog.this.dismiss();
				break;

			case R.id.tvLoginEnter1:
				if (clickListener != null)
					clickListener.onClick(CommomDialog.this,
							R.id.tvLoginEnter1);
				CommomDialog.this.dismiss();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_commom);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setWindowAnimations(R.style.animation_bottom_dialog);

		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
		attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		window.setAttributes(attributes);
		statusText = (TextView) this.findViewById(R.id.tvComicLoginStatus1);
		cancelText = (TextView) this.findViewById(R.id.tvLoginCancel1);
		enterText = (TextView) this.findViewById(R.id.tvLoginEnter1);

		if (!TextUtils.isEmpty(statusMessage)) {
			statusText.setText(statusMessage);
		}
		if (!TextUtils.isEmpty(enterLabel)) {
			enterText.setText(enterLabel);
		}
		if (!TextUtils.isEmpty(cancelLabel)) {
			cancelText.setText(cancelLabel);
		}

		// Registering the dialog itself sends both clicks to onClick above.
		cancelText.setOnClickListener(this);
		enterText.setOnClickListener(this);
	}
}
