/*
 * The VIP list screen. It supplies U17RecyclerFragment with layout ids, the list URL, the result
 * class and the adapter, and lays the items out in a six-column grid. Below the list it adds a
 * "become VIP" bar whose button sends the user to login, a frozen-account dialog or the pay
 * screen, depending on the current user. EventBus is registered between onCreate and onDestroy, so
 * user-change and VIP-refresh events can ask for the list again while the fragment is visible.
 */
package com.melsavio.comic.phone.fragments;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.LoginActivity;
import com.melsavio.comic.phone.activitys.PayActivity;
import com.melsavio.comic.phone.adapters.NewVipRecyclerViewAdapter;
import com.melsavio.comic.phone.custom_ui.VipItemDecoration;
import com.melsavio.comic.phone.other.MainLoadingLayout;
import com.melsavio.comic.phone.viewholders.NewVipRecyclerViewHolder;
import com.melsavio.commonui.U17Loading.NewU17LoadingLayout;
import com.melsavio.commonui.dialog.FrozenUserDialog;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.configs.UserChangeEvent;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.NewVipReturnData;
import com.melsavio.loader.entitys.VipDividedItem;
import com.melsavio.models.FrozenDayData;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.event.RefreshNewVipEvent;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewVipFragment extends U17RecyclerFragment<VipDividedItem,
		NewVipReturnData, NewVipRecyclerViewHolder, NewVipRecyclerViewAdapter> {

    /**
     * Six columns let one row hold either a single full-width item or three 2-column items.
     */
    public static final int SPAN_COUNT = 6;

    private RelativeLayout bottomLayout;
    /**
     * Kept so that showFrozenDialog opens no second dialog while one is still showing.
     */
    private FrozenUserDialog frozenDialog;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new_vip;
    }

    @Override
    protected int getLoadingLayoutId() {
        return R.id.main_boutique_loadingLayout;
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
    protected NewVipRecyclerViewAdapter createAdapter() {
        return new NewVipRecyclerViewAdapter(getActivity());
    }

    @Override
    protected String getRequestUrl() {
        return U17NetCfg.getVipListUrl();
    }

    @Override
    protected Class<NewVipReturnData> getDataClass() {
        return NewVipReturnData.class;
    }

    /**
     * Header and footer data from the response add nothing here.
     */
    @Override
    protected void addHeader(int position, Object headerData) {
    }

    @Override
    protected void addFooter(int position, Object footerData) {
    }

    @Override
    protected void onItemClick(View v, int position) {

    }

    private void showFrozenDialog(int day) {
        // A new dialog is built only when none is showing. A day of 0 or less, such as the -1 sent
        // on error, uses the constructor without a day count.
        if (frozenDialog == null || !frozenDialog.isShowing()) {
	        frozenDialog = day <= 0 ? new FrozenUserDialog(getActivity()) : new FrozenUserDialog(getActivity(), day);
	        frozenDialog.show();
        }
    }

    private void fetchFrozenDay() {
		// Without a token and a user nothing is requested and no dialog appears.
		if (!TextUtils.isEmpty(U17UserCfg.getToken()) && U17UserCfg.getUser() != null) {
			String url = U17NetCfg.getFreezeDayUrl(getActivity());
			GsonVolleyLoaderFactory.createObjectLoader(getActivity(), url, FrozenDayData.class)
					.load(new GsonVolleyLoaderForObject.GsonLoaderCallback<FrozenDayData>() {
				@Override
				public void onError(int errorCode, String msg) {
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}
					showFrozenDialog(-1);
				}

				@Override
				public void onSuccess(FrozenDayData result) {
					// A null result shows no dialog, while a network error still shows one without
					// a day count.
					if (getActivity() == null || getActivity().isFinishing() || result == null) {
						return;
					}
					showFrozenDialog(result.getDay());
				}
			}, this);
		}
    }

    private void initVipBottomBar(View rootView) {
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.new_vip_bottom_layout);
        // Users whose getGroupUser() is 1 get no bar. Visibility is decided only when the views
        // are set up.
        if (U17UserCfg.getUser() != null && U17UserCfg.getUser().getGroupUser() == 1) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            TextView becomeV = (TextView) bottomLayout.findViewById(R.id.new_vip_become_vip);
            becomeV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
	                SoundPoolManager.getInstance().play(getContext());
                    // Without a user the login screen opens; group 2 first asks for the frozen-day
                    // count; anyone else opens the pay screen and logs an analytics event.
                    if (U17UserCfg.getUser() == null) {//未登录
                        LoginActivity.startLogin(NewVipFragment.this);
                    } else if (U17UserCfg.getUser().getGroupUser() == 2) {
                        //冻结用户
	                    fetchFrozenDay();
					} else {
                        Bundle bundle = new Bundle();
                        bundle.putString("from", "new_vip");
                        PayActivity.launch(getActivity());
                        MobclickAgent.onEvent(getActivity().getApplicationContext(), "newvip_becomevip_click_V3");
                    }
                }
            });
        }
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        initVipBottomBar(rootView);
    }

    @Override
    protected void initLayoutManager() {
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(),SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //类型3占三分之一行，其余类型占满一行
                switch (getAdapter().getItemViewType(position)) {
                    // The explicit Integer.MIN_VALUE cases and types 1 and 2 return the same full
                    // row as the default; type 3 returns 6 / 3 = 2 columns.
                    case Integer.MIN_VALUE:
                    case Integer.MIN_VALUE + 1:
                    case Integer.MIN_VALUE + 2:
                    case 1:
                    case 2:
                        return SPAN_COUNT;
                    case 3:
						return SPAN_COUNT / 3;
                    default:
                        return SPAN_COUNT;
                }
            }
        });
        getRecyclerView().setLayoutManager(layoutManager);
    }

    @Override
    protected void initAdapter() {
        recyclerView.addItemDecoration(new VipItemDecoration(getActivity()));
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
    }

    @Override
    protected boolean isPagingEnabled() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate rather than with the view keeps events arriving while the view
        // is gone, so refreshIfVisible first checks the activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

	private void refreshIfVisible() {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		// Only a visible fragment asks again, with the refresh tag; the pull-to-refresh indicator
		// is closed as soon as the request is issued.
		if (getUserVisibleHint()) {
			requestData(refreshTag);
            refreshLayout.refreshComplete();
		}
	}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshNewVip(RefreshNewVipEvent event) {
        // The VIP refresh event acts only for users in group 1, while a user change refreshes for
        // everyone.
        if (U17UserCfg.getUser() != null && U17UserCfg.getUser().getGroupUser() == 1) {
	        refreshIfVisible();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshUser(UserChangeEvent event) {
        refreshIfVisible();
    }

	@Override
	protected void loadInitialData() {
		// An empty list falls back to the normal first load. A filled list is refreshed only for
		// group-1 users, and others keep what they have.
		if (getAdapter().getDataList().isEmpty()) {
			super.loadInitialData();
		} else if (U17UserCfg.getUser() != null && U17UserCfg.getUser().getGroupUser() == 1) {
			refreshIfVisible();
		}
	}

	@Override
	protected boolean isFirstPageRequest() {
		return false;
	}

	@Override
	protected NewU17LoadingLayout getLoadingLayout(View rootView) {
		// The view with this id must be a MainLoadingLayout, or the cast throws
		// ClassCastException.
		return (MainLoadingLayout)rootView.findViewById(getLoadingLayoutId());
	}
}
