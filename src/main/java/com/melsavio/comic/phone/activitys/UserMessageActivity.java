/*
 * Hosts UserMessageFragment in a bare activity that start opens with no extras.
 */
package com.melsavio.comic.phone.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.fragments.UserMessageFragment;
import com.melsavio.commonui.BaseActivity;

public class UserMessageActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, UserMessageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses activity_seal_image and its fragment_container_seal_image container, the same
        // layout SealImageActivity loads, so changing that layout affects both screens.
        setContentView(R.layout.activity_seal_image);
        addFragment(this, R.id.fragment_container_seal_image, UserMessageFragment.class.getName());
    }

}
