/*
 * Hosts two pages for one comic, opened images and still-sealed images, behind a tab bar kept in
 * step with a swipeable pager. onCreate reads the comic id and, only when it is positive, builds
 * the two tab entries and the two child fragments, each given the same id bundle. onViewCreated
 * then sets up the toolbar, the pager and the tabs, in that order. Tab taps move the pager, and
 * page changes move the tab and log an analytics event, so either control drives the other.
 * pushOpenedItem lets the sealed page hand a newly unsealed image to the opened page.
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * <p>我的封印图漫画Page，包括canOpen，canClose两个模块</p>
 */

public class SealImageContainerFragment extends BaseFragment {
    /**
     * Stays 0 when the arguments are missing, and then no tabs or pages are built.
     */
    private int comicId;
    private ViewPager viewPager;
    private CommonTabLayout tabLayout;
    private Toolbar toolbar;
    /**
     * Index 0 is the opened page and index 1 the sealed page, and both pushOpenedItem and the tab
     * order depend on this. The pager adapter replaces entries with the instances it actually
     * shows.
     */
    private ArrayList<Fragment> pageFragments;
    /**
     * Its order must match pageFragments: the first title is for opened images and the second for
     * sealed ones.
     */
    private ArrayList<CustomTabEntity> tabEntities;

    /**
     * Argument key shared with the comic list and both child pages to pass the comic id.
     */
    public static String KEY_COMIC_ID = "comicId";


    /*
    * Fragment 生命周期
    * */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            comicId = bundle.getInt(SealImageContainerFragment.KEY_COMIC_ID, 0);
            if (comicId > 0) {
                initTabEntities();
                initPages();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, because the fragment manager
        // attaches it itself.
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_seal_image_container, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initTabEntities() {
        tabEntities = new ArrayList<CustomTabEntity>();
        tabEntities.add(new SealImageComicTagEntity("已解封"));
        tabEntities.add(new SealImageComicTagEntity("未解封"));
    }

    private void initViews(View view) {
        initToolbar(view);
        initViewPager(view);
        initTabLayout(view);
    }

    private void initPages() {
        pageFragments = new ArrayList<>();
        // One bundle serves both pages. Fragment.instantiate sets it as each page's arguments, and
        // each page's onCreate reads the id from it.
        Bundle openIntent = new Bundle();
        openIntent.putInt(SealImageContainerFragment.KEY_COMIC_ID, comicId);
        Fragment openFragment = Fragment.instantiate(getActivity(), SealImageOpenFragment.class.getName(),
                openIntent);
        Fragment closeFragment = Fragment.instantiate(getActivity(), SealImageCloseFragment.class.getName(),
                openIntent);
        pageFragments.add(openFragment);
        pageFragments.add(closeFragment);
    }

    private void initToolbar(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.include_toolbar);
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (null == actionBar) return;
            // The built-in title is hidden so the custom title view inside the toolbar shows
            // instead.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.mipmap.icon_back);
            TextView titleText = (TextView) toolbar.findViewById(R.id.toolbar_title);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText("我的封印图");
        }
    }

    private void initViewPager(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.fragment_seal_image_container_view_pager);
        // The child fragment manager is used, so this fragment owns the pages rather than the
        // activity.
        viewPager.setAdapter(new DetailPagerAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (tabLayout != null) {
                    tabLayout.setCurrentTab(position);
                    // Position 0 logs the opened-images event and position 1 the sealed-images
                    // event. Nothing is logged, and no tab moves, while tabLayout is still null.
                    if (position == 0) {
                        MobclickAgent.onEvent(SealImageContainerFragment.this.getActivity(), "sealImage_comic_detail_open_V3");
                    } else if (position == 1) {
                        MobclickAgent.onEvent(SealImageContainerFragment.this.getActivity(), "sealImage_comic_detail_close_V3");
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initTabLayout(View view) {
        tabLayout = (CommonTabLayout) view.findViewById(R.id.fragment_seal_image_container_tab_layout);
        // The tab titles come from initTabEntities, which runs in onCreate before the view exists.
        tabLayout.setTabData(tabEntities);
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

    public void pushOpenedItem(int chapterId, int imageId, String name, String previewImageUrl, String highImageUrl,
                               int optPraise, int totalParise) {
        // Index 0 is the opened-images page. The cast relies on initPages adding
        // SealImageOpenFragment first.
        Fragment fragment = pageFragments.get(0);
        if (null != fragment) {
            ((SealImageOpenFragment) fragment).addItem(chapterId, imageId, name, previewImageUrl, highImageUrl,
                    optPraise, totalParise);
        }
    }


    /*
    * 已解锁、未解锁 inner class*/
    private class SealImageComicTagEntity implements CustomTabEntity {
        private String title;

        public SealImageComicTagEntity(String title) {
            this.title = title;
        }

        @Override
        public String getTabTitle() {
            return title;
        }

        @Override
        public int getTabSelectedIcon() {
            // Both icon ids are 0, so these entries supply no icon resources.
            return 0;
        }

        @Override
        public int getTabUnselectedIcon() {
            return 0;
        }
    }

    /*
    * 总容器FragmentAdapter*/
    private class DetailPagerAdapter extends FragmentPagerAdapter {

        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Zero pages when pageFragments was never built, which leaves the pager empty.
            return pageFragments != null && !pageFragments.isEmpty() ? pageFragments.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            return pageFragments != null && !pageFragments.isEmpty() ? pageFragments.get(position) : null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Keeps pageFragments pointing at the instance the manager actually shows, including one
            // restored after rotation or process recreation.
            Object item = super.instantiateItem(container, position);
            // Only replaces an existing slot, so the list never grows here.
            if (pageFragments != null && item instanceof Fragment) {
                pageFragments.set(position, (Fragment) item);
            }
            return item;
        }
    }
}
