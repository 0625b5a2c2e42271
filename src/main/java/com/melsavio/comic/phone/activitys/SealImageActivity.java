/*
 * Hosts SealImageComicFragment in a bare activity. start opens it without extras, while startFrom
 * adds a from string that onCreate copies into the from field.
 */
package com.melsavio.comic.phone.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.fragments.SealImageComicFragment;
import com.melsavio.commonui.BaseActivity;

public class SealImageActivity extends BaseActivity {

    static public void start(Context context) {
        Intent intent = new Intent(context, SealImageActivity.class);
        context.startActivity(intent);
    }

    static public void startFrom(Context context, String fromType) {
        Intent intent = new Intent(context, SealImageActivity.class);
        intent.putExtra("from", fromType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seal_image);

        // getStringExtra gives null when the activity was opened with start, so from is null in
        // that case.
        if(getIntent()!=null){
            from=getIntent().getStringExtra("from");
        }
        addFragment(this, R.id.fragment_container_seal_image, SealImageComicFragment.class.getName());
    }
}
