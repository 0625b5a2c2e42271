/*
 * Builds the home screen as a four-tab pager shown in a blue toolbar. createPageItems fixes the
 * tab order (recommend, VIP, subscribe, rank), and createPageFragment turns each entry into a
 * fragment with its arguments. getToolbar creates the toolbar once and adds a search icon that
 * switches the host MainActivity's radio group. onPageChanged records the selected index and logs
 * one analytics event per tab. The root view is built once, reused each time the view is
 * recreated, and detached from its old parent when the view is destroyed.
 */
package com.melsavio.comic.phone.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.MainActivity;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;
import com.umeng.analytics.MobclickAgent;

public class HomePageFragment extends BasePagerFragment {
    /**
     * Titles also act as identifiers: createPageFragment compares PageInfo titles against these
     * constants to decide which tabs get extra arguments.
     */
    private final String recommendTabTitle = "推荐";
    private final String vipTabTitle = "VIP";
    private final String subscribeTabTitle = "订阅";
    private final String rankTabTitle = "排行";

    /**
     * Last selected pager index, set by onPageChanged and returned by getPageItems; it is 0 until
     * the first page change.
     */
    private int currentPage = 0;

    private void inflateTabGroup() {
        // The 15 dp padding on all sides enlarges the icon's touch area and spacing; it is
        // converted to pixels for the current display.
        int padding = ContextUtil.dpToPx(getActivity(), 15);
        ImageView starImageView = new ImageView(getActivity());
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = 21;
        params.gravity = Gravity.RIGHT;
        starImageView.setId(R.id.id_home_page_toolbar_right);
        starImageView.setImageResource(R.mipmap.icon_search);
        starImageView.setLayoutParams(params);
        starImageView.setPadding(padding, padding, padding, padding);
        toolbar.addView(starImageView);
        starImageView.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundPoolManager.getInstance().play(getContext());
                    // Only a MainActivity host exposes the radio group. For any other host, or
                    // once the fragment is detached, a tap only plays the sound.
                    if(getActivity()!=null && getActivity() instanceof MainActivity) {
                        MainActivity   main = (MainActivity)getActivity() ;
                        RadioGroup radioGroup = main.getRadioGroup() ;
                        // The search action works by checking the boutique radio button, and the
                        // analytics event is logged only when this branch runs.
                        radioGroup.check(R.id.radiobutton_main_boutique);

                        MobclickAgent.onEvent(getActivity(),  "home_page_top_search_V3");
                    }
                }
            }
        );
    }

    @Override
    protected void onPageChanged(int pageSelected) {
        // Indices follow the order in createPageItems: 0 recommend, 1 VIP, 2 subscribe, 3 rank.
        // Any other index is stored but logs nothing.
        currentPage = pageSelected;
        if(pageSelected == 0){
            MobclickAgent.onEvent( U17AppCfg.getAppContext(),"home_page_new_recommend_click_V3");
        }else if(pageSelected == 1) {
            MobclickAgent.onEvent( U17AppCfg.getAppContext(),"home_page_new_vip_click_V3");
        }else if(pageSelected == 2){
            MobclickAgent.onEvent( U17AppCfg.getAppContext(),"home_page_new_subscribe_click_V3");
        }else if(pageSelected == 3){
            MobclickAgent.onEvent( U17AppCfg.getAppContext(),"home_page_new_rank_click_V3");
        }
    }

    @Override
    protected PageItem[] createPageItems() {
        // Array order sets the tab positions, so it must stay in step with the index checks in
        // onPageChanged.
        return new PageItem[] {
            new PageItem(this, recommendTabTitle, NewBoutiqueFragment.class),
            new PageItem(this,vipTabTitle, NewVipFragment.class),
            new PageItem(this, subscribeTabTitle, ComicTypeOfGeneralFragmentnew.class),
            new PageItem(this, rankTabTitle, NewRankFragment.class),
        };
    }


    @Override
    protected Fragment createPageFragment(int index) {
        PageInfo pageInfo = getPageInfos().get(index);
        // Every page receives its title and index under the base class keys. The recommend and
        // rank tabs receive nothing else.
        Bundle arguments = new Bundle();
        arguments.putString(fragmentTagKey, pageInfo.getTitle());
        arguments.putInt(fragmentIndexKey, pageInfo.getIndex());

        // Both sides of the match use the same title constant, so editing vipTabTitle or
        // subscribeTabTitle keeps the match working.
        if (vipTabTitle.equals(pageInfo.getTitle())) {
            arguments.putBoolean("need_toolBar",false);
            arguments.putBoolean("isNeedTag",false);
            arguments.putInt("argType",7);
            arguments.putInt("argValue",14);
            arguments.putString("from","hp_top_vip_tab");
            arguments.putString("argName","topic");
        } else if (subscribeTabTitle.equals(pageInfo.getTitle())) {
            arguments.putBoolean("need_toolBar",false);
            arguments.putBoolean("isNeedTag",false);
            arguments.putInt("argType",8);
            arguments.putInt("argValue",12);
            arguments.putString("from","hp_top_ding_tab");
            arguments.putString("argName","topic");
        }
        Fragment frag ;
        // Both branches build the same way. The only difference is that any PageInfo arguments are
        // merged last with putAll, so on a key clash they replace the values above; for example,
        // an argType in PageInfo would override the 7 given to the VIP tab.
        if (pageInfo.getArguments() == null) {
            frag = instantiate(getActivity(), pageInfo.getPageClass().getName(), arguments);
        } else {
            arguments.putAll(pageInfo.getArguments());
            frag = instantiate(getActivity(), pageInfo.getPageClass().getName(), arguments);
        }
        return frag;
    }

    @Override
    protected int getTabTextColorRes() {
        return R.color.color_tab_bar_text;
    }

    @Override
    protected boolean isFillParent() {
        return false;
    }

    @Override
    protected boolean isToolbarMode() {
        return true;
    }

    @Override
    protected int getSelectedColor() {
        return getResources().getColor(R.color.color_fff22e);
    }

    private Toolbar toolbar;

    @Override
    protected Toolbar getToolbar() {
        // The toolbar is created lazily once per fragment instance and returned on later calls, so
        // the search icon is added only once.
        if (toolbar != null) {
            return toolbar;
        }
        toolbar = new Toolbar(getActivity());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        toolbar.setLayoutParams(lp);
        toolbar.setBackgroundColor(getResources().getColor(R.color.blue));
        // This call must come after the assignment above, because inflateTabGroup adds its icon to
        // the toolbar field.
        inflateTabGroup();
        return toolbar;
    }

    private View cachedView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the same root view keeps the pager and its pages in place when the fragment's
        // view is recreated.
        if (cachedView != null) {
            return cachedView;
        }
        cachedView = super.onCreateView(inflater, container, savedInstanceState);
        return cachedView;
    }

    /**
     * Returns the last selected page index recorded by onPageChanged, or 0 before any change.
     */
    public int getPageItems() {
        return currentPage;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A View can have only one parent. Detaching the cached root here lets the next
        // onCreateView hand it to a new container without an IllegalStateException.
        if (cachedView != null) {
            ViewGroup parent = (ViewGroup) cachedView.getParent();
            if (parent != null) {
                parent.removeView(cachedView);
            }
        }
    }

    @Override
    protected int getTabHorizontalMargin() {
        return ContextUtil.dpToPx(getActivity(), 8);
    }

    @Override
    protected int getTabTextSize() {
        return getActivity().getResources().getDimensionPixelSize(R.dimen.common_text_17sp);
    }
}
