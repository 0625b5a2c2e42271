package com.melsavio.commonui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

/**
 * Base of the app's fragments: messages, fragment helpers of the host BaseActivity, the presenter
 * life cycle and visibility hooks. onVisible runs each time the fragment becomes visible to the
 * user (resumed, not hidden, user-visible in a pager); onLazyLoad runs before the first onVisible
 * of each view.
 */
public class BaseFragment extends Fragment implements IUIToastHandler {

    /**
     * Statistics path of the page, extended by each screen.
     */
    public String from;

    protected String pageName;

    protected BasePresenter presenter;

    private boolean lazyLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = initPresenter();
    }

    /**
     * Presenter of this fragment, created in onCreate; by default the one of createPresenter.
     */
    public BasePresenter initPresenter() {
        return createPresenter();
    }

    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dispatchVisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
        dispatchVisible();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.onStop();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        dispatchVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        dispatchVisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        lazyLoaded = false;
    }

    private void dispatchVisible() {
        if (isAdded() && getView() != null && isResumed() && getUserVisibleHint() && !isHidden()) {
            if (!lazyLoaded) {
                lazyLoaded = true;
                onLazyLoad();
            }
            onVisible();
        }
    }

    /**
     * First time the current view is visible.
     */
    public void onLazyLoad() {
    }

    /**
     * The fragment has become visible to the user. It calls onShow, onFragmentShow and
     * onFragmentVisible, the names under which some fragments take this moment.
     */
    public void onVisible() {
        onShow();
        onFragmentShow();
        onFragmentVisible();
    }

    public void onShow() {
    }

    public void onFragmentShow() {
    }

    public void onFragmentVisible() {
    }

    /**
     * Back pressed while this fragment is shown; true when it was handled here.
     */
    public boolean onBackPressed() {
        return false;
    }

    // ---------------------------------------------------------------- messages

    @Override
    public void showToast(String msg) {
        Context context = getActivity();
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showToast(msg);
        } else {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showMessage(String msg) {
        showToast(msg);
    }

    public void showTip(String msg) {
        showToast(msg);
    }

    // ---------------------------------------------------------------- toolbar

    /**
     * A tap on the toolbar scrolls the list back to its top.
     */
    protected void bindToolbar(Toolbar toolbar, final RecyclerView recyclerView) {
        if (toolbar == null || recyclerView == null) {
            return;
        }
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToPosition(0);
            }
        });
    }

    /**
     * A tap on the toolbar scrolls the scroll view back to its top.
     */
    protected void bindToolbarToScrollView(Toolbar toolbar, final ScrollView scrollView) {
        if (toolbar == null || scrollView == null) {
            return;
        }
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.smoothScrollTo(0, 0);
            }
        });
    }

    // ---------------------------------------------------------------- fragments

    private BaseActivity getBaseActivity() {
        FragmentActivity activity = getActivity();
        return activity instanceof BaseActivity ? (BaseActivity) activity : null;
    }

    public Fragment showFragment(Context context, int idContainer, String name, Bundle arg, boolean addToBackStack) {
        BaseActivity activity = getBaseActivity();
        return activity == null ? null : activity.showFragment(context, idContainer, name, arg, addToBackStack);
    }

    public Fragment showFragment(Context context, int idContainer, String name, Bundle arg) {
        BaseActivity activity = getBaseActivity();
        return activity == null ? null : activity.showFragment(context, idContainer, name, arg);
    }

    public Fragment addFragment(Context context, int idContainer, String name, Bundle arg, boolean addToBackStack) {
        BaseActivity activity = getBaseActivity();
        return activity == null ? null : activity.addFragment(context, idContainer, name, arg, addToBackStack);
    }

    /**
     * Goes back to the previous fragment of the back stack, or finishes the activity.
     */
    public void closePage() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        FragmentManager fm = getFragmentManager();
        if (fm != null && fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            activity.finish();
        }
    }
}
