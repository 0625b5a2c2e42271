/*
 * Hosts a game screen that loads either a web-based or a native game fragment into one container,
 * chosen at creation by an app config flag. Back key presses go to the web fragment when it can be
 * found, and otherwise to the default handling.
 */
package com.melsavio.comic.phone.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.fragments.GameFragment;
import com.melsavio.comic.phone.fragments.GameH5Fragment;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.configs.U17AppCfg;

public class GameActivity extends BaseActivity {

    /**
     * A null context is ignored and nothing is started.
     */
    public static void start(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, GameActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        if (U17AppCfg.getInstance().isGameH5Enabled()) {
            loadFragment(this, R.id.fragment_container_game, GameH5Fragment.class.getName(), null);
        } else {
            loadFragment(this, R.id.fragment_container_game, GameFragment.class.getName(), null);
        }
    }

    /**
     * 当前只支持后退键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The web fragment is looked up by its class name; if it is not found, back falls
            // through to the default handling. When it is found, it receives the key and the event
            // is consumed, so the activity does not close by itself.
            Fragment fg = fragmentManager.findFragmentByTag(GameH5Fragment.class.getName());
            if (fg instanceof GameH5Fragment) {
                ((GameH5Fragment) fg).handleBackPress(keyCode, event);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
