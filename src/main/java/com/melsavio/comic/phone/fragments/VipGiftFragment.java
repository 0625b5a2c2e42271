/*
 * Shows a paged list of gift items fetched from a URL picked by the static action, then walks the
 * user through confirming a shipping address and placing a gift order. Arguments read in onCreate
 * configure the base list fragment and the adapter. initToolbar runs init, which binds the panels
 * and, for the lottery action, swaps the list for the address panel. onResume reloads the user's
 * addresses on every return and stores the checked one in addressId. Confirming the address calls
 * setinform, which sends the order with addressId, the adapter's static comicid and the payment
 * order id, then rewires btn_sure by result.
 */
package com.melsavio.comic.phone.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.AddressManagementActivity;
import com.melsavio.comic.phone.activitys.ComicDetailActivity;
import com.melsavio.comic.phone.activitys.PayPresenter;
import com.melsavio.comic.phone.adapters.VipGiftAdapter;
import com.melsavio.comic.phone.viewholders.VIPGiftViewHolder;
import com.melsavio.commonui.recyclerView.ItemDecorations;
import com.melsavio.commonui.recyclerView.VerticalItemDecoration;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForList;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.AddressManagment;
import com.melsavio.loader.entitys.ComicCommonListDefault;
import com.melsavio.loader.entitys.U17ComicListSpinner;
import com.melsavio.loader.entitys.VIPGiftItem;
import com.melsavio.loader.entitys.VIPGiftRD;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.Vector2Int;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Generic parameters tie the base list fragment to gift items, their response type, view holder
 * and adapter; clicks on the panel buttons go to onClick.
 */
public class VipGiftFragment
        extends U17ToolBarRecyclerFragment<VIPGiftItem, VIPGiftRD, VIPGiftViewHolder, VipGiftAdapter>
        implements View.OnClickListener {
    private String toolBarTitle = "";
    public static final String needToolbarKey = "need_toolBar";
    public static final String needControlArgConKey = "need_control_argCon" ;
    public static final String argConKey = "argCon";
    public static final String rankingTypeKey = "ranking_type";
    public static final String isNeedArgConKey = "is_need_argCon";
    public static final String isShowNumKey = "is_show_num";
    public static final String isDisableWhenHorizontalMoveKey = "isDisableWhenHorizontalMove";
    public static final String isNeedTagKey = "isNeedTag";
    /**
     * Static, so one value is shared by every instance and kept between them; init, setinform and
     * getRequestUrl all branch on it, checking only "vip_pay", "lottery" and "invite".
     */
    public static String action = "vip_pay";
    /**
     * Appended as lottery_id to the order URL only when action is "lottery".
     */
    public static String lotteryId = "";
    private int argType;
    private String argName;
    private int argValue;
    private boolean needControlArgCon = false;
    private String rankingType = "";
    private boolean needArgCon = true;
    private boolean showNum = false;
    private boolean disableWhenHorizontalMove = false;
    private boolean needTag = true;
    private boolean needToolBar = true;
    /**
     * Kept by createGiftAdapter so bindAdapterData can push argCon and conTagType into the same
     * adapter later.
     */
    private VipGiftAdapter giftAdapter;

    private List<U17ComicListSpinner> spinnerList;
    private ComicCommonListDefault comicListDefault;

    private Button cancel;
    private Button sure;
    private LinearLayout quitpanle;
    private LinearLayout addresspanle;
    private LinearLayout informpanle;
    private TextView confirm;
    private Button address_change;
    private ImageView iconback;
    private Button address_sure;
    private Button btn_sure;
    private TextView tv_inform;
    private TextView tv_address;
    /**
     * Sent as the action parameter when initData queries the address list.
     */
    final String actQueryAddress = "query";
    /**
     * Id of the checked address from the latest load; stays 0 until one arrives and is sent with
     * the order in setinform.
     */
    private int addressId;
    private TextView title;
    private TextView nouse1;
    private TextView nouse2;

    /**
     * Binds the panels and buttons and routes their clicks to onClick; btn_sure also points here,
     * but onClick has no case for it, so it does nothing until setinform replaces its listener.
     */
    public void init(View v){
        informpanle = (LinearLayout)v.findViewById(R.id.informpanle);
        quitpanle = (LinearLayout)v.findViewById(R.id.quitpanle);
        addresspanle = (LinearLayout)v.findViewById(R.id.addresspanle);
        address_change = (Button)v.findViewById(R.id.address_change);
        address_sure = (Button)v.findViewById(R.id.address_sure);
        cancel = (Button)v.findViewById(R.id.cancel);
        sure = (Button)v.findViewById(R.id.sure);
        btn_sure = (Button)v.findViewById(R.id.btn_sure);
        iconback = (ImageView) v.findViewById(R.id.icon_back);
        confirm = (TextView)v.findViewById(R.id.confirm);
        tv_inform = (TextView)v.findViewById(R.id.tv_inform);
        tv_address = (TextView)v.findViewById(R.id.tv_address);
        iconback.setOnClickListener(this);
        cancel.setOnClickListener(this);
        sure.setOnClickListener(this);
        confirm.setOnClickListener(this);
        address_change.setOnClickListener(this);
        address_sure.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        nouse1 = (TextView)v.findViewById(R.id.textView4);
        nouse2 = (TextView)v.findViewById(R.id.textView5);
        title = (TextView)v.findViewById(R.id.vipgift_title);
        // The lottery flow skips the list and opens on the address panel; it dereferences the
        // inherited loadingLayout, refreshLayout and recyclerView, so those must already be bound
        // when initToolbar calls this.
        if("lottery".equals(action)){
            addresspanle.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            nouse1.setVisibility(View.GONE);
            nouse2.setVisibility(View.GONE);
            confirm.setVisibility(View.GONE);
            title.setText("中奖啦");
        }
        // The invite flow keeps the list and only changes the title and the prompt text.
        if("invite".equals(action)){
            title.setText("邀请赠礼");
            nouse1.setText("恭喜您，请在以下图书中挑选您想要的实体图书礼包");
        }
    }
    @Override
    public void onClick(View view) {
        // Panels step in order: confirm opens the address panel, and address_sure hides it and
        // shows the result panel. icon_back opens a quit prompt, whose cancel closes it and whose
        // sure finishes the activity.
        switch (view.getId()){
            case R.id.icon_back:
                quitpanle.setVisibility(View.VISIBLE);
                break;
            case R.id.confirm:
                // Disabling and greying confirm stops a second tap from reopening the flow.
                confirm.setEnabled(false);
                confirm.setTextColor(Color.BLACK);
                confirm.setBackgroundColor(Color.GRAY);
                addresspanle.setVisibility(View.VISIBLE);
                break;
            case R.id.cancel:
                quitpanle.setVisibility(View.GONE);
                break;
            case R.id.sure:
                getActivity().finish();
                break;
            case R.id.address_change:
                Intent intent_to_AddressManagement = new Intent(getActivity(), AddressManagementActivity.class);
                getActivity().startActivity(intent_to_AddressManagement);
                break;
            case R.id.address_sure:
                // The request starts before the panels swap, so the result panel shows its old
                // text until the response sets tv_inform.
                setinform();
                addresspanle.setVisibility(View.GONE);
                informpanle.setVisibility(View.VISIBLE);
                break;
        }
    }


    private void setinform() {
        // Example: with action "lottery" and lotteryId "5" the detail URL gets "&lottery_id=5"
        // added; other actions use the detail URL as built.
        final String url = U17NetCfg.vipgiftdetail(getActivity(),VipGiftAdapter.comicid,addressId,PayPresenter.orderId, action)
               + ((action.equals("lottery"))?"&lottery_id="+lotteryId:"");
        GsonVolleyLoaderFactory.createObjectLoader(getContext(), url, Object.class)
                .loadWithFlag(new GsonVolleyLoaderForObject.GsonLoaderCallback<Object>() {
                    // On success btn_sure finishes the activity, replacing the fragment listener
                    // set in init.
                    @Override
                    public void onSuccess(Object o) {
                        tv_inform.setText("订单以下达，等待收货吧！");
                        btn_sure.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getActivity().finish();
                            }
                        });
                    }

                    // A failure keeps the user in the flow instead of finishing the activity; the
                    // error text stays in the result panel until btn_sure is pressed.
                    @Override
                    public void onError(int errorId, String message) {

                        tv_inform.setText("网络异常，请重试...");
                        // let the user go back to the address panel and retry
                        btn_sure.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                addresspanle.setVisibility(View.VISIBLE);
                                informpanle.setVisibility(View.GONE);
                            }
                        });

                    }
                }, this, false);
    }

    @Override
    public void onResume() {
        // Reloading addresses on each resume picks up changes made in AddressManagementActivity,
        // which address_change opens.
        super.onResume();
        initData();

    }

    /**
     * Fetches the saved addresses and fills tv_address, addressId and the address buttons from the
     * result.
     */
    private void initData() {
        Map<String,String> map = new HashMap<>();
        map.put("action",actQueryAddress);
        GsonVolleyLoaderFactory.createListLoader(getContext(),U17NetCfg.addressManagament(getActivity()),AddressManagment.class)
                .loadWithParams(new GsonVolleyLoaderForList.GsonListLoaderCallback<AddressManagment>() {
            @Override
            public void onSuccess(List<AddressManagment> list) {
                // A non-empty list shows address_sure, while an empty list or a failure hides it,
                // so no order can be sent without an address.
                if(list.size()!=0){
                    addressManagments.clear();
                    addressManagments = list;
                    // show the address the user marked as selected
                    for(int i=0;i<list.size();i++){
                        // Every checked entry overwrites the text and id, so with two checked the
                        // later one wins; with none checked, tv_address and addressId keep their
                        // previous values.
                        if(list.get(i).isCheck){
                            tv_address.setText(list.get(i).username+" - "+ list.get(i).phoneNumber
                                    +"\n"+ list.get(i).areaSelection.city +" "+ list.get(i).areaSelection.district+" "+
                                    list.get(i).areaSelection.province+" "+list.get(i).detailAddress);
                            addressId = list.get(i).id;
                        }
                    }
                    address_change.setText("更改");
                    address_sure.setVisibility(View.VISIBLE);
                }
                else {
                    tv_address.setText("您还没有收货地址，快去添加吧！");
                    address_change.setText("添加");
                    address_sure.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(int errorId, String message) {
                tv_address.setText("网络异常，请重试...");
                address_sure.setVisibility(View.GONE);
            }
        },this,null,map,false);
    }
    /**
     * Latest non-empty address list; an empty response leaves it as it was.
     */
    private List<AddressManagment> addressManagments = new ArrayList<>();
    /**
     * True when either spinner field is unset; onPullRefresh clears both.
     */
    private boolean isSpinnerDataEmpty() {
        return comicListDefault == null || DataTypeUtils.isEmpty(spinnerList);
    }

    /**
     * Copies the inherited argCon and conTagType into the adapter made by createGiftAdapter.
     */
    private void bindAdapterData() {
        giftAdapter.setArgCon(argCon);
        giftAdapter.setConTagType(conTagType);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.vip_gift_fragment;
    }

    @Override
    protected void addHeader(int i, Object o) {

    }

    @Override
    protected void onItemClick(View view, int i) {
        Activity activity = getActivity();
        if (activity == null) return;
        VIPGiftItem item = getAdapter().getItem(i);
        if (item == null) return;
        // The id is parsed to an int and turned back into a string, so "0042" is sent as "42"; an
        // id of 0 counts as no comic and nothing opens.
        int comicId = Integer.parseInt(item.getComicid());
        if (comicId == 0) return;
        Intent intent = new Intent(getContext(), ComicDetailActivity.class);
        intent.putExtra("comic_id", String.valueOf(comicId));
        intent.putExtra("cache_path", "");
        intent.putExtra("max_size", 0);
        intent.putExtra("from", "");
        intent.putExtra("fragment", 1);
        activity.startActivity(intent);
    }

    @Override
    protected void onPullRefresh(PtrFrameLayout frame) {
        // Clearing both makes isSpinnerDataEmpty true, so onBeforeRender rebinds adapter data on
        // the next first page.
        comicListDefault = null;
        spinnerList = null;
    }

    @Override
    protected void onSpinnerTextSelected(String txt) {
        HashMap<String, String> values = new HashMap<>();
        // Example: argName "sort", argValue 2 and argCon 1 give the value "sort2_1".
        values.put("NameAndValueAndCon", argName + argValue + "_" + argCon);
        MobclickAgent.onEvent(U17AppCfg.getAppContext(), "new_comiclist_spinner_item_select_V3", values);
    }

    @Override
    protected int getLoadingLayoutId() {
        return R.id.comicListLoadingLayout;
    }

    @Override
    protected void addFooter(int i, Object o) {

    }

    @Override
    protected int getRefreshLayoutId() {
        return R.id.comicListPtr;
    }

    @Override
    protected void initToolbar(View view) {
        // init runs before either branch, so the panels are set up whether or not the toolbar is
        // shown.
        init(view);
        if(!needToolBar){
            toolbar = (Toolbar) view.findViewById(getToolbarId());
            toolbar.setVisibility(View.GONE);
            View divView = view.findViewById(R.id.toolbar_div);
            // The divider is optional in the layout; a missing one is skipped.
            if (divView != null) divView.setVisibility(View.GONE);
        }else
            super.initToolbar(view);
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.comicListRecyclerView;
    }

    @Override
    protected String getRequestUrl() {
        // Only vip_pay adds the payment order id; for "invite" the URL is vipgift("invite") as
        // returned.
        String url = U17NetCfg.vipgift(action);
        if("vip_pay".equals(action))
            url = url + "&order_id="+ PayPresenter.orderId;
        return url;
    }

    @Override
    protected Class<VIPGiftRD> getDataClass() {
        return VIPGiftRD.class;
    }

    @Override
    protected int getPreloadSpace() {
        Vector2Int vector2Int = ContextUtil.getScreenSize(getActivity());
        // A third of the screen height in pixels; y = 1920 gives 640.
        return vector2Int.y / 3;
    }

    @Override
    protected void initAdapter() {
        VerticalItemDecoration decor =
                ItemDecorations
                        .with(getActivity())
                        .add(1, R.drawable.shape_recycler_vertical_default_decoration)
                        .build();
        getRecyclerView().addItemDecoration(decor);
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected boolean isPinContent() {
        return disableWhenHorizontalMove;
    }

    @Override
    protected VipGiftAdapter createAdapter() {
        return createGiftAdapter();
    }

    @Override
    protected String getTitleText() {
        return toolBarTitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its declared value. With them, a missing boolean key
        // falls back to the same default the field has, while a missing string key sets its field
        // to null rather than the empty string.
        if(getArguments() != null) {
            argType = getArguments().getInt("argType");
            argName = getArguments().getString("argName");
            argValue = getArguments().getInt("argValue");
            needToolBar = getArguments().getBoolean(needToolbarKey,true);
            needControlArgCon = getArguments().getBoolean(needControlArgConKey,false);
            argCon = getArguments().getInt(argConKey);
            toolBarTitle = getArguments().getString("toolBarTitle");
            rankingType = getArguments().getString(rankingTypeKey);
            needArgCon = getArguments().getBoolean(isNeedArgConKey, true);
            showNum = getArguments().getBoolean(isShowNumKey, false);
            disableWhenHorizontalMove = getArguments().getBoolean(isDisableWhenHorizontalMoveKey,false);
            needTag = getArguments().getBoolean(isNeedTagKey,true);
            from = getArguments().getString("from");
        }
        // pageOffset and cachePath are inherited settings, assigned whether or not arguments
        // exist.
        pageOffset = getResources().getDimensionPixelOffset(R.dimen.rank_comic_cover_default_height);
        cachePath = "/melsavio/cache/lrucache";
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected int getToolbarId() {
        return R.id.include_toolbar;
    }

    @Override
    protected int getSubTitleId() {
        return R.id.toolbar_title;
    }

    protected VipGiftAdapter createGiftAdapter() {
        // needTag decides whether items can be selected; argCon reaches the adapter here only when
        // needControlArgCon is set, and otherwise bindAdapterData may push it later.
        giftAdapter = new VipGiftAdapter(getContext(), argType, rankingType,this);
        giftAdapter.setSelectable(needTag);
        if (!needControlArgCon)
            return giftAdapter;
        giftAdapter.setArgCon(argCon);
        return giftAdapter;
    }

    @Override
    protected boolean isFirstPageRequest() {
        // A mode of 2 from getArgCon2, or an argType of 7, makes every request count as not the
        // first page; otherwise the base class decides.
        int argConMode = getArgCon2();
        if (argConMode == 2 || argType == 7) {
            return false;
        }
        return super.isFirstPageRequest();
    }

    @Override
    protected boolean isArgConEnabled() {
        return needArgCon;
    }

    @Override
    protected List<U17ComicListSpinner> getSpinnerItems() {
        return spinnerList;
    }

    @Override
    protected void onBeforeRender() {
        // Only the first page, and only while spinner data is missing, triggers the rebinding.
        if (getPage() == 1 && isSpinnerDataEmpty())
            bindAdapterData();
    }

    @Override
    protected boolean shouldReloadOnSpinnerSelect() {
        return true;
    }
}
