/*
 * Lets the user reward a comic with monthly tickets or coin tickets: it builds the gift form from
 * the GiftPreData in the arguments, tracks the chosen type and count, and hands them to a
 * GiftPresenter, whose results come back through the GiftHandler callbacks. The two radio groups
 * act as one selection, since checking in either clears the other, and the checkbox fades the coin
 * group in or out. showVoteNum renders remaining votes and resets the selection on setup, after a
 * successful gift and on both EventBus refresh events, which are registered only while the view
 * exists.
 */
package com.melsavio.comic.phone.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.GiftActivity;
import com.melsavio.comic.phone.activitys.LoginActivity;
import com.melsavio.comic.phone.activitys.PayActivity;
import com.melsavio.comic.phone.dialog.GiftSuccessDialog;
import com.melsavio.comic.phone.fragments.gift.GiftHandler;
import com.melsavio.comic.phone.fragments.gift.GiftPresenter;
import com.melsavio.comic.phone.fragments.gift.RefreshGiftPreDataEvent;
import com.melsavio.comic.phone.fragments.gift.RefreshTicketGiftUserEvent;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.commonui.BasePresenter;
import com.melsavio.commonui.MaterialTextView;
import com.melsavio.commonui.dialog.FrozenUserDialog;
import com.melsavio.commonui.drawee.U17DraweeView;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.GiftPreData;
import com.melsavio.loader.entitys.GiftResultData;
import com.melsavio.loader.entitys.TicketItem;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.models.FrozenDayData;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TicketGiftFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, GiftHandler {

    FrozenUserDialog frozenUserDialog;
    GiftSuccessDialog successDialog;
    private GiftActivity activity;
    private int comicId;
    private String authorUrl;
    private View rootView;
    private U17DraweeView authorHeader;
    private EditText donateComment;
    private TextView ticketInfo;
    private RadioGroup monthlyTicketGroup;
    private RadioButton monthlyTicket1;
    private RadioButton monthlyTicket2;
    private RadioButton monthlyTicket3;
    private RadioGroup coinTicketGroup;
    private RadioButton coinTicket1;
    private RadioButton coinTicket2;
    private RadioButton coinTicket3;
    private CheckBox monthlyTicketMore;
    private MaterialTextView donateButton;
    private TextView userInfo;
    private TextView openVipView;
    /**
     * ticketType is 1 for monthly tickets, 2 for coin tickets and -1 when showVoteNum finds no
     * monthly votes; ticketCount holds the chosen amount, 1 to 3, or 0 together with -1.
     */
    private int ticketType;
    private int ticketCount = 1;
    private int headerSize;
    private GiftPreData giftPreData;

    /**
     * Disables options by falling through the switch cases: a count of 0 disables all three
     * buttons, 1 disables the second and third, 2 only the third, and 3 or more leaves all
     * enabled. No button is enabled again here.
     */
    private void showVoteNum(VoteNumData voteData) {
        userInfo.setText("剩余：" + voteData.userTicket + "月票  " + voteData.userCoin + "漫豆");
        ticketInfo.setText(voteData.description);
        switch (voteData.voteNum) {
            case 0:
                monthlyTicket1.setEnabled(false);
            case 1:
                monthlyTicket2.setEnabled(false);
            case 2:
                monthlyTicket3.setEnabled(false);
            default:
                break;
        }
        switch (voteData.coinVoteLeft) {
            case 0:
                coinTicket1.setEnabled(false);
            case 1:
                coinTicket2.setEnabled(false);
            case 2:
                coinTicket3.setEnabled(false);
            default:
                break;
        }
        // Clearing and then checking the first monthly button fires onCheckedChanged, which sets
        // ticketType 1, ticketCount 1 and the button text; with no monthly votes left, the state
        // is set to -1 and 0 by hand instead.
        monthlyTicketGroup.clearCheck();
        if (voteData.voteNum != 0) {
            monthlyTicket1.setChecked(true);
        } else {
            ticketCount = 0;
            ticketType = -1;
            donateButton.setText("立即打赏");
        }
        // Clearing the coin group reports checkedId -1, which onCheckedChanged ignores, so the
        // monthly selection just made stays.
        coinTicketGroup.clearCheck();

    }

    private void showGiftSuccessDialog(String ticketImgUrl, String ticketTitle, String ticketDescription, int ticketNum) {
        // A success dialog still on screen is closed first, so only the latest result is visible.
        if (successDialog != null && successDialog.isShowing()) {
            successDialog.dismiss();
        }
        successDialog = new GiftSuccessDialog(getContext(), ticketImgUrl, ticketTitle, ticketDescription, ticketNum);
        successDialog.show();
    }

    /**
     * On show, the group and its info text become visible at the start of a 300 ms fade-in; on
     * hide they are removed from layout at the end of a 200 ms fade-out or on cancel, so an
     * interrupted fade-out still ends with them gone.
     */
    private void animateCoinTicketGroup(boolean isShow) {
        if (isShow) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(coinTicketGroup, "alpha", 0f, 1f);
            anim.setDuration(300);
            anim.setInterpolator(new LinearInterpolator());
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    coinTicketGroup.setVisibility(View.VISIBLE);
                    ticketInfo.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.start();
        } else {
            ObjectAnimator anim = ObjectAnimator.ofFloat(coinTicketGroup, "alpha", 1f, 0f);
            anim.setDuration(200);
            anim.setInterpolator(new LinearInterpolator());
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    coinTicketGroup.setVisibility(View.GONE);
                    ticketInfo.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    coinTicketGroup.setVisibility(View.GONE);
                    ticketInfo.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.start();
        }
    }

    /**
     * scrollRange is how many pixels the text overflows the inner box; for example 500 px of text
     * in a 300 px box with 20 px padding at top and bottom gives 500 - 260 = 240. A null view or a
     * range of zero returns false.
     */
    private boolean canScroll(EditText editText) {
        if (editText != null) {
            int scrollY = editText.getScrollY();
            int scrollRange = editText.getLayout().getHeight() - (editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());
            if (scrollRange != 0) {
                if (scrollY > 0 || scrollY < scrollRange - 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows no dialog once the activity is finishing or while one is already showing; a count of
     * zero or below uses the constructor without a day count.
     */
    private void showFrozenDialog(int number) {
        if (activity.isFinishing()) {
            return;
        }

        if (frozenUserDialog != null) {
            if (frozenUserDialog.isShowing()) {
                return;
            }
        }

        if (number <= 0) {
            frozenUserDialog = new FrozenUserDialog(activity);
        } else {
            frozenUserDialog = new FrozenUserDialog(activity, number);
        }
        frozenUserDialog.show();
    }

    private void initViews() {
        authorHeader = (U17DraweeView) findViewById(R.id.id_gift_author_header);
        donateComment = (EditText) findViewById(R.id.id_gift_donate_comment);
        ticketInfo = (TextView) findViewById(R.id.gift_ticket_info);
        monthlyTicketGroup = (RadioGroup) findViewById(R.id.id_gift_monthly_ticket_layout);
        monthlyTicket3 = (RadioButton) findViewById(R.id.id_monthly_ticket_3);
        monthlyTicket2 = (RadioButton) findViewById(R.id.id_monthly_ticket_2);
        monthlyTicket1 = (RadioButton) findViewById(R.id.id_monthly_ticket_1);
        coinTicket1 = (RadioButton) findViewById(R.id.id_coin_ticket_1);
        coinTicket2 = (RadioButton) findViewById(R.id.id_coin_ticket_2);
        coinTicket3 = (RadioButton) findViewById(R.id.id_coin_ticket_3);
        monthlyTicketMore = (CheckBox) findViewById(R.id.id_gift_monthly_ticket_more);
        coinTicketGroup = (RadioGroup) findViewById(R.id.id_gift_coin_ticket_layout);
        donateButton = (MaterialTextView) findViewById(R.id.id_monthly_ticket_donate_ok);
        userInfo = (TextView) findViewById(R.id.gift_user_info);
        openVipView = (TextView) findViewById(R.id.gift_open_vip);

        // Loads the author avatar at headerSize pixels, 60 dp set in onCreate, so onCreate must
        // have run first.
        ImageRequest imageRequest = new ImageRequest(authorUrl, headerSize, "/melsavio/cache/photo");
        AbstractDraweeController authorHeadController = MelsavioApp.getImageLoaderBuilder()
                .setImageRequest(imageRequest)
                .setTapToRetryEnabled(false)
                .setAutoPlayAnimations(true)
                .build();
        authorHeader.setController(authorHeadController);

        donateButton.setOnClickListener(this);
        monthlyTicketMore.setOnCheckedChangeListener(this);

        // While the comment box can scroll, the parent is told not to intercept touches so a drag
        // scrolls the box, and interception is allowed again on ACTION_UP; returning false lets
        // the EditText handle the event as usual.
        donateComment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (canScroll((EditText) v)) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                return false;
            }
        });


        coinTicketGroup.setOnCheckedChangeListener(this);
        monthlyTicketGroup.setOnCheckedChangeListener(this);
        openVipView.setOnClickListener(this);
        // The VIP link shows for a signed-in user whose group is not 1 and hides otherwise; both
        // refresh handlers repeat this rule.
        if (U17UserCfg.getUser() != null && U17UserCfg.getUser().getGroupUser() != 1) {
            openVipView.setVisibility(View.VISIBLE);
        } else {
            openVipView.setVisibility(View.GONE);
        }
        // Votes are rendered after both radio groups have their listener, so the automatic check
        // in showVoteNum sets the type, count and button text.
        showVoteNum(new VoteNumData(giftPreData));
        adjustButtonSizes();
    }

    /**
     * Coin counts 1, 2 and 3 map to 666, 1200 and 1666, the same amounts named in the button text;
     * a monthly or unset choice gives -1.
     */
    private int getTicketCost() {
        int coinCount = -1;
        if (ticketType == 2) {
            if (ticketCount == 1) {
                coinCount = 666;
            } else if (ticketCount == 2) {
                coinCount = 1200;
            } else if (ticketCount == 3) {
                coinCount = 1666;
            }
        }
        return coinCount;
    }

    /**
     * Sizes the eight option views, the blank spacer included, as squares of a quarter of the
     * screen width after 70 dp of margins; for example a 1080 px screen where 70 dp is 210 px
     * gives (1080 - 210) / 4 = 217 px. It reads rootView, so it runs after inflation.
     */
    private void adjustButtonSizes() {
        int blankWidth = ContextUtil.dpToPx(getContext(), 70.0F);
        int buttonWidth = (ContextUtil.getScreenWidth(getContext()) - blankWidth) / 4;
        int[] ids = {
                R.id.id_monthly_ticket_1, R.id.id_monthly_ticket_2,
                R.id.id_monthly_ticket_3, R.id.id_gift_monthly_ticket_more,
                R.id.id_coin_ticket_1, R.id.id_coin_ticket_2,
                R.id.id_coin_ticket_3, R.id.id_coin_ticket_blank};
        for (int id : ids) {
            View view = rootView.findViewById(id);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = buttonWidth;
            lp.height = buttonWidth;
        }
    }

    /**
     * Lookups are scoped to rootView, which onCreateView sets before calling initViews.
     */
    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public GiftPresenter createPresenter() {
        return new GiftPresenter(this);
    }

    @Override
    public void onGiftError(int code, String msg) {
        // Ignored once the fragment is detached; otherwise hides the loading dialog opened by the
        // donate click and shows the server message, or a default text when it is empty.
        if (isAdded()) {
            if (activity.isLoadingShowing()) {
                activity.hideLoading();
            }
            showToast(TextUtils.isEmpty(msg) ? "打赏失败！" : msg);
        }
    }

    @Override
    public void onGiftSuccess(GiftResultData data) {
        if (isAdded()) {
            if (activity.isLoadingShowing()) {
                activity.hideLoading();
            }
            // The success dialog uses the first ticket entry for monthly tickets and the second
            // for coin tickets; with type -1 no dialog is shown, but the votes are still rendered
            // again.
            TicketItem ticketItem = null;
            if (ticketType == 1) {
                ticketItem = giftPreData.ticketList.get(0);
            } else if (ticketType == 2) {
                ticketItem = giftPreData.ticketList.get(1);
            }
            if (ticketItem != null) {
                showGiftSuccessDialog(ticketItem.getTicketImg(), ticketItem.getTicketTitle(), ticketItem.getTicketDescription(),
                        ticketCount);
            }
            // Rendering from the result's vote counts resets the selection, and the comment is
            // cleared for the next gift.
            showVoteNum(new VoteNumData(data));
            donateComment.setText("");
        }
    }

    public GiftPresenter getPresenter() {
        return (GiftPresenter) presenter;
    }

    @Override
    public BasePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    public void onCoinShortage(int coinCost) {
        if (isAdded()) {
            if (activity.isLoadingShowing()) {
                activity.hideLoading();
            }
            Bundle bundle = new Bundle();
            bundle.putInt("ui_tag", 2);
            bundle.putInt("open_vip_comic_id_tag", comicId);
            bundle.putString("from", from);
            // Requests whole hundreds to cover the gap, plus one: a cost of 1200 with 350 coins
            // gives 850 / 100 + 1 = 9, and an exact gap of 800 also gives 9.
            bundle.putInt("coin_cost_tag", (coinCost - U17UserCfg.getUser().getCoin()) / 100 + 1);
            PayActivity.launchWithArgs(activity, bundle);
        }
    }

    public void checkFrozenDays() {

        // Both a load error and any non-null reply show the frozen dialog without a day count.
        String frozenUrl = U17NetCfg.getFreezeDayUrl(activity);

        GsonVolleyLoaderForObject loaderForObject = GsonVolleyLoaderFactory.createObjectLoader(
                activity, frozenUrl, FrozenDayData.class);

        loaderForObject.load(new GsonVolleyLoaderForObject.GsonLoaderCallback() {
            @Override
            public void onError(int errType, String errInfo) {
                showFrozenDialog(-1);
            }

            @Override
            public void onSuccess(Object data) {
                FrozenDayData frozenDayData = (FrozenDayData) data;
                if (frozenDayData != null) {
                    showFrozenDialog(-1);
                }
            }
        }, this);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the "more" checkbox reaches here: checking it fades the coin group in and
        // unchecking fades it out.
        animateCoinTicketGroup(isChecked);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        View view = group.findViewById(checkedId);
        // Ignores the -1 sent by clearCheck and the unchecked side of a change, so only a real new
        // selection updates the state.
        if (checkedId == -1 || view == null || (view instanceof RadioButton && !((RadioButton) view).isChecked())) {
            return;
        }
        // Clearing the other group keeps a single choice across both groups; that group's own
        // callback carries -1 and stops at the guard above.
        if (group.getId() == R.id.id_gift_monthly_ticket_layout) {
            coinTicketGroup.clearCheck();
        } else if (group.getId() == R.id.id_gift_coin_ticket_layout) {
            monthlyTicketGroup.clearCheck();
        }
        String tag = "";
        switch (checkedId) {
            case R.id.id_monthly_ticket_1:
                ticketCount = 1;
                ticketType = 1;
                tag = "（月票-" + ticketCount + "）";
                break;
            case R.id.id_monthly_ticket_2:
                ticketCount = 2;
                ticketType = 1;
                tag = "（月票-" + ticketCount + "）";
                break;
            case R.id.id_monthly_ticket_3:
                ticketCount = 3;
                ticketType = 1;
                tag = "（月票-" + ticketCount + "）";
                break;
            case R.id.id_coin_ticket_1:
                ticketCount = 1;
                ticketType = 2;
                tag = "（漫豆-666）";
                break;
            case R.id.id_coin_ticket_2:
                ticketCount = 2;
                ticketType = 2;
                tag = "（漫豆-1200）";
                break;
            case R.id.id_coin_ticket_3:
                ticketCount = 3;
                ticketType = 2;
                tag = "（漫豆-1666）";
                break;
            default:
                break;
        }
        // The label names the choice, such as two monthly tickets or 1200 coins, and shows no
        // amount for an unknown id.
        donateButton.setText("立即打赏" + tag);
    }

    @Override
    public void onClick(View v) {
        // The click sound plays for every click before the dispatch by view id.
        SoundPoolManager.getInstance().play(getContext());
        switch (v.getId()) {
            case R.id.id_monthly_ticket_donate_ok:
                // The loading dialog shown here is hidden again by each presenter callback; the
                // gift carries the current type, count, comment text and the cost from
                // getTicketCost, which is -1 for monthly tickets.
                activity.showLoading("投月票", "正在投月票中，请稍后……");
                getPresenter().sendGift(comicId, ticketType, -1, ticketCount, donateComment.getText().toString(), getTicketCost());
                break;
            case R.id.gift_open_vip:
                // No user opens login, group 2 checks frozen days, and any other group opens the
                // pay screen and logs an analytics event.
                if (U17UserCfg.getUser() == null) {
                    LoginActivity.start(activity);
                } else if (U17UserCfg.getUser().getGroupUser() == 2) {
                    checkFrozenDays();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("from", from);
                    bundle.putInt("ui_tag", 0);
                    bundle.putInt("open_vip_comic_id_tag", comicId);
                    PayActivity.launchWithArgs(activity, bundle);
                    MobclickAgent.onEvent(getContext(), "v3_comicdetails_ticketvip_click");
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads what initViews and the gift calls rely on; from gets ",monthly_ticket" appended,
        // so the pay screen receives this source.
        activity = (GiftActivity) getActivity();
        comicId = getArguments().getInt("comic_id");
        authorUrl = getArguments().getString("comic_author_url_tag");
        from = getArguments().getString("from") + ",monthly_ticket";
        giftPreData = getArguments().getParcelable("gift_pre_data");
        headerSize = ContextUtil.dpToPx(getActivity(), 60.0F);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built before the pre-data goes to the presenter and events are registered;
        // onDestroyView unregisters, so events arrive only while the view exists.
        rootView = inflater.inflate(R.layout.fragment_gift_ticket, container, false);
        initViews();
        getPresenter().setGiftPreData(giftPreData);
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshUserView(RefreshTicketGiftUserEvent event) {
        if (giftPreData != null && isAdded()) {
            // Takes fresh ticket and coin totals from the current user and renders again, keeping
            // the vote limits already in giftPreData.
            giftPreData.userTicket = U17UserCfg.getUser().getTicket();
            giftPreData.userCoin = U17UserCfg.getUser().getCoin();
            showVoteNum(new VoteNumData(giftPreData));
            if (U17UserCfg.getUser() != null && U17UserCfg.getUser().getGroupUser() != 1) {
                openVipView.setVisibility(View.VISIBLE);
            } else {
                openVipView.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshView(RefreshGiftPreDataEvent event) {
        if (event != null && event.giftPreData != null && isAdded()) {
            // Replaces the pre-data in both this fragment and the presenter, so later gifts and
            // renders use the new limits.
            giftPreData = event.giftPreData;
            getPresenter().setGiftPreData(giftPreData);
            showVoteNum(new VoteNumData(giftPreData));
            if (U17UserCfg.getUser() != null && U17UserCfg.getUser().getGroupUser() != 1) {
                openVipView.setVisibility(View.VISIBLE);
            } else {
                openVipView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Snapshot of what showVoteNum renders, built either from pre-data or from a gift result.
     */
    class VoteNumData {
        String description;
        int voteNum;
        // coin tickets still available out of three
        int coinVoteLeft;
        int userTicket;
        int userCoin;

        VoteNumData(GiftPreData preData) {
            description = preData.description;
            voteNum = preData.voteNum;
            coinVoteLeft = 3 - preData.votedCoinTicketNum;
            userTicket = preData.userTicket;
            userCoin = preData.userCoin;
        }

        /**
         * After a gift, the counts come from the result and the user's current totals, while the
         * description is taken from the enclosing fragment's giftPreData, so giftPreData must
         * already be set.
         */
        VoteNumData(GiftResultData result) {
            description = giftPreData.description;
            voteNum = result.voteNum;
            coinVoteLeft = 3 - result.votedCoinTicketNum;
            userTicket = U17UserCfg.getUser().getTicket();
            userCoin = U17UserCfg.getUser().getCoin();
        }
    }
}
