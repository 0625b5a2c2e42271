/*
 * Shows the message list from getUserMessageListUrl under a toolbar and opens each message's
 * target when tapped. onCreate reads the user id, or starts login when there is no user, and takes
 * a starting page from the arguments; onViewCreated sets up the toolbar and auto-refreshes when
 * arguments exist. Tapping an unread message marks it read, lowers the shared unread count, raises
 * the read count and hands a read record to OffLineDataRecord; the message's actionType then picks
 * which screen to open from its extension data. After a non-empty page renders, a positive
 * new-message count and a timestamp are stored.
 */
package com.melsavio.comic.phone.fragments;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ComicDetailActivity;
import com.melsavio.comic.phone.activitys.ComicListActivity;
import com.melsavio.comic.phone.activitys.LoginActivity;
import com.melsavio.comic.phone.activitys.PayActivity;
import com.melsavio.comic.phone.activitys.U17HtmlActivity;
import com.melsavio.comic.phone.adapters.UserMenuAdapter;
import com.melsavio.comic.phone.adapters.UserMessageAdapter;
import com.melsavio.comic.phone.other.MainLoadingLayout;
import com.melsavio.comic.phone.viewholders.UserMessageViewHolder;
import com.melsavio.commonui.U17Loading.NewU17LoadingLayout;
import com.melsavio.commonui.recyclerView.ItemDecorations;
import com.melsavio.commonui.recyclerView.VerticalItemDecoration;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.SPHelper;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.database.greendao.DbUserMessageItem;
import com.melsavio.loader.OffLineDataRecord;
import com.melsavio.loader.entitys.UserMessageExtBase;
import com.melsavio.loader.entitys.UserMessageExtType2;
import com.melsavio.loader.entitys.UserMessageExtType3;
import com.melsavio.loader.entitys.UserMessageExtType4;
import com.melsavio.loader.entitys.UserMessageExtType5;
import com.melsavio.loader.entitys.UserMessageExtType7;
import com.melsavio.loader.entitys.UserMessageExtType9;
import com.melsavio.loader.entitys.UserMessageItem;
import com.melsavio.loader.entitys.UserMessageReturnData;
import com.melsavio.models.UserEntity;
import com.melsavio.phone.read.core.manager.ComicPreLoadManager;
import com.melsavio.utils.ContextUtil;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class UserMessageFragment
        extends U17ToolBarRecyclerFragment<UserMessageItem, UserMessageReturnData, UserMessageViewHolder, UserMessageAdapter> {
    /**
     * Argument key whose int value becomes the starting page in onCreate.
     */
    public static final String index = "tag_index";
    PtrFrameLayout ptrFrameLayout;
    private ArrayList<CustomTabEntity> customTabEntityArrayList;
    private RelativeLayout relativeLayout;
    private View view;
    /**
     * Stays 0 when onCreate finds no user, which makes saveMessageRecord skip saving.
     */
    private int userId;

    private void initView(View contentView) {
        relativeLayout = (RelativeLayout) contentView.findViewById(R.id.rl_user_message_parent);
        initData(contentView);
    }

    /**
     * Configures the toolbar at the same id getToolbarId returns: action bar with a back icon and
     * no built-in title, a fixed title text, and the subtitle view hidden. Nothing changes if the
     * toolbar or the action bar is missing.
     */
    private void initData(View contentView) {
        Toolbar toolbar = (Toolbar) contentView.findViewById(R.id.include_toolbar);
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                toolbar.setNavigationIcon(R.mipmap.icon_back);
                ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("消息");
                ((TextView) toolbar.findViewById(R.id.toolbar_subTitle)).setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_fragment_user_message;
    }

    /**
     * Adds no header for any argCon or data.
     */
    @Override
    protected void addHeader(int argCon, Object headData) {
    }

    /**
     * Returns early for a missing item or a finishing activity. Read bookkeeping runs before the
     * expiry check, so an expired message is still marked read but opens nothing and sends no
     * analytics event.
     */
    @Override
    protected void onItemClick(View view, int position) {
        final UserMessageItem item = getAdapter().getItem(position);
        if (item == null || getActivity().isFinishing()) {
            return;
        }
        if (!item.isHasRead()) {
            item.setHasRead(true);
            // Decremented once per message because isHasRead is checked and set first; a second
            // tap on the same item leaves the count unchanged.
            UserMenuAdapter.unreadMessageCount--;
            U17AppCfg.getInstance().setReadMessageCount(U17AppCfg.getInstance().getReadMessageCount() + 1);
            // Redraws only this row so it shows as read.
            getAdapter().refreshItem(position);
            saveMessageRecord(item);
        }

        if (item.isExpired()) {
            Toast.makeText(getActivity(), "消息已过期", Toast.LENGTH_SHORT).show();
            return;
        }

        int actionType = item.getActionType();
        UserMessageExtBase extBase = item.getUserMessageExtBase();
        // actionType 0 or below, no extension data, or an unlisted type opens nothing. Each case
        // casts extBase to the extension class for that type, so the two must match or the cast
        // throws.
        if (actionType > 0 && extBase != null) {
            switch (actionType) {
                // Opens comic detail only for a positive comic id, tagging the source as message.
                case 2: {
                    UserMessageExtType2 obj = (UserMessageExtType2) extBase;
                    if (obj.getComicId() > 0) {
                        ComicDetailActivity.startWithFrom(getActivity(), obj.getComicId(), (String) null, -1, "message");
                    }
                    break;
                }
                // Builds the page URL from the special id and comment flag; the share variant
                // passes that URL as both page and share link, with title, description and cover.
                case 3: {
                    UserMessageExtType3 obj = (UserMessageExtType3) extBase;
                    String url = U17NetCfg.getSpecialComicListV3Url(getActivity(), obj.getSpecialId(), obj.getIsComment());
                    if (obj.isCanToolBarShare()) {
                        U17HtmlActivity.startShareUrl(getActivity(), url, obj.getTitle(), obj.getDescription(), url, obj.getTitle(), obj.getCover());
                    } else {
                        U17HtmlActivity.startUrlWithTitle(getActivity(), url, obj.getTitle());
                    }
                    break;
                }
                case 4: {
                    UserMessageExtType4 obj = (UserMessageExtType4) extBase;
                    String url = obj.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        // URLs with this prefix are rewritten through getAppUrlUrl and shown in
                        // CartoonHtmlFragment; other URLs open as web pages, with the share
                        // toolbar when allowed. An empty URL opens nothing.
                        if (url.startsWith("http://m.comic.example/cartoon")) {
                            url = U17NetCfg.getAppUrlUrl(getActivity(), url);
                            U17HtmlActivity.startFragmentWithTitle(getActivity(), CartoonHtmlFragment.class, url, obj.getTitle());
                        } else {
                            if (obj.isCanToolBarShare()) {
                                U17HtmlActivity.startShareUrl(getActivity(), url, obj.getTitle(), obj.getDescription(), url, obj.getTitle(), obj.getCover());
                            } else {
                                U17HtmlActivity.startUrlWithTitle(getActivity(), url, obj.getTitle());
                            }
                        }
                    }
                    break;
                }
                // Hands a non-empty URL to whichever app handles the VIEW action; errors from
                // startActivity are caught so the tap does not crash.
                case 5: {
                    UserMessageExtType5 obj = (UserMessageExtType5) extBase;
                    String url = obj.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        try {
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                    break;
                }
                // Types 6 and 10 open the pay screen without arguments; type 11 passes ui_tag 3
                // and from=message in a Bundle.
                case 6: {
                    PayActivity.launchFromFragment(this);
                    break;
                }
                case 7: {
                    UserMessageExtType7 obj = (UserMessageExtType7) extBase;
                    int comicId = obj.getComicId();
                    if (comicId > 0) {
                        ComicDetailActivity.startWithFrom(getActivity(), comicId, (String) null, -1, "message");
                    }
                    break;
                }
                case 8: {
                    ComicListActivity.start(getActivity(), 2, 8, "topic", 12, "订阅漫画");
                    break;
                }
                // State 1 only shows a toast and opens nothing; otherwise a non-empty URL opens in
                // the web screen.
                case 9: {
                    UserMessageExtType9 obj = (UserMessageExtType9) extBase;
                    if (obj.getState() == 1) {
                        Toast.makeText(getActivity(), "您的信息已提交，请耐心等待", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (!DataTypeUtils.isEmpty(obj.getUrl())) {
                        U17HtmlActivity.startUrl(getActivity(), obj.getUrl());
                    }
                    break;
                }
                case 10: {
                    PayActivity.launchFromFragment(this);
                    break;
                }
                case 11: {
                    Bundle args = new Bundle();
                    args.putInt("ui_tag", 3);
                    args.putString("from", "message");
                    PayActivity.launchFromFragmentWithArgs(this, args);
                    break;
                }
            }
        }

        //统计任务Id
        if (item.getMsgType() == 1 && item.getTaskId() > 0) {
            HashMap params = new HashMap<String, String>();
            params.put("messageTaskId", "" + item.getTaskId());
            MobclickAgent.onEvent(U17AppCfg.getContext(), "user_message_manual_task_V3", params);
        }
    }

    /**
     * Needs relativeLayout from initView. Creates a 10dp red dot once below toolbar_div; later
     * calls only make it visible again. It is centered vertically in a tabLayout_height band and
     * placed a 5dp gap left of the 13sp title text as if centered in the right half. Example:
     * 1080px screen, 30px dot, 40px text, 15px gap gives (540 - 40) / 2 - 30 - 15 = 205, plus 540,
     * so leftMargin 745.
     */
    public void setRedCircle() {
        if (view == null) {

            int marginTop;
            int dimension = ContextUtil.dpToPx(getActivity(), 10.0F);
            view = new View(getActivity());
            view.setBackgroundResource(R.drawable.circle_red);
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(dimension, dimension);
            marginTop = (getResources().getDimensionPixelSize(R.dimen.tabLayout_height) - dimension) / 2;
            Paint paint = new Paint();
            paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.common_text_13sp));
            float textWidth = paint.measureText("消息");
            int marginLeft = (int) ((ContextUtil.getScreenWidth(getActivity()) / 2 - textWidth) / 2 - dimension - ContextUtil.dpToPx(getActivity(), 5.0F));
            int screenWidth = ContextUtil.getScreenWidth(getActivity()) / 2;

            layoutParams1.topMargin = marginTop;
            layoutParams1.leftMargin = marginLeft + screenWidth;
            layoutParams1.addRule(RelativeLayout.BELOW, R.id.toolbar_div);
            view.setLayoutParams(layoutParams1);
            relativeLayout.addView(view);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLoadingLayoutId() {
        return R.id.comicListLoadingLayout;
    }

    @Override
    protected void addFooter(int argCon, Object footData) {
    }

    @Override
    protected int getRefreshLayoutId() {
        return R.id.comicListPtr;
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.comicListRecyclerView;
    }

    @Override
    protected String getRequestUrl() {
        return U17NetCfg.getUserMessageListUrl(getActivity());
    }

    @Override
    protected Class<UserMessageReturnData> getDataClass() {
        return UserMessageReturnData.class;
    }

    /**
     * Only adds the divider decoration; the adapter itself comes from createAdapter.
     */
    @Override
    protected void initAdapter() {
        VerticalItemDecoration decoration = ItemDecorations.with(getActivity())
                .type(1, R.drawable.shape_user_message_recycler_verticaldecoration)
                .build();
        getRecyclerView().addItemDecoration(decoration);
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected UserMessageAdapter createAdapter() {
        return createMessageAdapter();
    }

    @Override
    protected String getTitleText() {
        return "消息";
    }

    /**
     * Only a positive new-message count overwrites the stored count, so a zero from the server
     * keeps the old value; the timestamp is saved on every call.
     */
    @Override
    protected void onDataRendered() {
        if (resultData != null) {
            int newMessageCount = resultData.getNewMessageCount();
            if (newMessageCount > 0) {
                U17AppCfg.getInstance().setNewMessageCount(newMessageCount);
            }
        }
        // 保存当前创建的时间戳
        SPHelper.put("sp_user_ner_message_create_time", U17AppCfg.newMessageTimeStamp);
    }

    /**
     * Runs before the parent's handling. Request 0 with any result code except 1 finishes the host
     * activity; the other code pair clears stale comic details.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4097 && resultCode == 291) {
            ComicPreLoadManager.getInstance().clearStaleComicDetail();
        }
        if (requestCode == 0 && resultCode != 1) {
            getActivity().finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With no user, login is started and userId stays 0, so read records are not saved. When
     * arguments exist, tag_index overrides page, and a missing key yields 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserEntity user = U17UserCfg.getUser();
        if (user != null) {
            userId = user.getUserId();
        } else {
            // 未登录
            LoginActivity.startLogin(this);
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            page = arguments.getInt(index);
        }
    }

    /**
     * Auto-refresh starts only when the fragment has arguments; the refresh view is found by the
     * same id getRefreshLayoutId returns.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        if (getArguments() != null) {
            ptrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.comicListPtr);
            ptrFrameLayout.autoRefresh();
        }
        if (U17AppCfg.newMessageTimeStamp > SPHelper.get("sp_user_ner_message_create_time", (long) 0)) {
        }
    }

    @Override
    protected int getToolbarId() {
        return R.id.include_toolbar;
    }

    @Override
    protected int getSubTitleId() {
        // Points at the title view, so the base initToolbar writes getTitleText into it and makes
        // it visible.
        return R.id.toolbar_title;
    }

    protected UserMessageAdapter createMessageAdapter() {
        return new UserMessageAdapter(getActivity());
    }

    @Override
    protected boolean isFirstPageRequest() {
        return false;
    }

    /**
     * The view at the loading id must be a MainLoadingLayout or the cast throws.
     */
    @Override
    protected NewU17LoadingLayout getLoadingLayout(View view) {
        return (MainLoadingLayout) view.findViewById(getLoadingLayoutId());
    }

    /**
     * Saves only when a user id is known and the message has a positive id and timestamp; the
     * single record goes to saveUserMessageItems in a one-element list, using the app object.
     */
    private void saveMessageRecord(final UserMessageItem userMessageItem) {
        if (userId > 0) {
            if (userMessageItem.getMessageId() > 0 && userMessageItem.getTimeStamp() > 0) {
                DbUserMessageItem item = new DbUserMessageItem(userMessageItem.getMessageId(), userId, userMessageItem.getTimeStamp());
                ArrayList<DbUserMessageItem> itemArrayList = new ArrayList<>();
                itemArrayList.add(item);
                OffLineDataRecord.getInstance(MelsavioApp.getApp()).saveUserMessageItems(itemArrayList);
            }
        }
    }
}
