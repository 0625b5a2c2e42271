/*
 * Shows a category detail screen with a titled toolbar, a tab strip and a ViewPager holding one
 * ComicTypeOfGeneralFragment per tab item passed in the arguments. onCreate reads the parcelable
 * tab list and builds tab titles, tab entities and child fragments as parallel lists, so index i
 * means the same tab in each. The views are wired later in onViewCreated. The tab strip and the
 * pager drive each other, and every page selection is reported to the analytics service with that
 * tab's argument values.
 */
package com.melsavio.comic.phone.fragments;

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
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.melsavio.comic.phone.R;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.loader.entitys.ClassifyGridItemTopTab;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @描述 分类详情Fragment
 */
public class ClassifyDetailFragment extends BaseFragment {

    // bundle extras
    public static final String ARG_TAB_LIST = "classify_detail_tab_list";
    /**
     * Key for the text placed in the toolbar's own title view; the action bar's built-in title is
     * hidden.
     */
    public static final String ARG_TOOLBAR_TITLE = "toolBar_title";

    private Toolbar toolbar;
    private ViewPager viewPager;

    /**
     * Starts empty, but a bundle without this key replaces it with null, since Bundle.getString
     * returns null for a missing key.
     */
    private String toolbarTitle ="";

    private ArrayList<ClassifyGridItemTopTab> tabItems;
    private String[] tabTitles;
    private ArrayList<Fragment> fragments;

    private CommonTabLayout tabLayout;
    private ArrayList<CustomTabEntity> tabEntities;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // from is declared in BaseFragment; it is read here and copied into every child page's
            // arguments.
            from = bundle.getString("from");
            toolbarTitle = bundle.getString(ARG_TOOLBAR_TITLE);
            tabItems = bundle.getParcelableArrayList(ARG_TAB_LIST);
            // With an empty or missing tab list, tabEntities and fragments stay null and the pager
            // adapter reports zero pages.
            if (!DataTypeUtils.isEmpty(tabItems)) {
                initTabs();
                initFragments();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_classify_detail, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    // 初始化Tabs
    private void initTabs() {
        // Titles and entities use the same indices as tabItems, so a pager position maps straight
        // to its tab item.
        tabTitles = new String[tabItems.size()];
        tabEntities = new ArrayList<>();
        for (int i = 0; i < tabItems.size(); i++) {
            tabTitles[i] = tabItems.get(i).getTabTitle();
            tabEntities.add(new ClassifyTagEntity(tabTitles[i]));
        }
    }

    private void initViews(View view) {
        initToolbar(view);
        initViewPager(view);
        initTabLayout(view);
    }

    // 初始化Fragments
    private void initFragments() {
        fragments = new ArrayList<>();

        ClassifyGridItemTopTab item;
        int size = tabItems.size();
        for (int i = 0; i < size; i++) {
            item = tabItems.get(i);
            Bundle bundle = new Bundle();
            // Every page gets the fixed argType -3 plus its tab's argName, argValue and argCon, no
            // toolbar of its own, and the argCon-control, show-count and horizontal-move flags.
            bundle.putInt("argType", -3);
            bundle.putString("argName", item.getArgName());
            bundle.putInt("argValue", item.getArgValue());
            bundle.putInt("argCon", item.getArgCon());
            bundle.putBoolean("need_toolBar", false);
            bundle.putBoolean("need_control_argCon", true);
            bundle.putBoolean("is_show_num", true);
            bundle.putBoolean("isDisableWhenHorizontalMove", true);
            bundle.putString("from", from);
            // Fragment.instantiate creates the page by class name with the bundle as its
            // arguments; the pager adapter hands out these same instances by position.
            Fragment fragment = Fragment.instantiate(getActivity(), ComicTypeOfGeneralFragment.class.getName(), bundle);
            fragments.add(fragment);
        }
    }


    // 初始化Toolbar
    private void initToolbar(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.include_toolbar);
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);

                toolbar.setNavigationIcon(R.mipmap.icon_back);

                TextView toolbarTitleTv = (TextView) toolbar.findViewById(R.id.toolbar_title);
                toolbarTitleTv.setVisibility(View.VISIBLE);
                toolbarTitleTv.setText(toolbarTitle);
            }
        }
    }



    private void initViewPager(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.fragment_classify_detail_view_pager);
        // Uses the child fragment manager so the pages belong to this fragment rather than to the
        // activity.
        viewPager.setAdapter(new DetailPagerAdapter(getChildFragmentManager()));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Swipes move the tab strip to match. The analytics event is sent only when the
                // tab layout exists and the position is a valid index into tabItems.
                if (tabLayout != null) {
                    tabLayout.setCurrentTab(position);

                    if (!DataTypeUtils.isEmpty(tabItems) && position >= 0 && position < tabItems.size()) {
                        ClassifyGridItemTopTab tabItem = tabItems.get(position);
                        if (tabItem != null) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            // Concatenates name and value, then an underscore and the con value;
                            // for example argName "theme", argValue 5 and argCon 2 give
                            // "theme5_2".
                            map.put("NameAndValueAndCon", tabItem.getArgName() + tabItem.getArgValue() + "_" + tabItem.getArgCon());
                            MobclickAgent.onEvent(getContext(), "new_search_top_tab_comiclist_select_V3", map);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initTabLayout(View view) {
        tabLayout = (CommonTabLayout) view.findViewById(R.id.fragment_classify_detail_tab_layout);
        tabLayout.setTabData(tabEntities);
        // A tab click moves the pager, and the pager's onPageSelected then sends the analytics
        // event, so tab clicks and swipes are reported the same way.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(position);
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    /**
     * Text-only tab entry for CommonTabLayout; returning 0 for both icon ids gives the tab no
     * icons.
     */
    private class ClassifyTagEntity implements CustomTabEntity {
        private String tabTitle;
        public ClassifyTagEntity(String title) {
            this.tabTitle = title;
        }
        @Override
        public String getTabTitle() {
            return tabTitle;
        }

        @Override
        public int getTabSelectedIcon() {
            return 0;
        }

        @Override
        public int getTabUnselectedIcon() {
            return 0;
        }
    }

    /**
     * Serves the fragments built in onCreate by position, with zero pages when that list was never
     * built.
     */
    private class DetailPagerAdapter extends FragmentPagerAdapter {

        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments == null ? null : fragments.get(position);
        }
    }
}
