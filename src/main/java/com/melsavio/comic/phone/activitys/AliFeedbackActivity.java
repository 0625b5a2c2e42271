/*
 * Hosts the feedback fragment supplied by Alibaba's feedback SDK inside the activity_user_info
 * layout; start launches the activity from any Context.
 */
package com.melsavio.comic.phone.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.melsavio.comic.phone.R;
import com.melsavio.commonui.BaseActivity;

/**
 * 阿里巴巴意见反馈
 */

public class AliFeedbackActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, AliFeedbackActivity.class);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_info);
        // Added only on first creation, because after recreation the fragment manager restores the
        // fragment and a second add would stack a copy.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.id_fragment_content, FeedbackAPI.getFeedbackFragment());
            transaction.commit();
        }

    }

}
