package com.melsavio.comic.phone;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.melsavio.configs.U17UserCfg;

/**
 * Holds a deep link (the launch intent's data URI) until MainActivity handles it. The URI's query
 * parameters become the jump bundle: "go" names the target (userMessage, userCoupon,
 * exchangeVoucher, userCenter, comicDetails, website, pay), "comic_id" and "tag" are ints, the
 * other keys are strings.
 */
public class ActivityJumpManager {

    private static final String[] INT_KEYS = {"comic_id", "tag"};
    private static final String[] STRING_KEYS = {"go", "url", "title", "shareContent", "shareUrl", "shareTitle",
            "shareCover", "has_toolBar_share"};

    private static ActivityJumpManager instance;

    private Uri uri;

    public static synchronized ActivityJumpManager getInstance() {
        if (instance == null) {
            instance = new ActivityJumpManager();
        }
        return instance;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public boolean hasUri() {
        return uri != null;
    }

    public void clearUri() {
        uri = null;
    }

    /**
     * True when the target needs a signed-in user (messages, coupons, user centre, pay) and no
     * user is signed in.
     */
    public boolean requiresLogin() {
        if (uri == null || U17UserCfg.getUser() != null) {
            return false;
        }
        String go = getQueryParameter("go");
        return "userMessage".equals(go) || "userCoupon".equals(go) || "exchangeVoucher".equals(go)
                || "userCenter".equals(go) || "pay".equals(go);
    }

    public Bundle getJumpBundle() {
        if (uri == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (String key : STRING_KEYS) {
            String value = getQueryParameter(key);
            if (value != null) {
                bundle.putString(key, value);
            }
        }
        for (String key : INT_KEYS) {
            String value = getQueryParameter(key);
            if (!TextUtils.isEmpty(value)) {
                try {
                    bundle.putInt(key, Integer.parseInt(value.trim()));
                } catch (NumberFormatException e) {
                    // a malformed number is left out
                }
            }
        }
        return bundle;
    }

    private String getQueryParameter(String key) {
        if (uri == null || uri.isOpaque()) {
            return null;
        }
        return uri.getQueryParameter(key);
    }
}
