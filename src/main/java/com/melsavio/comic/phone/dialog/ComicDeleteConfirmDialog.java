/*
 * Bottom-anchored, full-width confirmation with a message plus cancel and delete actions. Delete
 * passes the stored position to a ComicDeleteSureListener and then dismisses; cancel only
 * dismisses. setMessage and setPosition let one instance be reused for different items, and
 * setMessage updates the view at once when onCreate has already found it. populateContents cancels
 * the dialog if it is showing and drops its context and listener references.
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
import com.melsavio.commonui.U17DialogBase;
import com.melsavio.utils.SoundPoolManager;

public class ComicDeleteConfirmDialog extends U17DialogBase {

	private Context hostContext;

	private String message;
	private TextView messageText;
	private TextView cancelText;
	private TextView deleteText;
	/**
	 * Returned unchanged to the listener on delete, so callers can match the click to an item.
	 */
	private int position;
	private ComicDeleteSureListener sureListener;

	

	public ComicDeleteConfirmDialog(Context context, String message, int position
			,ComicDeleteSureListener listener) {

		super(context);
		hostContext = context;
		this.message = message;
		this.position = position;
		this.sureListener = listener;
	}

	/**
	 * Cancels the dialog if it is showing. From then on a delete click reaches no listener and
	 * hostContext is null.
	 */
	public void populateContents() {

		if(this.isShowing()) {
			this.cancel();
		}
		
		hostContext = null;
		sureListener = null;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	
	/**
	 * Before onCreate has found messageText, the message is kept for onCreate to show.
	 */
	public void setMessage(String message) {
		this.message = message;
		if(messageText != null) {
			messageText.setText(message);
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_comic_delete_confirm);
		// Bottom gravity, zero decor padding and MATCH_PARENT width make the window span the full
		// screen width as a bottom sheet.
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.getDecorView().setPadding(0, 0, 0, 0);
		window
				.setWindowAnimations(R.style.animation_bottom_dialog);

		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
		attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		// Pushes the edited attributes back so the window applies the new width and height.
		window.setAttributes(attributes);
		
		messageText = (TextView) this.findViewById(R.id.tv_dialog_comic_delete_confirm_msg);
		cancelText = (TextView) this.findViewById(R.id.tv_dialog_comic_delete_confirm_cancel);
		deleteText = (TextView) this.findViewById(R.id.tv_dialog_comic_delete_confirm_delete);
		
		// A null or empty message keeps the text defined in the layout.
		if(!TextUtils.isEmpty(message)) {
			messageText.setText(message);
		}
		
		cancelText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				SoundPoolManager.getInstance().play(hostContext);
				ComicDeleteConfirmDialog.this.dismiss();
			}
		});
		
		deleteText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				SoundPoolManager.getInstance().play(hostContext);
				if(sureListener != null) {
					// The listener runs before dismiss, so it sees the dialog while it is still
					// showing.
					sureListener.onDeleteSure(position);
				}
				
				ComicDeleteConfirmDialog.this.dismiss();
			}
		});
	}

	
	public interface ComicDeleteSureListener {
		public void onDeleteSure(int position);
	}
}
