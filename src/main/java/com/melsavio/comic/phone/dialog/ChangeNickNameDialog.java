/*
 * Bottom-style dialog for entering a new nickname. createContentView inflates the layout and
 * caches the edit field and both buttons, and initView then wires those buttons, so
 * createContentView must run first. Confirm checks the text with StringUtil.checkNickname. If the
 * check fails, it toasts the returned message and keeps the dialog open. If it passes, it hands
 * the nickname to the registered ChangeNickName listener and dismisses.
 */
package com.melsavio.comic.phone.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.dialog.BottomTopBaseCustomDialog;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.StringUtil;

public class ChangeNickNameDialog extends
		BottomTopBaseCustomDialog<ChangeNickNameDialog> {

	private EditText nickNameEdit;
	private Button cancelButton;
	private Button confirmButton;

	/**
	 * Read when confirm is clicked, so it can be set at any point before the click.
	 */
	private ChangeNickName nickNameListener;

	public ChangeNickNameDialog(Context context) {
		super(context, 1);
	}

	@Override
	public View createContentView(ViewGroup parent) {

		View rootView = LayoutInflater.from(context).inflate(
				R.layout.dialog_change_nickname, parent, false);
		nickNameEdit = (EditText) rootView
				.findViewById(R.id.dialog_change_nickname_editText);
		cancelButton = (Button) rootView
				.findViewById(R.id.dialog_change_nickname_cancel);
		confirmButton = (Button) rootView
				.findViewById(R.id.dialog_change_nickname_confirm);
		return rootView;
	}

	@Override
	public void initView() {

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SoundPoolManager.getInstance().play(getContext());
				dismiss();
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SoundPoolManager.getInstance().play(getContext());
				// With no listener set, confirm skips validation entirely and simply dismisses.
				if (nickNameListener != null) {
					final String nickName = nickNameEdit.getText().toString();

					String result = StringUtil.checkNickname(nickName);
					// checkNickname signals a valid name with the literal string "true"; any other
					// returned string is treated as the error text to show.
					if (!result.equals("true")) {
						Toast.makeText(context, result, Toast.LENGTH_SHORT)
								.show();
						return;
					}
					// The listener runs before dismiss, while the dialog is still showing.
					nickNameListener.onNickNameConfirmed(nickName);
				}

				dismiss();
			}
		});
	}

	/**
	 * 修改昵称签名
	 * 
	 */
	public interface ChangeNickName {

		public void onNickNameConfirmed(String nickName);
	}

	public void setNickNameListener(ChangeNickName nickNameListener) {
		this.nickNameListener = nickNameListener;
	}
}
