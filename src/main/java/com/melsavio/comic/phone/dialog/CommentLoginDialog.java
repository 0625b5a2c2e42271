/*
 * Bottom-anchored, full-width prompt with a status line and enter and cancel buttons. The
 * constructor can override all three texts, and any null or empty value keeps the layout's own
 * text. Both buttons route to this dialog's onClick. That method plays a click sound, reports the
 * pressed button's view id to the inherited DialogInterface.OnClickListener field, and then
 * dismisses.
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

/**
 * 登录提示框
 *
 */
public class CommentLoginDialog extends U17DialogBase {

	private Context hostContext;

	private String statusMessage;
	private String enterLabel;
	private String cancelLabel;

	private TextView statusText;
	private TextView cancelText;
	private TextView enterText;



	public CommentLoginDialog(Context context, String statusMessage,
			String enterLabel, String cancelLabel) {

		super(context);
		hostContext = context;

		this.statusMessage = statusMessage;
		this.enterLabel = enterLabel;
		this.cancelLabel = cancelLabel;
	}

	/**
	 * Stores into the clickListener field inherited from U17DialogBase; onClick reads it at click
	 * time.
	 */
	public void setOnButtonClickListener(DialogInterface.OnClickListener clickListener) {

		this.clickListener = clickListener;
	}

	/**
	 * Leaves all three labels null, so every text comes from the layout.
	 */
	public CommentLoginDialog(Context context) {

		super(context);
		hostContext = context;
	}

	@Override
	public void onClick(View v) {

		SoundPoolManager.getInstance().play(hostContext);
		// The second argument given to the listener is a view id, not a DialogInterface BUTTON
		// constant. Listeners must therefore compare it with R.id.tvLoginCancel or
		// R.id.tvLoginEnter.
		switch (v.getId()) {

			case R.id.tvLoginCancel:
				if (clickListener != null)
					clickListener.onClick(CommentLoginDialog.this,
							R.id.tvLoginCancel);
				// Either button dismisses the dialog after notifying the listener, whether or not
				// a listener is set.
				CommentLoginDialog.this.dismiss();
				break;

			case R.id.tvLoginEnter:
				if (clickListener != null)
					clickListener.onClick(CommentLoginDialog.this,
							R.id.tvLoginEnter);
				CommentLoginDialog.this.dismiss();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_comment_login);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setWindowAnimations(R.style.animation_bottom_dialog);

		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
		attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		window.setAttributes(attributes);
		statusText = (TextView) this.findViewById(R.id.tvComicLoginStatus);
		cancelText = (TextView) this.findViewById(R.id.tvLoginCancel);
		enterText = (TextView) this.findViewById(R.id.tvLoginEnter);

		if (!TextUtils.isEmpty(statusMessage)) {
			statusText.setText(statusMessage);
		}
		if (!TextUtils.isEmpty(enterLabel)) {
			enterText.setText(enterLabel);
		}
		if (!TextUtils.isEmpty(cancelLabel)) {
			cancelText.setText(cancelLabel);
		}

		// The dialog registers itself as the listener, so both clicks land in onClick above.
		cancelText.setOnClickListener(this);
		enterText.setOnClickListener(this);
	}
}
