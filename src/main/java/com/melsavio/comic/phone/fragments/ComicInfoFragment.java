/*
 * Hosts the comic info screen: a header with the author's avatar and name over a blurred cover,
 * plus a details page and a related works page switched by a tab bar. onCreate reads the comic id,
 * user id and author name from the arguments and builds both child fragments, then onViewCreated
 * wires the header, the ViewPager and the tabs. The header reads the same preloaded comic detail
 * as the detail page and fills itself only when the ids match. The blurred cover is stored in the
 * image fetcher's memory cache under a key built from the cover URL and screen width, so a later
 * visit can reuse it instead of blurring again.
 */
package com.melsavio.comic.phone.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.commonui.RoundImageView;
import com.melsavio.commonui.blurry.BlurFactor;
import com.melsavio.commonui.blurry.BlurTask;
import com.melsavio.commonui.drawee.U17DraweeView;
import com.melsavio.loader.entitys.comic.ComicRealtimeReturnData;
import com.melsavio.loader.entitys.comic.ComicStatic;
import com.melsavio.loader.entitys.comic.ComicStaticAuthor;
import com.melsavio.loader.entitys.comic.ComicStaticReturnData;
import com.melsavio.loader.imageloader.ImageFetcher;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.loader.imageloader.cache.ImageCache;
import com.melsavio.phone.read.core.model.ComicDetail;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ComicInfoFragment extends BaseFragment {

    private int comicId;//漫画id

    /**
     * Kept as a field because both the cache-hit path in setupHeader and the blur callback in
     * loadBlurredCover write into this view.
     */
    private RoundImageView coverBgView;//背景
    private CommonTabLayout tabLayout;//tab
    private ViewPager viewPager;//viewPager

    /**
     * Built in initFragments and read by InfoPageAdapter; index 0 is the details page and index 1
     * the related works page, matching titles and the tab order.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();//需要显示的子页面
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<CustomTabEntity>();//tab条目

    private ImageFetcher imageFetcher;

    private String[] titles = {"漫画详情", "相关作品"};

    /**
     * Tab entry that carries only a title; both icon getters return 0.
     */
    private class InfoTagEntity implements CustomTabEntity {
        private String title;

        public InfoTagEntity(String title) {
            this.title = title;
        }

        @Override
        public String getTabTitle() {
            return title;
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
     * Serves the prebuilt instances in fragments; count and position follow that list, so the tabs
     * and pages line up only while both lists hold the same two entries in the same order.
     */
    private class InfoPageAdapter extends FragmentPagerAdapter {

        public InfoPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments != null ? fragments.get(position) : null;
        }
    }

    /**
     * Defaults kept when no arguments are passed; userId is forwarded to the related works page.
     */
    private String userId = "0";//作者id
    private String authorName = "";//作者名称

    /**
     * 初始化子页面
     */
    public void initFragments() {
        // Clearing first keeps a repeated call from appending duplicate pages.
        fragments.clear();

        //详情
        Bundle detail_bundle = new Bundle();
        detail_bundle.putInt("comic_id", comicId);
        // Each child gets its own Bundle: the detail page needs only the comic id, and the related
        // works page gets the user id and comic id.
        Fragment detailFragment = Fragment.instantiate(getActivity(), ComicInfoDetailFragment.class.getName(), detail_bundle);

        //相关作品
        Bundle author_bundle = new Bundle();
        author_bundle.putString("user_id", userId);
        author_bundle.putInt("comic_id", comicId);
        Fragment authorWorksFragment = Fragment.instantiate(getActivity(), AuthorWorksFragment.class.getName(), author_bundle);

        fragments.add(detailFragment);
        fragments.add(authorWorksFragment);
    }

    /**
     * The pager is created before the tabs, and the tab listener checks viewPager for null, so a
     * tab selection before the pager exists would do nothing.
     */
    private void setupViews(View view) {
        setupHeader(view);

        setupViewPager(view);

        setupTabs(view);
    }

    /**
     * 给封面背景高斯模糊
     *
     * @param imageView
     */
    private void loadBlurredCover(final RoundImageView imageView, final String url) {
        // Only onLoadComplete does work: it takes the loaded cover, blurs it and shows it.
        ImageFetcher.NormalBitmapLoadListener listener = new ImageFetcher.NormalBitmapLoadListener() {
            @Override
            public void onProgress(int percent, String localPath) {
            }

            @Override
            public void onLoadComplete(String imgUrl, BitmapDrawable bitmapDrawable, ImageView targetView,
                          int curPosition, boolean fromCache) {
                // Returns on a missing bitmap or a finished activity, since the blur task and the
                // screen width lookup both need the activity.
                if (bitmapDrawable == null || bitmapDrawable.getBitmap() == null) {
                    return;
                }

                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                Bitmap bitmap = bitmapDrawable.getBitmap();

                BlurFactor factor = new BlurFactor(bitmap.getWidth(), bitmap.getHeight());
                // The blur runs in BlurTask and reports through done, which checks the activity
                // again because it may have finished while blurring.
                BlurTask blurTask = new BlurTask(getActivity(), factor, bitmap, new BlurTask.Callback() {
                    @Override
                    public void done(Bitmap bitmap) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        if (imageFetcher != null && imageFetcher.getImageCache() != null && imageFetcher.getImageCache().memoryCache != null) {
                            // Uses the same key formula as setupHeader. For a cover "c.jpg" on a
                            // screen 1080 pixels wide, the hashed string is "c.jpg1080blur", so
                            // the next setupHeader for this cover finds the blurred drawable and
                            // skips the load and blur. If the fetcher, cache or memory cache is
                            // missing, caching is skipped but the view is still updated.
                            String hashKey = ImageCache.hashKeyForDisk(url + ContextUtil.getScreenWidth(getActivity()) + "blur");
                            imageFetcher.getImageCache().memoryCache.put(hashKey, new BitmapDrawable(bitmap));
                        }
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setImageBitmap(bitmap);
                    }
                });
                blurTask.execute();
            }

            @Override
            public void onLoadStart(ImageView imageView) {
            }
        };

        // Requests the cover at screen width with the default placeholder; the listener above
        // receives the result.
        imageFetcher.loadImageWithListener(url, imageView, listener, R.mipmap.main_recycler_image_default, ContextUtil.getScreenWidth(getActivity()));
    }

    /**
     * 设置头部
     */
    private void setupHeader(View view) {
        //作者头像
        U17DraweeView disCover = view.findViewById(R.id.fragment_comic_info_cover);
        //头部背景
        coverBgView = view.findViewById(R.id.fragment_comic_info_cover_bg);
        //作者名称
        TextView disName = view.findViewById(R.id.fragment_comic_info_name);
        //返回按钮
        view.findViewById(R.id.fragment_comic_info_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the click sound before handing off to the activity's back handling.
                SoundPoolManager.getInstance().play(getContext());
                getActivity().onBackPressed();
            }
        });

        ComicDetail comicDetail = MelsavioApp.getApp().getPreLoadManager().getComicDetail();

        // When no matching detail is cached, only the back button is wired; the name, avatar and
        // background stay as inflated.
        if (comicDetail == null || comicId != comicDetail.getComicId()) {
            return;
        }

        //漫画信息
        ComicStaticReturnData staticData = comicDetail.getComicStaticData();
        ComicRealtimeReturnData realtimeData = comicDetail.getComicRealtimeData();

        if (staticData == null || realtimeData == null) {
            return;
        }

        //作品信息
        ComicStatic comicStatic = staticData.getComicStatic();
        if (comicStatic == null) {
            return;
        }

        //作者信息
        ComicStaticAuthor comicStaticAuthor = comicStatic.getComicStaticAuthor();
        if (comicStaticAuthor != null) {
            // The avatar request is sized by the user_header_width dimension, and the controller
            // turns off tap-to-retry and autoplays animations.
            ImageRequest build = new ImageRequest(comicStaticAuthor.getAvatar(), getActivity().getResources().getDimensionPixelOffset(R.dimen.user_header_width), "/melsavio/cache/photo");
            disCover.setController(MelsavioApp.getImageLoaderBuilder().setImageRequest(build).setTapToRetryEnabled(false).setAutoPlayAnimations(true).build());
            disName.setText(comicStaticAuthor.getName());
        }

        // With no image fetcher there is no cache to read and nothing to load with, so the
        // background stays as inflated.
        if (imageFetcher == null) {
            return;
        }

        // Below API level 14 the background gets a translucent dark colour instead of a blurred
        // cover.
        if (Build.VERSION.SDK_INT < 14) {
            coverBgView.setBackgroundColor(Color.parseColor("#8f000000"));
        } else {
            String hashKey = ImageCache.hashKeyForDisk(comicStatic.getCover() + ContextUtil.getScreenWidth(getActivity()) + "blur");

            // A cache hit shows the earlier blurred drawable at once; a miss starts
            // loadBlurredCover, which fills this same cache entry when it finishes.
            BitmapDrawable blurBit = imageFetcher.getImageCache().memoryCache.get(hashKey);

            if (blurBit != null) {
                coverBgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                coverBgView.setImageDrawable(blurBit);
            } else {
                loadBlurredCover(coverBgView, comicStatic.getCover());
            }

        }
    }

    /**
     * 设置tab
     */
    private void setupTabs(View view) {
        tabLayout = view.findViewById(R.id.fragment_comic_info_tab);
        // Rebuilt from titles on every view creation, so setTabData always receives exactly the
        // two titles.
        tabEntities.clear();
        tabEntities.add(new InfoTagEntity(titles[0]));
        tabEntities.add(new InfoTagEntity(titles[1]));
        tabLayout.setTabData(tabEntities);

        // Tab taps move the pager, and the pager's page listener moves the tab back, keeping both
        // on the same index.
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
     * 设置viewpager
     */
    private void setupViewPager(View view) {
        viewPager = view.findViewById(R.id.fragment_comic_info_view_pager);
        FragmentManager fragmentManager = getChildFragmentManager();

        viewPager.setAdapter(new InfoPageAdapter(fragmentManager));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (tabLayout != null) {
                    tabLayout.setCurrentTab(position);
                    // Each selected page also logs one analytics event through MobclickAgent; a
                    // position other than 0 or 1, or a missing tabLayout, logs nothing.
                    if (position == 0) {
                        MobclickAgent.onEvent(getActivity(), "comic_info_detail_V3");
                    } else if (position == 1) {
                        MobclickAgent.onEvent(getActivity(), "comic_info_other_work_V3");
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fetcher is set before the views are built so that setupHeader and loadBlurredCover
        // can use it.
        imageFetcher = ImageFetcher.getInstance();

        if (getArguments() != null) {
            comicId = getArguments().getInt("comic_id");
            userId = getArguments().getString("user_id");
            authorName = getArguments().getString("author_name");
        }

        // Runs after the arguments are read, because both child bundles copy comicId and userId.
        initFragments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comic_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views are built after initFragments has run in onCreate, so the adapter already
        // holds both pages when it is attached.
        setupViews(view);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
