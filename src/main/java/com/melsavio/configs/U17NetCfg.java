/*
 * Assembles the full request URLs the app sends to its comic server and related web pages. Most
 * endpoint methods pass a host (usually apiBaseUrl), a relative path and a parameter map to
 * buildUrl. buildUrl adds ".jspx" when the host equals jeecmsBaseUrl, joins host and path with one
 * slash, and hands off to buildUrlWithParams, which attaches the query text made by toQueryString.
 * Parameter maps come either from toParamMap or from buildCommonParams; the latter adds the app
 * version, device id, channel, model, the login key and optionally a timestamp. The static block
 * sets jeecmsBaseUrl and apiBaseUrl on class load, and every branch that compares the two relies
 * on it.
 */
package com.melsavio.configs;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class U17NetCfg {
    /**
     * These hosts are used as written: buildUrl appends ".jspx" only for a host string equal to
     * jeecmsBaseUrl, so paths built on these constants keep their plain form.
     */
    public static final String BASE_URL_V3_2 = "http://app.comicapp.example/v3/appV3_2/android/phone/";
    public static final String M_SITE_URL = "http://m.comicapp.example/app/";
    public static final String WEB_APP_URL = "http://web.app.comicapp.example/";
    public static final String BASE_URL_CC = "http://app.comicapp-staging.example/v3/app/android/phone/";
    public static final String BASE_URL_TEST = "http://app.comicapp-test.example/v3/app/android/phone/";
    private static final String M_SITE_COMIC_URL = "http://m.comicapp.example/c/";
    public static final String ALIPAY_PAY_URL = "http://app.comicapp.example/v3/app/android/phone/pay/alipay?";
    public static final String BASE_URL_V3 = "http://app.comicapp-staging.example/v3/appV3/android/phone/";

    /**
     * getGameDetailUrl and getAppIndexUrlV3 build on this host only when apiBaseUrl differs from
     * jeecmsBaseUrl.
     */
    public static final String GAME_URL = "http://game.comicapp.example/game/mobile/";//获取游戏详情
    /**
     * getRewardTicketUrl and getTicketCastUrl both use this parameter name, so the ticket count
     * travels under the same key in both requests.
     */
    private static final String TICKET_NUM_KEY = "pTicketNum";
    private static final String NET_CFG_NAME = "ncfg";
    public static final String APP_KEY = "YOUR_APP_KEY";

    public static final boolean IS_DEBUG = false;
    private static final boolean IS_TRACE_ENABLED = false;

    public static final int ENV_RELEASE = 1;
    public static final int ENV_TEST = 2;
    /**
     * Starts at 0, but the static block assigns ENV_RELEASE before its switch reads the field, so
     * on class load the switch takes the ENV_RELEASE case.
     */
    public static int envMode = 0;
    /**
     * The static block replaces this default with the melsavio.api.base system property when that
     * property is set. buildUrl, getGameDetailUrl, getAppIndexUrlV3 and getComicWebUrl compare
     * against this field with equals. Its exact text, including the trailing slash, therefore
     * decides which URL shape is produced.
     */
    private static String jeecmsBaseUrl = "http://203.0.113.10:8080/jeecmsV8/comicapp/";
    /**
     * Nearly every endpoint method builds on this field, and the static block sets it to
     * jeecmsBaseUrl. It is public and mutable. Assigning any other string makes buildUrl stop
     * adding ".jspx", and moves the game and comic web URLs to GAME_URL and M_SITE_COMIC_URL.
     */
    public static String apiBaseUrl;

    public static String getAdLocatUrl(Context context, int locatId) {
        // With the default host, "ad/adLocat" becomes "/ad/adLocat.jspx" after the jeecmsBaseUrl
        // root. The result looks like ".../ad/adLocat.jspx?locat_id=3&v=...&t=...", with the pairs
        // in HashMap order.
        return buildUrl(apiBaseUrl, "ad/adLocat", U17NetCfg.buildCommonParams(context, true, "locat_id", locatId));
    }

    public static String getSortCateListUrl(Context context) {
        return buildUrl(apiBaseUrl, "sort/mobileCateList", buildCommonParams(context, false, "version", 2));
    }

    public static String getComicAdUrl(Context context, String comicid) {
        return buildUrl(apiBaseUrl, "comic/comicad", buildCommonParams(context, false, "comic_id", comicid));
    }

    public static String getLauncherAdUrl(Context context) {
        return buildUrl(apiBaseUrl, "ad/launcher", buildCommonParams(context, false));
    }

    public static String getPopupAdUrl(Context context) {
        return buildUrl(apiBaseUrl, "ad/popup", buildCommonParams(context, false));
    }

    public static String getMonthPayCodeUrl(Context context, String mobile, String scheme, int itemType) {
        // itemType is sent under the parameter name comic_id. The mobile and scheme strings are
        // percent-encoded by toQueryString.
        return buildUrl(apiBaseUrl, "MonthPay/getcode", buildCommonParams(context, false, "mobile", mobile, "scheme", scheme, "comic_id", itemType));
    }

    public static String getSortFeedBackUrl(Context context) {
        return buildUrl(apiBaseUrl, "sort/sortFeedBack", buildCommonParams(context, true));
    }

    public static String getSortDisLikeUrl(Context context) {
        return buildUrl(apiBaseUrl, "sort/sortDisLike", buildCommonParams(context, true));
    }

    public static String getCateTagUrl(Context context) {
        return buildUrl(apiBaseUrl, "sort/cateV2Tag", buildCommonParams(context, false));
    }

    public static String getAuthorWorksUrl(String authorName) {
        // Uses toParamMap instead of buildCommonParams, so authorName is the only parameter and no
        // version, device or login data is attached.
        return buildUrl(apiBaseUrl, "comic/authorworks", toParamMap("authorName", authorName));
    }



    public static String getMonthCheckUrl(Context context, String orderId) {
        return buildUrl(apiBaseUrl, "MonthPay/monthCheck", buildCommonParams(context, false, "orderId", orderId));
    }

    public static String getVoucherUrl(Context context) {
        // Concatenates the URL directly instead of calling buildUrl, so the path carries ".jspx"
        // itself. The login key is its single parameter, encoded once by urlEncodeUtf8.
        // getConsumeRecordUrl and getTicketRecordUrl follow the same pattern.
        return apiBaseUrl + "consume/voucher.jspx?loginKey=" + urlEncodeUtf8(U17UserCfg.getLoginKey());
    }

    public static String getConsumeRecordUrl(Context context) {
        return apiBaseUrl + "consume/record.jspx?loginKey=" + urlEncodeUtf8(U17UserCfg.getLoginKey());
    }

    public static String getTicketRecordUrl(Context context) {
        return apiBaseUrl + "ticket/record.jspx?loginKey=" + urlEncodeUtf8(U17UserCfg.getLoginKey());

    }

    public static String getBoutiqueListUrl() {
        // buildUrlNoParams passes a null map, so the result is only the path plus a closing "?",
        // e.g. ".../comic/boutiqueListNew.jspx?".
        return buildUrlNoParams(apiBaseUrl, "comic/boutiqueListNew");
    }

    public static String getReplyListUrl(int threadId, int commentId) {
        // The int ids are converted to text without encoding. For example, 12 and 5 give
        // "thread_id=12&comment_id=5" in some HashMap order.
        return buildUrl(apiBaseUrl, "comment/replylist", toParamMap("thread_id", threadId, "comment_id", commentId));
    }

    public static String getCommentListUrl(String threadId, String objectId) {
        return buildUrl(apiBaseUrl, "comment/list", toParamMap("thread_id", threadId, "object_id", objectId));
    }

    public static String getMemberReadLogUrl(Context context) {
        return buildUrl(apiBaseUrl, "read/memberReadLog", buildCommonParams(context, true));
    }

    public static String getRecommendListUrl() {
        return buildUrlNoParams(apiBaseUrl, "comic/recommendList");
    }

    public static String getMonthPayUrl(Context context, String mobile, String vcode) {
        return buildUrl(apiBaseUrl, "MonthPay/pay", buildCommonParams(context, true, "mobile", mobile, "vcode", vcode));
    }

    public static String getMonthPayBeforeUrl(Context context, String mobile) {
        return buildUrl(apiBaseUrl, "MonthPay/getbefore", buildCommonParams(context, false, "mobile", mobile));
    }

    public static String getBuyChapterUrl(Context context, String pay_com_chap) {
        return buildUrl(apiBaseUrl, "buyChapter/buy", buildCommonParams(context, true, "act", pay_com_chap));
    }

    public static String getAdUrl(Context context) {
        return buildUrl(apiBaseUrl, "ad/mobileAd", buildCommonParams(context, false));
    }

    public static String getActivityUrl(Context context) {
        // WEB_APP_URL is not jeecmsBaseUrl, so no ".jspx" is added and the path stays
        // "activity/1.html" followed by the common parameters.
        return buildUrl(WEB_APP_URL, "activity/1.html", buildCommonParams(context, true));
    }

    public static String getActivity2Url(Context context) {
        // Returns a fixed address ending in "?" with no parameters; unlike getActivityUrl, nothing
        // from buildCommonParams is attached.
        return WEB_APP_URL + "activity/2.html?";
    }

    public static String getRewardTicketUrl(Context context, int comic_id, int ticket_count, String comment) {
        // The comment text is a String, so toQueryString percent-encodes it. The ids and the count
        // are sent as plain decimal text.
        return buildUrl(apiBaseUrl, "ticket/rewardTicket", buildCommonParams(context, true, "comicid", comic_id, TICKET_NUM_KEY, ticket_count, "comment", comment));
    }

    public static String getTicketGetUrl(Context context, int comicId) {
        return buildUrl(apiBaseUrl, "ticket/get", buildCommonParams(context, true, "comicid", comicId));
    }

    public static String getMobileAppShareUrl(Context context, String encode, String comicId) {
        return buildUrl(M_SITE_URL, "", buildCommonParams(context, false, "key", comicId, "url", encode, "sm", "android"));
    }

    public static String getMessageUrl(Context context, String mobile, String captcha) {
        return buildUrl(apiBaseUrl, "member/getmessage", buildCommonParams(context, true, "mobile", mobile, "captcha", captcha));
    }

    public static String getRegCaptchaUrl(Context context) {
        return buildUrl(apiBaseUrl, "member/getregcaptcha", buildCommonParams(context, true));
    }

    public static String getCheckCodeUrl(Context context) {
        return buildUrl(apiBaseUrl, "passport/checkcode", buildCommonParams(context, true));
    }

    public static String getLoginUrl(Context context, String account, String password) {
        // Built with loginRequired true, so the t timestamp is included whether or not credentials
        // follow.
        Map<String, Object> params = buildCommonParams(context, true);
        // Only when both values are empty does the request go out without secret_key. If just one
        // is empty, the other must still be non-null, because getBytes is called on both below.
        if (TextUtils.isEmpty(account) && TextUtils.isEmpty(password)) {
            return buildUrl(apiBaseUrl, "member/login", params);
        }
        // Each credential is Base64 encoded separately with the platform default charset and
        // joined with "||". With Base64.DEFAULT each part ends in a line break, e.g. "ab" becomes
        // "YWI=" plus a newline. toQueryString then percent-encodes that newline along with the
        // rest.
        String encodedAccount = Base64.encodeToString(account.getBytes(), Base64.DEFAULT);
        String encodedPassword = Base64.encodeToString(password.getBytes(), Base64.DEFAULT);
        params.put("secret_key", encodedAccount + "||" + encodedPassword);
        return buildUrl(apiBaseUrl, "member/login", params);
    }

    public static String getMobileRegUrl(Context context, String mobile, String captcha, String password) {
        // Same secret_key layout as getLoginUrl. Base64.NO_WRAP adds no line break, so "ab"
        // encodes to exactly "YWI=".
        String encodedMobile = Base64.encodeToString(mobile.getBytes(), Base64.NO_WRAP);
        String encodedPassword = Base64.encodeToString(password.getBytes(), Base64.NO_WRAP);
        return buildUrl(apiBaseUrl, "member/mobilereg", buildCommonParams(context, true, "secret_key", encodedMobile + "||" + encodedPassword, "code", captcha));
    }

    public static String getMobileBindingUrl(Context context, String memberId, String mobile, String captcha) {
        // memberId travels as key only while no login key is stored; otherwise buildCommonParams
        // overwrites it with the login key.
        return buildUrl(apiBaseUrl, "member/mobileBinding", buildCommonParams(context, true, "key", memberId, "mobile", mobile, "code", captcha));
    }

    public static String getComicListUrl(Context context, int pageSize, int page, String argName, String argValue, Integer argCon) {
        String url = buildUrl(apiBaseUrl, "list/index", buildCommonParams(context, true, "size", pageSize, "page", page, "argName", argName, "argvalue", argValue));
        // con is added after the URL is built, so it lands at the end. argCon 3 appends "&con=3",
        // and a null argCon sends no con at all.
        if (argCon != null) {
            url = buildUrlWithArgs(url, "con", argCon);
        }
        return url;
    }

    public static String getModifyContactUrl(Context context, String nikeName, String eMial) {
        return buildUrl(apiBaseUrl, "member/modify", buildCommonParams(context, true, "nickname", nikeName, "email", eMial));
    }

    public static String getModifyProfileUrl(Context context) {
        return buildUrl(apiBaseUrl, "member/modify", buildCommonParams(context, true));
    }

    public static String getUpdateUserInfoUrl(Context context) {
        return getModifyProfileUrl(context);
    }

    public static String getHobbyListUrl(Context context) {
        return buildUrl(apiBaseUrl, "member/hobbyList", buildCommonParams(context, false));
    }

    public static String getOpenLoginUrl(Context context, String open_id, String access_token, String site_mark) {
        // site_mark is always sent. open_id and access_token are added only when non-empty, so the
        // request carries one of four parameter combinations.
        Map<String, Object> params = buildCommonParams(context, true, "site_mark", site_mark);
        if (!TextUtils.isEmpty(open_id)) {
            params.put("open_id", open_id);
        }
        // The early return only skips access_token; both paths target the same endpoint with the
        // same map.
        if (TextUtils.isEmpty(access_token)) {
            return buildUrl(apiBaseUrl, "member/openLogin", params);
        }
        params.put("access_token", access_token);
        return buildUrl(apiBaseUrl, "member/openLogin", params);
    }

    public static String getRedeemUrl(Context context, String code) {
        return buildUrl(apiBaseUrl, "member/redeem", buildCommonParams(context, true, "code", code));
    }

    public static String getSmileyListUrl(Context context, int version) {
        return buildUrl(apiBaseUrl, "smiley/list", buildCommonParams(context, true, "version", version));
    }

    public static String getVipListUrl() {
        return buildUrlNoParams(apiBaseUrl, "list/vipList");
    }

    public static String getVipRecommendUrl(Context context) {
        return buildUrl(apiBaseUrl, "comic/vipRecommend", buildCommonParams(context, true));
    }

    public static String getVipRechargeUrl(Context context) {
        return buildUrl(apiBaseUrl, "vip/getRechargeInfo", buildCommonParams(context, false));
    }

    public static String getVipMonthsUrl(Context context) {
        return buildUrl(apiBaseUrl, "vip/vipMonths", buildCommonParams(context, true));
    }

    public static String getVipDiscountUrl(Context context) {
        return buildUrl(apiBaseUrl, "vip/vipDiscount", buildCommonParams(context, true));
    }

    public static String getVipActivitiesUrl(Context context) {
        return buildUrl(apiBaseUrl, "vip/vipActivities", buildCommonParams(context, true));
    }

    public static String getUnlockVipUrl(Context context, String checkcode) {
        return buildUrl(apiBaseUrl, "passport/unlockVip", buildCommonParams(context, true, "checkcode", checkcode));
    }

    public static String getFreezeDayUrl(Context context) {
        return buildUrl(apiBaseUrl, "member/freezeDay", buildCommonParams(context, true));
    }

    public static String getFrozenDayUrl(Context context) {
        return getFreezeDayUrl(context);
    }

    public static String getSpecialUrl() {
        return buildUrlNoParams(apiBaseUrl, "comic/special");
    }

    public static String getComicDetailRealtimeUrl(Context context, long comicId, int like) {
        return buildUrl(apiBaseUrl, "comic/detail_realtime", U17NetCfg.buildCommonParams(context, true, "comicid", comicId, "like", like));
    }

    public static String getComicDetailStaticUrl(Context context, long comicId) {
        return buildUrl(apiBaseUrl, "comic/detail_static", U17NetCfg.buildCommonParams(context, false, "comicid", comicId));
    }

    public static String getOnLineShareUrl(Context context, int comicId) {
        return buildUrl(apiBaseUrl, "comic/onLineShare", U17NetCfg.buildCommonParams(context, true, "comicId", comicId));
    }

    public static String getPriceListUrl(Context context, int comicId) {
        return buildUrl(apiBaseUrl, "ticket/priceList", U17NetCfg.buildCommonParams(context, true, "comicid", comicId));
    }

    public static String getUnsignUrl(Context context, int sign_type) {
        return buildUrl(apiBaseUrl, "pay/unsign", U17NetCfg.buildCommonParams(context, true, "sign_type", sign_type));
    }

    public static String getRankListUrl(Context context) {
        return buildUrl(apiBaseUrl, "rank/list", U17NetCfg.buildCommonParams(context, false));
    }

    public static String getNewRankListUrl() {
        return buildUrlNoParams(apiBaseUrl, "rank/newRankList");
    }

    public static String getSearchRecommendUrl(Context context) {
        return buildUrl(apiBaseUrl, "search/recommend", U17NetCfg.buildCommonParams(context, false));
    }

    public static String getHotKeywordsUrl(Context context) {
        return buildUrl(apiBaseUrl, "search/hotkeywords", U17NetCfg.buildCommonParams(context, false));
    }

    public static String getRelativeSearchUrl(Context context, String inputText) {
        return buildUrl(apiBaseUrl, "search/relative", U17NetCfg.buildCommonParams(context, false, "inputText", inputText));
    }

    public static String getSearchResultUrl(String inputText) {
        return buildUrl(apiBaseUrl, "search/searchResult", U17NetCfg.toParamMap("q", inputText));
    }

    public static String getMyVoucherUrl(Context context) {
        return buildUrl(apiBaseUrl, "member/myVoucher", U17NetCfg.buildCommonParams(context, false));
    }

    public static String getMemberRefreshUrl(Context context) {
        return buildUrl(apiBaseUrl, "member/refreshInfo", U17NetCfg.buildCommonParams(context, true));
    }

    public static String getSubscribeEditUrl(Context context, String comicid, int act) {
        return buildUrl(apiBaseUrl, "subscribe/edit", U17NetCfg.buildCommonParams(context, false, "comicid", comicid, "act", act));
    }

    public static String getSubscribeDetailsUrl(Context context, String comicid) {
        return buildUrl(apiBaseUrl, "subscribe/details", U17NetCfg.buildCommonParams(context, true, "comicid", comicid));
    }

    public static String getSubscribeListUrl() {
        return buildUrlNoParams(apiBaseUrl, "subscribe/list");
    }

    public static String favNew(Context context) {
        return buildUrl(apiBaseUrl, "fav/new", U17NetCfg.buildCommonParams(context, true));
    }

    public static String getFavIndexUrl(Context context) {
        return buildUrl(apiBaseUrl, "fav/index", U17NetCfg.buildCommonParams(context, true));
    }

    public static String getCommentAddUrl(Context context, int comicId, int chapterId) {
        return buildUrl(apiBaseUrl, "comment/add", U17NetCfg.buildCommonParams(context, true, "thread_id", comicId, "object_id", chapterId));
    }

    public static String getCommentReplyUrl(Context context, int threadId, int objectId, int commendId) {
        return buildUrl(apiBaseUrl, "comment/reply", U17NetCfg.buildCommonParams(context, true, "thread_id", threadId, "object_id", objectId, "comment_id", commendId));
    }

    public static String getReadSetAllUrl(Context context, int comic_id, long last_time) {
        return buildUrl(apiBaseUrl, "read/setReadAll", U17NetCfg.buildCommonParams(context, true, "comic_id", comic_id, "last_time", last_time));
    }

    public static String getBankAlipayUrl(Context context, String product, int productNum, double rmb) {
        // productNum is turned into a String first, so it passes through URL encoding (digits stay
        // unchanged). rmb prints as a double, e.g. 6 gives "6.0".
        return buildUrl(apiBaseUrl, "pay/bankalipay", U17NetCfg.buildCommonParams(context, true, "product_num", "" + productNum, "product", product, "rmb", rmb));
    }

    public static String getTicketCastUrl(Context context, int productId, int comicId, int voteCount) {
        return buildUrl(apiBaseUrl, "ticket/cast", U17NetCfg.buildCommonParams(context, true, "comicid", comicId, "type", productId, TICKET_NUM_KEY, voteCount));
    }

    public static String getGiftGivingUrl(Context context, int comicId, int moneyType, int cnt) {
        return buildUrl(apiBaseUrl, "gift/giftGiving", U17NetCfg.buildCommonParams(context, true, "comicid", comicId, "gifttag", moneyType, "giftnum", cnt));
    }

    public static String getTucaoAddUrl(Context context, int comicId, int comicPage, String content) {
        // comicPage is sent as image_id. content is percent-encoded, and the remaining position
        // and colour fields are fixed values written here.
        return buildUrl(apiBaseUrl, "tucao/add", U17NetCfg.buildCommonParams(context, true, "comic_id", comicId, "image_id", comicPage, "color", 0, "back", 0, "content", content, "w", -1, "h", -1, "x", 0, "y", 0));
    }

    public static String getTucaoListUrl(Context context, Integer first_id, Integer last_id, boolean load_old, int page_size, long image_id, long comic_id) {
        String loadType;
        // load_old true requests "next_page" and false requests "prev_page" relative to the given
        // ids.
        if (load_old) {
            loadType = "next_page";
        } else {
            loadType = "prev_page";
        }
        // A missing first_id or last_id is replaced with 100000000 before sending. Both return
        // statements below build the same parameter set.
        first_id = first_id == null ? 100000000 : first_id;
        if (last_id == null) {
            last_id = 100000000;
            return buildUrl(apiBaseUrl, "tucao/get", U17NetCfg.buildCommonParams(context, true, "first_id", first_id, "last_id", last_id, "type", loadType, "page_size", page_size, "image_id", image_id, "comic_id", comic_id));
        }
        return buildUrl(apiBaseUrl, "tucao/get", U17NetCfg.buildCommonParams(context, true, "first_id", first_id, "last_id", last_id, "type", loadType, "page_size", page_size, "image_id", image_id, "comic_id", comic_id));
    }

    public static String getDeviceAddUrl(Context context, String lang, String system, String resolution, String alias_name) {
        // Under the jeecmsBaseUrl host, the trailing "?" makes buildUrl produce
        // "device/add.jspx?", and buildUrlWithParams appends the parameters straight after it.
        // lang is sent under the name en.
        return buildUrl(apiBaseUrl, "device/add?", U17NetCfg.buildCommonParams(context, true, "en", lang, "system", system, "resolution", resolution, "alias_name", alias_name));
    }

    public static String getResetPasswordUrl(Context context, String session_key) {
        // session_key is sent under the parameter name sesionkey, and the path is
        // "passport/sesionkey" as written.
        return buildUrl(apiBaseUrl, "passport/reset", U17NetCfg.buildCommonParams(context, true, "sesionkey", session_key));
    }

    public static String getSessionKeyUrl(Context context, String mobile, String checkCode, String type) {

        return buildUrl(apiBaseUrl, "passport/sesionkey", U17NetCfg.buildCommonParams(context, true, "account", mobile, "phonecheckcode", checkCode, "type", type));
    }

    public static String getCheckCodeByPhoneUrl(Context context, String mobile, String type) {

        return buildUrl(apiBaseUrl, "passport/checkcodebyPhone", U17NetCfg.buildCommonParams(context, true, "account", mobile, "type", type));
    }

    public static String getBindingInfoUrl(Context context, String mobile, String checkCode) {

        return buildUrl(apiBaseUrl, "passport/bindingInfo", U17NetCfg.buildCommonParams(context, true, "account", mobile, "checkcode", checkCode));
    }

    public static String getBondedInvateCode(Context context) {

        return buildUrl(apiBaseUrl, "member/check_invited", U17NetCfg.buildCommonParams(context, true));
    }

    public static String getMtaUrl(Context context, String report) {
        return buildUrl(apiBaseUrl, "mta/index", U17NetCfg.buildCommonParams(context, true, "report", report));
    }

    public static String getGameDetailUrl(Context context, int appId) {
        if (apiBaseUrl.equals(jeecmsBaseUrl)) {
            return buildUrl(apiBaseUrl, "game/mobile/appDetails?appId=" + appId, U17NetCfg.buildCommonParams(context, false));
        }
        return buildUrl(GAME_URL, "appDetails/" + appId, U17NetCfg.buildCommonParams(context, false));
    }

    public static String isTaskComplete(Context context, String userKey, String taskKey) {
        // userKey is used as a parameter name and taskKey as its value, so "u1" and "done" give
        // "u1=done". A null userKey is skipped by toParamMap. taskKey then becomes a name with no
        // value and is dropped.
        return buildUrl(apiBaseUrl, "task/complete", U17NetCfg.buildCommonParams(context, true, userKey, taskKey));
    }

    public static String getSealImageUrl(Context context) {
        return buildUrlNoParams(apiBaseUrl, "comic/sealImage");
    }

    public static String getAutoLoginUrl(Context context) {
        return buildUrl(apiBaseUrl, "member/autologin", U17NetCfg.buildCommonParams(context, true));
    }

    public static String getUserInfoUrl(Context context) {
        return getAutoLoginUrl(context);
    }

    public static String getArgCateUrl(Context context) {
        // The fixed query becomes "list/accreditCate.jspx?argName=sort&argValue=25&con=0". Because
        // that text ends in neither "?" nor "&", buildUrlWithParams joins the common parameters
        // with "&".
        return buildUrl(apiBaseUrl, "list/accreditCate?argName=sort&argValue=25&con=0", U17NetCfg.buildCommonParams(context, false));
    }

    public static String getAlipayPayUrl(Context context, String productType, String product_num, String time,
                                         float rmb, boolean auto_pay, boolean has_activity, int comic_id) {
        // auto_pay and has_activity are turned into 1 or 0, since plain booleans would print as
        // "true" or "false". rmb is printed by string conversion, so 12.5f gives "12.5" and 6f
        // gives "6.0".
        return buildUrl(apiBaseUrl,
                "pay/alipay",
                U17NetCfg.buildCommonParams(context,
                        true,
                        "product", productType,
                        "product_num", product_num,
                        "way", time,
                        "total_money", rmb,
                        "auto_pay", auto_pay ? 1 : 0,
                        "is_activity", has_activity ? 1 : 0,
                        "comic_id", comic_id));
    }


    public static String getAlipayStatusUrl(Context context, String order_id) {
        return buildUrl(apiBaseUrl,
                "pay/alipayStatus",
                U17NetCfg.buildCommonParams(context, true, "order_id", order_id));
    }


    public static String getCoverUrl(Context context) {
        return buildUrl(apiBaseUrl, "comic/getCover", U17NetCfg.buildCommonParams(context, false, "comicid", 5553));
    }

    public static String getComicPriceUrl(Context context) {
        return buildUrl(apiBaseUrl, "comic/getComicPrice", U17NetCfg.buildCommonParams(context, false));
    }

    public static String getSealImageDetailUrl(Context context, int comicId) {
        // Same endpoint as getSealImageDetailOffUrl; only state differs, 1 here and 0 there.
        return buildUrl(apiBaseUrl, "comic/sealImageDetail", U17NetCfg.buildCommonParams(context, false, "comicId", comicId, "state", 1));
    }

    public static String getSealImageDetailOffUrl(Context context, int comicId) {
        return buildUrl(apiBaseUrl, "comic/sealImageDetail", U17NetCfg.buildCommonParams(context, false, "comicId", comicId, "state", 0));
    }

    public static String getSpecialComicUrl(Context context, int specialId, int isComment) {
        // The host already ends in "?" and the path is empty, so buildUrl leaves both alone and
        // the parameters follow the "?" directly. getSpecialComicListV3Url uses the same address
        // but sends no common parameters.
        return buildUrl("http://www.comicapp.example/z/zt/appspecial/special_comic_list_v3.html?", "", U17NetCfg.buildCommonParams(context, true, "special_id", specialId, "is_comment", isComment));
    }

    public static String getAppIndexUrlV3(Context context) {
        if (apiBaseUrl.equals(jeecmsBaseUrl)) {
            return U17NetCfg.buildUrlNoParams(jeecmsBaseUrl, "game/v3/appIndex");
        }
        return U17NetCfg.buildUrlNoParams(GAME_URL, "v3/appIndex");
    }

    public static String getAccreditListUrl(String argName, int argValue) {
        return buildUrl(apiBaseUrl, "list/accreditList", U17NetCfg.toParamMap("argName", argName, "argValue", argValue));
    }

    public static String setSubAuthor(Context context) {
        return buildUrl(apiBaseUrl, "subscribe/setAuthor", U17NetCfg.buildCommonParams(context, true));
    }


    public static String setReport(Context context) {
        return buildUrl(apiBaseUrl, "comment/report", U17NetCfg.buildCommonParams(context, true));
    }

    public static String onLineLike(Context context, String comment_id) {
        return buildUrl(apiBaseUrl, "comment/onLineLike", U17NetCfg.buildCommonParams(context, true, "commentId", comment_id));
    }


    public static String getBuyLockedImageUrl(Context context, int image_id, int chapter_id, String key) {
        return buildUrl(apiBaseUrl, "comic/buyLockedImage", U17NetCfg.buildCommonParams(context, false, "image_id", image_id, "chapter_id", chapter_id, "key", key));
    }

    public static String getComicWebUrl(String comicId) {
        // Plain concatenation with no encoding: comicId "88" gives "mobile/comic.jspx?comicId=88"
        // under jeecmsBaseUrl, or M_SITE_COMIC_URL plus "88.html" otherwise.
        return apiBaseUrl.equals(jeecmsBaseUrl) ? jeecmsBaseUrl + "mobile/comic.jspx?" + "comicId=" + comicId : M_SITE_COMIC_URL + comicId + ".html";
    }

    public static String getComicShareUrl(String comicId) {
        return getComicWebUrl(comicId);
    }

    public static String getComicPraiseUrl(Context context, int status, int image_id, int chapter_id, String key) {
        return buildUrl(apiBaseUrl, "comic/praise", U17NetCfg.buildCommonParams(context, false, "status", status, "image_id", image_id, "chapter_id", chapter_id, "key", key));
    }

    public static String getComicDetailStaticNewUrl(Context context, long comicId) {
        return buildUrl(apiBaseUrl, "comic/detail_static_new", U17NetCfg.buildCommonParams(context, false, "comicid", comicId));
    }

    public static String getComicRealtimeUrl(Context context, long comicId) {
        // Same endpoint as getComicDetailRealtimeUrl, built without the like parameter.
        return buildUrl(apiBaseUrl, "comic/detail_realtime", U17NetCfg.buildCommonParams(context, true, "comicid", comicId));
    }

    public static String getChapterUrl(Context context, long chapter_id) {
        return buildUrl(apiBaseUrl, "comic/chapter", U17NetCfg.buildCommonParams(context, true, "chapter_id", chapter_id));
    }

    public static String getChapterDetailUrl(Context context, long comicId, long chapter_id) {
        // Same endpoint as getChapterUrl, built with loginRequired false, so no t timestamp is
        // sent.
        return buildUrl(apiBaseUrl, "comic/chapter", U17NetCfg.buildCommonParams(context, false, "chapter_id", chapter_id));
    }

    public static String getChapterNewUrl(Context context, long comicId, long chapter_id) {
        return buildUrl(apiBaseUrl, "comic/chapterNew", U17NetCfg.buildCommonParams(context, false, "chapter_id", chapter_id));
    }

    public static String getAppUrlUrl(Context context, String url) {
        // Bypasses buildUrl, so the ".jspx" is written into the path. The url value is
        // percent-encoded as a String, and no common parameters are added.
        return buildUrlWithParams(apiBaseUrl + "app/url.jspx", U17NetCfg.toParamMap("url", url, "sm", "android"));
    }

    public static String formatUrl(Context context, String url) {
        return getAppUrlUrl(context, url);
    }

    public static String getMedalInfo(Context context) {
        return U17NetCfg.buildUrl(apiBaseUrl, "member/medal_info", U17NetCfg.buildCommonParams(context, true));
    }

    public static String getMedalInfo(Context context, String comicId, String act) {
        return U17NetCfg.buildUrl(apiBaseUrl, "member/info_update", U17NetCfg.buildCommonParams(context, true, "comicId", comicId, "act", act));
    }

    public static String changePw(Context context) {
        return U17NetCfg.buildUrl(apiBaseUrl, "passport/revise", U17NetCfg.buildCommonParams(context, true));
    }

    public static String getInvateCode(Context context) {
        return U17NetCfg.buildUrl(apiBaseUrl, "member/invate_code", U17NetCfg.buildCommonParams(context, true));
    }

    public static String getInvateGift(Context context, String code) {
        return U17NetCfg.buildUrl(apiBaseUrl, "member/invate_gift", U17NetCfg.buildCommonParams(context, true, "invate_code", code));
    }

    public static String getInvateFriends(Context context) {
        return U17NetCfg.buildUrl(apiBaseUrl, "member/invite_friendList", U17NetCfg.buildCommonParams(context, true));
    }

    public static String getMemberTypeUrl(Context context) {
        return U17NetCfg.buildUrl(apiBaseUrl, "member/memberType", U17NetCfg.buildCommonParams(context, true));
    }

    public static String getUserMessageCountUrl(Context context) {
        return U17NetCfg.buildUrl(apiBaseUrl, "member/userMessageCount", U17NetCfg.buildCommonParams(context, true));
    }

    public static String getUserMessageListUrl(Context context) {
        return U17NetCfg.buildUrlNoParams(apiBaseUrl, "member/userMessageList");
    }

    public static String getNewVersionUrl(Context context) {
        return U17NetCfg.buildUrl(apiBaseUrl, "version/newVersion", U17NetCfg.buildCommonParams(context, true));
    }

    public static String getSpecialInfoUrl(Context context, int specialId) {
        return U17NetCfg.buildUrl(apiBaseUrl, "comic/getSpecialInfo", U17NetCfg.buildCommonParams(context, true, "specialId", specialId));
    }

    public static String getCommonComicListUrl(String argName, int argValue) {
        return U17NetCfg.buildUrl(apiBaseUrl, "list/commonComicList", U17NetCfg.toParamMap("argName", argName, "argValue", argValue));
    }

    public static String getUpdateTokenUrl(Context context, String tokenValue) {
        return U17NetCfg.buildUrl(apiBaseUrl, "member/updateToken", U17NetCfg.buildCommonParams(context, true, "device_token", tokenValue));
    }

    public static String getOffLineLikeUrl(Context context) {
        return U17NetCfg.buildUrl(apiBaseUrl, "comment/offLineLike", U17NetCfg.buildCommonParams(context, true));
    }

    public static String authorall() {
        // Raw concatenation like getVoucherUrl, but the login key goes under the name key;
        // subscribe and vipgift use the same form.
        return apiBaseUrl + "other/author.jspx?key=" + urlEncodeUtf8(U17UserCfg.getLoginKey());
    }

    public static String subscribe() {
        return apiBaseUrl + "other/subscribe.jspx?key=" + urlEncodeUtf8(U17UserCfg.getLoginKey());
    }

    public static String vipgift(String tag) {
        // tag is appended after "&act=" without encoding, unlike the login key before it.
        return apiBaseUrl + "other/vipgift.jspx?key=" + urlEncodeUtf8(U17UserCfg.getLoginKey()) + "&act=" + tag;
    }

    public static String getSpecialComicListV3Url(Context context, int specialId, int isComment) {
        return U17NetCfg.buildUrl("http://www.comicapp.example/z/zt/appspecial/special_comic_list_v3.html?", "", U17NetCfg.toParamMap("special_id", specialId, "is_comment", isComment));
    }

    public static String getBuyVipToCoinUrl(Context context, int comicId) {
        return U17NetCfg.buildUrl(apiBaseUrl, "vip/buyVipToCoin", U17NetCfg.buildCommonParams(context, true, "comic_id", comicId));
    }

    public static String getGuessLikeUrl(Context context, String comic_id) {
        return U17NetCfg.buildUrl(apiBaseUrl, "comic/guessLike", U17NetCfg.buildCommonParams(context, false, "comic_id", comic_id));
    }

    public static String getShareCheckUrl(Context context, String snum, String stime, String sharekey) {
        return U17NetCfg.buildUrl(apiBaseUrl, "share/check", U17NetCfg.buildCommonParams(context, true, "snum", snum, "stime", stime, "sharekey", sharekey));
    }

    public static String getShareCouponUrl(Context context) {
        return U17NetCfg.buildUrl(apiBaseUrl, "share/coupon", U17NetCfg.buildCommonParams(context, true));
    }

    public static String getShareCallUrl(Context context, String snum, String stime, String sharekey) {
        return U17NetCfg.buildUrl(apiBaseUrl, "share/call", U17NetCfg.buildCommonParams(context, true, "snum", snum, "stime", stime, "sharekey", sharekey));
    }

    public static String getSdoLoginUrl(Context context, String session_id) {
        return U17NetCfg.buildUrl(apiBaseUrl, "member/sdologin", U17NetCfg.buildCommonParams(context, true, "session_id", session_id));
    }

    public static String getFrozenCodeUrl(Context context) {
        return U17NetCfg.buildUrl(apiBaseUrl, "passport/frozenCode", U17NetCfg.buildCommonParams(context, true));
    }

    public static String getVipChapterListUrl(Context context, long cid) {
        return U17NetCfg.buildUrl(apiBaseUrl, "comic/vipChapterList", U17NetCfg.buildCommonParams(context, true, "comicid", cid));
    }

    public static String getChapterListUrl(Context context, long comicId) {
        return U17NetCfg.buildUrl(apiBaseUrl, "comic/chapterlist", U17NetCfg.buildCommonParams(context, false, "comicid", comicId));
    }

    static {
        // envMode is assigned just before the switch, so the ENV_RELEASE case runs and leaves
        // apiBaseUrl as it is.
        envMode = ENV_RELEASE;
        switch (envMode) {
            case ENV_RELEASE:
                break;
            case ENV_TEST:
                apiBaseUrl = BASE_URL_V3_2;
                break;
            default:
                apiBaseUrl = "http://app.comicapp.example/v3/appV3_2/androidt/phone/";
                break;
        }
        // System.getProperty returns the supplied default when melsavio.api.base is unset, so
        // jeecmsBaseUrl then keeps its initial value.
        jeecmsBaseUrl = System.getProperty("melsavio.api.base", jeecmsBaseUrl);
        // After this line, apiBaseUrl and jeecmsBaseUrl hold the same string whatever case ran.
        // buildUrl therefore treats apiBaseUrl as the ".jspx" host.
        apiBaseUrl = jeecmsBaseUrl;
    }

    public static String appendCommonParams(Context context, String url, boolean withTicket) {
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        if (!url.contains("?")) {
            url += "?";
        }
        if (url.endsWith("&")) {
            return url + getCommonParamString(context, withTicket);
        }
        if (url.endsWith("?")) {
            return url + getCommonParamString(context, withTicket);
        }
        return url + "&" + getCommonParamString(context, withTicket);
    }

    public static String getCommonParamString(Context context, boolean withTic) {
        // Returns only the query text, with no leading "?" or "&"; withTic decides whether t is
        // included.
        return U17NetCfg.toQueryString(U17NetCfg.buildCommonParams(context, withTic));
    }

    public static String buildUrlNoParams(String host, String relativeUrl) {
        // The null map makes buildUrlWithParams add nothing after the "?", so the result ends in
        // "?".
        return buildUrl(host, relativeUrl, null);
    }

    /**
     * 通用接口格式
     *
     * @param host        其实就是主域名
     * @param url         方法名
     * @param params      key-value 的参数对
     * @return 拼装后的url
     */
    public static String buildUrl(String host, String url, Map<String, Object> params) {

        // Runs before the slash handling and only on an exact match with jeecmsBaseUrl.
        // String.replace changes every "?" in the path, e.g. "device/add?" becomes
        // "device/add.jspx?". url must be non-null on this branch, since contains is called on it.
        if (host.equals(jeecmsBaseUrl)) {
            url = url.contains("?") ? url.replace("?", ".jspx?") : url + ".jspx";
        }

        // Strips one trailing slash so the join below inserts exactly one; a host ending in two
        // slashes keeps one.
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }

        // Empty paths and paths already starting with "/" are appended unchanged. Any other path
        // gets a leading slash first, e.g. "comic/special.jspx" becomes host +
        // "/comic/special.jspx".
        if (url == null) {
            return buildUrlWithParams(host + url, params);
        } else if (url.equals("")) {
            return buildUrlWithParams(host + url, params);
        } else if (url.startsWith("/")) {
            return buildUrlWithParams(host + url, params);
        }

        url = "/" + url;
        return buildUrlWithParams(host + url, params);
    }

    public static String buildPagedUrl(Context context, String originUrl, int pageIndex) {
        // Existing query keys are not replaced. A URL already holding "page=1" with pageIndex 2
        // ends up with "...page=1&page=2".
        return buildUrlWithArgs(originUrl, "page", pageIndex);
    }

    public static String buildArgUrl(Context context, String url, int argCon, int pageIndex) {
        // argCon and page are both appended, in HashMap order; buildPagedArgUrl produces the same
        // result.
        return buildUrlWithArgs(url, "argCon", argCon, "page", pageIndex);
    }

    public static String buildPagedArgUrl(Context context, String url, int argCon, int pageIndex) {
        return buildUrlWithArgs(url, "argCon", argCon, "page", pageIndex);
    }

    public static String buildUrlWithParams(String url, Map<String, Object> params) {
        String withParams = url;
        if (!url.startsWith("http")) {
            withParams = "http://" + url;
        }
        if (withParams.endsWith("/")) {
            withParams = withParams.substring(0, withParams.length() - 1);
        }
        // A "?" is added whenever one is missing, so even with no parameters the result ends in
        // "?".
        if (!withParams.contains("?")) {
            withParams += "?";
        }
        if (params != null && !params.isEmpty()) {
            String paramsText = toQueryString(params);
            if (TextUtils.isEmpty(paramsText)) {
                if (withParams.endsWith("&")) {
                    withParams = withParams.substring(0, withParams.length() - 1);
                }
                withParams += paramsText;
            } else {
                if (withParams.endsWith("?")) {
                    withParams += paramsText;
                } else if (withParams.endsWith("&")) {
                    withParams += paramsText;
                } else {
                    withParams += "&";
                    withParams += paramsText;
                }
            }
        }
        return withParams;
    }

    public static String buildUrlWithArgs(String url, Object... params) {
        // The varargs go through toParamMap, so its pairing rules decide which name and value
        // pairs survive.
        return U17NetCfg.buildUrlWithParams(url, U17NetCfg.toParamMap(params));
    }

    public static String appendParam(String url, Object... params) {
        return buildUrlWithArgs(url, params);
    }

    public static String toQueryString(Map<String, Object> params) {
        // An empty or null map yields "", which buildUrlWithParams never reaches because it checks
        // for an empty map first.
        if (params == null || params.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        // Entries come out in the map's iteration order, a HashMap for every map built here.
        // Parameter order in the URL can therefore differ from the order callers listed the pairs.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            String strValue;
            // Only String values are percent-encoded in UTF-8, e.g. "a b&c" becomes "a+b%26c".
            // Numbers and booleans go through string conversion unencoded, a null value becomes
            // the text "null", and keys are never encoded.
            if (value instanceof String) {
                try {
                    strValue = URLEncoder.encode((String) value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this fallback is not
                    // expected to run.
                    strValue = "";
                }
            } else {
                strValue = value + "";
            }

            sb.append(entry.getKey());
            sb.append("=");
            sb.append(strValue);
            sb.append("&");
        }
        // Removes the "&" written after the last entry. The map is non-empty here, so at least one
        // "&" exists.
        return sb.substring(0, sb.length() - 1);
    }


    private static String urlEncodeUtf8(String src) {
        try {
            return URLEncoder.encode(src, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Rethrows only when StrictModeManager reports strict mode; otherwise execution falls
            // through and src is returned unencoded.
            if (StrictModeManager.isStrictModeEnabled()) throw new RuntimeException(e);
        }
        return src;
    }

    public static Map<String, Object> buildCommonParams(Context context, boolean loginRequired, Object... otherParams) {
        // The login key is percent-encoded here. If the encoded result is empty, the key is
        // treated as absent and no key entry is added.
        String loginKeyEncrypted = urlEncodeUtf8(U17UserCfg.getLoginKey());
        String model = android.os.Build.MODEL;
        if (TextUtils.isEmpty(loginKeyEncrypted)) loginKeyEncrypted = null;
        // Build.MODEL is replaced with "unknown_model" when empty, so the model parameter is never
        // blank.
        if (TextUtils.isEmpty(model)) model = "unknown_model";

        // Caller pairs go in first and the fixed entries are put afterwards. A caller-supplied v,
        // android_id, come_from, model or t is always overwritten, and key is overwritten only
        // when a login key exists.
        Map<String, Object> params = toParamMap(otherParams);
        params.put("v", U17AppCfg.getVersionName(context));
        params.put("android_id", U17SysCfg.getAndroidId(context));
        if (!TextUtils.isEmpty(loginKeyEncrypted)) {
            params.put("key", loginKeyEncrypted);
        }
        params.put("come_from", U17AppCfg.getChannel(context));
        params.put("model", model);
        // loginRequired only controls t, which is whole seconds from integer division, e.g. 12345
        // ms gives 12. key depends solely on whether a login key is stored.
        if (loginRequired) {
            params.put("t", System.currentTimeMillis() / 1000L);
        }
        return params;
    }


    // Items alternate name, value; a non-String item in a name position is skipped.
    private static Map<String, Object> toParamMap(Object... other) {
        // A name left without a value at the end is dropped, a repeated name keeps its last value,
        // and any object, including null or a String, is accepted as a value. For example, ("a",
        // 1, 2, "b", "x", "c") gives {a=1, b=x}.
        HashMap<String, Object> resultMap = new HashMap<>();
        String name = null;
        for (Object item : other) {
            if (name != null) {
                resultMap.put(name, item);
                name = null;
            } else {
                if (item instanceof String) {
                    name = (String) item;
                }
            }
        }
        return resultMap;
    }

    public static String getUrlWithCommonParams(Context baseContext, String url) {
        // Adds the common parameters without the t timestamp, since withTicket is false.
        return U17NetCfg.appendCommonParams(baseContext, url, false);
    }

    public static String authorComic(String authorId, int page) {
        // Only author_id and page are sent; no version, device or login parameters are added.
        return U17NetCfg.buildUrl(apiBaseUrl, "comic/authorComic", U17NetCfg.toParamMap("author_id", authorId, "page", page));
    }

    // Builds the invite-code confirmation URL with key and inviteCode as parameters.
    public static String confirmInviteCode(Context context, String key, String inviteCode) {
        // The key argument survives only while no login key is stored; buildCommonParams otherwise
        // replaces it with the stored one.
        return U17NetCfg.buildUrl(apiBaseUrl, "member/confirmInviteCode", U17NetCfg.buildCommonParams(context, true, "key", key, "inviteCode", inviteCode));
    }

    public static String getSubscribeListUrl(Context context, int page) {
        // Unlike the no-argument getSubscribeListUrl, this one attaches page, the common
        // parameters and the t timestamp.
        return U17NetCfg.buildUrl(apiBaseUrl, "subscribe/list", U17NetCfg.buildCommonParams(context, true, "page", page));
    }

    public static String getBindingMessageUrl(Context context, String key, String mobile) {
        // As in confirmInviteCode, the key argument is overwritten by the stored login key
        // whenever one exists.
        return U17NetCfg.buildUrl(apiBaseUrl, "member/getBindingMessage", U17NetCfg.buildCommonParams(context, true, "key", key, "mobile", mobile));
    }

    public static String addressManagament(Context context) {
        return U17NetCfg.buildUrl(apiBaseUrl, "member/address", U17NetCfg.buildCommonParams(context, true));
    }

    public static String vipgiftdetail(Context context, int giftId, int addressId, String orderId, String act) {
        // The gift fields are concatenated after the built URL without encoding. That URL already
        // carries common parameters, so each field starts with "&", e.g. giftId 3 adds
        // "&giftId=3".
        return U17NetCfg.buildUrl(apiBaseUrl, "other/gift_add", U17NetCfg.buildCommonParams(context, true)) + "&giftId=" + giftId + "&addressId=" + addressId
                + "&order_id=" + orderId + "&act=" + act;
    }

    public static String birthdayGiftMessage(Context context, String what) {
        // what is sent as act and percent-encoded by toQueryString.
        return U17NetCfg.buildUrl(apiBaseUrl, "member/birthdayGift", U17NetCfg.buildCommonParams(context, true, "act", what));
    }

    public static String duihuanma(Context context, String code) {
        return U17NetCfg.buildUrl(apiBaseUrl, "member/agency", U17NetCfg.buildCommonParams(context, true, "code", code));
    }

    public static String gameDownloadInfoUdate(Context context, String appId, String statisticType) {
        // appId and statisticType are Strings, so both are percent-encoded; the t timestamp is
        // included.
        return U17NetCfg.buildUrl(apiBaseUrl, "game/statistic", U17NetCfg.buildCommonParams(context, true, "appId", appId, "statisticType", statisticType));
    }
}
