/*
 * Shows a gift fragment in a content container, passing the launching intent's extras as its
 * arguments, and shows it again through the base class showFragment on every resume. When a
 * returning activity result matches one specific pair of request and result codes, it clears stale
 * preloaded comic detail and asks the live gift fragment to reload its data. Network requests
 * tagged with this activity are cancelled when it is destroyed.
 */
package com.melsavio.comic.phone.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.fragments.GiftFragment;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.models.UserEntity;
import com.melsavio.phone.read.core.manager.ComicPreLoadManager;
import com.melsavio.utils.VolleySingleton;

public class GiftActivity extends BaseActivity {

    private static final boolean DEBUG = false;

    public static final String EXTRA_COMIC_NAME = "comic_name";
    public static final String EXTRA_COMIC_ID = "comic_id";
    public static final String EXTRA_COMIC_AUTHOR_NAME = "comic_author_name";
    public static final String EXTRA_COMIC_AUTHOR_URL_TAG = "comic_author_url_tag";
    public static final String EXTRA_GIFT_PRE_DATA = "gift_pre_data";

    private FragmentManager fragmentManager;
    private UserEntity currentUser;
    private String fragmentTag;

    /**
     * A null context is silently ignored. The args become intent extras, and onResume later passes
     * those same extras to the fragment.
     */
    public static void start(Context context, Bundle args) {
        if (context != null) {
            Intent intent = new Intent(context, GiftActivity.class);
            intent.putExtras(args);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this exact pair of codes triggers the reload. Any other result goes straight to the
        // superclass.
        if (requestCode == 4097 && resultCode == 291) {
            ComicPreLoadManager.getInstance().clearStaleComicDetail();
            // Finds the fragment by its class name, which is the same tag onResume uses to show
            // it. Both places must keep using the same tag. The instanceof check also covers the
            // case where another fragment holds that tag.
            Fragment currentFragment = fragmentManager.findFragmentByTag(GiftFragment.class.getName());
            if (currentFragment != null && currentFragment instanceof GiftFragment) {
                ((GiftFragment) currentFragment).loadGiftPreData();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket);
        // Set here, before any result can come back, because onActivityResult dereferences it
        // without a null check.
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every pending Volley request tagged with this activity, so no response callbacks
        // run after the screen is gone.
        VolleySingleton.getInstance(U17AppCfg.getAppContext()).getRequestQueue().cancelAll(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each resume, so a login or logout done on another screen is picked up when
        // the user returns.
        currentUser = U17UserCfg.getCurrentUser();
        fragmentTag = GiftFragment.class.getName();
        // Runs on every resume, so the fragment is shown again with the original intent extras
        // each time the screen comes back.
        showFragment(this, R.id.id_fragment_content, fragmentTag, getIntent().getExtras(), false);
    }
}
