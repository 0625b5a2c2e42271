/*
 * Builds the ranking screen. It fetches the list of ranking types, creates one
 * ComicTypeOfGeneralFragment per type with an argument bundle, and shows them in a ViewPager with
 * sliding tabs. The root view and adapter are created once and reused on later onCreateView calls.
 * Loading starts when the fragment becomes visible while the adapter has no pages, or from the
 * retry on the loading layout's error view. The selected page index is saved in instance state,
 * restored in onCreate, and applied again once data arrives; each page selection is reported to
 * analytics.
 */
package com.melsavio.comic.phone.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.melsavio.comic.phone.R;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.commonui.U17Loading.NewU17LoadingLayout;
import com.melsavio.commonui.U17Loading.OnLayoutErrorRetryListener;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.RankingTypeItem;
import com.melsavio.loader.entitys.RankingTypeReturnData;
import com.melsavio.utils.ContextUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RankFragment extends BaseFragment {
    private static final String PAGE_INDEX_KEY = "page_index";
    private View rootView;
    private NewU17LoadingLayout loadingLayout;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private RankingPagerAdapter pagerAdapter;
    private List<RankingTypeItem> rankingTypes;
    private RankingTypeReturnData rankingData;
    private int currentPageIndex = 0;
    private Toolbar toolbar;
    private TextView titleView;

    /**
     * Returns null until rootView has been inflated; initViews only calls this after inflation.
     */
    private View findViewSafe(int resId) {
        return rootView == null ? null : rootView.findViewById(resId);
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        fetchIfEmpty();
    }

    private void fetchIfEmpty() {
        // Requests only when the views exist and no pages are loaded yet. Coming back after a
        // successful load sends no new request, while a failed load leaves the list empty, so the
        // next visible event tries again.
        if (pagerAdapter != null && DataTypeUtils.isEmpty(pagerAdapter.getFragments())) {
            loadingLayout.showLoading();
            loadRankingTypes();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            currentPageIndex = savedInstanceState.getInt(PAGE_INDEX_KEY, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cached rootView keeps the view hierarchy and adapter when the view is recreated, so
        // initViews runs only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_ranking_new, container, false);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        // The ViewPager must be set up before the tabs, because setupTabLayout binds tabLayout to
        // viewPager.
        setupLoadingLayout();
        setupViewPager();
        setupTabLayout();
    }

    private void setupViewPager() {
        viewPager = (ViewPager) findViewSafe(R.id.ranking_view_pager);
        pagerAdapter = new RankingPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // ViewPager treats values below 1 as 1, so one page on each side stays alive.
        viewPager.setOffscreenPageLimit(0);
        // The adapter is still empty here, so onSuccess applies currentPageIndex again after data
        // arrives.
        viewPager.setCurrentItem(currentPageIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPageIndex = position;
                // rankingTypes is null until the first successful load, hence the null and bounds
                // checks. For example, arg name "sort" with value 3 is sent as "sort3".
                if (!DataTypeUtils.isEmpty(rankingTypes) && position >= 0
                        && position < rankingTypes.size()) {
                    HashMap<String, String> titleArgTypeVsArgValueMap = new HashMap<>();
                    titleArgTypeVsArgValueMap.put("NameAndValue", rankingTypes.get(position).getArgName() + rankingTypes.get(position).getArgValue());
                    MobclickAgent.onEvent(getContext(), "new_rank_tab_comiclist_select_V3", titleArgTypeVsArgValueMap);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setupTabLayout() {
        tabLayout = (SlidingTabLayout) findViewSafe(R.id.ranking_sliding_layout);
        tabLayout.setViewPager(viewPager);
    }

    private void setupLoadingLayout() {
        loadingLayout = (NewU17LoadingLayout) findViewSafe(R.id.ranking_loading_layout);
        loadingLayout.setOnLayoutErrorRetryListener(new OnLayoutErrorRetryListener() {
            @Override
            public void onRetry() {
                loadingLayout.showLoading();
                loadRankingTypes();
            }
        });
    }

    private void loadRankingTypes() {
        String url = U17NetCfg.getRankListUrl(getActivity());
        GsonVolleyLoaderForObject.GsonLoaderCallback<RankingTypeReturnData> listener = new GsonVolleyLoaderForObject.GsonLoaderCallback<RankingTypeReturnData>() {
            @Override
            public void onError(int errCode, String errMsg) {
                if (!isAdded()) {
                    return;
                }
                // The error view appears only if no data has ever loaded; with earlier data the
                // current pages stay on screen.
                if (rankingData == null) {
                    loadingLayout.showError(errCode);
                }
            }

            @Override
            public void onSuccess(RankingTypeReturnData response) {
                if (!isAdded()) {
                    return;
                }
                if (response == null) {
                    loadingLayout.showEmpty();
                    return;
                }
                rankingData = response;
                rankingTypes = response.getTypes();
                // fragments and titles are filled in the same loop, so index i of each belongs to
                // the same ranking type.
                List<ComicTypeOfGeneralFragment> fragments = new ArrayList<>();
                ArrayList<String> titles = new ArrayList<>();
                for (RankingTypeItem item : rankingTypes) {
                    Bundle bundle = new Bundle();
                    bundle.putString("argName", item.getArgName());
                    bundle.putInt("argValue", item.getArgValue());
                    bundle.putString("toolBarTitle", item.getTitle());
                    bundle.putString("ranking_type", item.getRankingType());
                    bundle.putBoolean("need_toolBar", false);
                    bundle.putBoolean("is_need_argCon", false);
                    bundle.putBoolean("is_show_num", true);
                    bundle.putBoolean("isDisableWhenHorizontalMove", true);
                    bundle.putInt("argType", -100);
                    fragments.add((ComicTypeOfGeneralFragment) Fragment.instantiate(getActivity(), ComicTypeOfGeneralFragment.class.getName(), bundle));
                    titles.add(item.getTitle());
                }
                // 标签较少时平分屏幕宽度
                if (fragments.size() <= 6) {
                    // With six tabs or fewer, each tab gets an equal share of the screen. For
                    // example, 1080px across 4 titles gives 270px, which px2dip turns into 90 at
                    // density 3. With more tabs the default width is kept.
                    int w = ContextUtil.px2dip(getActivity(), (float) ContextUtil.getScreenWidth(getActivity()) / titles.size());
                    tabLayout.setTabWidth(w);
                }

                // Pages are set first so that setCurrentItem can reach the restored index; the tab
                // strip then rebuilds from the adapter's titles.
                pagerAdapter.setData(fragments, titles);
                viewPager.setCurrentItem(currentPageIndex);
                tabLayout.notifyDataSetChanged();
                loadingLayout.showContent();
            }
        };

        GsonVolleyLoaderFactory.createLoader(getActivity(), url, RankingTypeReturnData.class)
                .load(listener, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate, and then applied by setupViewPager and onSuccess.
        outState.putInt(PAGE_INDEX_KEY, currentPageIndex);
    }

    /**
     * Keeps its own lists. setData clears them and copies the new items in, so getFragments, which
     * fetchIfEmpty checks, always returns the same live list. Null or empty input leaves the
     * adapter with no pages.
     */
    private  class RankingPagerAdapter extends FragmentPagerAdapter {
        private List<ComicTypeOfGeneralFragment> fragments = new ArrayList<>();
        private List<String> titles = new ArrayList<>();


        public RankingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public ComicTypeOfGeneralFragment getFragmentAt(int index) {
            if (fragments != null) {
                return fragments.get(index);
            }
            return null;
        }

        public List<ComicTypeOfGeneralFragment> getFragments() {
            return fragments;
        }

        public void setData(List<ComicTypeOfGeneralFragment> fragments, List<String> titles) {
            this.fragments.clear();
            this.titles.clear();
            if (!DataTypeUtils.isEmpty(fragments)) {
                this.fragments.addAll(fragments);
            }
            if (!DataTypeUtils.isEmpty(titles)) {
                this.titles.addAll(titles);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            return getFragmentAt(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles line up with fragments by index because both come from one setData call.
            return titles.get(position);
        }
    }
}
