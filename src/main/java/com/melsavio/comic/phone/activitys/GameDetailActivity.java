/*
 * Hosts one detail fragment for the app id carried in the launching intent, and asks that fragment
 * to refresh its download state whenever the base activity reports an app install or uninstall.
 * onCreate reads the id, puts it into an argument bundle under the same key, and hands the bundle
 * to initFragment, which places the fragment into the container.
 */
package com.melsavio.comic.phone.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.fragments.GameDetailFragment;
import com.melsavio.commonui.BaseActivity;

public class GameDetailActivity extends BaseActivity {

    private static final int[] STATE_ICONS = new int[]{R.mipmap.icon_game_detail_down, R.mipmap.icon_game_detail_open, R.mipmap.icon_game_detail_down_pause, R.mipmap.icon_game_detail_install};

    public static final String EXTRA_APP_ID = "extra_int_appid";
    private int appId = -1;
    private GameDetailFragment detailFragment;
    private Bundle fragmentArgs;
    private FragmentManager fragmentManager;

    /**
     * Only an Activity context starts the screen. Any other context gets a short toast and no
     * launch, because the intent carries no new-task flag and a non-activity context needs one to
     * start an activity.
     */
    public static void start(Context context, int appId) {
        Intent app_detail_intent = new Intent(context, GameDetailActivity.class);
        app_detail_intent.putExtra(EXTRA_APP_ID, appId);
        if (context instanceof Activity) {
            context.startActivity(app_detail_intent);
        } else {
            Toast.makeText(context, "请使用getActivity", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing when the fragment has not been created yet or is not resumed, so install events
     * that arrive while the screen is paused are dropped.
     */
    private void refreshFragment() {
        if (detailFragment != null && detailFragment.isResumed()) {
            detailFragment.refreshDownloadState();
        }
    }

    /**
     * Keeps an existing fragment instance if one is held, and replace removes whatever already
     * sits in the container. commitAllowingStateLoss lets the commit run even after state has been
     * saved, but the change can then be lost on restore.
     */
    private void initFragment() {
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (detailFragment == null) {
            detailFragment = new GameDetailFragment();
        }
        detailFragment.setArguments(fragmentArgs);
        transaction.replace(R.id.fragment_container_game, detailFragment, "gamedetail");
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onAppInstalled(String pkg) {
        super.onAppInstalled(pkg);
        refreshFragment();
    }

    @Override
    public void onAppUninstalled(String pkg) {
        super.onAppUninstalled(pkg);
        refreshFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_detail);
        // -1 is the fallback when the extra is missing. It is forwarded unchanged to the fragment.
        appId = getIntent().getIntExtra(EXTRA_APP_ID, -1);
        fragmentArgs = new Bundle();
        fragmentArgs.putInt(EXTRA_APP_ID, appId);
        initFragment();
    }

}
