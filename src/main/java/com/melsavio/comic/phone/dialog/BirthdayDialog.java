/*
 * Shows a dialog that puts the given text in an edit field with a capped height. Its close button
 * plays a click sound and dismisses the dialog. Its confirm button asks the server for a
 * birthday-gift message through a Gson/Volley object loader and toasts the reply; on success it
 * also closes the dialog and calls U17HtmlFragment.popLevelupDialog. onCreate runs findViews,
 * fillContent and bindListeners in that order, because the last two use the views that findViews
 * assigns. findViews also posts a layout tweak for the title image.
 */
package com.melsavio.comic.phone.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.fragments.U17HtmlFragment;
import com.melsavio.commonui.dialog.U17BaseDialog;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.UserBirthdayGift;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;

public class BirthdayDialog extends U17BaseDialog {

	/**
	 * Kept for sound playback, URL building and the toasts raised inside the loader callbacks.
	 */
	private Context hostContext;
	private EditText contentEdit;
	private ImageView closeButton;
	private Button sureButton;
	private String content;

	private TextView infoText;
	private ImageView titleImage;

	public BirthdayDialog(Context context, String content) {
		super(context);
		this.hostContext = context;
		this.content = content;
	}

	private void fillContent() {

		contentEdit.setText(content);
		int screenHeight = ContextUtil.getScreenHeight(getContext());
		// Multiplying before dividing keeps integer precision, so the cap is 60/128 of the screen
		// height; for example, a 1920 px screen gives 1920 * 60 / 128 = 900 px.
		int max = screenHeight * 60 / 128;
		contentEdit.setMaxHeight(max);
		infoText.setVisibility(View.VISIBLE);
	}

	private void bindListeners() {

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				SoundPoolManager.getInstance().play(hostContext);
				BirthdayDialog.this.dismiss();
			}
		});

		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				SoundPoolManager.getInstance().play(hostContext);

				// The "fetch" argument is passed through to U17NetCfg, which builds the request
				// URL.
				String url = U17NetCfg.birthdayGiftMessage(hostContext, "fetch");
				GsonVolleyLoaderFactory.createObjectLoader(hostContext, url,
						UserBirthdayGift.class).load(
						new GsonVolleyLoaderForObject.GsonLoaderCallback<UserBirthdayGift>() {
							@Override
							public void onError(int errorCode, String errorMsg) {
								// On failure only the loader's message is toasted, and the dialog
								// stays open, so the user can press confirm again.
								Toast.makeText(hostContext, errorMsg,
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(UserBirthdayGift obj) {
								Toast.makeText(hostContext,
										obj.getBirthdayGiftMessage(),
										Toast.LENGTH_SHORT).show();
								// The dialog is closed before the level-up dialog is requested.
								// Both steps happen only on success.
								BirthdayDialog.this.dismissDialog();
								U17HtmlFragment.popLevelupDialog(hostContext);
							}

						}, hostContext);
			}
		});
	}

	public void findViews() {

		contentEdit = (EditText) findViewById(R.id.et_update_content);
		closeButton = (ImageView) findViewById(R.id.iv_update_close);
		sureButton = (Button) findViewById(R.id.btn_update_sure);

		titleImage = (ImageView) findViewById(R.id.iv_update_title);
		infoText = (TextView) findViewById(R.id.tv_update_info);

		// Shift the title image up by half its height once it has been laid out
		titleImage.post(new Runnable() {

			@Override
			public void run() {

				// This runs inside post, after layout, so getTop and getHeight return real
				// measured values rather than 0.
				int top = titleImage.getTop();
				int height = titleImage.getHeight();
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleImage
						.getLayoutParams();
				// Passing 0 clears the BELOW anchor, so only topMargin positions the image. For
				// example, top 200 and height 80 give a margin of 200 - 40 = 160.
				layoutParams.addRule(RelativeLayout.BELOW, 0);
				layoutParams.topMargin = top - height / 2;
				titleImage.setLayoutParams(layoutParams);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_birthday);

		findViews();
		fillContent();
		bindListeners();
	}

}
