/*
 * Bottom-anchored, full-width prompt with status, enter and cancel texts; the caller supplies the
 * labels and click listeners. The constructor turns on two base-class flags, repeat-show-on-show
 * and finish-on-dismiss. onCreate applies the non-empty labels and wires the listeners. Cancel
 * falls back to this dialog's onClick, which dismisses, while enter gets a handler only if one was
 * supplied.
 */
package com.melsavio.comic.phone.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.U17PayDialogBase;
import com.melsavio.utils.SoundPoolManager;

public class DownloadPayDialog extends U17PayDialogBase {

	private TextView statusText;
	private TextView cancelText;
	private TextView enterText;
	private String statusLabel;
	private String enterLabel;
	private String cancelLabel;

	private View.OnClickListener enterClickListener;
	private View.OnClickListener cancelClickListener;

	public DownloadPayDialog(Context context, String statusLabel,
			String enterLabel, String cancelLabel) {

		super(context);

		this.statusLabel = statusLabel;
		this.enterLabel = enterLabel;
		this.cancelLabel = cancelLabel;

		this.setRepeatShowOnShow(true);
		this.setFinishOnDismiss(Boolean.valueOf(true));
	}

	/**
	 * The labels and listeners are read only in onCreate, so these setters take effect only when
	 * called before the dialog is first created.
	 */
	public void setEnterClickListener(View.OnClickListener enterClickListener) {

		this.enterClickListener = enterClickListener;
	}

	public void setStatusLabel(String statusLabel) {

		this.statusLabel = statusLabel;
	}

	public void setCancelClickListener(View.OnClickListener cancelClickListener) {

		this.cancelClickListener = cancelClickListener;
	}

	public void setEnterLabel(String enterLabel) {

		this.enterLabel = enterLabel;
	}

	public void setCancelLabel(String cancelLabel) {

		this.cancelLabel = cancelLabel;
	}

	@Override
	public void onClick(View v) {

		SoundPoolManager.getInstance().play(getContext());
		switch (v.getId()) {

		// Only tvCancel is handled. This code is reached only when no cancel listener was
		// supplied, because only then is the dialog itself registered.
		case R.id.tvCancel:
			this.dismiss();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pay_exit);
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		dialogWindow.setWindowAnimations(R.style.animation_bottom_dialog);

		WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
		attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
		attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(attributes);
		// Tapping outside the dialog cancels it.
		setCanceledOnTouchOutside(true);

		cancelText = (TextView) this.findViewById(R.id.tvCancel);
		enterText = (TextView) this.findViewById(R.id.tvEnter);
		statusText = (TextView) this.findViewById(R.id.tvComicStatus);

		// A null or empty label keeps the text defined in dialog_pay_exit.
		if (!TextUtils.isEmpty(enterLabel)) {
			enterText.setText(enterLabel);
		}

		if (!TextUtils.isEmpty(cancelLabel)) {
			cancelText.setText(cancelLabel);
		}

		if (!TextUtils.isEmpty(statusLabel)) {
			statusText.setText(statusLabel);
		}

		// A supplied cancel listener replaces the default dismissal entirely, so it must close the
		// dialog itself if that is needed.
		if (cancelClickListener != null) {
			cancelText.setOnClickListener(cancelClickListener);
		} else {
			cancelText.setOnClickListener(this);
		}

		// With no enter listener, clicking the enter text does nothing.
		if (enterClickListener != null) {
			enterText.setOnClickListener(enterClickListener);
		}

	}
}
