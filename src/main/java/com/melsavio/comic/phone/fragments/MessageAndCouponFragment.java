/*
 * Shows a two-page screen, messages then coupons, in which a tab strip and a ViewPager keep each
 * other in step, plus a toolbar action that opens a voucher-code exchange dialog. The pages and
 * tab titles are built in onCreate, the views are wired in onViewCreated, and the starting page
 * comes from the tag_index argument. Results from both the exchange dialog and the follow-up
 * result dialog arrive through onCallback. onCallback decides whether to jump to the coupon page
 * or mark it with a red dot badge, and the badge is hidden again whenever the coupon page is
 * selected.
 */
package com.melsavio.comic.phone.fragments;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.melsavio.comic.phone.R;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.commonui.callback.CustomCallback;
import com.melsavio.commonui.dialog.DialogExchangeVoucherActivate;
import com.melsavio.commonui.dialog.DialogSingleButtonNormal;
import com.melsavio.configs.SPHelper;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.loader.entitys.VoucherExchangeEntity;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.event.NeedRefreshDataEvent;
import com.melsavio.utils.event.RefreshUserData;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 消息与优惠券
 */

public class MessageAndCouponFragment extends BaseFragment implements CustomCallback {

    /**
     * Child fragments in tab order. The adapter reads them by position, so index 1 is the coupon
     * page used by the badge and jump logic.
     */
    private ArrayList<Fragment> pages;
    /**
     * Tab titles in the same order as pages; showBadge measures entry 1 to place the dot.
     */
    private ArrayList<CustomTabEntity> tabEntities;
    private ViewPager viewPager;
    private CommonTabLayout tabLayout;
    private RelativeLayout parentLayout;
    /**
     * The red dot is created on the first showBadge call and after that only switched between
     * visible and gone.
     */
    private View badgeView;
    /**
     * Both dialogs are created on first use and then reused, with this fragment as their callback.
     */
    private DialogExchangeVoucherActivate exchangeDialog;
    private DialogSingleButtonNormal resultDialog;

    /**
     * Argument key for the starting tab. TAB_MESSAGE and TAB_MESSAGE_ALIAS both open the message
     * page, and TAB_COUPON opens the coupon page.
     */
    public static final String TAG_INDEX_KEY = "tag_index" ;
    public static final int TAB_MESSAGE = 0 ;

    public static final int TAB_COUPON = 1 ;
    public static final int TAB_MESSAGE_ALIAS = 2 ;

    private int tagIndex ;

    /**
     * Set from the last exchange result. When the result dialog's button is pressed, true moves to
     * the coupon page and false only closes the dialog.
     */
    private boolean jumpEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pages and tab entries are built here, before any view exists, because setupViewPager and
        // setupTabLayout read them in onViewCreated.
        initTabEntities();
        initFragments();

        Bundle extra = getArguments() ;
        if(extra!=null) {
            // If the key is absent, getInt returns 0, and with no arguments at all tagIndex keeps
            // its default; both cases open the message page.
            tagIndex = extra.getInt(TAG_INDEX_KEY) ;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        View rootView = mInflater.inflate(R.layout.fragment_message_and_coupon,
                container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
        if(U17AppCfg.newCouponTimeStamp > SPHelper.get("sp_user_ner_coupon_create_time",0L)){

        }
        // Any value other than 0, 1 or 2 leaves the pager on its default first page.
        switch (tagIndex){
            case 0:
                viewPager.setCurrentItem(0);
                break;
            case 1:
                viewPager.setCurrentItem(1);
                break;
            case 2:
                viewPager.setCurrentItem(0);
                break;

        }
    }

    /**
     * parentLayout must be assigned here before showBadge can attach the dot. Each page listener
     * null-checks the other view, so either setup order works.
     */
    private void setupViews(View rootView) {
        parentLayout = (RelativeLayout) rootView.findViewById(R.id.rl_message_and_coupon_parent);
        setupToolbar(rootView);
        setupViewPager(rootView);
        setupTabLayout(rootView);
    }

    private void setupToolbar(View rootView) {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.include_toolbar);
        // Returns early if the layout has no toolbar or the activity supplies no action bar. The
        // casts expect the host to be an AppCompatActivity.
        if (toolbar == null)
            return;
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (supportActionBar == null)
            return;
        supportActionBar.setDisplayShowTitleEnabled(false);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.mipmap.icon_back);

        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText("消息");

        TextView subTitle = (TextView) toolbar.findViewById(R.id.toolbar_subTitle);
        subTitle.setText("兑换码");

        Drawable left = getResources().getDrawable(R.mipmap.icon_add_voucher);
        int dimension = getResources().getDimensionPixelSize(R.dimen.common_text_15sp);
        left.setBounds(0, 0, dimension, dimension);
        subTitle.setCompoundDrawablesWithIntrinsicBounds(left , null, null, null);
        subTitle.setCompoundDrawablePadding(ContextUtil.dpToPx(getActivity(), 3));
        // Tapping the subtitle reuses a single exchange dialog and clears earlier input before
        // each show.
        subTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                if(exchangeDialog==null){
                    exchangeDialog = new DialogExchangeVoucherActivate(getActivity(),"使用兑换码","请输入兑换码");
                    exchangeDialog.setCallback(MessageAndCouponFragment.this);
                }
                exchangeDialog.clearInput();
                exchangeDialog.show();
            }
        });
    }

    private void initTabEntities() {
        tabEntities = new ArrayList<>();
        tabEntities.add(new MessageAndCouponTagEntity("消息"));
        tabEntities.add((new MessageAndCouponTagEntity("优惠券")));
    }

    private void setupViewPager(View rootView) {
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_message_and_coupon_content);
        viewPager.setAdapter(new MessageAndCouponPagerAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip in step when the page is swiped. Reaching the coupon page
                // also clears the new-coupon badge.
                if (tabLayout != null)
                    tabLayout.setCurrentTab(position);
                if(position==1){
                    hideBadge();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void setupTabLayout(View rootView) {
        tabLayout = (CommonTabLayout) rootView.findViewById(R.id.ctl_message_and_coupon_indicator);
        tabLayout.setTabData(tabEntities);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // A tab tap moves the pager, which triggers onPageSelected above, so tapping tab 1
                // also hides the badge.
                if (viewPager != null)
                    viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    private class MessageAndCouponPagerAdapter extends FragmentPagerAdapter {

        public MessageAndCouponPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return pages != null ? pages.get(position) : null;
        }

        @Override
        public int getCount() {
            return pages != null ? pages.size() : 0;
        }
    }

    private class MessageAndCouponTagEntity implements CustomTabEntity {
        private String title;

        MessageAndCouponTagEntity(String title) {
            this.title = title;
        }

        @Override
        public String getTabTitle() {
            return title;
        }

        @Override
        public int getTabSelectedIcon() {
            // No icon resources are supplied, so tabs are identified by their titles alone.
            return 0;
        }

        @Override
        public int getTabUnselectedIcon() {
            return 0;
        }
    }

    private void initFragments() {
        pages = new ArrayList<>();
        pages.add(new UserMessageFragment());
        pages.add(new CouponFragment());
    }

    public void showBadge(){
        // The first call builds and attaches the dot. Later calls only make it visible again, so
        // repeated exchanges never add a second view.
        if(badgeView==null){
            int y = ContextUtil.dpToPx(getActivity(),10);
            badgeView = new View(getActivity());
            badgeView.setBackgroundResource(R.drawable.circle_red);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(y,y);
            // Centres the 10 dp dot vertically within the tab strip height, laid out below the
            // toolbar divider.
            int tabLayoutPaddingTop = (getResources().getDimensionPixelSize(R.dimen.tabLayout_height)-y)/2;
            Paint paint = new Paint();
            paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.common_text_13sp));
            float textWidth = paint.measureText(tabEntities.get(1).getTabTitle());
            // Places the dot just left of the coupon title, taking that title as centred in the
            // right half of the screen. Example: on a 1080 px screen at 3x density with a 78 px
            // title, y is 30 px and 5 dp is 15 px. (540 - 78) / 2 - 30 - 15 gives 186, and adding
            // 540 gives 726, so the dot ends 15 px before the text starts at 771.
            int leftMargin = (int) (((ContextUtil.getScreenWidth(getActivity())/2-textWidth)/2-y- ContextUtil.dpToPx(getActivity(),5)));
            int mainLeftMargin = ContextUtil.getScreenWidth(getActivity())/2 ;
            params.topMargin = tabLayoutPaddingTop;
            params.leftMargin = leftMargin+mainLeftMargin;
            params.addRule(RelativeLayout.BELOW,R.id.toolbar_div);
            badgeView.setLayoutParams(params);
            parentLayout.addView(badgeView);
        }else{
            badgeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCallback(Bundle callbackArgs) {
        if(callbackArgs!=null){
            // Every non-null callback, from either dialog, first posts a user data refresh.
            EventBus.getDefault().post(new RefreshUserData());
            String key = callbackArgs.getString("key");
            if("dialog_exchange_voucher_activate".equals(key)){
                VoucherExchangeEntity entity = callbackArgs.getParcelable("entity");
                if(entity!=null){
                    jumpEnabled = entity.is_jump();
                    exchangeDialog.dismissDialog();
                    // The button label follows the same flag: a jump offer and a plain
                    // confirmation get different texts.
                    String confirmText = jumpEnabled?"去看看":"好哒";
                    if(resultDialog==null){
                        resultDialog = new DialogSingleButtonNormal(getActivity(),"恭喜您",entity.getMsg(),confirmText);
                        resultDialog.setCallback(this);
                    }else{
                        resultDialog.updateContent(entity.getMsg(),confirmText);
                    }
                    // A jump result also posts a data refresh event. Unless the coupon page is
                    // already showing, it raises the badge on that tab.
                    if(jumpEnabled){
                        EventBus.getDefault().post(new NeedRefreshDataEvent());
                        if(viewPager.getCurrentItem()!=1){
                            showBadge();
                        }
                    }
                    resultDialog.show();
                }

            }

            // The result dialog's button reports with this key. Both branches dismiss the dialog,
            // and only a jump result then switches to the coupon page, whose onPageSelected hides
            // the badge.
            if(DialogSingleButtonNormal.DIALOG_TYPE.equals(key)){
                if(!jumpEnabled){
                    resultDialog.dismissDialog();
                }else{
                    resultDialog.dismissDialog();
                    viewPager.setCurrentItem(1);
                }
            }

        }

    }

    /**
     * Only hides the dot; the view stays attached so showBadge can reuse it.
     */
    public void hideBadge(){
        if(badgeView!=null){
            badgeView.setVisibility(View.GONE);
        }
    }

}
