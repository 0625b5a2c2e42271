/*
 * Shows the unseal prompt for a sealed picture and acts on its confirm button by type. Type 1 buys
 * the image through a network loader; type 2 opens the recharge page; 0, 3 and any other value
 * open login. Text and actions follow the current type, which can change after construction
 * through setType(). Only a purchase reports back, to the activity or fragment when it implements
 * UnsealPictureListener.
 */
package com.melsavio.commonui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.LoginActivity;
import com.melsavio.comic.phone.activitys.PayActivity;
import com.melsavio.commonui.callback.UnsealPictureListener;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.comic.SealPictureEntity;
import com.melsavio.utils.SoundPoolManager;

/**
 * Unseals (buys) a sealed picture. Type 0 and 3: the user must log in first; type 1: confirm the
 * purchase with coins (comic/buyLockedImage); type 2: too few coins, go to recharge. The result
 * goes to the host's UnsealPictureListener.
 */
public class SealPictureBusinessDialog extends U17BaseDialog {

    /**
     * Passed to the login start; the result goes back to the fragment or activity, not to this
     * dialog.
     */
    private static final int REQUEST_CODE_LOGIN = 4100;

    private Activity activity;
    private Fragment fragment;
    private UnsealPictureListener listener;
    /**
     * Sent on to the recharge page with ",seal_picture" appended.
     */
    private String from;

    private int type;
    private int comicId;
    private int chapterId;
    private int imageId;
    /**
     * -1 means the price is not known, and the message then gives no amount.
     */
    private int price = -1;

    private TextView titleView;
    private TextView messageView;
    private TextView cancelButton;
    private TextView confirmButton;

    /**
     * The activity must implement UnsealPictureListener to receive the result.
     */
    public SealPictureBusinessDialog(Activity activity, int type, int comicId, int chapterId, int imageId, String from) {
        super(activity);
        this.activity = activity;
        this.type = type;
        this.comicId = comicId;
        this.chapterId = chapterId;
        this.imageId = imageId;
        this.from = from;
        // An activity that does not implement the interface gets no unseal result.
        if (activity instanceof UnsealPictureListener) {
            listener = (UnsealPictureListener) activity;
        }
    }

    /**
     * The fragment must implement UnsealPictureListener to receive the result.
     */
    public SealPictureBusinessDialog(Fragment fragment, String from) {
        // This constructor leaves type 0, the login prompt, and all ids 0 until the setters run.
        super(fragment.getActivity());
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.from = from;
        if (fragment instanceof UnsealPictureListener) {
            listener = (UnsealPictureListener) fragment;
        }
    }

    /**
     * Refreshes the texts at once if the views exist; before onCreate, refresh() returns early and
     * onCreate applies the type.
     */
    public void setType(int type) {
        this.type = type;
        refresh();
    }

    /**
     * The id setters do not refresh; the ids are read only when confirm is tapped.
     */
    public void setComicId(int comicId) {
        this.comicId = comicId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public void setPrice(int price) {
        this.price = price;
        refresh();
    }

    /**
     * Shows the dialog for the current type.
     */
    public void display() {
        // Refreshes before showing so a reused dialog shows the current type and price; before the
        // first onCreate this call does nothing, and onCreate refreshes again.
        refresh();
        showDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_seal_picture_business);
        titleView = (TextView) findViewById(R.id.tv_seal_business_title);
        messageView = (TextView) findViewById(R.id.tv_seal_business_message);
        cancelButton = (TextView) findViewById(R.id.tv_seal_business_cancel);
        confirmButton = (TextView) findViewById(R.id.tv_seal_business_confirm);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(context);
                dismissDialog();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(context);
                onConfirm();
            }
        });
        refresh();
    }

    private void refresh() {
        // Views exist only after onCreate; setType() and setPrice() may run earlier.
        if (titleView == null) {
            return;
        }
        switch (type) {
            case 1:
                titleView.setText("解封图片");
                // Example: price 30 puts 30 into the message; the default -1 gives the wording
                // without a number.
                messageView.setText(price >= 0 ? "解封这张图片需要" + price + "漫豆，确定解封吗？" : "解封这张图片需要消耗漫豆，确定解封吗？");
                confirmButton.setText("解封");
                break;
            case 2:
                titleView.setText("漫豆不足");
                messageView.setText("漫豆余额不足，充值后即可解封这张图片");
                confirmButton.setText("去充值");
                break;
            // Any type other than 1 or 2 gets the login prompt, matching onConfirm().
            case 0:
            case 3:
            default:
                titleView.setText("解封图片");
                messageView.setText("登录后才能解封图片哦");
                confirmButton.setText("去登录");
                break;
        }
    }

    private void onConfirm() {
        switch (type) {
            // The dialog stays open during the purchase and closes in the loader callback.
            case 1:
                buyLockedImage();
                break;
            case 2: {
                Bundle bundle = new Bundle();
                bundle.putInt("ui_tag", PayActivity.UI_TAG_RECHARGE_COIN);
                bundle.putInt("open_vip_comic_id_tag", comicId);
                // Example: from "reader" becomes "reader,seal_picture"; a null from becomes
                // "null,seal_picture".
                bundle.putString("from", from + ",seal_picture");
                // A fragment, when given, is the launcher, so the page result goes back to it.
                if (fragment != null) {
                    PayActivity.launchFromFragmentWithArgs(fragment, bundle);
                } else {
                    PayActivity.launchWithArgs(activity, bundle);
                }
                dismissDialog();
                break;
            }
            case 0:
            case 3:
            default:
                if (fragment != null) {
                    LoginActivity.startLogin(fragment, REQUEST_CODE_LOGIN);
                } else {
                    LoginActivity.startLogin(activity, REQUEST_CODE_LOGIN);
                }
                dismissDialog();
                break;
        }
    }

    private void buyLockedImage() {
        // Blocks a second purchase request while one is running; both outcomes enable the button
        // again.
        confirmButton.setEnabled(false);
        // Copied into finals so the result reports the ids of this request even if the setters
        // change the fields before the response.
        final int chapter = chapterId;
        final int image = imageId;
        String url = U17NetCfg.getBuyLockedImageUrl(context, image, chapter, U17UserCfg.getToken());
        GsonVolleyLoaderForObject<SealPictureEntity> loader =
                GsonVolleyLoaderFactory.createObjectLoader(context, url, SealPictureEntity.class);
        loader.load(new GsonVolleyLoaderForObject.GsonLoaderCallback<SealPictureEntity>() {
            @Override
            public void onSuccess(SealPictureEntity entity) {
                confirmButton.setEnabled(true);
                // The dialog closes before the listener runs, on success and on failure alike.
                dismissDialog();
                if (listener != null) {
                    listener.onUnsealSuccess(chapter, entity);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                confirmButton.setEnabled(true);
                dismissDialog();
                if (listener != null) {
                    // Failure reports only the chapter and image ids; the loader's error code and
                    // message are not passed on.
                    listener.onUnsealFailed(chapter, image);
                }
            }
        }, context);
    }
}
