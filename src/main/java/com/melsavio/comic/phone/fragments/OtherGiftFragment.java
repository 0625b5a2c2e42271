/*
 * Lets the user pick a gift from a four-column grid, choose how many to send, add a comment and
 * donate them for a comic, while showing the coin balance that remains. onCreate reads the comic
 * id, author image url, source tag and gift pre-data from the arguments. initViews then builds the
 * header, grid and counters from them, and it must run after rootView is inflated. A donate click
 * hands the comic id, gift type, count, comment and total price to the GiftPresenter, which
 * answers through the GiftHandler callbacks for success, error or a balance that is too low. While
 * the view exists, EventBus refresh events update or replace preData and redraw the grid and
 * balance.
 */
package com.melsavio.comic.phone.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.GiftActivity;
import com.melsavio.comic.phone.activitys.PayActivity;
import com.melsavio.comic.phone.adapters.GiftSelectAdapter;
import com.melsavio.comic.phone.dialog.GiftSuccessDialog;
import com.melsavio.comic.phone.fragments.gift.GiftHandler;
import com.melsavio.comic.phone.fragments.gift.GiftPresenter;
import com.melsavio.comic.phone.fragments.gift.RefreshGiftPreDataEvent;
import com.melsavio.comic.phone.fragments.gift.RefreshOtherGiftUserEvent;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.commonui.BasePresenter;
import com.melsavio.commonui.MaterialTextView;
import com.melsavio.commonui.drawee.U17DraweeView;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.entitys.GiftItem;
import com.melsavio.loader.entitys.GiftPreData;
import com.melsavio.loader.entitys.GiftResultData;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 打赏礼物Fragment
 */

public class OtherGiftFragment extends BaseFragment implements View.OnClickListener, GiftSelectAdapter.OnItemSelectedListener, GiftHandler {


    private U17DraweeView authorHeader;

    private View rootView;
    private EditText commentInput;
    private MaterialTextView donateButton;
    private GiftSelectAdapter adapter;

    private int comicId;
    private String authorUrl;

    private TextView userCoinText;
    private TextView numMinusView, numPlusView;
    private TextView numText;
    /**
     * Kept between 1 and 9998 by the plus and minus handlers, and mirrored into numText and the
     * adapter each time it changes.
     */
    private int giftCount = 1;
    /**
     * Only assigned when onItemSelected receives a non-null item; until then it keeps its default
     * of 0.
     */
    private int giftType;

    private GiftActivity activity;

    private GiftPreData preData;

    private int imageSize;

    /**
     * Holds at most one success dialog; a new success replaces it, and onDestroyView dismisses it.
     */
    GiftSuccessDialog dialog;

    /**
     * Dismisses any dialog still showing before making the new one, so repeated successes don't
     * stack windows.
     */
    private void showSuccessDialog(String url, String giftName, String desc, int count) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new GiftSuccessDialog(getContext(), url, giftName, desc, count);
        dialog.show();
    }

    /**
     * Compares the text layout height with the visible height minus compound padding; the field
     * counts as scrollable when it is scrolled down at all or is not yet at the bottom. Example:
     * layout 300, view 200, padding 10+10 gives extent 180 and difference 120, so scrollY 0
     * returns true because 0 < 119.
     */
    private boolean isEditTextScrollable(EditText editText) {
        boolean result = false;
        if (editText != null) {
            int scrollY = editText.getScrollY();
            int scrollRange = editText.getLayout().getHeight();
            int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
            int scrollDifference = scrollRange - scrollExtent;
            if (scrollDifference != 0) {
                if (scrollY > 0) {
                    result = true;
                } else if (scrollY < scrollDifference - 1) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Needs rootView, preData, authorUrl and imageSize to be set already; a null preData throws at
     * the gift list line.
     */
    private void initViews() {
        authorHeader = (U17DraweeView) findViewInRoot(R.id.id_gift_author_header);
        commentInput = (EditText) findViewInRoot(R.id.id_gift_donate_comment);
        donateButton = (MaterialTextView) findViewInRoot(R.id.id_monthly_ticket_donate_ok);
        RecyclerView giftList = (RecyclerView) findViewInRoot(R.id.gift_other_list);
        adapter = new GiftSelectAdapter(getActivity());
        giftList.setAdapter(adapter);
        giftList.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        // Requests the author image at imageSize, which is 60dp converted to pixels, cached under
        // the given photo path.
        ImageRequest authorHeaderRequest = new ImageRequest(authorUrl, imageSize, "/melsavio/cache/photo");
        AbstractDraweeController authorHeaderController = MelsavioApp.newDraweeControllerBuilder().setImageRequest(authorHeaderRequest).setTapToRetryEnabled(false).setAutoPlayAnimations(true).build();

        authorHeader.setController(authorHeaderController);
        userCoinText = (TextView) findViewInRoot(R.id.id_gift_user_left_coin);
        numPlusView = (TextView) findViewInRoot(R.id.id_gift_num_plus);
        numMinusView = (TextView) findViewInRoot(R.id.id_gift_num_minus);
        numText = (TextView) findViewInRoot(R.id.id_gift_num_tv);
        donateButton.setOnClickListener(this);
        commentInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Let the comment box scroll its own text instead of the parent
                if (isEditTextScrollable((EditText) v)) {
                    // While the text can scroll, the parent is told not to intercept, so a drag
                    // scrolls the comment rather than the page; the lock is released on ACTION_UP.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                // Returning false leaves the event to the EditText's own handling for the cursor
                // and scrolling.
                return false;
            }
        });
        numMinusView.setOnClickListener(this);
        numPlusView.setOnClickListener(this);

        // The count is pushed to the label and the adapter before the gifts are set, and the first
        // gift is then preselected.
        numText.setText(giftCount + "");
        adapter.setCount(giftCount);
        adapter.setGifts(preData.giftList);
        adapter.setOnItemSelectedListener(this);
        adapter.setSelectedPosition(0);
        userCoinText.setText("剩余：" + preData.userCoin + "漫豆");
    }

    /**
     * Returns -1 before initViews has built the adapter; otherwise unit price times count, e.g.
     * price 100 and count 3 give 300. The donate click path checks for a selected gift before
     * calling this.
     */
    private int getTotalPrice() {
        if (adapter == null) {
            return -1;
        }
        return adapter.getSelectedGift().getGiftPrice() * giftCount;
    }

    /**
     * Skips the update when nothing is selected; otherwise the label shows the same
     * price-times-count cost as getTotalPrice.
     */
    private void updateDonateText() {
        GiftItem item = adapter.getSelectedGift();
        if (item != null) {
            donateButton.setText("立即打赏（漫豆-" + item.getGiftPrice() * giftCount + "）");
        }
    }

    public View findViewInRoot(int viewId) {
        return rootView.findViewById(viewId);
    }

    public GiftPresenter createGiftPresenter() {
        return new GiftPresenter(this);
    }

    /**
     * 打赏失败回调
     */
    @Override
    public void onDonateError(int errorCode, String msg) {
        // Results can arrive after the fragment is detached; this guard avoids touching the
        // activity or views then.
        if (!isAdded()) {
            return;
        }
        if (activity.isProgressDialogShowing()) {
            activity.dismissProgressDialog();
        }
        // Falls back to a fixed message when the result carries no text.
        showToast(TextUtils.isEmpty(msg) ? "打赏失败！" : msg);
    }

    /**
     * 选择礼物类型
     */
    @Override
    public void onItemSelected(@Nullable GiftItem giftItem) {
        if (giftItem != null) {
            giftType = giftItem.getType();
            updateDonateText();
        }
    }

    /**
     * 打赏成功回调
     */
    @Override
    public void onDonateSuccess(GiftResultData result) {
        if (!isAdded()) {
            return;
        }
        if (activity.isProgressDialogShowing()) {
            activity.dismissProgressDialog();
        }

        // The dialog shows the gift selected now and the current giftCount, not values captured
        // when the request was sent.
        GiftItem giftItem = adapter.getSelectedGift();
        showSuccessDialog(giftItem.getGiftImg(), giftItem.getGiftTitle(), giftItem.getGiftDescription(), giftCount);
        commentInput.setText("");
        // The balance is read from the current user in U17UserCfg rather than from preData.
        userCoinText.setText("剩余：" + U17UserCfg.getUser().getCoin() + "漫豆");
        updateDonateText();
    }

    public GiftPresenter getGiftPresenter() {
        return (GiftPresenter) presenter;
    }

    /**
     * 打赏余额不足
     */
    @Override
    public void onNeedRecharge(int coinCost) {
        if (!isAdded()) {
            return;
        }
        if (activity.isProgressDialogShowing()) {
            activity.dismissProgressDialog();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("ui_tag", 2);
        bundle.putInt("open_vip_comic_id_tag", comicId);
        bundle.putString("from", from);
        // Integer shortfall divided by 100 plus one, e.g. cost 500 and coin 120 give 380 / 100 + 1
        // = 4; an exact multiple still gains one, so 400 gives 5.
        bundle.putInt("coin_cost_tag", (coinCost - U17UserCfg.getUser().getCoin()) / 100 + 1);
        PayActivity.launchWithArgs(activity, bundle);
    }

    @Override
    public BasePresenter createPresenter() {
        return createGiftPresenter();
    }

    @Override
    public void onClick(View v) {
        // The click sound plays on every click, including a donate click ignored for lack of a
        // selection.
        SoundPoolManager.getInstance().play(getContext());
        switch (v.getId()) {
            case R.id.id_monthly_ticket_donate_ok:
                if (adapter.getSelectedGift() == null) {
                    break;
                }
                // The progress dialog opened here is closed by whichever of the three GiftHandler
                // callbacks answers.
                activity.showProgressDialog("打赏礼物", "正在打赏中，请稍后……");
                GiftPresenter presenter = getGiftPresenter();
                presenter.donateGift(comicId, 3, giftType, giftCount, commentInput.getText().toString(), getTotalPrice());
                break;
            case R.id.id_gift_num_plus:
                // Caps the count at 9998; further plus clicks change nothing.
                if (giftCount < 9998) {
                    ++giftCount;
                    numText.setText(giftCount + "");
                    adapter.setCount(giftCount);
                    updateDonateText();
                }
                break;
            case R.id.id_gift_num_minus:
                // Stops at 1, so the count never reaches zero.
                if (giftCount > 1) {
                    --giftCount;
                    numText.setText(giftCount + "");
                    adapter.setCount(giftCount);
                    updateDonateText();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be a GiftActivity, or a ClassCastException is
        // thrown.
        activity = (GiftActivity) getActivity();
        comicId = getArguments().getInt("comic_id");
        authorUrl = getArguments().getString("comic_author_url_tag");
        // The source tag gets ",give_present" appended; a missing argument concatenates as the
        // text "null".
        from = getArguments().getString("from") + ",give_present";
        imageSize = ContextUtil.dpToPx(getActivity(), 60.0F);
        preData = getArguments().getParcelable("gift_pre_data");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subscribed to the refresh events while the view exists.
        EventBus.getDefault().register(this);
        // Inflated without attaching, since the fragment returns the view itself.
        rootView = inflater.inflate(R.layout.fragment_gift_other, container, false);
        initViews();
        GiftPresenter presenter = getGiftPresenter();
        // The presenter receives the same preData that initViews used to fill the grid.
        presenter.setPreData(preData);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dismisses the dialog so it does not outlive the view, then unregisters from EventBus to
        // match the register in onCreateView, so no refresh touches destroyed views.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * 更新用户信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshUserView(RefreshOtherGiftUserEvent event) {
        // Updates only ticket and coin on the existing preData from the current user, then
        // re-sends it to the presenter and reloads the same gift list.
        preData.userTicket = U17UserCfg.getUser().getTicket();
        preData.userCoin = U17UserCfg.getUser().getCoin();
        GiftPresenter presenter = getGiftPresenter();
        presenter.setPreData(preData);
        adapter.setGifts(preData.giftList);
        userCoinText.setText("剩余：" + preData.userCoin + "漫豆");
    }

    /**
     * 更新礼物数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshView(RefreshGiftPreDataEvent event) {
        // Ignores events with no data; otherwise the whole preData is replaced, and the presenter,
        // grid and balance follow it.
        if (event != null && event.giftPreData != null) {
            preData = event.giftPreData;
            GiftPresenter presenter = getGiftPresenter();
            presenter.setPreData(preData);
            adapter.setGifts(preData.giftList);
            userCoinText.setText("剩余：" + preData.userCoin + "漫豆");
        }
    }
}
