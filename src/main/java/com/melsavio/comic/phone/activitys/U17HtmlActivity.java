/*
 * Opens a web page or a named fragment inside one container, driven entirely by Intent extras.
 * Each static starter packs a URL, an optional fragment class name and toolbar, title and share
 * settings as strings, with flags written as the text true. onCreate reads them back, copies them
 * into a Bundle and adds the chosen fragment under fragmentName. When no class name is given, the
 * toolbar flag decides between U17ToolBarHtmlFragment and U17HtmlFragment. onKeyUp later finds the
 * same fragment by that name to handle back, and onActivityResult hands every result to
 * UmengShareAgent.
 */
package com.melsavio.comic.phone.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.fragments.BackHtmlFragment;
import com.melsavio.comic.phone.fragments.U17HtmlFragment;
import com.melsavio.comic.phone.fragments.U17ToolBarHtmlFragment;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.commonui.UmengShareAgent;
import com.melsavio.configs.StrictModeManager;
import com.melsavio.configs.U17UserCfg;

public class U17HtmlActivity extends BaseActivity {

    //打开指定的网页 Fragment
    static public void startFragment(Context context, Class fragmentClass) {
        Intent intent = new Intent(context, U17HtmlActivity.class);
        // No html_url or toolbar flag is set, so the fragment gets a null url and onCreate treats
        // the page as toolbar-less.
        intent.putExtra(EXTRA_FRAGMENT_NAME, fragmentClass.getName());
        context.startActivity(intent);
    }

    static public void startFragmentWithUrl(Context context, Class fragmentClass, String url) {
        Intent intent = new Intent(context, U17HtmlActivity.class);
        intent.putExtra(EXTRA_FRAGMENT_NAME, fragmentClass.getName());
        intent.putExtra("html_url", url);
        context.startActivity(intent);
    }

    //needBack 为 true 时使用 BackHtmlFragment
    static public void startUrlMaybeBack(Context context, String url, String title, boolean needBack) {
        // Without back, the page opens via startUrlWithTitle, which sets no fragment name, so
        // onCreate falls back to U17ToolBarHtmlFragment.
        if (!needBack) {
            startUrlWithTitle(context, url, title);
        } else {
            Intent intent = new Intent(context, U17HtmlActivity.class);
            intent.putExtra("html_url", url);
            intent.putExtra(EXTRA_FRAGMENT_NAME, BackHtmlFragment.class.getName());
            intent.putExtra("html_toolbar_title", title);
            intent.putExtra("html_has_toolbar", "true");
            context.startActivity(intent);
        }
    }

    static public void startFragmentWithTitle(Context context, Class fragmentClass, String url, String title) {
        Intent intent = new Intent(context, U17HtmlActivity.class);
        intent.putExtra(EXTRA_FRAGMENT_NAME, fragmentClass.getName());
        intent.putExtra("html_toolbar_title", title);
        intent.putExtra("html_url", url);
        intent.putExtra("html_has_toolbar", "true");
        context.startActivity(intent);
    }

    static public void start(Context context, Class fragmentClass, String url, String title) {
        // Same as startFragmentWithTitle, with identical arguments in the same order.
        startFragmentWithTitle(context, fragmentClass, url, title);
    }

    static public void startUrl(Context context, String url) {
        Intent intent = new Intent(context, U17HtmlActivity.class);
        intent.putExtra("html_url", url);
        context.startActivity(intent);
    }

    static public void startUrlWithTitle(Context context, String url, String title) {
        Intent intent = new Intent(context, U17HtmlActivity.class);
        intent.putExtra("html_url", url);
        intent.putExtra("html_toolbar_title", title);
        intent.putExtra("html_has_toolbar", "true");
        context.startActivity(intent);
    }

    static public void startShareUrl(Context context, String url
            , String title, String shareContent, String shareUrl, String shareTitle, String shareCover) {
        Intent intent = new Intent(context, U17HtmlActivity.class);
        intent.putExtra("html_url", url);
        intent.putExtra("html_toolbar_title", title);
        intent.putExtra("html_has_toolbar", "true");
        // Share data only reaches the fragment because html_has_toolbar is also set; onCreate
        // ignores html_toolbar_has_share without it.
        intent.putExtra("html_toolbar_has_share", "true");
        intent.putExtra("html_toolbar_share_content", shareContent);
        intent.putExtra("html_toolbar_share_title", shareTitle);
        String key = U17HtmlFragment.encodeUrl(U17UserCfg.getSessionKey());
        intent.putExtra("html_toolbar_share_url", shareUrl);
        intent.putExtra("html_toolbar_share_cover", shareCover);
        context.startActivity(intent);
    }

    /**
     * Uses startActivityForResult on the given activity, so requestCode comes back in its
     * onActivityResult; no toolbar flag is set, so no title or share data is forwarded.
     */
    static public void startFragmentForResult(BaseActivity fromActivity, Class fragmentClass, String url, int requestCode) {
        Intent intent = new Intent(fromActivity, U17HtmlActivity.class);
        intent.putExtra(EXTRA_FRAGMENT_NAME, fragmentClass.getName());
        intent.putExtra("html_url", url);
        fromActivity.startActivityForResult(intent, requestCode);
    }

    static public void startFragmentDefault(Context context, Class fragmentClass) {
        // An empty title is dropped by the isEmpty check in onCreate, so the fragment receives no
        // html_toolbar_title key.
        startToolbarFragment(context, fragmentClass, "");
    }

    static public void startToolbarFragment(Context context, Class fragmentClass, String titleResource) {
        Intent intent = new Intent(context, U17HtmlActivity.class);
        intent.putExtra(EXTRA_FRAGMENT_NAME, fragmentClass.getName());
        intent.putExtra("html_toolbar_title", titleResource);
        intent.putExtra("html_has_toolbar", "true");
        context.startActivity(intent);
    }

    static public void startUrlDefault(Context context, String url) {
        // Toolbar on, empty title and no class name: onCreate picks U17ToolBarHtmlFragment and
        // passes no title.
        startUrlWithTitle(context, url, "");
    }

    /**
     * Extra key for the fully qualified fragment class name; onCreate uses it both as the class to
     * create and as the value stored in fragmentName.
     */
    public static final String EXTRA_FRAGMENT_NAME = "html_fragment_name";

    /**
     * Set once in onCreate and reused in onKeyUp as the tag to look up the hosted fragment.
     */
    private String fragmentName = null;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result, whatever its requestCode, is also passed to the share agent
        // together with this activity.
        UmengShareAgent.getInstance(this).onActivityResult2(requestCode, resultCode, data, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_u17_html);


        Intent intent = getIntent();
        String has_toolbar = intent.getStringExtra("html_has_toolbar");
        boolean hasToolbar = false;
        // Flags are strings; only the exact text true turns one on, so a missing extra or any
        // other value means no toolbar.
        if (has_toolbar != null && has_toolbar.equals("true")) {
            hasToolbar = true;
        }
        String url = intent.getStringExtra("html_url");

        Bundle bundle = new Bundle();
        // html_url is always put in the bundle, even when it is null, as after startFragment.
        bundle.putString("html_url", url);

        // Stays false when there is no toolbar, so share extras are ignored on toolbar-less pages.
        boolean hasShare = false;
        // 带工具栏
        if (hasToolbar) {
            String titleI = intent.getStringExtra("html_toolbar_title");
            // Null or empty titles are left out of the bundle rather than stored as empty strings.
            if (!TextUtils.isEmpty(titleI)) {
                bundle.putString("html_toolbar_title", titleI);
            }

            String hasShareI = intent.getStringExtra("html_toolbar_has_share");
            if (hasShareI != null && hasShareI.equals("true")) {
                hasShare = true;
                bundle.putString("html_toolbar_has_share", hasShareI);
            }
        }

        String fName = intent.getStringExtra(EXTRA_FRAGMENT_NAME);
        // Worked cases: startUrl sets neither toolbar nor name, giving U17HtmlFragment;
        // startUrlWithTitle sets only the toolbar, giving U17ToolBarHtmlFragment; any given class
        // name wins in both branches.
        if (hasToolbar) {
            // 带工具栏
            if (TextUtils.isEmpty(fName)) {
                this.fragmentName = U17ToolBarHtmlFragment.class.getName();
            } else {
                this.fragmentName = fName;
            }
        } else {
            // 不带工具栏
            if (TextUtils.isEmpty(fName)) {
                this.fragmentName = U17HtmlFragment.class.getName();
            } else {
                this.fragmentName = fName;
            }
        }

        if (hasToolbar && hasShare) {
            // Share extras that were never set come back as null and are stored in the bundle as
            // null.
            String shareContent = intent.getStringExtra("html_toolbar_share_content");
            String shareCoverUrl = intent.getStringExtra("html_toolbar_share_cover");
            String shareUrl = intent.getStringExtra("html_toolbar_share_url");
            String shareTitle = intent.getStringExtra("html_toolbar_share_title");
            bundle.putString("html_toolbar_share_content", shareContent);
            bundle.putString("html_toolbar_share_cover", shareCoverUrl);
            String key = U17HtmlFragment.encodeUrl(U17UserCfg.getSessionKey());
            bundle.putString("html_toolbar_share_url", shareUrl);
            bundle.putString("html_toolbar_share_title", shareTitle );
        }

        addFragmentWithArgs(this, R.id.fragment_container_html, fragmentName, bundle);
    }

    @Override
    public void showToast(String msg) {
        // With no application context the toast is dropped, or a RuntimeException is raised when
        // StrictModeManager is enabled.
        if (getApplicationContext() == null) {
            if (StrictModeManager.isEnabled()) {
                throw new RuntimeException("null ctx");
            }
        } else {
            // No toast is shown once the activity is finishing.
            if (this != null && !isFinishing()) {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Assumes the fragment added under fragmentName is a U17HtmlFragment or a subclass and is
        // still attached; otherwise the cast or the calls below throw.
        final U17HtmlFragment u17HtmFragment = (U17HtmlFragment) fragmentManager.findFragmentByTag(fragmentName);
        switch (keyCode) {
            // Back is handled in priority order: hide the custom view first, then step back in the
            // WebView history, and close the activity only when no history remains.
            case KeyEvent.KEYCODE_BACK:
                if (u17HtmFragment.getView() != null) {
                    // 退出全屏
                    u17HtmFragment.hideCustomView();
                } else if (u17HtmFragment.getWebView().canGoBack()) {
                    u17HtmFragment.getWebView().goBack();
                } else {
                    finish();
                }
                // Returning true consumes back in every branch, so the superclass never sees it.
                return true;

            default:
                // All other keys get the default handling.
                return super.onKeyUp(keyCode, event);
        }
    }

}
