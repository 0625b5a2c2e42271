/*
 * Builds the comic picks screen on top of U17RecyclerFragment. Its overrides give the base class
 * the layout and view ids, the request URL and result class, a six-column grid, and hooks it runs
 * around loading and rendering. When the result carries ads, addHeader inflates a header with an
 * auto-scrolling ad carousel. onDataRendered then shows or hides a notice bar inside that same
 * header, based on a stored next-show time. Clicks on an ad or on the notice go through
 * handleAdClick, which either maps a label to an in-app screen via jump or passes the ad's
 * key/value pairs to GoToHelper. A user-change event clears the adapter and reloads the list for
 * the new user id.
 */
package com.melsavio.comic.phone.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.GameActivity;
import com.melsavio.comic.phone.activitys.LoginActivity;
import com.melsavio.comic.phone.activitys.MineSecondActivity;
import com.melsavio.comic.phone.activitys.PayActivity;
import com.melsavio.comic.phone.activitys.U17HtmlActivity;
import com.melsavio.comic.phone.adapters.NewBoutiqueRecyclerViewAdapter;
import com.melsavio.comic.phone.custom_ui.BoutiqueItemDecoration;
import com.melsavio.comic.phone.custom_ui.U17DefaultInfiniteIndicator;
import com.melsavio.comic.phone.dialog.NoNetworkDialog;
import com.melsavio.comic.phone.other.MainLoadingLayout;
import com.melsavio.comic.phone.viewholders.NewBoutiqueRecyclerViewHolder;
import com.melsavio.commonui.InfiniteIndicator.RecyclingPagerAdapter;
import com.melsavio.commonui.U17Loading.NewU17LoadingLayout;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.SPHelper;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.configs.UserChangeEvent;
import com.melsavio.loader.entitys.AD;
import com.melsavio.loader.entitys.BoutiqueDividedItem;
import com.melsavio.loader.entitys.NewBoutiqueReturnData;
import com.melsavio.loader.entitys.Page;
import com.melsavio.loader.entitys.U17Map;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.GoToHelper;
import com.melsavio.utils.SoundPoolManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 漫画精选页
 */

public class NewBoutiqueFragment extends
    U17RecyclerFragment<BoutiqueDividedItem, NewBoutiqueReturnData, NewBoutiqueRecyclerViewHolder, NewBoutiqueRecyclerViewAdapter> {

    /**
     * Column count of the grid; every span size in initLayoutManager is a share of these 6
     * columns, so a 3 fits two items on a row and a 2 fits three.
     */
    public static final int spanCount = 6;


    /**
     * The carousel and notice views are looked up once and kept; they live inside headView and are
     * reused on later renders.
     */
    private U17DefaultInfiniteIndicator adsIndicator;
    private LinearLayout noticeLayout;
    private TextView noticeText;
    private View headView;

    /**
     * Id of the logged-in user, or 0 when there is no user or the id is not positive; set in
     * onCreate and onRefreshUser and read by onBeforeRender.
     */
    private int userId = 0;

    /**
     * Binds the notice text and its two click handlers, looking the views up in the passed view
     * only on the first call. Tapping the text opens the ad when the network is up and shows a
     * no-network dialog otherwise. Closing hides the bar and stores the next show time, which
     * onDataRendered compares with the current time.
     */
    private void showNotice(View view, final AD ad) {
        if (noticeLayout == null && noticeText == null) {
            noticeLayout = (LinearLayout) view.findViewById(R.id.main_boutique_notice);
            noticeText = (TextView) noticeLayout.findViewById(R.id.main_boutique_notice_text);
        }
        noticeText.setText(ad.getContent());
        noticeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                if (ContextUtil.isNetworkAvailable(getActivity())) {
                    handleAdClick(ad);
                } else {
                    new NoNetworkDialog(getActivity()).show();
                }
            }
        });
        noticeLayout.findViewById(R.id.main_boutique_notice_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                noticeLayout.setVisibility(View.GONE);
                // Saving this time keeps the bar hidden on later renders until the clock passes
                // it.
                U17AppCfg.getInstance().setNoticeShowTime(DataTypeUtils.getNextShowTime());
            }
        });
    }


    /**
     * Maps a label string, taken from an ad's url entry, to an in-app destination and logs an
     * analytics event; a label that matches no case does nothing. Login checks differ per case:
     * some test for a user object, some for an empty token, and the task case needs both, sending
     * the user to login otherwise.
     */
    private void jump(String resultStr) {
        switch (resultStr) {
            case "消费记录":
                if (U17UserCfg.getUser() == null) {
                    LoginActivity.startLogin(this);
                } else {
                    MineSecondActivity.start(this.getContext(), AccountInfoFragment.class.getName());
                }
                MobclickAgent.onEvent(getContext(), "user_center_account_info_V3");
                break;
            case "我的VIP":
                if (U17UserCfg.getUser() == null) {
                    LoginActivity.startLogin(this);
                } else {
                    Bundle mBundle = new Bundle();
                    mBundle.putString("from", "mine");
                    mBundle.putInt("Recharge_type", 1);
                    PayActivity.launchWithArgs(getActivity(), mBundle);
                    MobclickAgent.onEvent(getActivity(), "my_becomevip_click_V3");
                }
                break;
            case "漫豆商城":
                Toast.makeText(getActivity(), "敬请期待", Toast.LENGTH_SHORT).show();
                break;
            case "关于我们":
                MineSecondActivity.start(this.getContext(), AboutUsFragment.class.getName());
                MobclickAgent.onEvent(getContext(), "my_about_click_V3");
                break;
            case "消息":
                if (TextUtils.isEmpty(U17UserCfg.getToken())) {
                    // Returning here also skips the analytics event, unlike the first case, which
                    // logs its event even when it starts login.
                    LoginActivity.startLogin(this);
                    return;
                }
                MineSecondActivity.start(this.getContext(), UserMessageFragment.class.getName());
                MobclickAgent.onEvent(this.getContext(), "my_sealImage_click_V3");
                break;
            case "问题反馈":
                // Extra user info is attached to feedback only when someone is logged in; if
                // building the JSON fails, the error is printed and the feedback screen still
                // opens.
                if (U17UserCfg.getUser() != null) {
                    JSONObject extInfo = new JSONObject();
                    try {
                        extInfo.put("userId", U17UserCfg.getUser().getUserId());
                        extInfo.put("mobile", U17UserCfg.getUser().getPhoneNumber());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    FeedbackAPI.setAppExtInfo(extInfo);
                }
                FeedbackAPI.openFeedbackActivity();
                MobclickAgent.onEvent(getContext(), "my_backinfo_click_V3");
                break;
            case "优惠券":
                if (TextUtils.isEmpty(U17UserCfg.getToken())) {
                    LoginActivity.startLogin(this);
                    return;
                }
                MineSecondActivity.start(this.getContext(), CouponFragment.class.getName());
                // Records in shared preferences that the coupon page has been opened.
                SPHelper.put("com.melsavio.phone.SharedPreferences", "has_check_coupon", true);
                MobclickAgent.onEvent(this.getContext(), "my_sealImage_click_V3");
                break;
            case "漫豆及勋章":
                U17HtmlActivity.startUrlWithTitle(getActivity(), U17NetCfg.apiBaseUrl + "medal/get.jspx", "漫豆及勋章");
                MobclickAgent.onEvent(getContext(), "user_center_become_author_V3");
                break;
            case "任务":
                if (U17UserCfg.getUser() == null || TextUtils.isEmpty(U17UserCfg.getToken())) {
                    LoginActivity.startLogin(this);
                    return;
                }
                U17HtmlActivity.startUrlWithTitle(getActivity(), U17NetCfg.apiBaseUrl + "task/index.jspx", "任务");
                MobclickAgent.onEvent(getContext(), "user_center_check_in_V3");
                break;
            case "游戏":
                GameActivity.start(getContext());
                MobclickAgent.onEvent(getContext(), "home_page_game_V3");
                break;
            default:
                break;
        }
    }

    /**
     * Routes an ad click. Type 3 needs a login: with no user it starts login and stops, and with a
     * user it rewrites the ad to type 2, which also holds for later clicks on the same ad object.
     * Type 7 looks for a non-empty url entry and hands it to jump. Everything else, including type
     * 7 without a usable url, falls through to GoToHelper with the ad's key/value pairs.
     */
    private void handleAdClick(AD ad) {
        int linkType = ad.getLinkType();
        if (linkType == 3) {
            if (U17UserCfg.getUser() == null) {
                LoginActivity.startLogin(NewBoutiqueFragment.this);
                return;
            } else {
                ad.setLinkType(2);
            }
        }

        // This test uses the local copy, so an ad rewritten from 3 to 2 above skips this branch;
        // below, getLinkType() returns 2 for it, so the cover gets added.
        if (linkType == 7) {
            String resultStr = null;
            List<U17Map> mapList = ad.getMapList();
            if (mapList != null) {
                if (mapList.size() == 0) {
                    resultStr = null;
                } else {
                    // When several entries have the key url, the last one wins.
                    for (U17Map item : mapList) {
                        if ("url".equals(item.getKey())) {
                            resultStr = item.getVal();
                        }
                    }
                }
            }
            if (resultStr != null && !"".equals(resultStr)) {
                jump(resultStr);
                return;
            }
        }

        String cover = ad.getCover();
        List<U17Map> mapList = ad.getMapList();
        // When DataTypeUtils.isEmpty reports no pairs, nothing is opened and no event is logged.
        if (!DataTypeUtils.isEmpty(mapList)) {
            HashMap<String, String> params = new HashMap<>();
            int size = mapList.size();
            for (int i = 0; i < size; i++) {
                U17Map item = mapList.get(i);
                params.put(item.getKey(), item.getVal());
            }
            // Types 5 and 2 also get the ad's cover under the key cover, which replaces any cover
            // pair taken from the list.
            if (ad.getLinkType() == 5 || ad.getLinkType() == 2) {
                params.put("cover", cover);
            }
            GoToHelper.goTo(getActivity(), ad.getLinkType(), params);
            HashMap<String, String> umParams = new HashMap<>();
            umParams.put("u17_id", ad.getId() + "");
            MobclickAgent.onEvent(getContext(), "home_page_boutique_head_gallery_V3", umParams);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_boutique;
    }

    /**
     * The base class passes the header data here, and the code casts it to a list of ads; null
     * data adds nothing. The header view and carousel are created once and reused. On each call,
     * though, the click listener, size, timing and pages are set again and the header is added to
     * the adapter.
     */
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected void addHeader(int fromPosition, Object data) {
        if (data != null) {
            final List<AD> ads = (List<AD>) data;
            if (headView == null) {
                headView = LayoutInflater.from(getActivity()).inflate(R.layout.main_boutique_item_type_head, recyclerView, false);
            }
            if (adsIndicator == null) {
                adsIndicator = (U17DefaultInfiniteIndicator) headView.findViewById(R.id.main_boutique_ads);
            }
            adsIndicator.setInfiniteIndicatorImageRatio(0.8f);
            adsIndicator.setOnPageClickListener(new RecyclingPagerAdapter.OnPageClickListener() {
                @Override
                public void onPageClick(int position, Page page) {
                    if (ContextUtil.isNetworkAvailable(getActivity())) {
                        final AD ad = (AD) page;
                        handleAdClick(ad);
                    } else {
                        new NoNetworkDialog(getActivity()).show();
                    }
                }
            });

            // The carousel height follows a 1280:720 ratio of the display width using integer
            // division; a 1080-pixel-wide display gives 1080 * 720 / 1280 = 607 pixels.
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();

            ViewGroup.LayoutParams layoutParams = adsIndicator.getLayoutParams();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = width * 720 / 1280;
            adsIndicator.setLayoutParams(layoutParams);

            adsIndicator.setInterval(3000);
            adsIndicator.setScrollDurationFactor(2);
            // The ads become the carousel's pages, so a page click arrives as a Page and the
            // listener above casts it back to AD.
            adsIndicator.setPages(ads);
            adsIndicator.setCustomIndicator();

            adapter.addHeaderView(headView);
        }
    }

    @Override
    protected void onItemClick(View view, int position) {

    }

    @Override
    protected int getLoadingLayoutId() {
        return R.id.main_boutique_loadingLayout;
    }

    @Override
    protected void addFooter(int fromPosition, Object data) {
    }

    @Override
    protected int getRefreshLayoutId() {
        return R.id.main_boutique_ptr;
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.boutique_recyclerView;
    }

    @Override
    protected String getRequestUrl() {
        return U17NetCfg.getBoutiqueListUrl();
    }

    @Override
    protected Class<NewBoutiqueReturnData> getDataClass() {
        return NewBoutiqueReturnData.class;
    }

    /**
     * Sets each row's width out of the 6 columns from the item's adapter view type. Types 3 and 6
     * take half a row and types 7 and 8 a third. Every other type, including the three values
     * starting at Integer.MIN_VALUE and any unknown type, takes the full row.
     */
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected void initLayoutManager() {
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize;
                switch (getAdapter().getItemViewType(position)) {
                    case -2147483648:
                        spanSize = 6;
                        break;
                    case -2147483647:
                        spanSize = 6;
                        break;
                    case -2147483646:
                        spanSize = 6;
                        break;
                    case 1:
                        spanSize = 6;
                        break;
                    case 2:
                        spanSize = 6;
                        break;
                    case 3:
                        spanSize = 3;
                        break;
                    case 4:
                        spanSize = 6;
                        break;
                    case 5:
                        spanSize = 6;
                        break;
                    case 6:
                        spanSize = 3;
                        break;
                    case 7:
                        spanSize = 2;
                        break;
                    case 8:
                        spanSize = 2;
                        break;
                    case 9:
                        spanSize = 6;
                        break;
                    default:
                        spanSize = 6;
                        break;
                }
                return spanSize;
            }
        });
        getRecyclerView().setLayoutManager(layoutManager);
    }

    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected void initAdapter() {
        // Only attaches the item decoration to the recycler view.
        recyclerView.addItemDecoration(new BoutiqueItemDecoration(getActivity()));
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected boolean isPinContent() {
        return true;
    }

    @Override
    protected void onAdapterReused() {
        // Resets the adapter's user state whenever the base class reuses an existing adapter.
        getAdapter().initUserState();
    }

    /**
     * Shows the notice only when the result has one with a non-negative id and non-empty content
     * and the current time is past the stored next-show time. In every other case it hides the bar
     * if it exists and is showing. For example, after the user closes the bar, later renders keep
     * it hidden until the saved time passes.
     */
    @Override
    protected void onDataRendered() {
        if (resultData != null) {
            final AD notice = resultData.getNotice();
            if (notice != null && notice.getId() >= 0 && !TextUtils.isEmpty(notice.getContent())) {
                long receiveTime = System.currentTimeMillis();
                long lastTime = U17AppCfg.getInstance().getNoticeShowTime();
                if (receiveTime > lastTime) {
                    // The notice views are looked up inside headView, the header built by
                    // addHeader.
                    showNotice(headView, notice);
                    noticeLayout.setVisibility(View.VISIBLE);
                } else {
                    if (noticeLayout != null && noticeLayout.getVisibility() != View.GONE) {
                        noticeLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                if (noticeLayout != null && noticeLayout.getVisibility() != View.GONE) {
                    noticeLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Registers for user-change events, which onDestroy undoes, and reads the starting userId.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        if (U17UserCfg.getUser() != null && U17UserCfg.getUser().getUserId() > 0) {
            userId = U17UserCfg.getUser().getUserId();
        } else {
            userId = 0;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The carousel exists only once a header with ads has been built, hence the null check;
        // onResume restarts it.
        if (adsIndicator != null) {
            adsIndicator.stopPlay();
        }
    }

    /**
     * Runs on the main thread on each user change. It refreshes userId and empties the adapter.
     * Only while the activity exists and is not finishing, and the root view has been created,
     * does it rebuild the views and start a pull-to-refresh load.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshUser(UserChangeEvent event) {
        if (U17UserCfg.getUser() != null && U17UserCfg.getUser().getUserId() > 0) {
            userId = U17UserCfg.getUser().getUserId();
        } else {
            userId = 0;
        }
        if (adapter != null) {
            adapter.clear();
        }
        if (getActivity() != null && !getActivity().isFinishing() && rootView != null) {
            initViews(rootView);
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adsIndicator != null) {
            adsIndicator.startPlay();
        }
    }

    @Override
    protected NewBoutiqueRecyclerViewAdapter createAdapter() {
        return new NewBoutiqueRecyclerViewAdapter(getActivity());
    }

    /**
     * Passes the result's edit time to the adapter as the read time, only for a logged-in user; an
     * unparsable value becomes 0.
     */
    @Override
    protected void onBeforeRender() {
        String editTime = resultData.getEditTime();
        if (userId > 0) {
            long readTime = DataTypeUtils.parseLong(editTime, 0);
            getAdapter().setReadTime(readTime);
        }
    }

    @Override
    protected NewU17LoadingLayout getLoadingLayout(View rootView) {
        // The view at the loading-layout id is cast to MainLoadingLayout.
        return (MainLoadingLayout) rootView.findViewById(getLoadingLayoutId());
    }
}
