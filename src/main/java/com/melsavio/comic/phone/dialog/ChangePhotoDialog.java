/*
 * Bottom-style dialog offering camera, album and cancel entries. It hands all three to one
 * caller-supplied View.OnClickListener, which has to tell them apart by view id. createContentView
 * caches the three text views that initView later wires.
 */
package com.melsavio.comic.phone.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.dialog.BottomTopBaseCustomDialog;
import com.melsavio.utils.ViewFindUtils;

public class ChangePhotoDialog extends
		BottomTopBaseCustomDialog<ChangePhotoDialog> {
	private TextView cameraText;
	private TextView albumText;
	private TextView cancelText;
	/**
	 * A single listener shared by all three options; callers branch on v.getId().
	 */
	private View.OnClickListener clickListener;

	public ChangePhotoDialog(Context context) {
		super(context, 1);
	}

	@Override
	public View createContentView(ViewGroup parent) {
		View rootView = LayoutInflater.from(context).inflate(
				R.layout.dialog_change_photo, parent, false);

		cameraText = (TextView) ViewFindUtils.findView(rootView,
				R.id.dialog_change_photo_camera);
		albumText = (TextView) ViewFindUtils.findView(rootView,
				R.id.dialog_change_photo_album);
		cancelText = (TextView) ViewFindUtils.findView(rootView,
				R.id.dialog_change_photo_cancel);
		return rootView;
	}

	@Override
	public void initView() {

		// The listener is read only here. setClickListener must therefore be called before
		// initView runs; if it is null, the three options get no click handler at all.
		if (clickListener != null) {
			cameraText.setOnClickListener(clickListener);
			albumText.setOnClickListener(clickListener);
			cancelText.setOnClickListener(clickListener);
		}
	}

	public void setClickListener(View.OnClickListener listener) {

		this.clickListener = listener;
	}
}
