/*
 * Shows a received gift's image, name, count and description, all set in onCreate from the values
 * passed to the constructor. The image is loaded through a Fresco drawee controller built by the
 * app's image-loader builder. The dialog's width is set to 60% of the shorter screen side through
 * the inherited dialogWidth field.
 */
package com.melsavio.comic.phone.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.commonui.dialog.U17BaseDialog;
import com.melsavio.commonui.drawee.U17DraweeView;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.utils.ContextUtil;

public class GiftSuccessDialog extends U17BaseDialog {
	U17DraweeView giftImage;
	TextView nameText;
	TextView numText;
	TextView descText;
	String imageUrl;
	int giftCount;
	String giftName;
	String giftDescription;

	public GiftSuccessDialog(Context context, String imageUrl, String giftName,
							 String giftDescription, int giftCount) {
		super(context);
		this.imageUrl = imageUrl;
		this.giftCount = giftCount;
		this.giftName = giftName;
		this.giftDescription = giftDescription;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_gift_success);
		setCanceledOnTouchOutside(true);

		giftImage = (U17DraweeView) findViewById(R.id.gift_img);
		nameText = (TextView) findViewById(R.id.gift_name);
		numText = (TextView) findViewById(R.id.gift_num);
		descText = (TextView) findViewById(R.id.gift_description);

		// The request is built from the URL, 60 dp converted to pixels, and a cache path string.
		ImageRequest request = new ImageRequest(imageUrl,
				ContextUtil.dpToPx(getContext(), 60.0F), "/melsavio/cache/photo");
		// Tap-to-retry is off, so a failed load stays as it is. Animations auto-play, so animated
		// gift images start moving without user input.
		AbstractDraweeController controller = MelsavioApp.getImageLoaderBuilder()
				.setImageRequest(request).setTapToRetryEnabled(false)
				.setAutoPlayAnimations(true).build();
		giftImage.setController(controller);

		nameText.setText(giftName);
		// A count of 3 is shown as "x 3".
		numText.setText("x " +giftCount);
		descText.setText(giftDescription);

		int screenWidth = ContextUtil.getScreenWidth(getContext());
		int screenHeight = ContextUtil.getScreenHeight(getContext());
		// 屏幕最短边的0.6为弹层的宽
		if (screenWidth > screenHeight) {
			screenWidth = screenHeight;
		}
		// Uses the shorter side so the width is the same in both orientations. For example,
		// 1080x1920 or 1920x1080 both give 1080 * 0.6 = 648 px, and the cast truncates any
		// fraction.
		dialogWidth = (int) (screenWidth * 0.6);

	}
}
