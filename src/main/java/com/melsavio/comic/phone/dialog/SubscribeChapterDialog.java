/*
 * Shows a bottom-sheet dialog for buying chapters of a comic with coins or reading tickets.
 * readArguments copies prices, chapter ids and ticket data from a Bundle into fields. onCreate
 * then runs setupDialog, which looks up views, fills in prices and the balance, and registers the
 * dialog itself as click and dismiss listener. readArguments must therefore run before the dialog
 * is shown, because refreshViews reads chapterIds.size(). A buy tap either passes the purchase to
 * PayActivity.startPay or, when the coin balance is too low, asks PayActivity for its top-up state
 * with a computed unit count.
 */
package com.melsavio.comic.phone.dialog;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.PayActivity;
import com.melsavio.commonui.U17PayDialogBase;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.models.UserEntity;
import com.melsavio.utils.SoundPoolManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Passes itself to setOnClickListener and setOnDismissListener, so U17PayDialogBase must implement
 * View.OnClickListener and the dismiss listener, and onClick here overrides that handler.
 */
public class SubscribeChapterDialog extends U17PayDialogBase{
    /**
     * Keys under which callers put values into the Bundle handed to readArguments; each key fills
     * one field of the same meaning.
     */
    public static final String PRICE_TAG_KEY = "price_tag";
    public static final String CHAPTER_PAYMENT_AMOUNT_TAG_KEY = "chapter_payment_amount_tag";
    public static final String COMIC_ID_TAG_KEY = "comic_id_tag";
    public static final String CHAPTER_ID_TAG_KEY = "chapter_id_tag";
    public static final String CHAPTER_ORIGINAL_PRICE_TAG_KEY = "chapter_original_price_tag";
    public static final String TOTAL_CHAPTERS_IDS_TAG_KEY = "total_chapters_ids_tag";
    public static final String TOTAL_CHAPTERS_AMOUNT_TAG_KEY = "total_chapters_amount_tag";
    public static final String TOTAL_CHAPTERS_ORIGINAL_AMOUNT_TAG_KEY = "total_chapters_original_amount_tag";
    public static final String TOTAL_CHAPTERS_AMOUNT_WITH_TICKET_TAG_KEY = "total_chapters_amount_with_ticket_tag";
    public static final String FEE_DISCOUNT_KEY = "fee_discount";
    public static final String AUTO_SUBSCRIBE_TAG_KEY = "is_auto_bug";
    public static final String USE_READING_TICKET_TAG_KEY = "is_use_reading_ticket";
    public static final String USER_READING_TICKET_NUM_TAG_KEY = "user_reading_ticket_num";
    private PayActivity payActivity;
    private UserEntity user;
    private RelativeLayout totalLayout;
    private LinearLayout datasLayout;
    private TextView singleChapterButton;
    private TextView totalChapterButton;

    private TextView singleVipText, vipText;
    private TextView openVipText;
    private TextView totalCenterText, totalRightText;
    private TextView singleCenterText, singleRightText;
    private TextView traceCoinText;
    private TextView totalChapterText;
    private Spannable priceSpannable;
    private Spannable totalAmountSpannable;
    private CheckBox autoSubscribeCheckBox;

    /**
     * The single-chapter price that is displayed; the coin check on the single-chapter button uses
     * chapterPaymentAmount instead.
     */
    private int price;
    private int chapterPaymentAmount;
    private int comicId;
    private int chapterId;
    private ArrayList<Integer> chapterIds;
    private int chapterOriginalPrice;
    /**
     * Displayed in the total row, while the buy-all coin check and the ticket caption on the total
     * button use totalChaptersAmountWithTicket.
     */
    private int totalChaptersAmount;
    private int totalChaptersOriginalAmount;
    private int totalChaptersAmountWithTicket;
    private boolean autoSubscribe = true;
    /**
     * Starts at 1, but readArguments overwrites it, and Bundle.getFloat yields 0 when the key is
     * absent.
     */
    private float feeDiscount = 1f;
    private boolean useReadingTicket = false;
    private int userReadingTicketNum;
    private TextView userReadingTicketText;
    private ImageView exitImage;

    public SubscribeChapterDialog(PayActivity payActivity) {
        super(payActivity);
        this.payActivity = payActivity;
        // The user entity is fetched once here and reused for every later balance and VIP-group
        // check.
        user = U17UserCfg.getUserEntity();
        setRepeatShowOnShow(false);
        // Starts with finish-on-dismiss set; the open-VIP and both purchase branches clear it just
        // before dismissing.
        setFinishOnDismiss(true);
    }

    // Number of 100-coin units needed to cover the missing coins
    private int calculateUnits(int price) {
        // Integer division truncates: price 250 with balance 80 gives (350 - 80) / 100 = 2, and
        // price 300 with balance 100 gives 3.
        return ((price + 100) - user.getCoin()) / 100;
    }

    /**
     * Colours the whole string with color_ff6000; updatePrices uses it for the coin amounts in the
     * centre texts.
     */
    @NonNull
    private SpannableString orangeText(String text) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(payActivity.getResources()
                .getColor(R.color.color_ff6000)), 0, text.length(), 0);
        return spannableString;
    }

    /**
     * Gives each non-null view the same right-corner background and ffae00 text colour;
     * updatePrices applies it to both right-hand price texts for non-VIP users.
     */
    private void highlightViews(TextView myView, TextView yearView) {
        if (myView != null) {
            myView.setBackgroundResource(R.drawable.shape_right_corner_rect_ffae00);
            myView.setTextColor(payActivity.getResources().getColor(R.color.color_ffae00));
        }
        if (yearView != null) {
            yearView.setBackgroundResource(R.drawable.shape_right_corner_rect_ffae00);
            yearView.setTextColor(payActivity.getResources().getColor(R.color.color_ffae00));
        }
    }

    /**
     * Splits the text into a grey three-character prefix, an orange middle and a grey
     * three-character suffix. With "剩余：" + coin + " 漫豆" only the coin number is orange. The text
     * needs at least six characters, or the middle span's end falls before its start.
     */
    @NonNull
    private SpannableString styleCoinText(String text) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(payActivity.getResources()
                .getColor(R.color.text_color_888888)), 0, 3, 0);
        spannableString.setSpan(new ForegroundColorSpan(payActivity.getResources()
                .getColor(R.color.color_ff6000)), 3, text.length() - 3, 0);
        spannableString.setSpan(new ForegroundColorSpan(payActivity.getResources()
                .getColor(R.color.text_color_888888)), text.length() - 3, text.length(), 0);
        return spannableString;
    }

    /**
     * Does nothing until findViews has assigned both labels.
     */
    private void setVipVisibility(boolean show) {
        if (singleVipText == null || vipText == null) {
            return;
        }
        singleVipText.setVisibility(show ? View.VISIBLE : View.GONE);
        vipText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Colours everything except the last four characters orange and those four grey. For "5 张阅读券"
     * the orange part is the count plus the space after it.
     */
    @NonNull
    private SpannableString styleChapterCountText(String text) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(payActivity.getResources()
                .getColor(R.color.color_ff6000)), 0, text.length() - 4, 0);
        spannableString.setSpan(new ForegroundColorSpan(payActivity.getResources()
                .getColor(R.color.text_color_888888)), text.length() - 4, text.length(), 0);
        return spannableString;
    }

    /**
     * findViews must run first, because every view used here has to be assigned.
     */
    private void bindListeners() {
        setOnDismissListener(this);
        singleChapterButton.setOnClickListener(this);
        totalChapterButton.setOnClickListener(this);
        openVipText.setOnClickListener(this);
        exitImage.setOnClickListener(this);
    }

    /**
     * updatePrices runs first for the centre and right texts. This method then writes the balance
     * line, the remaining-chapter count and the button captions.
     */
    private void refreshViews(float feeDiscount) {
        updatePrices(feeDiscount);

        traceCoinText.setText(styleCoinText("剩余：" + user.getCoin() + " 漫豆"));
        // styleVipText colours the last seven characters, which here are exactly "(VIP优惠)".
        totalChapterText.setText(styleVipText("购买当前剩余 " + chapterIds.size() + "章 (VIP优惠)"));

        String totalText = String.valueOf(totalChaptersAmount);
        totalAmountSpannable = new SpannableString(totalText);
        totalAmountSpannable.setSpan(new ForegroundColorSpan(payActivity.getResources()
                .getColor(R.color.text_subscribe_detail_light)), 0, totalText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String priceText = String.valueOf(price);
        priceSpannable = new SpannableString(priceText);
        priceSpannable.setSpan(new ForegroundColorSpan(payActivity.getResources()
                .getColor(R.color.text_subscribe_detail_light)), 0, priceText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        // In ticket mode the total button shows how many tickets would be spent, capped at the
        // chapter count, plus the coin cost with tickets. For example, 5 tickets and 3 chapters
        // show 3, and 2 tickets and 3 chapters show 2.
        if (useReadingTicket) {
            singleChapterButton.setText("阅读券-1");
            userReadingTicketText.setVisibility(View.VISIBLE);
            userReadingTicketText.setText(styleChapterCountText(userReadingTicketNum + " 张阅读券"));
            totalChapterButton.setText("阅读券-" + (userReadingTicketNum > chapterIds.size() ? chapterIds.size() : userReadingTicketNum) + " 漫豆-" +
                    totalChaptersAmountWithTicket);
        } else {
            userReadingTicketText.setVisibility(View.GONE);
            singleChapterButton.setText("兑换此章节");
            totalChapterButton.setText("兑换当前剩余章节");
        }
    }

    /**
     * Must run after setContentView in onCreate, because every lookup searches the dialog's
     * inflated layout.
     */
    private void findViews() {
        totalLayout = (RelativeLayout) findViewById(R.id.id_subscribe_total_layout);
        singleChapterButton = (TextView) findViewById(R.id.id_tv_subscribeChapterDialog_singleChapter);
        totalChapterButton = (TextView) findViewById(R.id.id_tv_subscribeChapterDialog_totalChapter);
        totalChapterText = (TextView) findViewById(R.id.id_subscribe_total_chapter);
        traceCoinText = (TextView) findViewById(R.id.subscribe_trace_coin);
        totalCenterText = (TextView) findViewById(R.id.subscribe_total_center_text);
        totalRightText = (TextView) findViewById(R.id.subscribe_total_right_text);
        singleRightText = (TextView) findViewById(R.id.subscribe_single_right_text);
        singleCenterText = (TextView) findViewById(R.id.subscribe_single_center_text);
        autoSubscribeCheckBox = (CheckBox) findViewById(R.id.id_auto_subscribe_comic);
        singleVipText = (TextView) findViewById(R.id.subscribe_single_vip_text);
        vipText = (TextView) findViewById(R.id.subscribe_vip_text);
        openVipText = (TextView) findViewById(R.id.id_subscribe_open_vip);
        exitImage = (ImageView) findViewById(R.id.subscribe_exit);

        // The auto-subscribe box is hidden, yet setupDialog checks it, so both purchase branches
        // in onClick pass true to startPay.
        autoSubscribeCheckBox.setVisibility(View.GONE);
        // VIP group 1 gets INVISIBLE rather than GONE, so the link keeps its space in the layout.
        openVipText.setVisibility(user.getGroupUser() == 1 ? View.INVISIBLE : View.VISIBLE);
        // setFlags replaces all paint flags, which is why anti-aliasing is set again alongside the
        // underline.
        openVipText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        datasLayout = (LinearLayout) findViewById(R.id.id_ll_subscribeChapterDialog_datas);
        datasLayout.setVisibility(View.VISIBLE);
        userReadingTicketText = (TextView) findViewById(R.id.id_subscribe_user_reading_ticket);
    }

    /**
     * Grey for all but the last seven characters, which take ffae00; the text needs at least seven
     * characters for the spans to be valid.
     */
    @NonNull
    private SpannableString styleVipText(String text) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(payActivity.getResources()
                .getColor(R.color.text_color_888888)), 0, spannableString.length() - 7, 0);
        spannableString.setSpan(new ForegroundColorSpan(payActivity.getResources()
                .getColor(R.color.color_ffae00)), spannableString.length() - 7,
                spannableString.length(), 0);
        return spannableString;
    }

    /**
     * Views must be found before refreshViews writes to them, and listeners are bound after. When
     * exactly one chapter remains, the whole buy-all row and its button are hidden.
     */
    public void setupDialog(float feeDiscount) {
        findViews();
        refreshViews(feeDiscount);
        bindListeners();
        autoSubscribeCheckBox.setChecked(true);
        if (chapterIds != null && chapterIds.size() == 1) {
            totalLayout.setVisibility(View.GONE);
            totalChapterButton.setVisibility(View.GONE);
        }
    }

    /**
     * Missing keys come back from Bundle as 0, false or null, replacing field defaults such as
     * autoSubscribe = true and feeDiscount = 1.
     */
    public void readArguments(Bundle bundle) {
        comicId = bundle.getInt(COMIC_ID_TAG_KEY);
        chapterId = bundle.getInt(CHAPTER_ID_TAG_KEY);
        chapterIds = bundle.getIntegerArrayList(TOTAL_CHAPTERS_IDS_TAG_KEY);
        autoSubscribe = bundle.getBoolean(AUTO_SUBSCRIBE_TAG_KEY);
        feeDiscount = bundle.getFloat(FEE_DISCOUNT_KEY);
        useReadingTicket = bundle.getBoolean(USE_READING_TICKET_TAG_KEY);
        userReadingTicketNum = bundle.getInt(USER_READING_TICKET_NUM_TAG_KEY);
        chapterPaymentAmount = bundle.getInt(CHAPTER_PAYMENT_AMOUNT_TAG_KEY);
        price = bundle.getInt(PRICE_TAG_KEY);
        chapterOriginalPrice = bundle.getInt(CHAPTER_ORIGINAL_PRICE_TAG_KEY);
        totalChaptersAmount = bundle.getInt(TOTAL_CHAPTERS_AMOUNT_TAG_KEY);
        totalChaptersOriginalAmount = bundle.getInt(TOTAL_CHAPTERS_ORIGINAL_AMOUNT_TAG_KEY);
        totalChaptersAmountWithTicket = bundle.getInt(TOTAL_CHAPTERS_AMOUNT_WITH_TICKET_TAG_KEY);
    }

    /**
     * The centre texts always show coin prices; the right-hand texts and VIP labels depend on
     * whether the user is in group 1.
     */
    public void updatePrices(float feeDiscount) {
        singleCenterText.setText(orangeText("漫豆  " + price));
        totalCenterText.setText(orangeText("漫豆  " + totalChaptersAmount));

        if (user.getGroupUser() == 1) {
            setVipVisibility(false);
            singleRightText.setText("免费");
            totalRightText.setText("免费");
            // 划线
            singleRightText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            totalRightText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            // Users outside group 1 see the VIP labels, and the right-hand texts get the highlight
            // style.
            setVipVisibility(true);
            double discountChapterPrice = Math.round((double) (chapterOriginalPrice * feeDiscount));
            double discountTotalChapterPrice = Math.round((double) (totalChaptersOriginalAmount * feeDiscount));

            singleRightText.setText("免费");
            totalRightText.setText("免费");
            highlightViews(singleRightText, totalRightText);
        }
    }

    /**
     * Every tap plays the click sound before the branch on the view id.
     */
    @Override
    public void onClick(View v) {
        SoundPoolManager.getInstance().play(getContext());
        switch (v.getId()) {

            case R.id.id_subscribe_open_vip:
                // Passes the user's group value to PayActivity.showPayPage, then dismisses with
                // finish-on-dismiss cleared.
                payActivity.showPayPage(user.getGroupUser());
                setFinishOnDismiss(false);
                dismiss();
                break;
            case R.id.id_tv_subscribeChapterDialog_singleChapter:
                // Compares the balance with chapterPaymentAmount, not the displayed price. A short
                // balance opens the top-up state with calculateUnits; otherwise only chapterId is
                // paid for.
                if (user.getCoin() < chapterPaymentAmount) {
                    payActivity.showProgressState(calculateUnits(chapterPaymentAmount));
                } else {
                    // startPay takes a list, so the single chapter goes in a one-element list.
                    ArrayList<Integer> arrayList = new ArrayList<>();
                    arrayList.add(chapterId);
                    payActivity.startPay(comicId, arrayList, autoSubscribeCheckBox.isChecked(), false);
                    MobclickAgent.onEvent(payActivity, "v3_comicdetails_buysingle_click");
                }
                setFinishOnDismiss(false);
                dismiss();
                break;
            case R.id.id_tv_subscribeChapterDialog_totalChapter:
                // The buy-all check uses the ticket-adjusted total. Only this branch sets return
                // state 2 on PayActivity before showing top-up.
                if (user.getCoin() < totalChaptersAmountWithTicket) {
                    payActivity.setReturnState(2);
                    payActivity.showProgressState(calculateUnits(totalChaptersAmountWithTicket));
                } else {
                    // Sends every remaining chapter id read from the Bundle, with the hidden,
                    // pre-checked auto-subscribe box as the flag.
                    payActivity.startPay(comicId, chapterIds, autoSubscribeCheckBox.isChecked(), false);
                    MobclickAgent.onEvent(payActivity, "v3_comicdetails_buyall_click");
                }
                setFinishOnDismiss(false);
                dismiss();
                break;
            case R.id.subscribe_exit:
                // Dismisses without touching finish-on-dismiss.
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window is anchored to the bottom, spans the full width with no decor padding and
        // uses the bottom-dialog animation. setupDialog then receives the feeDiscount stored by
        // readArguments.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribe_chapter_dialog);

        Window win = getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.getDecorView().setPadding(0, 0, 0, 0);
        win.setWindowAnimations(R.style.animation_bottom_dialog);
        WindowManager.LayoutParams params = win.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
        setCanceledOnTouchOutside(true);
        setupDialog(feeDiscount);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets finish-on-dismiss back to true before the base class handles the back key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setFinishOnDismiss(true);
        }
        return super.onKeyDown(keyCode, event);
    }
}
