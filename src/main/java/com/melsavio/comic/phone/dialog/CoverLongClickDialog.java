/*
 * Bottom sheet with back, save and share entries. Back plays a sound and dismisses. Save and share
 * report codes 1 and 2 to an OnCoverLongClickItemClickListener and leave the dialog open for the
 * listener to handle. onCreate configures the window and touch-outside cancelling, then calls
 * findViews before bindListeners, because bindListeners uses the views that findViews looks up.
 * populateContents clears the listener reference.
 */
package com.melsavio.comic.phone.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.other.OnCoverLongClickItemClickListener;
import com.melsavio.commonui.U17DialogBase;
import com.melsavio.utils.SoundPoolManager;

public class CoverLongClickDialog extends U17DialogBase {
	private TextView backText;
	private TextView saveText;
	private TextView shareText;

	/**
	 * Read on each save or share click, so setItemClickListener can be called before or after the
	 * dialog is shown.
	 */
	private OnCoverLongClickItemClickListener itemClickListener;

	public CoverLongClickDialog(Context context) {
		super(context);
	}

	private void bindListeners() {
		backText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundPoolManager.getInstance().play(getContext());
				CoverLongClickDialog.this.dismiss();
			}
		});

		shareText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundPoolManager.getInstance().play(getContext());
				// Share reports code 2 and save reports code 1. Neither path dismisses, so closing
				// is up to the listener.
				itemClickListener.onShareOptionClick(2);
			}
		});

		saveText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundPoolManager.getInstance().play(getContext());
				itemClickListener.onShareOptionClick(1);
			}
		});
	}

	private void findViews() {
		backText = (TextView) findViewById(R.id.tv_dialog_coverLongClick_back);
		saveText = (TextView) findViewById(R.id.tv_dialog_coverLongClick_save);
		shareText = (TextView) findViewById(R.id.tv_dialog_coverLongClick_share);
	}

	public void populateContents() {
		// Only drops the listener reference; the views and window stay as configured.
		this.itemClickListener = null;
	}

	public void setItemClickListener(OnCoverLongClickItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_cover_long_click);

		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		dialogWindow.setWindowAnimations(R.style.animation_bottom_dialog);

		WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
		attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
		attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(attributes);
		// Tapping outside the sheet cancels it.
		setCanceledOnTouchOutside(true);

		findViews();
		bindListeners();
	}

}
