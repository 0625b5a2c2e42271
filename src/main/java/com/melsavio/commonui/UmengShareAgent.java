package com.melsavio.commonui;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Plain stand-in for the share/sign-in SDK's OAuth agent: no third-party sign-in is available, so
 * every OAuth login reports cancel and activity results are ignored.
 */
public class UmengShareAgent {

    private static UmengShareAgent instance;

    private LoginListener loginListener;

    public interface LoginListener {
        void onComplete(Map<String, String> result);

        void onError();

        void onCancel();
    }

    private UmengShareAgent() {
    }

    public static synchronized UmengShareAgent getInstance(Activity activity) {
        if (instance == null) {
            instance = new UmengShareAgent();
        }
        return instance;
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * Third-party sign-in is unavailable: reports cancel.
     */
    public void doOauthLogin(Activity activity, SHARE_MEDIA platform) {
        if (loginListener != null) {
            loginListener.onCancel();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
    }

    public void onActivityResult2(int requestCode, int resultCode, Intent data, Activity activity) {
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
    }
}
