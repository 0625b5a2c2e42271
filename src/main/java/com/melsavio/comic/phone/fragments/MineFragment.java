/*
 * Builds the "mine" page: a pull-to-refresh list of user menu rows headed by the current user,
 * with login-gated navigation from each row. onCreateView inflates once and calls initViews, which
 * wires the refresh layout, builds the menu from menuTitles and the icon arrays, and installs a
 * UserAdapter; onResume then syncs login state and the message red dot. Pulling down calls
 * refreshUserInfo and loadMessageCount, whose callbacks write back into U17UserCfg, U17AppCfg and
 * the adapter. EventBus subscriptions, registered in onCreate and released in onDestroy, let other
 * screens trigger a rebuild, a user refresh, a message-count reload or the frozen-account dialog.
 * A one-time guide mask may be laid over the activity after the list first lays out.
 */
package com.melsavio.comic.phone.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.GameActivity;
import com.melsavio.comic.phone.activitys.LoginActivity;
import com.melsavio.comic.phone.activitys.MainActivity;
import com.melsavio.comic.phone.activitys.MineSecondActivity;
import com.melsavio.comic.phone.activitys.PayActivity;
import com.melsavio.comic.phone.activitys.U17HtmlActivity;
import com.melsavio.comic.phone.adapters.UserAdapter;
import com.melsavio.comic.phone.custom_ui.MineMaskView;
import com.melsavio.comic.phone.models.UserMenuItem;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.commonui.U17PtrDefaultHandler;
import com.melsavio.commonui.U17RefreshHead;
import com.melsavio.commonui.dialog.FrozenUserDialog;
import com.melsavio.commonui.recyclerView.BaseRecyclerViewAdapter;
import com.melsavio.commonui.recyclerView.DetectableRecyclerView;
import com.melsavio.configs.RefreshUserMessageEvent;
import com.melsavio.configs.SPHelper;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.UserMessageCountReturnData;
import com.melsavio.models.FrozenDayData;
import com.melsavio.models.UserEntity;
import com.melsavio.models.UserReturnData;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.event.RefreshSpringStyleEvent;
import com.melsavio.utils.event.RefreshUserData;
import com.melsavio.utils.event.ShowOrHideGameEvent;
import com.melsavio.utils.event.VipDisableTipEvent;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * user list page fragment of main page
 */
public class MineFragment extends BaseFragment implements UserAdapter.OnUserLayoutCompleteListener {

    /**
     * Each constant is both a row title and a switch label in onMenuItemClick, so a row reacts to
     * a tap only if its title equals one of these exactly.
     */
    private static final String MESSAGE = "\u6d88\u606f";
    private static final String MY_VIP = "\u6211\u7684VIP";
    private static final String CONSUME_RECORD = "\u6d88\u8d39\u8bb0\u5f55";
    private static final String COMIC_STORE = "\u6f2b\u8c46\u5546\u57ce";
    private static final String COUPON = "\u4f18\u60e0\u5238";
    private static final String TASK = "\u4efb\u52a1";
    private static final String GAME = "\u6e38\u620f";
    private static final String COMIC_AUTHOR = "\u6f2b\u8c46\u53ca\u52cb\u7ae0";
    private static final String ABOUT_US = "\u5173\u4e8e\u6211\u4eec";
    private static final String PROBLEM_FEEDBACK = "\u95ee\u9898\u53cd\u9988";

    /**
     * Kept across view re-creation so onCreateView inflates only once; onDestroyView detaches it
     * from its old parent so it can be returned again.
     */
    private View rootView;
    private PtrClassicFrameLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private DetectableRecyclerView userList;
    private UserAdapter userAdapter;
    private List<UserMenuItem> menuItems;

    /**
     * Held so showFrozenDialog can skip creating a second dialog while one is still showing.
     */
    private FrozenUserDialog frozenDialog;

    /**
     * Added to the activity's container rather than this fragment's view, so onHiddenChanged has
     * to hide and show it by hand.
     */
    private MineMaskView maskView;
    /**
     * True while the one-time guide mask is still pending; read from U17AppCfg in onCreate and
     * cleared once the mask has been added.
     */
    private boolean springEnabled;
    private FragmentManager fragmentManager;

    /**
     * Stops repeated pulls from starting overlapping user-info requests; only the refreshUserInfo
     * callbacks reset it.
     */
    private boolean refreshing;

    private U17RefreshHead refreshHead;

    private ImageView headerImageView;
    private TextView headerTextView;
    /**
     * Indexed in step with menuTitles, so entry i is the icon for menuTitles[i]; both arrays must
     * keep the same length and order.
     */
    private int[] menuIcons = {
            R.mipmap.user_list_coupon,
            R.mipmap.user_list_recharge,
            R.mipmap.user_list_account_infomation,
            R.mipmap.user_list_subscribe,
            R.mipmap.user_list_seal,
            R.mipmap.user_list_sign,
            R.mipmap.user_list_game,
            R.mipmap.user_list_author,
            R.mipmap.user_list_about_us};
    /**
     * Chosen over menuIcons by buildMenuItems when the "spring_main_activity" preference is true,
     * and indexed the same way.
     */
    private int[] springMenuIcons = {
            R.mipmap.user_list_coupon,
            R.mipmap.user_list_recharge,
            R.mipmap.user_list_account_infomation,
            R.mipmap.user_list_subscribe,
            R.mipmap.user_list_seal,
            R.mipmap.user_list_sign,
            R.mipmap.user_list_game,
            R.mipmap.user_list_author,
            R.mipmap.user_list_about_us};
    /**
     * Order sets row order; MESSAGE is first, which is why the message-count code refreshes
     * adapter item 0.
     */
    private String[] menuTitles = {MESSAGE, MY_VIP, CONSUME_RECORD, COMIC_STORE, COUPON, TASK, GAME, COMIC_AUTHOR, ABOUT_US};

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per fragment instance; later initViews calls see whatever showMineMask has
        // since set.
        springEnabled = U17AppCfg.getInstance().isShowMineGuide();
        fragmentManager = getFragmentManager();
        pageName = "mine";
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained rootView is reused as is, but initViews still runs each time and rebuilds the
        // list adapter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        }
        initViews();
        // Counts are fetched here only when both cached values are still zero, i.e. nothing has
        // been loaded yet; otherwise onResume works from the cached counts.
        if (U17AppCfg.getInstance().getMessageCount() == 0l && U17AppCfg.getInstance().getLocalMessageCount() == 0l) {
            loadMessageCount();
        }
        return rootView;
    }

    public void initViews() {
        /**
         * 初始化用户信息相关Views
         */
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.main_mine_ptr);
        refreshLayout.disableWhenHorizontalMove(true);
        // The header is created and attached once; adding it again on each initViews call would
        // register a second UI handler.
        if (refreshHead == null) {
            refreshHead = new U17RefreshHead(getActivity());
            refreshLayout.setHeaderView(refreshHead);
            refreshLayout.addPtrUIHandler(refreshHead);
        }
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Both requests start together, but only the user-info callbacks end the refresh
                // animation and clear the flag.
                if (!refreshing) {
                    refreshing = true;
                    refreshUserInfo();
                    loadMessageCount();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down is allowed only when the list itself can no longer scroll up.
                return U17PtrDefaultHandler.canPullDown(frame, userList, header);
            }
        });

        // Ends any refresh left running, so a rebuilt view never starts in the spinning state.
        refreshLayout.refreshComplete();

        userList = (DetectableRecyclerView) rootView.findViewById(R.id.id_user_list);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Disabling split touches keeps two fingers from tapping two rows at once.
            userList.setMotionEventSplittingEnabled(false);
        }

        menuItems = buildMenuItems();
        userAdapter = new UserAdapter(getActivity());
        // The adapter reports row positions only while the guide is pending, and that report is
        // what triggers showMineMask.
        if (springEnabled) {
            userAdapter.setOnUserLayoutCompleteListener(this);
        }
        userAdapter.setMenuItems(menuItems);
        userAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onMenuItemClick(position);
            }
        });
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        userList.setLayoutManager(layoutManager);
        userList.setAdapter(userAdapter);
    }

    /**
     * Receives the on-screen position of a laid-out row from the adapter and uses it to place the
     * guide mask's highlight.
     */
    @Override
    public void onLayoutComplete(int rectX, int rectY) {
        showMineMask(rectX, rectY);
    }

    /**
     * Pull-to-refresh works only when both a user object and a token are present; a logged-out
     * user cannot pull.
     */
    public void updateUserState() {
        if (userAdapter != null) {
            userAdapter.setUser(U17UserCfg.getUser());
            if (U17UserCfg.getUser() == null || TextUtils.isEmpty(U17UserCfg.getToken())) {
                refreshLayout.setEnabled(false);
            } else {
                refreshLayout.setEnabled(true);
            }
        }
    }

    public void loadMessageCount() {
        // Needs both a token and a user; with either one missing no request is made and the cached
        // counts stay as they are.
        if (!TextUtils.isEmpty(U17UserCfg.getToken()) && U17UserCfg.getUser() != null) {
            String userMessageCountUrl = U17NetCfg.getUserMessageCountUrl(getContext());

            GsonVolleyLoaderFactory.createObjectLoader(getContext(),
                    userMessageCountUrl, UserMessageCountReturnData.class).loadWithFlag(new GsonVolleyLoaderForObject.GsonLoaderCallback<UserMessageCountReturnData>() {
                @Override
                public void onError(int errorCode, String errorMsg) {

                }

                @Override
                public void onSuccess(UserMessageCountReturnData returnData) {
                    // The response can arrive after the fragment has left its activity, so nothing
                    // is touched unless it is still attached.
                    if (getActivity() != null && !getActivity().isFinishing() && isAdded() && returnData != null) {
                        // A negative count is not stored and the previous cached value is kept.
                        if (returnData.getMessageCount() >= 0l) {
                            U17AppCfg.getInstance().setMessageCount(returnData.getMessageCount());//消息
                        }

                        if (returnData.getLocalMessageCount() >= 0l) {
                            U17AppCfg.getInstance().setLocalMessageCount(returnData.getLocalMessageCount());
                        }

                        U17AppCfg.newCouponTimeStamp = returnData.getVoucherTime();
                        U17AppCfg.newMessageTimeStamp = returnData.getMessageTime();
                        // More server messages than the local count means unread messages exist,
                        // so the message row (item 0) is redrawn to show them, unless the adapter
                        // is already mid-update.
                        if (U17AppCfg.getInstance().getMessageCount() > U17AppCfg.getInstance().getLocalMessageCount()) {
                            if (userAdapter != null && !userAdapter.isUpdating()) {
                                userAdapter.updateItem(0);
                            }
                        }
                        notifyMainActivity();
                    }
                }
            }, "getUserMessageCount", false);
        }
    }

    /**
     * Login checks differ by row: TASK needs both user and token, MESSAGE, COMIC_AUTHOR and COUPON
     * need only a token, CONSUME_RECORD and MY_VIP need only a user object, and GAME and ABOUT_US
     * need neither.
     */
    private void onMenuItemClick(int position) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Rows whose titles match no case, such as the "last" row, do nothing beyond committing
        // the empty transaction.
        switch (menuItems.get(position).getTitle()) {
            case TASK:
                if (U17UserCfg.getUser() == null || TextUtils.isEmpty(U17UserCfg.getToken())) {
                    LoginActivity.startLogin(MineFragment.this);
                } else {
                    U17HtmlActivity.startUrlMaybeBack(getActivity(), U17NetCfg.apiBaseUrl + "task/index.jspx", TASK, true);
                    MobclickAgent.onEvent(getContext(), "user_center_check_in_V3");
                }
                break;
            case COMIC_STORE:
                Toast.makeText(getActivity(), "敬请期待", Toast.LENGTH_SHORT).show();
                break;
            case ABOUT_US:
                MineSecondActivity.start(getContext(), AboutUsFragment.class.getName());
                MobclickAgent.onEvent(getContext(), "my_about_click_V3");
                break;
            case MESSAGE:
                if (TextUtils.isEmpty(U17UserCfg.getToken())) {
                    LoginActivity.startLogin(MineFragment.this);
                } else {
                    MineSecondActivity.start(getContext(), UserMessageFragment.class.getName());
                    MobclickAgent.onEvent(getContext(), "my_sealImage_click_V3");
                }
                break;
            case COMIC_AUTHOR:
                if (TextUtils.isEmpty(U17UserCfg.getToken())) {
                    LoginActivity.startLogin(MineFragment.this);
                } else {
                    U17HtmlActivity.startUrlMaybeBack(getActivity(), U17NetCfg.apiBaseUrl + "medal/get.jspx", COMIC_AUTHOR, true);
                    MobclickAgent.onEvent(getContext(), "user_center_become_author_V3");
                }
                break;
            case CONSUME_RECORD:
                if (U17UserCfg.getUser() == null) {
                    LoginActivity.startLogin(MineFragment.this);
                } else {
                    MineSecondActivity.start(getContext(), AccountInfoFragment.class.getName());
                }
                // This analytics event is sent whether or not the user had to be sent to login
                // first.
                MobclickAgent.onEvent(getContext(), "user_center_account_info_V3");
                break;
            case COUPON:
                if (TextUtils.isEmpty(U17UserCfg.getToken())) {
                    LoginActivity.startLogin(MineFragment.this);
                } else {
                    MineSecondActivity.start(getContext(), CouponFragment.class.getName());
                    // Records in preferences that the coupon page has been opened.
                    SPHelper.put("com.melsavio.phone.SharedPreferences", "has_check_coupon", true);
                    MobclickAgent.onEvent(getContext(), "my_sealImage_click_V3");
                }
                break;
            case MY_VIP:
                if (U17UserCfg.getUser() == null) {
                    LoginActivity.startLogin(MineFragment.this);
                } else {
                    // A group value of 2 sends the user to the adapter's frozen-status check
                    // instead of the pay screen.
                    if (userAdapter.user.getGroupUser() == 2) {
                        userAdapter.checkFrozenStatus();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("from", "mine");
                        // The pay screen receives the source page "mine" and a recharge type of 1.
                        bundle.putInt("Recharge_type", 1);
                        PayActivity.launchWithArgs(getActivity(), bundle);
                        MobclickAgent.onEvent(getActivity(), "my_becomevip_click_V3");
                    }
                }
                break;
            case GAME:
                GameActivity.start(getContext());
                MobclickAgent.onEvent(getContext(), "home_page_game_V3");
                break;
            case PROBLEM_FEEDBACK:
                // User id and phone number are attached to feedback only when a user is stored;
                // the feedback screen opens either way.
                if (U17UserCfg.getUser() != null) {
                    JSONObject extraInfoJson = new JSONObject();
                    try {
                        extraInfoJson.put("userId", U17UserCfg.getUser().getUserId());
                        extraInfoJson.put("mobile", U17UserCfg.getUser().getPhoneNumber());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    FeedbackAPI.setAppExtInfo(extraInfoJson);
                }
                FeedbackAPI.openFeedbackActivity();
                MobclickAgent.onEvent(getContext(), "my_backinfo_click_V3");
                break;
        }
        transaction.commitAllowingStateLoss();
    }

    private void showFrozenDialog(int frozenDays) {
        // Returns without showing anything when the fragment or its activity is gone, since a
        // dialog needs a live window.
        if (isDetached()) return;
        if (getActivity() == null || getActivity().isFinishing()) return;

        if (frozenDialog != null && frozenDialog.isShowing()) {
            return;
        }

        // Zero or a negative day count, including the -1 passed on a network error, builds the
        // dialog without a day count.
        if (frozenDays <= 0) {
            frozenDialog = new FrozenUserDialog(getContext());
        } else {
            frozenDialog = new FrozenUserDialog(getContext(), frozenDays);
        }
        frozenDialog.show();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showMineMask(int left, int top) {
        // Runs at most once per fragment: after adding the mask it clears springEnabled and
        // detaches the layout listener, so later layout passes add no second mask.
        if (springEnabled) {
            final ViewGroup container = (ViewGroup) getActivity().findViewById(R.id.main_parent);
            int toBottom = container.getWidth();
            int containerHeight = container.getHeight();
            // The highlight sits one sixth of the screen width right of the row's left edge; with
            // a 1080 px screen that is 180 px, so left 0 gives a centre x of 180.
            int rectangleTop = ContextUtil.getScreenWidth(U17AppCfg.getAppContext()) / 6;
            // Vertical centre of the row: with a row height of 120 px and top 400, y is 400 + 60 =
            // 460.
            int y = (int) (top + userAdapter.getMenuAdapter().getItemHeight() / 2.0);
            // Radius is half the row height less 8 dp: with 120 px rows at density 3 that is 60 -
            // 24 = 36 px.
            int radius = (int) (userAdapter.getMenuAdapter().getItemHeight() / 2.0 - ContextUtil.dpToPx(U17AppCfg.getAppContext(), 8f));
            maskView = new MineMaskView(getActivity(), toBottom, containerHeight, left + rectangleTop, y, radius);
            maskView.setId(R.id.id_main_mine_mask);
            container.addView(maskView);
            springEnabled = false;
            userAdapter.setOnUserLayoutCompleteListener(null);

            maskView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch removes the mask and saves the guide as seen, so it will not show
                    // on later launches, then re-enables the main tabs.
                    container.removeView(maskView);
                    U17AppCfg.getInstance().setShowMineGuide(false);
                    if (getActivity() != null && getActivity() instanceof MainActivity && !getActivity().isFinishing()) {
                        ((MainActivity) (getActivity())).enableTabs();
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Needs a token and a user; when either is missing no request is sent, so a refresh started by
     * a pull is not completed here.
     */
    public void refreshUserInfo() {
        if (!TextUtils.isEmpty(U17UserCfg.getToken()) && U17UserCfg.getUser() != null) {
            String url = U17NetCfg.getUserInfoUrl(getContext());
            GsonVolleyLoaderFactory.createObjectLoader(getContext(), url, UserReturnData.class).
                    load(new GsonVolleyLoaderForObject.GsonLoaderCallback() {
                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            // Failure ends the pull animation and clears the flag so the user can
                            // pull again.
                            MineFragment.this.showToast("刷新用户信息失败");
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.refreshComplete();
                            }
                            refreshing = false;
                        }

                        @Override
                        public void onSuccess(Object object) {
                            UserReturnData returnData = (UserReturnData) object;
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.refreshComplete();
                            }
                            refreshing = false;

                            // The spinner is stopped before this check, so an empty response still
                            // ends the refresh, but the stored user is left unchanged.
                            if (returnData == null || returnData.getUser() == null) {
                                return;
                            }

                            // Session key and user are saved to config first and then pushed to
                            // the adapter to redraw the header; any exception stops the remaining
                            // steps silently.
                            try {
                                U17UserCfg.setSessionKey(returnData.getSesionkey());
                                UserEntity user = returnData.getUser();
                                U17UserCfg.setUser(user);
                                userAdapter.setUser(user);
                            } catch (Exception ignored) {
                            }
                        }
                    }, this);
        }
    }

    /**
     * With isShowGame true all nine titles become rows; with it false GAME is dropped and a "last"
     * row is appended, so the list is still nine rows long.
     */
    private List<UserMenuItem> buildMenuItems() {
        List<UserMenuItem> items = new ArrayList<>();
        boolean s = SPHelper.get("spring_main_activity", false);
        for (int i = 0; i < menuTitles.length; ++i) {
            // GAME keeps index i into the icon arrays even when skipped, so titles and icons stay
            // aligned.
            if (menuTitles[i].equals(GAME)) {
                if (U17AppCfg.getInstance().isShowGame()) {
                    UserMenuItem item;
                    if (s) {
                        item = new UserMenuItem(menuTitles[i], springMenuIcons[i]);
                    } else {
                        item = new UserMenuItem(menuTitles[i], menuIcons[i]);
                    }
                    items.add(item);
                }
            } else {
                UserMenuItem item;
                if (s) {
                    item = new UserMenuItem(menuTitles[i], springMenuIcons[i]);
                } else {
                    item = new UserMenuItem(menuTitles[i], menuIcons[i]);
                }
                items.add(item);
            }
        }
        if (!U17AppCfg.getInstance().isShowGame()) {
            UserMenuItem item = new UserMenuItem("last", R.mipmap.user_list_last);
            items.add(item);
        }
        return items;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a login or logout done on another screen is reflected here.
        updateUserState();
        syncMessageState();
    }

    private void syncMessageState() {
        if (!getActivity().isFinishing() && isAdded()) {
            // Same unread test as loadMessageCount, using only the cached counts, so the row and
            // red dot follow any change made while this page was hidden.
            if (U17AppCfg.getInstance().getMessageCount() > U17AppCfg.getInstance().getLocalMessageCount()) {
                userAdapter.updateItem(0);
            }
            notifyMainActivity();
        }
    }

    /**
     * Asks MainActivity to recompute the red dot on the tab for this page; it assumes the host
     * activity is a MainActivity.
     */
    private void notifyMainActivity() {
        ((MainActivity) getActivity()).updateMineRedDot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; the subscriptions outlive view re-creation and
        // end only here.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the cached view lets onCreateView return the same instance to a new container
        // without a "child already has a parent" error.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The mask lives in the activity container, so hiding this fragment would otherwise leave
        // it covering another tab.
        if (hidden) {
            if (maskView != null) {
                maskView.setVisibility(View.GONE);
            }
        } else {
            if (maskView != null) {
                maskView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshSpringStyle(RefreshSpringStyleEvent event) {
        // Rebuilds the whole list with a new adapter, so the icon set picked from the
        // "spring_main_activity" flag is read again.
        initViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshUserMessage(final RefreshUserMessageEvent event) {
        loadMessageCount();
    }


    /**
     * Fetches how many days the account stays frozen and shows the frozen dialog with that count;
     * a failed request still shows the dialog, without a day count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipdisableTip (VipDisableTipEvent event){
        String url = U17NetCfg.getFrozenDayUrl(getContext());
        GsonVolleyLoaderFactory.createObjectLoader(getContext(), url, FrozenDayData.class).load(new GsonVolleyLoaderForObject.GsonLoaderCallback<FrozenDayData>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                MineFragment.this.showFrozenDialog(-1);
            }

            @Override
            public void onSuccess(FrozenDayData object) {
                // A null result shows no dialog at all, unlike the error path.
                if (object != null) {
                    MineFragment.this.showFrozenDialog(object.getDay());
                }
            }
        }, this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshUserData(RefreshUserData event) {
        MineFragment.this.refreshUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandshowOrHideGameEvent(ShowOrHideGameEvent event) {
        // Only rebuilds when the views exist; otherwise the next initViews builds the list with
        // the current game setting.
        if(userAdapter != null){
            menuItems = buildMenuItems();
            userAdapter.setMenuItems(menuItems);
        }
    }

}
