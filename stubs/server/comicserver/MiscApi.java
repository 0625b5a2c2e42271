// Stand-in for the app's comic server, used by tests and the start command: ads (launcher,
// popup, ad slots), app version, analytics upload, device registration, games, share checks and
// the small web pages the app opens in its browser view (tasks, medals, records, agreements).
package comicserver;

import comicserver.Store.Comic;
import comicserver.Store.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static comicserver.Api.esc;
import static comicserver.Api.obj;

final class MiscApi {
    private MiscApi() {
    }

    static void register(Map<String, Api.Handler> r) {
        r.put("ad/launcher", MiscApi::launcher);
        r.put("ad/popup", MiscApi::popup);
        r.put("ad/adLocat", MiscApi::adSlot);
        r.put("ad/mobileAd", req -> obj("ad_pic", Files.image(req.base, "mobilead"), "show_ad", false, "type", 0, "url", ""));
        r.put("version/newVersion", MiscApi::version);
        r.put("mta/index", MiscApi::analytics);
        r.put("device/add", MiscApi::device);
        r.put("game/v3/appIndex", MiscApi::games);
        r.put("game/appIndex", MiscApi::games);
        r.put("game/mobile/appDetails", MiscApi::gameDetail);
        r.put("game/statistic", MiscApi::gameStatistic);
        r.put("share/check", req -> obj("share", true));
        r.put("share/call", req -> obj("share", true));
        r.put("app/url", MiscApi::appUrl);
        r.put("mobile/comic", MiscApi::comicPage);
        r.put("task/index", MiscApi::taskPage);
        r.put("medal/get", MiscApi::medalPage);
        // The app's account records show consume/record as "VIP充值记录" and ticket/record as "其他消费记录".
        r.put("consume/record", req -> recordPage(req, "VIP充值记录", "vip"));
        r.put("ticket/record", req -> recordPage(req, "其他消费记录", "chapter", "gift", "seal", "ticket"));
        r.put("consume/voucher", MiscApi::voucherPage);
        r.put("anime/list", req -> comicListPage(req, "动画"));
        r.put("company/list", req -> comicListPage(req, "出版社作品"));
        String[][] texts = {
                {"task/explain", "任务及签到说明", "每日完成任务即可获得勋章经验，连续签到有额外奖励。"},
                {"coupon/explain", "代金券说明", "代金券可在开通VIP或充值时抵扣，过期作废，不可兑现。"},
                {"other/zcxy", "用户服务及未成年人注册协议", "注册即表示同意本服务协议。未成年人应在监护人指导下使用。"},
                {"other/vipbuyinstr", "VIP说明", "VIP会员可免费阅读VIP章节，购买付费章节享受折扣。"},
                {"other/agreement", "自动续费协议", "开通自动续费后，到期前将自动扣费续期，可随时取消。"}};
        for (String[] t : texts) {
            r.put(t[0], req -> Api.Raw.html(t[1], "<p>" + esc(t[2]) + "</p>"));
        }
    }

    // ---- ads ----------------------------------------------------------------------------------

    static Object launcher(Req r) {
        Store s = r.store;
        Comic first = s.comics.values().iterator().next();
        Map<String, Object> bg = obj("image_id", "1", "image_url", Files.image(r.base, "launchbg"), "show_time", "0",
                "receive_time", String.valueOf(Api.now()), "image_width", "400", "image_height", "225");
        if (s.launcherAdShowMillis <= 0) {
            return obj("flashAd", bg);
        }
        return obj("startAd", obj("image_id", "2", "linkType", 3, "image_url", Files.image(r.base, "launchad"),
                "show_time", String.valueOf(s.launcherAdShowMillis), "receive_time", String.valueOf(Api.now()),
                "image_width", "400", "image_height", "225",
                "ext", List.of(obj("key", "comicId", "val", String.valueOf(first.id)))), "flashAd", bg);
    }

    static Object popup(Req r) {
        if (!r.store.popupEnabled) {
            return obj("showType", 0, "ext", List.of());
        }
        if (r.store.popupNotice != null) {
            return obj("showType", 1, "ext", List.of(obj("key", "content", "val", "text=" + r.store.popupNotice)));
        }
        Comic c = r.store.comics.values().iterator().next();
        // Each part's value is "key=value&key=value" (DialogGlobe); link_type 1 opens the comic, 0 only closes the popup.
        String[][] ext = {{"title", "text=新作推荐&color=#FF333333"}, {"content", "text=《" + c.name + "》火热连载中"},
                {"left_button", "text=取消&color=#FF666666&background_color=#FFEEEEEE&link_type=0"},
                {"right_button", "text=去看看&color=#FFFFFFFF&background_color=#FFFF6699&link_type=1&comic_id=" + c.id},
                {"background", "color=#FFFFFFFF"}};
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] kv : ext) {
            list.add(obj("key", kv[0], "val", kv[1]));
        }
        return obj("showType", 1, "ext", list);
    }

    /** locat_id 1, 2, 6: pay-page banners; 8: the seasonal main-screen style (none running). */
    static Object adSlot(Req r) {
        int locat = r.integer("locat_id", 0);
        if (locat == 8) {
            throw new Api.Fail(-21906, "暂无活动");
        }
        Comic c = r.store.comics.values().iterator().next();
        return List.of(ComicApi.ad(r, 400 + locat, "《" + c.name + "》", 3, "comicId", c.id));
    }

    // ---- app, analytics, devices ----------------------------------------------------------------

    static Object version(Req r) {
        int code = r.store.latestVersionCode;
        return obj("updateInfo", obj("apk_name", "comic.apk", "apk_url", code > 0 ? r.base + "/files/img/apk" + code + ".png" : "",
                "code", code, "cpu", "all", "force_update", false, "game_channel_visbal", 1, "is_game_h5", r.store.gameH5,
                "name", code > 0 ? code + ".0" : r.str("v", "1.0"), "size", 0, "update_content", code > 0 ? "修复已知问题" : "已是最新版本", "update_time", Api.now()));
    }

    static Object analytics(Req r) {
        String report = r.str("report");
        if (report.isEmpty()) {
            throw Api.fail("没有数据");
        }
        r.store.analytics.add(report);
        return obj("count", r.store.analytics.size());
    }

    static Object device(Req r) {
        Map<String, String> d = new HashMap<>();
        for (String k : new String[]{"android_id", "en", "system", "resolution", "alias_name", "model"}) {
            d.put(k, r.str(k));
        }
        r.store.devices.add(d);
        return obj();
    }

    // ---- games ------------------------------------------------------------------------------

    private static Map<String, Object> game(Req r, Store.Game g) {
        String apk = Files.apk(r.base, g);
        return obj("title", g.title, "appId", g.id, "appPackageName", g.pkg, "coverUrl", Files.image(r.base, "game" + g.id),
                "largeCoverUrl", Files.image(r.base, "gamebig" + g.id), "gameType", g.type, "dowmLoadUrl", apk, "downUrl", apk,
                "size", (long) g.size * 1024, "downloadTimes", g.downloads, "desc", g.desc);
    }

    static Object games(Req r) {
        List<Store.Game> all = new ArrayList<>(r.store.games.values());
        int page = r.page();
        Store.Game top = all.get(0);
        return obj("itemList", Api.page(all, page, 10).stream().map(g -> game(r, g)).collect(Collectors.toList()),
                "gameheader", obj("banner", List.of(obj("appId", top.id, "coverUrl", Files.image(r.base, "gamebanner" + top.id),
                                "gotoUrl", "", "type", 1)),
                        "recommands", all.stream().limit(2).map(g -> game(r, g)).collect(Collectors.toList())),
                "page", page, "hasMore", Api.hasMore(all, page, 10));
    }

    static Object gameDetail(Req r) {
        Store.Game g = r.store.games.get(r.integer("appId", 0));
        if (g == null) {
            throw new Api.Fail(-1, "游戏不存在");
        }
        Map<String, Object> app = game(r, g);
        app.put("bigPictureUrls", List.of(Files.image(r.base, "gameshot" + g.id + "a"), Files.image(r.base, "gameshot" + g.id + "b")));
        app.put("smallPictureUrls", List.of(Files.image(r.base, "gameshot" + g.id + "a"), Files.image(r.base, "gameshot" + g.id + "b")));
        return obj("app", app);
    }

    static Object gameStatistic(Req r) {
        String key = r.str("appId") + ":" + r.str("statisticType");
        r.store.gameStatistics.merge(key, 1, Integer::sum);
        if ("end_dl_android".equals(r.str("statisticType"))) {
            Store.Game g = r.store.games.get(r.integer("appId", 0));
            if (g != null) {
                g.downloads++;
            }
        }
        return obj("count", r.store.gameStatistics.get(key));
    }

    // ---- web pages --------------------------------------------------------------------------

    static Object appUrl(Req r) {
        String url = r.str("url");
        return Api.Raw.html("页面", "<p><a href=\"" + esc(url) + "\">" + esc(url) + "</a></p>");
    }

    static Object comicPage(Req r) {
        Comic c = ComicApi.comic(r, r.integer("comicId", 0));
        return Api.Raw.html(c.name, "<img src=\"" + esc(Files.cover(r.base, c)) + "\" width=\"150\"><p>作者："
                + esc(ComicApi.authorName(r.store, c)) + "</p><p>" + esc(c.description) + "</p>");
    }

    private static String loginHint() {
        return "<p>请先登录后查看。</p>";
    }

    static Object taskPage(Req r) {
        User u = r.user();
        if (u == null) {
            return Api.Raw.html("任务", loginHint());
        }
        String today = Api.date(Api.now(), "yyyyMMdd");
        String[][] tasks = {{"taskActWriteComment", "发表一条评论"}, {"taskActSubscribe", "订阅一位作者"}, {"taskActBindPhone", "绑定手机号"}};
        StringBuilder sb = new StringBuilder("<ul>");
        for (String[] t : tasks) {
            boolean done = u.tasksDone.contains(t[0] + "@" + today) || ("taskActBindPhone".equals(t[0]) && !u.phone.isEmpty());
            sb.append("<li>").append(esc(t[1])).append("：").append(done ? "已完成" : "未完成").append("</li>");
        }
        return Api.Raw.html("任务", sb.append("</ul>").toString());
    }

    static Object medalPage(Req r) {
        User u = r.user();
        if (u == null) {
            return Api.Raw.html("漫豆及勋章", loginHint());
        }
        return Api.Raw.html("漫豆及勋章", "<p>漫豆：" + u.coin + "</p><p>等级：LV" + u.level + "</p><p>累计消费："
                + u.records.stream().mapToInt(x -> x.coin).sum() + "漫豆</p>");
    }

    static Object recordPage(Req r, String title, String... kinds) {
        User u = r.user();
        if (u == null) {
            return Api.Raw.html(title, loginHint());
        }
        List<String> wanted = List.of(kinds);
        List<Store.Record> list = u.records.stream().filter(x -> wanted.contains(x.kind)).collect(Collectors.toList());
        if (list.isEmpty()) {
            return Api.Raw.html(title, "<p>暂无记录</p>");
        }
        StringBuilder sb = new StringBuilder("<table border=\"1\"><tr><th>时间</th><th>内容</th><th>漫豆</th><th>券</th></tr>");
        for (Store.Record x : list) {
            sb.append("<tr><td>").append(Api.date(x.time, "yyyy-MM-dd HH:mm")).append("</td><td>").append(esc(x.what))
                    .append("</td><td>").append(x.coin).append("</td><td>").append(x.tickets).append("</td></tr>");
        }
        return Api.Raw.html(title, sb.append("</table>").toString());
    }

    static Object voucherPage(Req r) {
        User u = r.user();
        if (u == null) {
            return Api.Raw.html("代金券记录", loginHint());
        }
        if (u.coupons.isEmpty()) {
            return Api.Raw.html("代金券记录", "<p>暂无记录</p>");
        }
        return Api.Raw.html("代金券记录", "<ul>" + u.coupons.stream().map(c -> "<li>" + esc(c.name) + "（" + (c.status == 1 ? "已使用" : "未使用")
                + "）</li>").collect(Collectors.joining()) + "</ul>");
    }

    static Object comicListPage(Req r, String title) {
        return Api.Raw.html(title, "<ul>" + r.store.comics.values().stream().limit(5).map(c -> "<li>" + esc(c.name) + "</li>")
                .collect(Collectors.joining()) + "</ul>");
    }
}
