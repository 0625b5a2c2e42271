/*
 * Shows the user's account records as web pages in a ViewPager with a linked TabLayout, under a
 * toolbar titled with the user's nickname. onCreate casts the host context to MineSecondActivity,
 * whose reference the adapter uses to build each page URL. onCreateView inflates the layout, sets
 * the adapter and an analytics page listener, and only then sets up the tabs and toolbar, because
 * the tabs take their titles from the adapter.
 */
package com.melsavio.comic.phone.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.MineSecondActivity;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.utils.ContextUtil;
import com.umeng.analytics.MobclickAgent;

public class AccountInfoFragment extends BaseFragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private View rootView;
    private MineSecondActivity mineActivity;

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.tool_bar);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.mipmap.icon_back);
        }

        ((TextView) toolbar.findViewById(R.id.tvTitle)).setText(U17UserCfg.getUser().getNickname());
        toolbar.findViewById(R.id.btRight).setVisibility(View.GONE);
    }

    /**
     * 初始化tab
     */
    private void setupTabLayout() {
        // The indicator height is converted from 2dp to pixels for the device density.
        tabLayout.setSelectedTabIndicatorHeight(ContextUtil.dpToPx(getContext(), 2.0F));
        //通过viewPager关联

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.black));


        // TabLayout is a HorizontalScrollView and has a single child container, so the inner loop
        // gives each view inside it 15dp left and right margins.
        for (int position = 0; position < tabLayout.getChildCount(); position++) {
            View tab = tabLayout.getChildAt(position);
            if (tab instanceof ViewGroup) {
                ViewGroup vTabGroup = (ViewGroup) tab;
                for (int childIndex = 0; childIndex < vTabGroup.getChildCount(); childIndex++) {
                    View vTabChild = vTabGroup.getChildAt(childIndex);
                    if (vTabChild.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) vTabChild.getLayoutParams();
                        layoutParams.setMargins(ContextUtil.dpToPx(getContext(), 15.0F), 0, ContextUtil.dpToPx(getContext(), 15.0F), 0);
                    }
                }
            }
        }
    }

    /**
     * Valid only after onCreateView has inflated rootView.
     */
    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public class AccountInfoFragmentAdapter extends FragmentPagerAdapter {
        public AccountInfoFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // With two pages, positions 0 and 1 are the only ones the pager asks for in getItem,
            // getPageTitle and onPageSelected.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Position 0 loads the consume record URL; position 1 falls to the default branch and
            // loads the ticket record URL.
            switch (position) {
                case 0:
                    fragment = new WebFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("webUrl", U17NetCfg.getConsumeRecordUrl(mineActivity));
                    fragment.setArguments(bundle);
                    break;
                case 2:
                    fragment = new WebFragment();
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("webUrl", U17NetCfg.getVoucherUrl(mineActivity));
                    fragment.setArguments(bundle1);
                    break;
                default:
                    fragment = new WebFragment();
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("webUrl", U17NetCfg.getTicketRecordUrl(mineActivity));
                    fragment.setArguments(bundle2);
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence title = null;
            // Position 0 is titled VIP充值记录 and position 1 其他消费记录.
            if (position == 0) {
                title = "VIP充值记录";
            } else if (position == 1) {
                title = "其他消费记录";
            } else if (position == 2) {
                title = "阅读券记录";
            }
            return title;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment relies on being hosted by a MineSecondActivity; any other host makes this
        // cast throw ClassCastException.
        mineActivity = (MineSecondActivity) getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_account_info, container, false);

        viewPager = (ViewPager) findViewById(R.id.id_account_view_pager);
        viewPager.setAdapter(new AccountInfoFragmentAdapter(getChildFragmentManager()));

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each selected page logs a different analytics event, position 0 the coin event
                // and position 1 the ticket event.
                if (position == 0) {
                    MobclickAgent.onEvent(getContext(), "user_center_account_info_coin_V3");
                } else if (position == 1) {
                    MobclickAgent.onEvent(getContext(), "user_center_account_info_ticket_V3");
                } else if (position == 2) {
                    MobclickAgent.onEvent(getContext(), "user_center_account_info_reading_ticket_V3");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout = (TabLayout) findViewById(R.id.id_tab_layout);
        setupTabLayout();
        initToolbar();
        return rootView;
    }
}
