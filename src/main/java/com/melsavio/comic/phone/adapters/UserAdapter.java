/*
 * Drives a two-row "mine" screen list: row 0 is a header that shows either a login prompt or the
 * account's assets and VIP state, and row 1 holds a nested three-column grid of menu items. The
 * header is rebuilt from the public user field on every bind, so setUser swaps the user and forces
 * a full rebind. The menu row builds a new UserMenuAdapter from this adapter's items and the
 * stored item click listener. checkFrozenStatus loads the remaining freeze days over the network
 * and passes them to showFrozenDialog. After its first layout, the header holder reports its
 * height once to an OnUserLayoutCompleteListener.
 */
package com.melsavio.comic.phone.adapters;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.LoginActivity;
import com.melsavio.comic.phone.activitys.MineSecondActivity;
import com.melsavio.comic.phone.activitys.PayActivity;
import com.melsavio.comic.phone.activitys.UserMessageActivity;
import com.melsavio.comic.phone.dialog.TaskDialog;
import com.melsavio.comic.phone.fragments.SettingFragment;
import com.melsavio.comic.phone.fragments.UserInformationFragment;
import com.melsavio.comic.phone.models.UserMenuItem;
import com.melsavio.commonui.dialog.FrozenUserDialog;
import com.melsavio.commonui.drawee.U17DraweeView;
import com.melsavio.commonui.recyclerView.BaseRecyclerViewAdapter;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.models.FrozenDayData;
import com.melsavio.models.UserEntity;
import com.melsavio.utils.SoundPoolManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户中心适配器
 */
public class UserAdapter extends BaseRecyclerViewAdapter<UserMenuItem, RecyclerView.ViewHolder> {
    /**
     * 用户登录的点击监听器
     */
    public View.OnClickListener loginClickListener = new View.OnClickListener() {

        // Plays the click sound first, then opens login only when no user is set; when a user is
        // present the click does nothing more.
        @Override
        public void onClick(View v) {
            SoundPoolManager.getInstance().play(context);
            // Reads the user field when the click happens, not when it was bound, so a setUser
            // call after binding changes what this click does.
            if (user == null) {
                LoginActivity.start(activity);
            }
        }
    };
    private View.OnClickListener menuClickListener;
    /**
     * 用户数据实体
     */
    public UserEntity user;
    /**
     * 菜单的适配器
     */
    private UserMenuAdapter menuAdapter;

      /**
     * 用户布局加载完成的监听器
     */
    private OnUserLayoutCompleteListener layoutCompleteListener;
    /**
     * 项目的点击监听器
     */
    private OnItemClickListener itemClickListener;
    /**
     * 解冻的对话框
     */
    private FrozenUserDialog frozenDialog;

    /**
     * 宿主Activity
     */
private Activity activity;


    /**
     * 头部图片的宽度
     */
    private int headerWidth;
    /**
     * Set in onAttachedToRecyclerView and read only by isUpdating; it stays null until the adapter
     * is attached.
     */
    private RecyclerView recyclerView;
    /**
     * The activity goes both to the base class, which provides the inherited context used for
     * inflating and dialogs, and to the activity field, which is used to start screens.
     */
    public UserAdapter(Activity context) {
        super(context);
        this.activity = context;
        // A pixel size read once here; it becomes the target width of the avatar image request in
        // the header bind.
        headerWidth = context.getResources().getDimensionPixelOffset(R.dimen.user_header_width);
    }

    /**
     * 检查我的页面，用户是否被冻结
     */
    public void checkFrozenStatus() {
        // Both a non-empty token and a cached user must exist; if either is missing, no request is
        // sent and no dialog appears.
        if (!TextUtils.isEmpty(U17UserCfg.getToken()) && U17UserCfg.getUser() != null) {
            String url = U17NetCfg.getFreezeDayUrl(activity);

            GsonVolleyLoaderFactory.create(activity, url, FrozenDayData.class).load(new GsonVolleyLoaderForObject.GsonLoaderCallback<FrozenDayData>() {

                @Override
                public void onSuccess(FrozenDayData result) {
                    // A null result shows nothing, while a failed request (below) still shows the
                    // dialog, only without a day count.
                    if (result != null) {
                        showFrozenDialog(result.getDay());
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // -1 is a sentinel: showFrozenDialog treats any day <= 0 as unknown and uses
                    // the constructor without days.
                    showFrozenDialog(-1);
                }
            }, this);
        }
    }

    /**
     * 用户被冻结的展示
     *
     * @param day 被冻结剩余时长，小于等于0时不传给对话框
     */
    private void showFrozenDialog(int day) {
        // Prevents stacked dialogs: a new one is built only when none exists yet or the last one
        // is no longer showing. Example: day 3 uses the two-argument constructor, while day 0 or
        // the error value -1 uses the one-argument one.
        if (frozenDialog == null || !frozenDialog.isShowing()) {
            if (day <= 0) {
                frozenDialog = new FrozenUserDialog(context);
            } else {
                frozenDialog = new FrozenUserDialog(context, day);
            }
            frozenDialog.show();
        }
    }

    /**
     * 获取vip过期时间的文本表示
     *
     * @return 过期时间文本
     */
    private String getVipEndTimeText() {
        // Reads the cached config user, not this adapter's user field. The 1000L factor makes the
        // product a long, so a seconds value near 1.7 billion becomes about 1.7 trillion
        // milliseconds without int overflow.
        long vipEndTime = U17UserCfg.getUser().getVipEndTime() * 1000L;//秒转换成毫秒
        String vipEndTimeText = DataTypeUtils.formatDate(vipEndTime, 0);
        return vipEndTimeText;
    }

    @Override
    public int getItemCount() {
        // The adapter always reports two rows (header, menu) whatever its items are; the items feed
        // only the menu list.
        return 2;
    }

    /**
     * The listener is read only inside the header's one-shot layout callback, so it has to be set
     * before the header's first layout or that report is missed.
     */
    public void setOnUserLayoutCompleteListener(OnUserLayoutCompleteListener layoutCompleteListener) {
        this.layoutCompleteListener = layoutCompleteListener;
    }

    /**
     * Stored here and handed to the menu adapter only when the menu row is bound; a listener set
     * later reaches the grid only after that row is bound again.
     */
    @Override
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 设置用户对象
     *
     * @param user 用户实体
     */
    public void setUser(UserEntity user) {
        // notifyDataSetChanged rebinds both rows; passing null switches the header back to the
        // login prompt.
        this.user = user;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type equals the position, so with two items type 0 is the header and type 1 is
        // the menu, matching the cases in onCreateItemViewHolder.
        return position;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so isUpdating can ask whether a layout pass is running; before attachment
        // isUpdating returns false.
        this.recyclerView = recyclerView;
    }

    /**
     * True while the list is laying out, when a row must not be refreshed.
     */
    public boolean isUpdating() {
        return recyclerView != null && recyclerView.isComputingLayout();
    }

    /**
     * Items go through the base setData; the menu grid sees them only when the menu row is next
     * bound, because it reads getItems() at bind time.
     */
    public void setMenuItems(java.util.List<UserMenuItem> items) {
        setData(items);
    }

    public void updateItem(int position) {
        // Delegates to the base class refresh for one position; isUpdating tells callers whether
        // the list is currently computing layout.
        refreshItem(position);
    }

    public UserMenuAdapter getMenuAdapter() {
        // Null until the menu row has been bound once, and replaced by a new instance on every
        // rebind, so a caller should fetch it again rather than keep an old reference.
        return menuAdapter;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Header row: the visibility of each view is set explicitly in both branches, because the
        // same holder is reused across user changes.
        if (holder instanceof HeaderViewHolder) {
            // Logged-out state: asset, VIP and medal views are hidden and the name text becomes
            // the login prompt, with its own click listener.
            if (user == null) {
                ((HeaderViewHolder) holder).properInfoTip.setVisibility(View.INVISIBLE);
                ((HeaderViewHolder) holder).vipAnnualIcon.setVisibility(View.GONE);
                ((HeaderViewHolder) holder).vipMsgLayout.setVisibility(View.GONE);
                ((HeaderViewHolder) holder).propertyLayout.setVisibility(View.GONE);
                ((HeaderViewHolder) holder).headerName.setVisibility(View.VISIBLE);
                ((HeaderViewHolder) holder).headerPic.setVisibility(View.VISIBLE);
                ((HeaderViewHolder) holder).userLevelIcon.setVisibility(View.GONE);
                ((HeaderViewHolder) holder).loginNameLayout.setVisibility(View.GONE);
                ((HeaderViewHolder) holder).medalIcon.setVisibility(View.GONE);
                ((HeaderViewHolder) holder).headerName.setText("点击登录" + "\n");
                // The prompt is built in two parts: "点击登录" plus a newline is set first, then this
                // spanned hint is appended, so only the second line gets the smaller size.
                SpannableString sp = new SpannableString("登录后可以使用书架功能哟");
                // The span covers the whole hint string; getDimension returns pixels as a float,
                // which is truncated to int for AbsoluteSizeSpan.
                sp.setSpan(new AbsoluteSizeSpan((int) activity.getResources().getDimension(R.dimen.common_text_12sp)), 0, "登录后可以使用书架功能哟".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((HeaderViewHolder) holder).headerName.append(sp);
                ((HeaderViewHolder) holder).headerPic.setImageResource(R.mipmap.user_default_header);
                ((HeaderViewHolder) holder).headerName.setOnClickListener(loginClickListener);
            } else {
                ((HeaderViewHolder) holder).properInfoTip.setVisibility(View.VISIBLE);
                ((HeaderViewHolder) holder).medalIcon.setVisibility(View.VISIBLE);
                ((HeaderViewHolder) holder).vipMsgLayout.setVisibility(View.GONE);
                ((HeaderViewHolder) holder).propertyLayout.setVisibility(View.VISIBLE);
                ((HeaderViewHolder) holder).headerName.setVisibility(View.GONE);
                ((HeaderViewHolder) holder).loginNameLayout.setVisibility(View.VISIBLE);
                ((HeaderViewHolder) holder).loginNameText.setText(user.getNickname());

                // Levels 0 through 5 each pick their own badge; any other value leaves the image
                // that properInfoTip already had.
                int viplevel = user.getVip_level();
                if (viplevel == 0) {
                    ((HeaderViewHolder) holder).properInfoTip.setImageResource(R.mipmap.viplevel0);
                }
                if (viplevel == 1) {
                    ((HeaderViewHolder) holder).properInfoTip.setImageResource(R.mipmap.viplevel1);
                }
                if (viplevel == 2) {
                    ((HeaderViewHolder) holder).properInfoTip.setImageResource(R.mipmap.viplevel2);
                }
                if (viplevel == 3) {
                    ((HeaderViewHolder) holder).properInfoTip.setImageResource(R.mipmap.viplevel3);
                }
                if (viplevel == 4) {
                    ((HeaderViewHolder) holder).properInfoTip.setImageResource(R.mipmap.viplevel4);
                }

                if (viplevel == 5) {
                    ((HeaderViewHolder) holder).properInfoTip.setImageResource(R.mipmap.viplevel5);
                }

                // The medal index is offset from the resource names: 0 maps to medal, 1 to medal2,
                // and so on up to 7 mapping to medal8; values outside 0 to 7 leave the icon
                // unchanged.
                if (user.getMetal() == 0) {
                    ((HeaderViewHolder) holder).medalIcon.setImageResource(R.mipmap.medal);
                }
                if (user.getMetal() == 1) {
                    ((HeaderViewHolder) holder).medalIcon.setImageResource(R.mipmap.medal2);
                }
                if (user.getMetal() == 2) {
                    ((HeaderViewHolder) holder).medalIcon.setImageResource(R.mipmap.medal3);
                }
                if (user.getMetal() == 3) {
                    ((HeaderViewHolder) holder).medalIcon.setImageResource(R.mipmap.medal4);
                }
                if (user.getMetal() == 4) {
                    ((HeaderViewHolder) holder).medalIcon.setImageResource(R.mipmap.medal5);
                }
                if (user.getMetal() == 5) {
                    ((HeaderViewHolder) holder).medalIcon.setImageResource(R.mipmap.medal6);
                }
                if (user.getMetal() == 6) {
                    ((HeaderViewHolder) holder).medalIcon.setImageResource(R.mipmap.medal7);
                }
                if (user.getMetal() == 7) {
                    ((HeaderViewHolder) holder).medalIcon.setImageResource(R.mipmap.medal8);
                }

                ((HeaderViewHolder) holder).userLevelIcon.setVisibility(View.VISIBLE);
                ((HeaderViewHolder) holder).coinText.setText("x" + user.getCoin());

                //漫豆任务：监测用户漫豆数量是否达到1W
                if(user.getCoin() >= 10000) {
                    // Runs on every header bind while coins are at least 10,000, not just once;
                    // all three callbacks are empty, so the result of the check is ignored here.
                    TaskDialog.isTaskComplete(activity, "taskActMandouOver10000", new TaskDialog.CallBack() {
                        @Override
                        public void requestFailed(int code, String message) {

                        }

                        @Override
                        public void noShowDialog() {

                        }

                        @Override
                        public void close() {

                        }
                    });
                }

                ((HeaderViewHolder) holder).readingTicketText.setText("x" + user.getReadingTicket());
                ((HeaderViewHolder) holder).ticketText.setText("x" + user.getTicket());
                //根据用户状态更新UI
                switch (user.getGroupUser()) {
                    // Group 0: the VIP icon and badge are hidden, and setImageResource(0) clears
                    // the level icon.
                    case 0:
                        ((HeaderViewHolder) holder).vipLevelIcon.setVisibility(View.GONE);
                        ((HeaderViewHolder) holder).vipStatusText.setText("VIP充值");
                        ((HeaderViewHolder) holder).deadlineText.setVisibility(View.INVISIBLE);
                        ((HeaderViewHolder) holder).userLevelIcon.setImageResource(0);
                        ((HeaderViewHolder) holder).vipAnnualIcon.setVisibility(View.GONE);

                        break;
                    // VIP group: icons are found by building a field name, e.g. vip level 3 looks
                    // up R.mipmap.icon_vip3 and icon_vip_lv3, and getInt(null) reads the static
                    // field. A missing name throws, which hides vipLevelIcon; if only the second
                    // lookup fails, userLevelIcon keeps its previous image.
                    case 1:
                        try {
                            int vip_level = user.getVip_level();
                            ((HeaderViewHolder) holder).vipLevelIcon.setVisibility(View.VISIBLE);
                            //VIP等级
                            int vipIconResId = R.mipmap.class.getDeclaredField("icon_vip" + vip_level).getInt(null);
                            ((HeaderViewHolder) holder).vipLevelIcon.setImageResource(vipIconResId);
                            //用户等级
                            int userLevelIconResId = R.mipmap.class.getDeclaredField("icon_vip_lv" + user.getVip_level()).getInt(null);
                            ((HeaderViewHolder) holder).userLevelIcon.setImageResource(userLevelIconResId);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ((HeaderViewHolder) holder).vipLevelIcon.setVisibility(View.GONE);
                        }
                        ((HeaderViewHolder) holder).vipStatusText.setText("VIP尊贵会员");
                        // Each case sets the deadline text and badge; a vipStatus not listed here
                        // leaves both as they were on the last bind.
                        switch (user.getVipStatus()) {
                            case 5://年费
                                ((HeaderViewHolder) holder).deadlineText.setVisibility(View.VISIBLE);
                                ((HeaderViewHolder) holder).deadlineText.setText(getVipEndTimeText());
                                ((HeaderViewHolder) holder).vipAnnualIcon.setVisibility(View.VISIBLE);
                                ((HeaderViewHolder) holder).vipAnnualIcon.setImageResource(R.mipmap.user_state_vip_annual);
                                break;
                            case 3:
                                // For status 3 the end date always shows; only a non-zero signType
                                // adds the monthly badge.
                                if (user.getSignType() != 0) {
                                    ((HeaderViewHolder) holder).deadlineText.setVisibility(View.VISIBLE);
                                    ((HeaderViewHolder) holder).deadlineText.setText(getVipEndTimeText());
                                    ((HeaderViewHolder) holder).vipAnnualIcon.setVisibility(View.VISIBLE);
                                    ((HeaderViewHolder) holder).vipAnnualIcon.setImageResource(R.mipmap.user_state_vip_monthly);
                                } else {
                                    ((HeaderViewHolder) holder).deadlineText.setVisibility(View.VISIBLE);
                                    ((HeaderViewHolder) holder).deadlineText.setText(getVipEndTimeText());
                                    ((HeaderViewHolder) holder).vipAnnualIcon.setVisibility(View.GONE);
                                }
                                break;
                            case 4://不显示到期时间
                                ((HeaderViewHolder) holder).deadlineText.setVisibility(View.INVISIBLE);
                                ((HeaderViewHolder) holder).vipAnnualIcon.setVisibility(View.GONE);

                                break;
                            case 2://包月
                                ((HeaderViewHolder) holder).deadlineText.setVisibility(View.VISIBLE);
                                ((HeaderViewHolder) holder).deadlineText.setText(getVipEndTimeText());
                                ((HeaderViewHolder) holder).vipAnnualIcon.setVisibility(View.VISIBLE);
                                ((HeaderViewHolder) holder).vipAnnualIcon.setImageResource(R.mipmap.user_state_vip_monthly);
                                break;
                            case 1://vip体验
                                ((HeaderViewHolder) holder).deadlineText.setVisibility(View.VISIBLE);
                                ((HeaderViewHolder) holder).deadlineText.setText(getVipEndTimeText());
                                ((HeaderViewHolder) holder).vipAnnualIcon.setVisibility(View.VISIBLE);
                                ((HeaderViewHolder) holder).vipAnnualIcon.setImageResource(R.mipmap.user_state_vip_experiment);
                                break;
                        }
                        break;
                    // Frozen group: the state icon and the "需激活" text are set, but vipStatusText
                    // and vipLevelIcon are not touched, so they keep whatever an earlier bind left
                    // in them.
                    case 2:
                        ((HeaderViewHolder) holder).deadlineText.setVisibility(View.VISIBLE);
                        ((HeaderViewHolder) holder).userLevelIcon.setImageResource(R.mipmap.user_state_frozen);
                        ((HeaderViewHolder) holder).vipAnnualIcon.setVisibility(View.GONE);
                        ((HeaderViewHolder) holder).deadlineText.setText("需激活");
                        break;
                    // Group 99 shows the VIP level icon but otherwise labels like group 0 and uses
                    // the common state icon; a group outside 0, 1, 2 and 99 changes none of these
                    // views.
                    case 99:
                        try {
                            //VIP等级
                            int vip_level = user.getVip_level();

                            ((HeaderViewHolder) holder).vipLevelIcon.setVisibility(View.VISIBLE);

                            // Same name-based lookup as the VIP branch; a failure here hides
                            // vipLevelIcon.
                            int vipIconResId = R.mipmap.class.getDeclaredField("icon_vip" + vip_level).getInt(null);
                            ((HeaderViewHolder) holder).vipLevelIcon.setImageResource(vipIconResId);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ((HeaderViewHolder) holder).vipLevelIcon.setVisibility(View.GONE);
                        }
                        ((HeaderViewHolder) holder).vipStatusText.setText("VIP充值");
                        ((HeaderViewHolder) holder).deadlineText.setVisibility(View.INVISIBLE);
                        ((HeaderViewHolder) holder).userLevelIcon.setImageResource(R.mipmap.user_state_common);
                        ((HeaderViewHolder) holder).vipAnnualIcon.setVisibility(View.GONE);
                        break;
                }

                // An empty face URL skips loading, so headerPic keeps its current image, such as
                // the default avatar set in the logged-out branch.
                if (!TextUtils.isEmpty(user.getFace())) {
                    // The request is sized to headerWidth and is given a photo cache directory
                    // path.
                    ImageRequest imageRequest = new ImageRequest(user.getFace(), headerWidth, "/melsavio/cache/photo");
                    // A new controller is built on each bind; tap-to-retry is off and animated
                    // avatars start playing on their own.
                    AbstractDraweeController controller = MelsavioApp.getDraweeControllerBuilder().setImageRequest(imageRequest)
                            .setTapToRetryEnabled(false)
                            .setAutoPlayAnimations(true)
                            .build();
                    ((HeaderViewHolder) holder).headerPic.setController(controller);
                }
                ((HeaderViewHolder) holder).vipMsgLayout.setOnClickListener(new View.OnClickListener() {
                    // Set only in the logged-in branch; while logged out, the layout keeps the
                    // listener from the last logged-in bind.
                    @Override
                    public void onClick(View v) {
                        SoundPoolManager.getInstance().play(context);
                        // A frozen user (group 2) triggers the freeze-day check and dialog instead
                        // of the payment screen; every other group opens PayActivity tagged from
                        // "mine" and logs an analytics event.
                        if (user.getGroupUser() == 2) {
                            checkFrozenStatus();
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("from", "mine");
                            PayActivity.launchWithArgs(activity, bundle);
                            MobclickAgent.onEvent(activity, "my_becomevip_click_V3");
                        }
                    }

                });
            }
            ((HeaderViewHolder) holder).settingIcon.setOnClickListener(new View.OnClickListener() {

                // Settings opens whether or not a user is logged in.
                @Override
                public void onClick(View v) {
                    SoundPoolManager.getInstance().play(context);
                    MineSecondActivity.start(activity, SettingFragment.class.getName());
                }
            });

            ((HeaderViewHolder) holder).messageIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundPoolManager.getInstance().play(context);
                    // Login is judged from the cached config user with a positive id, not from
                    // this adapter's user field, so the two can disagree for a moment after a
                    // login change.
                    if (U17UserCfg.getUser() != null && U17UserCfg.getUser().getUserId() > 0) {
                        UserMessageActivity.start(activity);
                        MobclickAgent.onEvent(U17AppCfg.getContext(), "my_message_click_V3");
                    } else {
                        LoginActivity.start(activity);
                    }
                }
            });

            ((HeaderViewHolder) holder).headerPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundPoolManager.getInstance().play(context);
                    // Unlike the message icon, this uses the adapter's user field to choose
                    // between login and the profile screen.
                    if (user == null) {
                        LoginActivity.start(activity);
                    } else {
                        MobclickAgent.onEvent(activity, "user_information_click_V3");
                        MineSecondActivity.start(activity, UserInformationFragment.class.getName());
                    }
                }
            });
        } else if (holder instanceof MenuViewHolder) {
            // Each bind of the menu row creates a new grid adapter and layout manager, replacing
            // the menuAdapter field, so the items and click listener come from their values at
            // bind time.
            menuAdapter = new UserMenuAdapter(activity);
            menuAdapter.setItems(getItems());
            menuAdapter.setOnItemClickListener(itemClickListener);
            // Three columns in a vertical staggered grid.
            StaggeredGridLayoutManager userRecyclerManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
            ((MenuViewHolder) holder).getMenuList(((MenuViewHolder) holder)).setLayoutManager(userRecyclerManager);
            ((MenuViewHolder) holder).getMenuList(((MenuViewHolder) holder)).setAdapter(menuAdapter);
        }
    }

    /**
     * Only types 0 and 1 happen, because the item count is 2 and the type equals the position; any
     * other type would return a null holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                View header = LayoutInflater.from(context).inflate(R.layout.item_user_header, parent, false);
                viewHolder = new HeaderViewHolder(header);
                break;
            case 1:
                View menu = LayoutInflater.from(context).inflate(R.layout.item_user_menu, parent, false);
                viewHolder = new MenuViewHolder(menu);
                break;
        }
        return viewHolder;
    }

    /**
     * 用户头部视图
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private U17DraweeView headerPic;
        private TextView headerName;
        private TextView ticketText;
        private TextView coinText;
        private TextView readingTicketText;
        private ImageView vipAnnualIcon;
        private ImageView settingIcon;
        private ImageView messageIcon;
        private TextView messageCountText;
        private ImageView headerBgIcon;
        private TextView deadlineText;
        private RelativeLayout headerContent;
        private ImageView userLevelIcon;
        private TextView rechargeVipText;
        private LinearLayout propertyLayout;
        private ImageView vipLevelIcon;
        private TextView vipStatusText;
        private RelativeLayout vipMsgLayout;
        private TextView loginNameText;
        private LinearLayout loginNameLayout;
        private ImageView  properInfoTip;
        private ImageView  medalIcon;

        /**
         * Looks up every header view once; the global layout listener below reports the header
         * height after the first layout pass.
         */
        public HeaderViewHolder(final View view) {
            super(view);
            headerPic = (U17DraweeView) view.findViewById(R.id.user_header_pic);
            headerName = (TextView) view.findViewById(R.id.user_header_name);
            ticketText = (TextView) view.findViewById(R.id.id_user_header_ticket);
            coinText = (TextView) view.findViewById(R.id.id_user_header_coin);
            readingTicketText = (TextView) view.findViewById(R.id.id_user_header_reading_ticket);
            vipAnnualIcon = (ImageView) view.findViewById(R.id.user_vip_pic_annual);
            settingIcon = (ImageView) view.findViewById(R.id.iv_mine_setting);
            messageIcon = (ImageView) view.findViewById(R.id.iv_mine_message);
            messageCountText = (TextView) view.findViewById(R.id.iv_mine_message_count);
            headerBgIcon = (ImageView) view.findViewById(R.id.iv_header_bg);
            deadlineText = (TextView) view.findViewById(R.id.id_user_header_deadline);
            headerContent = (RelativeLayout) view.findViewById(R.id.rl_header_content);
            userLevelIcon = (ImageView) view.findViewById(R.id.iv_mine_user_level);
            rechargeVipText = (TextView) view.findViewById(R.id.tv_mine_recharge_vip);
            propertyLayout = (LinearLayout) view.findViewById(R.id.ll_mine_user_property);
            vipLevelIcon = (ImageView) view.findViewById(R.id.iv_mine_vip_level);
            vipStatusText = (TextView) view.findViewById(R.id.tv_mine_vip_text);
            vipMsgLayout = (RelativeLayout) view.findViewById(R.id.rl_mine_vip_msg);
            loginNameText = (TextView) view.findViewById(R.id.user_header_nameLogin);
            loginNameLayout = (LinearLayout) view.findViewById(R.id.ll_user_header_nameLogin);
            properInfoTip = (ImageView) view.findViewById(R.id.id_proper_info_tip);
            medalIcon = (ImageView) view.findViewById(R.id.medal_icon);
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    int w = view.getMeasuredWidth();
                    int h = view.getMeasuredHeight();
                    int width = view.getWidth();
                    int height = view.getHeight();
                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    // The offset is always 0 and the height is the laid-out height of the header
                    // view.
                    if (layoutCompleteListener != null) {
                        layoutCompleteListener.onLayoutComplete(0, height);
                    }
                    // Removes itself inside the callback, so only the first layout pass is
                    // reported, not every relayout.
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }

    /**
     * 用户菜单视图
     */
    private class MenuViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView menuList;

        public MenuViewHolder(View view) {
            super(view);
            menuList = (RecyclerView) view.findViewById(R.id.id_user_menu_list);
            // With splitting off, a second finger cannot start a separate touch on another menu
            // cell; the call exists only from API 11, so it is guarded.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                menuList.setMotionEventSplittingEnabled(false);
            }
        }

        /**
         * Returns the list of the holder passed in, not of this one; callers pass the holder
         * itself.
         */
        RecyclerView getMenuList(MenuViewHolder holder) {
            return holder.menuList;
        }
    }

    /**
     * 用户布局加载完成的监听器
     */
    public interface OnUserLayoutCompleteListener {
        /**
         * headerHeight is the header's laid-out height in pixels; the header holder always passes
         * 0 as offset.
         */
        void onLayoutComplete(int offset, int headerHeight);
    }
}
