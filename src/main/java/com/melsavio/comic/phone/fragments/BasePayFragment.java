/*
 * Base fragment for the payment screens that gives them typed access to their host PayActivity.
 */
package com.melsavio.comic.phone.fragments;

import android.support.v4.app.FragmentActivity;

import com.melsavio.comic.phone.activitys.PayActivity;
import com.melsavio.commonui.BaseFragment;

public class BasePayFragment extends BaseFragment{
    /**
     * 取得父Activity，不可用时返回null
     */
    public PayActivity getPayActivity() {
        FragmentActivity activity =getActivity();
        // Returns null when the fragment is detached, the host is another activity type, or the
        // host is finishing.
        if (null != activity && activity instanceof PayActivity && !activity.isFinishing()) {
            return (PayActivity) activity;
        }
        return null;
    }

}
