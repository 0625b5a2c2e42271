// Plain stand-in for Alibaba Baichuan feedback (com.alibaba.sdk.android.feedback), a feedback
// service that no registry serves. It sends nothing and opens no screen of its own.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.support.v4.app.Fragment;

import org.json.JSONObject;

public class FeedbackAPI {

    public static void init(Application application, String appKey) {
    }

    public static void setAppExtInfo(JSONObject extInfo) {
    }

    public static void openFeedbackActivity() {
    }

    /** An empty fragment in place of the feedback conversation. */
    public static Fragment getFeedbackFragment() {
        return new Fragment();
    }
}
