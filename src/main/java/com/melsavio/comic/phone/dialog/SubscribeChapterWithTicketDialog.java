/*
 * Shows a bottom-sheet dialog confirming a chapter purchase paid with reading tickets, built from
 * constructor arguments rather than a Bundle. onCreate inflates the layout, and findViews fills in
 * the ticket balance and original price. For users outside VIP group 1 it also fills in a
 * discounted member price. OK sends all given chapter ids to PayActivity.startPay with no balance
 * check in this class, and the open-VIP link opens OpenVipPayFragment in PayActivity. Both clear
 * finish-on-dismiss before dismissing; the exit icon leaves the flag alone, and the back key sets
 * it to true.
 */
package com.melsavio.comic.phone.dialog;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.PayActivity;
import com.melsavio.comic.phone.fragments.OpenVipPayFragment;
import com.melsavio.commonui.U17PayDialogBase;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.entitys.comic.ComicPriceRD;
import com.melsavio.models.UserEntity;
import com.melsavio.utils.SoundPoolManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SubscribeChapterWithTicketDialog extends U17PayDialogBase{
    private PayActivity payActivity;
    private TextView userTicketText, chapterPriceText, vipText, memberPriceText, payInfoText, okButton;
    private TextView openVipText;
    private CheckBox autoSubscribeCheckBox;
    private ComicPriceRD priceInfo;
    private int comicId;
    private List<Integer> chapterIds;
    private float feeDiscount;
    private UserEntity user;


    /**
     * priceInfo must be non-null, because findViews reads its fields without checks.
     */
    public SubscribeChapterWithTicketDialog(PayActivity payActivity, int comicId, List<Integer> chapterIds, ComicPriceRD priceInfo, float feeDiscount) {
        super(payActivity);
        this.payActivity = payActivity;
        this.priceInfo = priceInfo;
        this.comicId = comicId;
        this.chapterIds = chapterIds;
        this.feeDiscount = feeDiscount;
        setRepeatShowOnShow(false);
        setFinishOnDismiss(true);
        user = U17UserCfg.getUserEntity();
    }

    private void bindListeners() {
        setOnDismissListener(this);
        okButton.setOnClickListener(this);
    }


    /**
     * Also wires the exit icon and the open-VIP link, so bindListeners only adds the OK button and
     * the dismiss listener.
     */
    private void findViews() {
        userTicketText = (TextView)findViewById(R.id.subscribe_with_ticket_user_ticket);
        chapterPriceText = (TextView) findViewById(R.id.subscribe_with_ticekt_chapter_price);
        vipText = (TextView) findViewById(R.id.subscribe_vip_text);
        memberPriceText = (TextView) findViewById(R.id.subscribe_with_ticekt_member_chapter_price);
        payInfoText = (TextView)findViewById(R.id.subscribe_with_ticekt_pay_info);
        okButton = (TextView)findViewById(R.id.subscribe_with_ticekt_ok);
        openVipText = (TextView) findViewById(R.id.id_subscribe_open_vip);
        autoSubscribeCheckBox = (CheckBox)findViewById(R.id.id_auto_subscribe_comic);
        findViewById(R.id.subscribe_with_ticket_exist).setOnClickListener(this);
        openVipText.setOnClickListener(this);

        // VIP group 1 hides the link with INVISIBLE, which keeps its space.
        openVipText.setVisibility(user.getGroupUser() == 1 ? View.INVISIBLE : View.VISIBLE);
        openVipText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        // Members of group 1 see neither the VIP label nor the member price.
        if (user.getGroupUser() == 1) {
            vipText.setVisibility(View.GONE);
            memberPriceText.setVisibility(View.GONE);
        } else {
            vipText.setVisibility(View.VISIBLE);
            memberPriceText.setVisibility(View.VISIBLE);
            // The member price is the original price times feeDiscount, rounded to the nearest
            // whole coin. For example, 45 coins at 0.5 gives 22.5, shown as 23.
            double discountChapterPrice = Math.round((double) (priceInfo.chapterOriginalPrice * feeDiscount));
            memberPriceText.setText((int)discountChapterPrice + " 漫豆");
        }
        userTicketText.setText("余额  " + priceInfo.userTicket +"阅读券");
        chapterPriceText.setText(buildOriginalPriceText());

    }

    /**
     * Colours the first three and last three characters 444444 and the rest orange. The orange
     * part is the price number together with the space after the colon.
     */
    @NonNull
    private SpannableString buildOriginalPriceText() {
        SpannableString spannableString =    new SpannableString("原价: " + priceInfo.chapterOriginalPrice + " 漫豆");
        spannableString.setSpan(new ForegroundColorSpan(payActivity.getResources()
                .getColor(R.color.text_color_444444)), 0, 3, 0);
        spannableString.setSpan(new ForegroundColorSpan(payActivity.getResources()
                .getColor(R.color.color_ff6000)), 3, spannableString.length()-3, 0);
        spannableString.setSpan(new ForegroundColorSpan(payActivity.getResources()
                .getColor(R.color.text_color_444444)), spannableString.length()-3, spannableString.length(), 0);
        return spannableString;
    }

    @Override
    public void onClick(View v) {
        SoundPoolManager.getInstance().play(getContext());
        switch (v.getId()) {
            case R.id.id_subscribe_open_vip:
                // Opens the VIP fragment in PayActivity with no arguments.
                payActivity.showFragment(OpenVipPayFragment.class.getName(), true, (Bundle) null);
                setFinishOnDismiss(false);
                dismiss();
                break;
            case R.id.subscribe_with_ticekt_ok:
                MobclickAgent.onEvent(getContext(), "pay_subscribe_comic_with_ticket");
                // Passes the checkbox state as the layout or the user left it, since this class
                // never sets it.
                payActivity.startPay(comicId, chapterIds, autoSubscribeCheckBox.isChecked(), false);
                setFinishOnDismiss(false);
                dismiss();
                break;
            case R.id.subscribe_with_ticket_exist:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews must follow setContentView, and bindListeners must follow findViews because
        // okButton is assigned there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribe_chapter_with_ticket_dialog);

        Window win = getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.getDecorView().setPadding(0, 0, 0, 0);
        win.setWindowAnimations(com.melsavio.comic.phone.R.style.animation_bottom_dialog);
        WindowManager.LayoutParams params = win.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
        setCanceledOnTouchOutside(true);
        findViews();
        bindListeners();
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
