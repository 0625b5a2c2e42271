/*
 * Base fragment for screens that show several child fragments in a ViewPager, with a row of
 * equal-width radio-style tab buttons and an underline indicator. A subclass supplies the pages
 * through createPageItems; onCreate turns them into the PageInfo list, and InnerPagerAdapter
 * builds each page on demand through createPageFragment. onCreateView builds the pager layout once
 * and reuses it afterwards, wires the listeners, then places the tab group either inside the
 * subclass's Toolbar (toolbar mode) or in the frame above the pager. A tab click moves the pager
 * and stores selectedPosition, and a page selection reported through the indicator checks the
 * matching tab and calls onPageChanged.
 */
package com.melsavio.comic.phone.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.MainActivity;
import com.melsavio.comic.phone.custom_ui.BasePagerLayout;
import com.melsavio.comic.phone.custom_ui.CenterAlignRadioButton;
import com.melsavio.comic.phone.custom_ui.IcsLinearLayout;
import com.melsavio.comic.phone.custom_ui.UnderlinePageIndicator;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.ULog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 带分页的Fragment基类，含有多个tab切换
 */
public abstract class BasePagerFragment extends BaseFragment {
    /**
     * Bundle keys under which createPageFragment stores each page's title and index in that page
     * fragment's arguments.
     */
    public static String fragmentTagKey = "fragment_tag";
    public static String fragmentIndexKey = "fragment_index";
    private static String logTag = BasePagerFragment.class.getSimpleName();
    /**
     * Gates the debug log in createPagerLayout; it starts false and is not changed in this class.
     */
    private static boolean loggable = false;
    /**
     * One entry per PageItem, in the same order, built in onCreate; its size is the adapter's page
     * count.
     */
    private ArrayList<PageInfo> pageInfos;
    /**
     * Page shown when the pager is built; selectPage and tab clicks update it. A value of -1
     * checks tab 0 in createPagerLayout.
     */
    protected int selectedPosition = 0;
    /**
     * Cache filled by getPageItems so createPageItems runs once per fragment instance.
     */
    private PageItem[] pageItems;
    /**
     * Kept across onCreateView calls, so the view tree is built once and handed back again when
     * the view is recreated.
     */
    protected ViewGroup contentView;
    protected ViewPager viewPager;
    protected IcsLinearLayout tabGroup;
    protected RadioButton[] tabButtons;
    public InnerPagerAdapter pagerAdapter;
    protected FrameLayout tabContainer;
    private LinearLayout pagerLinearLayout;
    protected RelativeLayout tabGroupLayout;
    /**
     * Pixel height computed in onAttach from the theme's action bar size.
     */
    public int actionBarSize = 0;
    protected UnderlinePageIndicator pageIndicator;
    protected boolean pageEnabled = true;

    /**
     * Builds one button per page with its id set to the page index. Width 0 with weight 1 makes
     * the buttons share the row evenly, so three tabs each take a third. tabNames must hold at
     * least pageCount entries.
     */
    private void addTabButtons(final int pageCount, final String[] tabNames) {
        for (int i = 0; i < pageCount; i++) {
            final CenterAlignRadioButton button = new CenterAlignRadioButton(getContext(), null, R.style.action_bar_tab_text);
            button.setChecked(false);
            final int position = i;
            button.setId(position);
            button.getPaint().setFakeBoldText(false);
            button.setText(tabNames[position]);
            button.setFocusable(true);
            // The size from getTabTextSize is already in pixels, so it is applied with the pixel
            // unit to avoid scaling it a second time.
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTabTextSize());
            if (isToolbarMode()){
                button.setTextColor(getResources().getColorStateList(getTabTextColorRes()));
            } else {
                button.setTextColor(getResources().getColorStateList(getTabTextColorRes()));
            }
            button.setClickable(true);
            button.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.MATCH_PARENT);
            // Margins apply only in toolbar mode; with the defaults a tab gets 14dp on each side
            // and 5dp above and below.
            if (isToolbarMode()){
                int verticalMargin = getTabVerticalMargin();
                int horizontalMargin = getTabHorizontalMargin();
                buttonLayoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
            }
            buttonLayoutParams.weight = 1;
            tabGroup.addView(button, buttonLayoutParams);
        }
    }

    private void addPageInfo(String title, int index, Class pageClass, Bundle arguments) {
        PageInfo pageInfo = new PageInfo(title, index, pageClass, arguments);
        this.pageInfos.add(pageInfo);
    }

    /**
     * Both onCreate and initTabButtons read this one cached array, so the tab titles and the pager
     * pages stay in the same order.
     */
    private PageItem[] getPageItems() {
        if (null != pageItems)
            return pageItems;
        pageItems = createPageItems();
        return pageItems;
    }

    private void inflateTabGroup() {
        // The no-fill tab layout is used only when the tabs sit in a toolbar and must not span its
        // full width; every other case uses the full layout.
        if (!isFillParent() && isToolbarMode()) {
            tabGroupLayout = (RelativeLayout) View.inflate(getActivity(), R.layout.ui_top_tabgroup_nofill, null);
        } else {
            tabGroupLayout = (RelativeLayout) View.inflate(getActivity(), R.layout.ui_top_tabgroup, null);
        }
    }

    /**
     * Moves the tab group into the toolbar, then puts the toolbar into tabContainer and makes it
     * the activity's support action bar. The host activity must be a MainActivity or the cast
     * throws.
     */
    private void attachTabGroupToToolbar() {
        Toolbar toolbar = getToolbar();
        // A View can have only one parent, so the tab group is detached from any earlier parent
        // before it is added to the toolbar; otherwise addView throws.
        if (tabGroupLayout.getParent() instanceof ViewGroup)
            ((ViewGroup) tabGroupLayout.getParent()).removeView(tabGroupLayout);
        if (toolbar != null)
            toolbar.addView(tabGroupLayout, 0);
        Toolbar.LayoutParams layoutParams;
        // Fill mode stretches the tabs over the whole toolbar. Otherwise they wrap their content,
        // align left, sit 3 pixels below the top, and the indicator takes getSelectedColor.
        if (isFillParent()) {
            layoutParams = new Toolbar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            RelativeLayout.LayoutParams indicatorLayoutParams = (RelativeLayout.LayoutParams) this.pageIndicator.getLayoutParams();
            pageIndicator.setLayoutParams(indicatorLayoutParams);
            pageIndicator.setSelectedColor(getSelectedColor());
            tabGroup.setGravity(Gravity.LEFT);
            layoutParams = new Toolbar.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.topMargin = 3;
        }
        tabGroupLayout.setLayoutParams(layoutParams);
        tabContainer.removeAllViews();
        tabContainer.setVisibility(View.VISIBLE);
        tabContainer.addView(toolbar);
        ((MainActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The title and custom view are hidden so that only the tab group shows in the action bar.
        if (null != actionBar) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(false);
        }
    }

    protected int getTabGroupBackground() {
        return android.R.color.transparent;
    }

    /**
     * 根据页面信息创建对应的Fragment
     */
    protected Fragment createPageFragment(int position) {
        // Each page gets its title and list index. Any arguments from its PageItem are merged in
        // afterwards, so an item argument under the same key replaces the base value.
        PageInfo pageInfo = pageInfos.get(position);
        Bundle arguments = new Bundle();
        arguments.putString(fragmentTagKey, pageInfo.title);
        arguments.putInt(fragmentIndexKey, pageInfo.index);
        Fragment instantiate;
        if (null == pageInfo.arguments) {
            instantiate = Fragment.instantiate(getActivity(), pageInfo.pageClass.getName(), arguments);
        } else {
            arguments.putAll(pageInfo.arguments);
            instantiate = Fragment.instantiate(getActivity(), pageInfo.pageClass.getName(), arguments);
        }
        return instantiate;
    }

    /**
     * Jumps straight to the page without animation, then checks the tab and calls onPageChanged
     * directly instead of waiting for a listener.
     */
    public void selectPage(int index) {
        viewPager.setCurrentItem(index, false);
        this.selectedPosition = index;
        tabGroup.setChildChecked(index);
        onPageChanged(index);
    }

    /**
     * FragmentPagerAdapter.instantiateItem returns the fragment the child FragmentManager already
     * holds for that position, or creates it through getItem. The method returns null until the
     * pager layout exists.
     */
    public Fragment getPageFragment(int position) {
        if (null == pagerAdapter)
            return null;
        return (Fragment) pagerAdapter.instantiateItem(viewPager, position);
    }

    public boolean hasCustomLayout() {
        return false;
    }

    /**
     * The order matters: initTabs must find tabGroup and pageIndicator before initTabButtons adds
     * buttons to it and before the indicator is bound to the pager.
     */
    protected ViewGroup createPagerLayout() {
        BasePagerLayout basePagerLayout = new BasePagerLayout(getActivity());
        this.viewPager = (ViewPager) basePagerLayout.findViewById(R.id.base_pager_fragment_vp);
        this.pagerLinearLayout = (LinearLayout) basePagerLayout.findViewById(R.id.base_pager_ll);
        this.tabContainer = (FrameLayout) basePagerLayout.findViewById(R.id.base_pager_fl);
        initTabs();
        initTabButtons();
        this.pagerAdapter = new InnerPagerAdapter(getChildFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setCurrentItem(this.selectedPosition);
        this.tabGroup.setChildChecked(selectedPosition == -1 ? 0 : selectedPosition);
        if (loggable)
            ULog.log(logTag + " createView()", "selectedPos:" + this.selectedPosition);
        viewPager.setOffscreenPageLimit(0);
        pageIndicator.setFades(false);
        pageIndicator.setViewPager(viewPager);
        // In non-fill toolbar mode, a 1dp divider line is inserted at child index 1 of the pager
        // layout.
        if (!isFillParent() && isToolbarMode()) {
            View view = new View(getActivity());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ContextUtil.dpToPx(getActivity(), 1f)));
            view.setBackgroundColor(getResources().getColor(R.color.border_color_e3e3e3));
            basePagerLayout.addView(view, 1);
        }
        return basePagerLayout;
    }

    protected void onPagerReady() {
    }

    protected int getCustomLayoutId() {
        return 0;
    }

    /**
     * Inflates the tab group and looks up the indicator and the button row; it must run before
     * anything else touches them.
     */
    protected void initTabs() {
        inflateTabGroup();
        pageIndicator = (UnderlinePageIndicator) tabGroupLayout.findViewById(R.id.base_pager_fragment_indicator);
        tabGroup = (IcsLinearLayout) tabGroupLayout.findViewById(R.id.base_pager_fragment_rg);
        tabGroup.setBackgroundResource(getTabGroupBackground());
        tabGroup.setVerticalGravity(Gravity.CENTER_VERTICAL);
    }

    protected int getSelectedColor() {
        // Opaque dark grey (ARGB with full alpha), used for the indicator only in non-fill toolbar
        // mode.
        return Color.parseColor("#ff212121");
    }

    /**
     * Non-toolbar mode: replaces whatever tabContainer holds with the tab group, full width and as
     * tall as its content.
     */
    protected void attachPagerToFrame() {
        tabContainer.removeAllViews();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tabContainer.setVisibility(View.VISIBLE);
        tabContainer.addView(tabGroupLayout, layoutParams);
    }

    /**
     * The null checks matter because, with a custom layout, createPagerLayout never runs and
     * neither view is set.
     */
    protected void setListeners() {
        if (null != pageIndicator) {
            pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // A swipe plays the click sound, checks the matching tab and reports the
                    // change. selectedPosition is not updated on this path.
                    SoundPoolManager.getInstance().play(getContext());
                    tabGroup.setChildChecked(position);
                    onPageChanged(position);
                }
            });
        }
        if (null != tabGroup) {
            tabGroup.setOnCheckedChangeListener(new IcsLinearLayout.OnCheckChangeListener() {
                @Override
                public void onChildChecked(View child, int position) {
                    // A tab click animates the pager to that page. Only tabs 0, 1 and 2 log an
                    // analytics event; any later tab logs nothing.
                    viewPager.setCurrentItem(position);
                    selectedPosition = position;
                    if (position == 0){
                        MobclickAgent.onEvent(getContext(),"book_shelf_favorite_V3");
                    }else if (position == 1){
                        MobclickAgent.onEvent(getContext(),"book_shelf_history_V3");
                    }else if (position == 2){
                        MobclickAgent.onEvent(getContext(),"book_shelf_cache_V3");
                    }
                }
            });
        }
    }

    /**
     * Called after a page becomes selected, from selectPage or from the indicator's selection
     * callback.
     */
    protected abstract void onPageChanged(int position);

    protected int getCurrentPosition() {
        return this.viewPager.getCurrentItem();
    }

    /**
     * Called once, from onCreate through getPageItems; it must return a non-null array because its
     * length is read straight away.
     */
    protected abstract PageItem[] createPageItems();

    protected abstract boolean isFillParent();

    protected abstract boolean isToolbarMode();

    protected abstract Toolbar getToolbar();

    protected int getTabTextColorRes() {
        return R.color.color_tab_bar_text;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Example: a 56dp action bar on a density-3 screen gives 168px, stored as 166. If the
        // attribute does not resolve, 50dp is used with no adjustment.
        TypedValue tv = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarSize = TypedValue.complexToDimensionPixelSize(tv.data, getActivity().getResources().getDisplayMetrics()) - 2;
        } else {
            actionBarSize = ContextUtil.dpToPx(getActivity(), 50);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Each page's index is its position in the item array, so page i of the pager maps to item
        // i.
        pageInfos = new ArrayList<>();
        PageItem[] items = getPageItems();
        int itemCount = items.length;
        for (int i = 0; i < itemCount; i++) {
            addPageInfo(items[i].getTitle(), i, items[i].getPageClass(), items[i].getArguments());
        }
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            if (hasCustomLayout()) {
                if (-1 == getCustomLayoutId()) {
                    showToast("layoutId is error");
                    return super.onCreateView(inflater, container, savedInstanceState);
                }
                contentView = (ViewGroup) inflater.inflate(getCustomLayoutId(), container, false);
            } else {
                contentView = createPagerLayout();
            }
        }
        setListeners();
        if (isToolbarMode()) {
            attachTabGroupToToolbar();
            return contentView;
        } else {
            attachPagerToFrame();
            return contentView;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Collects the titles in page order and creates one tab button for each page.
     */
    protected void initTabButtons() {
        final RelativeLayout.LayoutParams rbParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rbParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ArrayList<String> tabs = new ArrayList<>();
        int count = getPageItems().length;
        for (int i = 0; i < count; i++) {
            tabs.add(getPageItems()[i].getTitle());
        }
        addTabButtons(count, tabs.toArray(new String[0]));
    }

    protected ArrayList<PageInfo> getPageInfos() {
        return pageInfos;
    }

    protected int getTabHorizontalMargin() {
        return ContextUtil.dpToPx(getActivity(), 14);
    }

    protected int getTabVerticalMargin() {
        return ContextUtil.dpToPx(getActivity(), 5);
    }

    protected int getTabTextSize() {
        // The dimension resource is read in pixels, which matches the pixel unit addTabButtons
        // uses.
        return getActivity().getResources().getDimensionPixelSize(R.dimen.common_text_15sp);
    }

    /**
     * Builds pages lazily. getItem runs only when the child FragmentManager has no fragment yet
     * for a position, and each call produces a new fragment through createPageFragment.
     */
    public class InnerPagerAdapter extends FragmentPagerAdapter {
        public InnerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageInfos.size();
        }

        @Override
        public Fragment getItem(int position) {
            return createPageFragment(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageInfos.get(position).getTitle();
        }
    }

    /**
     * Page record built in onCreate; index equals the page's position in the pager.
     */
    public class PageInfo {
        private String title;
        private int index;
        private Class pageClass;
        private Bundle arguments;

        public PageInfo(String title, int index, Class pageClass, Bundle arguments) {
            this.title = title;
            this.index = index;
            this.pageClass = pageClass;
            this.arguments = arguments;
        }

        public String getTitle() {
            return title;
        }

        public void setPageClass(Class pageClass) {
            this.pageClass = pageClass;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Class getPageClass() {
            return pageClass;
        }

        public int getIndex() {
            return index;
        }

        public Bundle getArguments() {
            return arguments;
        }
    }

    /**
     * Description of one page that a subclass returns from createPageItems. Setters return the
     * item itself so calls can be chained.
     */
    public class PageItem {
        final BasePagerFragment owner;
        private String title;
        private Class pageClass;
        private int position;
        private int order;
        private Bundle arguments;

        /**
         * The title is read from a string resource through owner's activity, so the owner must
         * already be attached when this runs.
         */
        PageItem(BasePagerFragment owner, int titleId, Class pageClass) {
            this.owner = owner;
            this.title = this.owner.getActivity().getString(titleId);
            this.pageClass = pageClass;
            this.position = 0;
            this.order = 0;
            this.arguments = null;
        }

        PageItem(BasePagerFragment owner, String title, Class pageClass) {
            this.owner = owner;
            this.title = title;
            this.pageClass = pageClass;
            this.position = 0;
            this.order = 0;
            this.arguments = null;
        }

        PageItem(BasePagerFragment owner, String title, Class pageClass, Bundle arguments) {
            this.owner = owner;
            this.title = title;
            this.pageClass = pageClass;
            this.position = 0;
            this.order = 0;
            this.arguments = arguments;
        }

        public PageItem setOrder(int order) {
            this.order = order;
            return this;
        }

        public PageItem setArguments(Bundle arguments) {
            this.arguments = arguments;
            return this;
        }

        public Class getPageClass() {
            return pageClass;
        }

        public PageItem setPosition(int position) {
            this.position = position;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public int getOrder() {
            return order;
        }

        public Bundle getArguments() {
            return arguments;
        }
    }
}
