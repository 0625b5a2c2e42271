/*
 * Shows the reward screen for one comic: a toolbar, two tabs and a pager whose pages are a
 * monthly-ticket fragment and a gift fragment. The comic id comes from the fragment arguments.
 * loadGiftPreData fetches the shared GiftPreData and drives a loading layout that shows progress,
 * errors and a retry. The first successful load builds the pager adapter and the custom tab views.
 * Later loads leave the pages in place and post a RefreshGiftPreDataEvent on EventBus for the
 * child fragments. Switching pages hides the soft keyboard.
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
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.GiftActivity;
import com.melsavio.comic.phone.fragments.gift.RefreshGiftPreDataEvent;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.commonui.U17Loading.NewU17LoadingLayout;
import com.melsavio.commonui.U17Loading.OnLayoutErrorRetryListener;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.GiftPreData;

import org.greenrobot.eventbus.EventBus;

public class GiftFragment extends BaseFragment {

    private View rootView;
    private ViewPager viewPager;
    private NewU17LoadingLayout loadingLayout;
    private TabLayout tabLayout;
    private GiftActivity activity;

    private int comicId;

    /**
     * Looks up views in the inflated root, so it only works after onCreateView has set rootView.
     */
    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Installs the layout's toolbar as the activity's action bar with an up arrow and a back icon.
     * It hides the default title in favour of the layout's own title view and hides the right
     * button. The host must be an AppCompatActivity.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.tool_bar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = (((AppCompatActivity) getActivity()).getSupportActionBar());
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.mipmap.icon_back);
        }
        TextView title = (TextView) toolbar.findViewById(R.id.tvTitle);
        title.setText("打赏");
        toolbar.findViewById(R.id.btRight).setVisibility(View.GONE);
    }

    /**
     * Hides the selection indicator by giving it zero height and a transparent colour, and ties
     * the tabs to the pager; this runs before any adapter has been set.
     */
    private void setupTabs() {
        tabLayout.setSelectedTabIndicatorHeight(0);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.tab_bg_transparent));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host context is cast to GiftActivity, so this fragment works only inside that
        // activity.
        activity = (GiftActivity) getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gift, container, false);
        viewPager = (ViewPager) findViewById(R.id.id_gift_view_pager);
        tabLayout = (TabLayout) findViewById(R.id.id_tab_layout);
        loadingLayout = (NewU17LoadingLayout) findViewById(R.id.id_gift_loading_layout);
        // The arguments must be set; a missing comic_id key reads as 0.
        comicId = getArguments().getInt("comic_id");
        loadingLayout.setOnLayoutErrorRetryListener(new OnLayoutErrorRetryListener() {
            @Override
            public void onRetry() {
                loadGiftPreData();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // "input_method" is Context.INPUT_METHOD_SERVICE. On each page change, the
                // keyboard is hidden when it is active and a view has focus, using flag 2
                // (HIDE_NOT_ALWAYS).
                if(((InputMethodManager)activity.getSystemService("input_method")).isActive() && activity.getCurrentFocus()!=null){
                    ((InputMethodManager)activity.getSystemService("input_method")).hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),2);

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setupTabs();
        setupToolbar();

        loadGiftPreData();
        return rootView;
    }

    /**
     * Shows the loading view and requests the pre data for comicId. An error switches to the error
     * view, whose retry listener calls this method again.
     */
    public void loadGiftPreData() {
        loadingLayout.showLoading();
        GsonVolleyLoaderFactory.createObjectLoader(activity,
                U17NetCfg.getTicketGetUrl(activity, comicId), GiftPreData.class)
                .load(new GsonVolleyLoaderForObject.GsonLoaderCallback<GiftPreData>() {
                    @Override
                    public void onError(int errorCode, String message) {
                        loadingLayout.showError(errorCode);
                    }

                    @Override
                    public void onSuccess(GiftPreData giftPreData) {
                        loadingLayout.hideLoading();
                        // An existing adapter means the pages are already built, so the new data
                        // is broadcast instead of rebuilding them. Otherwise the adapter is
                        // created and each tab the TabLayout holds gets its custom view.
                        if (viewPager.getAdapter() != null) {
                            EventBus.getDefault().post(new RefreshGiftPreDataEvent(giftPreData));
                        } else {
                            GiftPagerAdapter pagerAdapter = new GiftPagerAdapter(getChildFragmentManager(), giftPreData);
                            viewPager.setAdapter(pagerAdapter);
                            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                                tabLayout.getTabAt(i).setCustomView(pagerAdapter.createTabView(i));
                            }
                        }
                    }
                }, activity);

    }

    public class GiftPagerAdapter extends FragmentPagerAdapter {

        GiftPreData preData;

        GiftPagerAdapter(FragmentManager fm, GiftPreData giftPreData) {
            super(fm);
            preData = giftPreData;
        }

        /**
         * Both pages receive this fragment's own argument bundle with the pre data added, so they
         * see the same comic_id. Position 0 is the ticket page and any other position is the gift
         * page.
         */
        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            Bundle arguments = getArguments();
            arguments.putParcelable("gift_pre_data", preData);
            switch (position) {
                case 0:
                    fragment = new TicketGiftFragment();
                    fragment.setArguments(arguments);
                    break;
                case 1:
                default:
                    fragment = new OtherGiftFragment();
                    fragment.setArguments(arguments);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions past 1 get a null title.
            String title = null;
            switch (position) {
                case 0:
                    title = "投月票";
                    break;
                case 1:
                    title = "送礼物";
                    break;
                case 2:
                default:
                    break;
            }
            return title;
        }

        private int getTabIconRes(int position) {
            // Returns -1 for any position other than 0 and 1.
            int resId = -1;
            switch (position) {
                case 0:
                    resId = R.drawable.selector_gift_tab_ticket;
                    break;
                case 1:
                    resId = R.drawable.selector_gift_tab_gift;
                    break;
                default:
                    break;
            }
            return resId;
        }

        /**
         * Builds a tab view from the position's title and icon, inflated without a parent. The
         * text colour comes from a state-list selector, so it changes with the tab's selected
         * state.
         */
        public View createTabView(int position) {
            View tab = LayoutInflater.from(activity).inflate(R.layout.gift_tab_item, null);
            TextView tabTitle = (TextView) tab.findViewById(R.id.id_gift_tab_tv);
            tabTitle.setTextColor(getResources().getColorStateList(R.color.selector_gift_tab_text));
            tabTitle.setText(getPageTitle(position));
            ImageView tabIcon = (ImageView) tab.findViewById(R.id.id_gift_tab_icon);
            tabIcon.setImageResource(getTabIconRes(position));
            return tab;
        }
    }
}
