// Stand-in for the app's comic server, used by tests and the start command: prices and chapter
// purchases (coins / reading tickets, refused when short), auto-buy subscriptions, monthly
// tickets and gifts, VIP and recharge products and orders. It takes no money: payment-app orders stay
// unpaid and no request gives coins; only coins (which only a test gives) buy chapters or VIP.
package comicserver;

import com.google.gson.reflect.TypeToken;
import comicserver.Api.Fail;
import comicserver.Store.Chapter;
import comicserver.Store.Comic;
import comicserver.Store.User;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import static comicserver.Api.obj;

final class PayApi {
    private PayApi() {
    }

    static void register(Map<String, Api.Handler> r) {
        r.put("comic/getComicPrice", PayApi::price);
        r.put("buyChapter/buy", PayApi::buy);
        r.put("subscribe/list", PayApi::subscribeList);
        r.put("subscribe/details", PayApi::subscribeDetails);
        r.put("subscribe/edit", PayApi::subscribeEdit);
        r.put("ticket/priceList", PayApi::priceList);
        r.put("vip/vipMonths", PayApi::vipMonths);
        r.put("vip/vipActivities", PayApi::vipMonths);
        r.put("vip/getRechargeInfo", PayApi::rechargeItems);
        r.put("vip/vipDiscount", req -> obj("discount", req.store.vipDiscount));
        r.put("vip/buyVipToCoin", PayApi::buyVipWithCoins);
        r.put("pay/alipay", PayApi::createOrder);
        r.put("pay/bankalipay", PayApi::createOrder);
        r.put("pay/alipayStatus", req -> orderStatus(req, req.str("order_id")));
        r.put("pay/unsign", PayApi::unsign);
        r.put("MonthPay/getbefore", PayApi::monthPayBefore);
        r.put("MonthPay/getcode", PayApi::monthPayCode);
        r.put("MonthPay/pay", PayApi::monthPay);
        r.put("MonthPay/monthCheck", req -> orderStatus(req, req.str("orderId")));
        r.put("ticket/get", PayApi::giftPreData);
        r.put("ticket/cast", PayApi::castTicket);
        r.put("ticket/rewardTicket", PayApi::castTicket);
        r.put("gift/giftGiving", PayApi::giveGift);
        r.put("other/vipgift", PayApi::vipGifts);
        r.put("other/gift_add", PayApi::claimGift);
    }

    // ---- shared -------------------------------------------------------------------------------

    static void record(User u, String kind, int comicId, String what, int coin, int tickets) {
        Store.Record rec = new Store.Record();
        rec.kind = kind;
        rec.comicId = comicId;
        rec.what = what;
        rec.coin = coin;
        rec.tickets = tickets;
        rec.time = Api.now();
        u.records.add(rec);
    }

    /** Marks a task done for today; true the first time (the app then shows its task dialog). */
    static boolean taskDone(User u, String task) {
        return u.tasksDone.add(task + "@" + Api.date(Api.now(), "yyyyMMdd"));
    }

    private static List<Integer> intList(String json) {
        try {
            List<Integer> list = ComicServer.GSON.fromJson(json, new TypeToken<List<Integer>>() {
            }.getType());
            return list == null ? new ArrayList<>() : list;
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }

    /** Paid chapters of the comic among the ids that this user cannot read yet (VIP chapters are not for sale). */
    private static List<Chapter> toBuy(Req r, User u, Comic c, List<Integer> ids) {
        List<Chapter> out = new ArrayList<>();
        for (Integer id : new LinkedHashSet<>(ids)) {
            Chapter ch = r.store.chapters.get(id);
            if (ch == null || ch.comicId != c.id) {
                throw new Fail(-1, "章节不存在");
            }
            if (ch.type == 2 && !r.store.canRead(u, ch)) {
                out.add(ch);
            }
        }
        return out;
    }

    // ---- chapter purchase -----------------------------------------------------------------------

    static Object price(Req r) {
        User u = r.needUser();
        Comic c = ComicApi.comic(r, r.integer("comic_id", 0));
        List<Integer> ids = intList(Req.unbase64(r.str("chapter_ids")));
        List<Chapter> chapters = toBuy(r, u, c, ids);
        // The comic totals cover all remaining chapters (left_chapter_ids) when the app sends them.
        List<Integer> leftIds = new ArrayList<>(ids);
        leftIds.addAll(intList(Req.unbase64(r.str("left_chapter_ids"))));
        List<Chapter> left = toBuy(r, u, c, leftIds);
        int total = 0;
        int original = 0;
        for (Chapter ch : left) {
            total += r.store.priceFor(u, ch);
            original += ch.price;
        }
        Chapter first = chapters.isEmpty() ? null : chapters.get(0);
        return obj("chapter_price", first == null ? 0 : r.store.priceFor(u, first), "chapter_original_price", first == null ? 0 : first.price,
                "comic_price", total, "comic_original_price", original, "comic_price_with_ticket", withTickets(r, u, left),
                "payment_amount", withTickets(r, u, chapters), "user_ticket", u.readingTicket);
    }

    /** Coins still due when reading tickets cover whole chapters, the most expensive first. */
    private static int withTickets(Req r, User u, List<Chapter> chapters) {
        List<Integer> prices = chapters.stream().map(ch -> r.store.priceFor(u, ch)).sorted((a, b) -> b - a).collect(Collectors.toList());
        return prices.stream().skip(Math.min(u.readingTicket, prices.size())).mapToInt(Integer::intValue).sum();
    }

    /**
     * Reading tickets first, coins for the rest, as comic/getComicPrice counts them (its payment_amount is what the app
     * checks the coins against). act is not read: the app sends 2 or 1 from its auto-buy flag.
     */
    static Object buy(Req r) {
        User u = r.needUser();
        if (u.groupUser == 2) {
            throw Api.fail("账号已被冻结");
        }
        Comic c = ComicApi.comic(r, r.integer("comicId", r.integer("comic_id", 0)));
        List<Chapter> chapters = toBuy(r, u, c, intList(r.str("chapter")));
        if (chapters.isEmpty()) {
            return obj("coin", u.coin, "reading_ticket", u.readingTicket);
        }
        chapters.sort((a, b) -> r.store.priceFor(u, b) - r.store.priceFor(u, a));
        int useTickets = Math.min(u.readingTicket, chapters.size());
        int coins = 0;
        for (int i = useTickets; i < chapters.size(); i++) {
            coins += r.store.priceFor(u, chapters.get(i));
        }
        if (coins > u.coin) {
            throw new Fail(-21701, useTickets > 0 ? "阅读券不足，漫豆余额不足" : "漫豆余额不足，请先充值");
        }
        u.readingTicket -= useTickets;
        u.coin -= coins;
        for (int i = 0; i < chapters.size(); i++) {
            Chapter ch = chapters.get(i);
            u.boughtChapters.add(ch.id);
            record(u, "chapter", c.id, c.name + " " + ch.name, i < useTickets ? 0 : r.store.priceFor(u, ch), i < useTickets ? 1 : 0);
        }
        return obj("coin", u.coin, "reading_ticket", u.readingTicket);
    }

    // ---- auto-buy subscriptions ---------------------------------------------------------------

    /** Comics the user bought chapters of, or set to auto-buy. */
    static Object subscribeList(Req r) {
        User u = r.needUser();
        List<Map<String, Object>> all = new ArrayList<>();
        for (Comic c : r.store.comics.values()) {
            List<Chapter> bought = c.chapters.stream().filter(ch -> u.boughtChapters.contains(ch.id)).collect(Collectors.toList());
            if (bought.isEmpty() && !u.autoBuyComics.contains(c.id)) {
                continue;
            }
            Chapter last = c.lastChapter();
            int cost = u.records.stream().filter(x -> "chapter".equals(x.kind) && x.comicId == c.id).mapToInt(x -> x.coin).sum();
            all.add(obj("comic_id", String.valueOf(c.id), "name", c.name, "cover", Files.cover(r.base, c),
                    "last_update_time", String.valueOf(c.lastUpdateTime), "chapter_num", String.valueOf(c.chapters.size()),
                    "last_update_chapter_name", last.name, "last_update_chapter_id", String.valueOf(last.id),
                    "buy_charter_num", bought.size(), "is_auto_buy", u.autoBuyComics.contains(c.id) ? 1 : 0, "cost_num", cost,
                    "series_status", c.finished ? 1 : 0, "timeDescription", autoBuyTime(u, c.id)));
        }
        int page = r.page();
        return obj("datalist", Api.page(all, page, 10), "hasMore", Api.hasMore(all, page, 10), "page", page);
    }

    /** When auto-buy was last switched for the comic, else when its first chapter was bought. */
    private static long autoBuyTime(User u, int comicId) {
        return u.autoBuyTimes.getOrDefault(comicId, u.records.stream().filter(x -> "chapter".equals(x.kind) && x.comicId == comicId)
                .mapToLong(x -> x.time).min().orElse(0));
    }

    static Object subscribeDetails(Req r) {
        User u = r.needUser();
        Comic c = ComicApi.comic(r, r.integer("comicid", 0));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Chapter ch : c.chapters) {
            if (u.boughtChapters.contains(ch.id)) {
                Store.Record rec = u.records.stream().filter(x -> x.what.endsWith(" " + ch.name) && x.comicId == c.id).findFirst().orElse(null);
                out.add(obj("chapter_id", String.valueOf(ch.id), "name", ch.name, "image_total", String.valueOf(ch.imageCount),
                        "cost_total", String.valueOf(rec == null ? 0 : rec.coin),
                        "cost_time", String.valueOf(rec == null ? 0 : rec.time)));
            }
        }
        return out;
    }

    /** act 2 = turn auto-buy on, 1 = off. */
    static Object subscribeEdit(Req r) {
        User u = r.needUser();
        Comic c = ComicApi.comic(r, r.integer("comicid", 0));
        if (r.integer("act", 0) == 2) {
            u.autoBuyComics.add(c.id);
        } else {
            u.autoBuyComics.remove(c.id);
        }
        u.autoBuyTimes.put(c.id, Api.now());
        return obj("is_auto_buy", u.autoBuyComics.contains(c.id) ? 1 : 0);
    }

    static Object priceList(Req r) {
        User u = r.user();
        Comic c = ComicApi.comic(r, r.integer("comicid", 0));
        return c.chapters.stream().filter(ch -> ch.type == 2).map(ch -> obj("chapter_id", ch.id, "price", r.store.priceFor(u, ch),
                "original_price", ch.price)).collect(Collectors.toList());
    }

    // ---- VIP and recharge products, orders ------------------------------------------------------

    static Object vipMonths(Req r) {
        User u = r.user();
        int[][] rows = {{1, 15}, {3, 45}, {6, 88}, {12, 168}};
        List<Map<String, Object>> months = new ArrayList<>();
        for (int i = 0; i < rows.length; i++) {
            int m = rows[i][0];
            float original = rows[i][1];
            float price = m >= 6 ? original * 0.9f : original;
            // price is what is paid; discount_price is the original price, shown struck through (0 = no discount)
            months.add(obj("month", m, "left_day", 0, "price", price, "discount_price", m >= 6 ? original : 0f, "unit_price", price / m,
                    "is_able", true, "recommend", m == 3, "vip_tag", m == 12));
        }
        return obj("months", months, "selected", 1, "reading_ticket", u == null ? 0 : u.readingTicket);
    }

    static Object rechargeItems(Req r) {
        User u = r.user();
        boolean first = u == null || u.records.isEmpty();
        int[] yuan = {6, 30, 68, 128, 328};
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = 0; i < yuan.length; i++) {
            items.add(obj("recharge_num", yuan[i] * 100, "reading_ticket_num", yuan[i] >= 30 ? yuan[i] / 30 : 0,
                    "first_recharge", first && i == 0, "price", (float) yuan[i], "is_select", i == 1));
        }
        return items;
    }

    private static Store.Order newOrder(Req r, User u, String product, int num, String way, double money) {
        Store.Order o = new Store.Order();
        o.id = "SO" + System.currentTimeMillis() + UUID.randomUUID().toString().substring(0, 6);
        o.userId = u.id;
        o.product = product;
        o.productNum = num;
        o.way = way;
        o.money = money;
        o.autoPay = "1".equals(r.str("auto_pay"));
        o.comicId = r.integer("comic_id", 0);
        o.createTime = Api.now();
        r.store.orders.put(o.id, o);
        return o;
    }

    /** pay/alipay: an order for a VIP or coin product, to be paid in the payment app (never here). */
    static Object createOrder(Req r) {
        User u = r.needUser();
        String product = r.str("product", "vip");
        int num = Math.max(1, r.integer("product_num", 1));
        String way = r.str("way", "alipay");
        double money = Double.parseDouble(r.any("total_money", "rmb").isEmpty() ? "0" : r.any("total_money", "rmb"));
        if (money <= 0) {
            throw Api.fail("金额有误");
        }
        Store.Order o = newOrder(r, u, product, num, way, money);
        // The app id, partner id and sign are fixed placeholders and the sign is never computed,
        // so the payment app cannot pay this order; a real WeChat Pay app payment needs a prepay
        // id from WeChat and a sign made with the merchant's key.
        return obj("orderid", o.id, "pay_type", 0, "message", "partner=\"stand-in\"&out_trade_no=\"" + o.id + "\"&total_fee=\"" + money + "\"",
                "appid", "YOUR_WECHAT_APP_ID", "partnerid", "0", "prepayid", o.id, "noncestr", o.id.substring(o.id.length() - 6),
                "package", "Sign=WXPay", "timestamp", String.valueOf(o.createTime), "sign", "unsigned");
    }

    /** Order status: unpaid orders answer CODE_NEED_REPAY, which the app shows once, without retrying. */
    static Object orderStatus(Req r, String orderId) {
        User u = r.needUser();
        Store.Order o = r.store.orders.get(orderId);
        if (o == null || o.userId != u.id) {
            throw new Fail(Api.ORDER_NOT_PAID, "订单不存在或未支付");
        }
        if (!o.paid) {
            throw new Fail(Api.ORDER_NOT_PAID, "订单未支付");
        }
        return obj("user", MemberApi.userJson(r, u), "key", r.str("key"), "giveReadCoupon", 0);
    }

    /**
     * VIP bought with coins (only coins a test gave, as nothing else gives any): product_num months of monthly VIP from
     * now or from the current end; auto_pay 1 renews with coins (sign type 4).
     */
    static Object buyVipWithCoins(Req r) {
        User u = r.needUser();
        int coinNum = r.integer("coin_num", 0);
        int months = Math.max(1, r.integer("product_num", 1));
        if (coinNum <= 0) {
            throw Api.fail("金额有误");
        }
        if (u.coin < coinNum) {
            throw new Fail(-21701, "漫豆余额不足，请先充值");
        }
        Store.Order o = newOrder(r, u, "vip", months, "coin", coinNum / 100.0);
        o.paid = true;
        u.coin -= coinNum;
        u.vipEndTime = Math.max(Api.now(), u.isVip() ? u.vipEndTime : 0) + months * 30 * 86400L;
        u.vipStatus = 3;
        if (o.autoPay) {
            u.signType = 4;
        }
        record(u, "vip", 0, months + "个月VIP会员", coinNum, 0);
        return obj("user", MemberApi.userJson(r, u), "key", r.str("key"), "giveReadCoupon", 0);
    }

    static Object unsign(Req r) {
        User u = r.needUser();
        u.signType = 0;
        return obj("user", MemberApi.userJson(r, u), "key", r.str("key"), "giveReadCoupon", 0);
    }

    static Object monthPayBefore(Req r) {
        String mobile = r.str("mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw Api.fail("请输入正确的手机号");
        }
        return obj("scheme", "1", "spnumber", "10660000", "sms_msg", "VIP" + mobile.substring(7));
    }

    static Object monthPayCode(Req r) {
        User u = r.needUser();
        String mobile = r.str("mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw Api.fail("请输入正确的手机号");
        }
        Store.Order o = newOrder(r, u, "vip", 1, "phone", 15);
        o.mobile = mobile;
        r.store.smsCodes.put(mobile, MemberApi.code(6));
        return obj("order_id", o.id);
    }

    static Object monthPay(Req r) {
        User u = r.needUser();
        String mobile = r.str("mobile");
        String code = r.str("vcode");
        if (code.isEmpty() || !code.equals(r.store.smsCodes.get(mobile))) {
            throw Api.fail("验证码错误");
        }
        r.store.smsCodes.remove(mobile);
        boolean pending = r.store.orders.values().stream().anyMatch(o -> o.userId == u.id && mobile.equals(o.mobile) && !o.paid);
        if (!pending) {
            throw Api.fail("订单不存在");
        }
        return obj("message", "已提交，等待运营商扣费确认");
    }

    // ---- monthly tickets and gifts --------------------------------------------------------------

    private static final String[][] GIFTS = {{"棒棒糖", "100"}, {"奶茶", "500"}, {"蛋糕", "1000"}, {"城堡", "5000"}};

    static Object giftPreData(Req r) {
        User u = r.needUser();
        Comic c = ComicApi.comic(r, r.integer("comicid", 0));
        List<Map<String, Object>> gifts = new ArrayList<>();
        for (int i = 0; i < GIFTS.length; i++) {
            gifts.add(obj("gift_type", i + 1, "gift_name", GIFTS[i][0], "gift_title", GIFTS[i][0], "gift_img", Files.image(r.base, "gift" + (i + 1)),
                    "gift_price", Integer.parseInt(GIFTS[i][1]), "gift_description", GIFTS[i][0] + "，" + GIFTS[i][1] + "漫豆"));
        }
        List<Map<String, Object>> tickets = List.of(
                obj("ticket_img", Files.image(r.base, "ticket1"), "ticket_title", "月票", "ticket_description", "感谢您的月票支持！"),
                obj("ticket_img", Files.image(r.base, "ticket2"), "ticket_title", "漫豆月票", "ticket_description", "感谢您用漫豆投出的月票！"));
        return obj("giftList", gifts, "ticketList", tickets, "userTicket", u.ticket, "userCoin", u.coin,
                "votedTicketNum", votes(r.store, u, c), "votedCoinTicketNum", u.votedCoinTickets, "voteNum", u.ticket,
                "description", "每位用户每月最多可投3张漫豆月票；月票可在当月使用。");
    }

    private static int votes(Store s, User u, Comic c) {
        return u.records.stream().filter(x -> "ticket".equals(x.kind) && x.comicId == c.id).mapToInt(x -> Math.max(1, x.tickets)).sum();
    }

    private static Map<String, Object> giftResult(Req r, User u, Comic c, int count, String comment, int tickets, int giftNum, String giftImg) {
        Map<String, Object> out = obj("votedTicketNum", votes(r.store, u, c), "userCoin", u.coin, "userTicket", u.ticket,
                "votedCoinTicketNum", u.votedCoinTickets, "monthTicket", (int) c.monthlyTickets, "voteNum", u.ticket,
                "ticketNum", count, "total_ticket", c.totalTickets, "month_ticket", String.valueOf(c.monthlyTickets), "name", c.name);
        if (!comment.isEmpty()) {
            Store.Comment cm = CommentApi.create(r.store, u, c.id, 0, 0, comment);
            cm.ticket = tickets;
            cm.giftNum = giftNum;
            cm.giftImg = giftImg;
            int total = (int) r.store.comments.values().stream().filter(x -> x.parentId == 0 && x.comicId == c.id).count();
            out.put("newComment", obj("commentItem", CommentApi.json(r, cm, u, true), "newCommentCount", total));
        }
        return out;
    }

    /** type 1 = monthly tickets (from the user's tickets), 2 = coin tickets (666/1200/1666 coins, 3 a month). */
    static Object castTicket(Req r) {
        User u = r.needUser();
        Comic c = ComicApi.comic(r, r.integer("comicid", 0));
        int count = r.integer("pTicketNum", 0);
        int type = r.integer("type", 1);
        if (count <= 0) {
            throw Api.fail("请选择月票数量");
        }
        if (type == 2) {
            int[] costs = {0, 666, 1200, 1666};
            if (count > 3 || u.votedCoinTickets + count > 3) {
                throw Api.fail("本月漫豆月票已投满");
            }
            int cost = costs[count];
            if (u.coin < cost) {
                throw new Fail(-21701, "漫豆余额不足，请先充值");
            }
            u.coin -= cost;
            u.votedCoinTickets += count;
            record(u, "ticket", c.id, "漫豆月票 " + c.name, cost, count);
        } else {
            if (u.ticket < count) {
                throw Api.fail(u.ticket == 0 ? "您没有月票了" : "月票不足");
            }
            u.ticket -= count;
            record(u, "ticket", c.id, "月票 " + c.name, 0, count);
        }
        c.monthlyTickets += count;
        c.totalTickets += count;
        return giftResult(r, u, c, count, r.str("comment"), count, 0, null);
    }

    /** gifttag = gift type, giftnum = count; costs gift price x count coins. */
    static Object giveGift(Req r) {
        User u = r.needUser();
        Comic c = ComicApi.comic(r, r.integer("comicid", 0));
        int type = r.integer("gifttag", 0);
        int count = r.integer("giftnum", 0);
        if (type < 1 || type > GIFTS.length || count <= 0) {
            throw Api.fail("请选择礼物");
        }
        int cost = Integer.parseInt(GIFTS[type - 1][1]) * count;
        if (u.coin < cost) {
            throw new Fail(-21701, "漫豆余额不足，请先充值");
        }
        u.coin -= cost;
        record(u, "gift", c.id, GIFTS[type - 1][0] + "x" + count + " " + c.name, cost, 0);
        return giftResult(r, u, c, count, r.str("comment"), 0, count, Files.image(r.base, "gift" + type));
    }

    // ---- VIP / invite / lottery gifts -------------------------------------------------------------

    private static boolean giftAllowed(Req r, User u, String act) {
        return switch (act) {
            case "vip_pay" -> r.store.orders.values().stream().anyMatch(o -> o.userId == u.id && o.paid && o.id.equals(r.str("order_id")));
            case "invite" -> r.store.users.values().stream().anyMatch(x -> x.invitedBy != null && x.invitedBy == u.id)
                    && !u.usedCodes.contains("gift:invite");
            case "lottery" -> !r.str("lottery_id").isEmpty() && !u.usedCodes.contains("gift:lottery:" + r.str("lottery_id"));
            default -> false;
        };
    }

    static Object vipGifts(Req r) {
        User u = r.needUser();
        List<Map<String, Object>> all = new ArrayList<>();
        if (giftAllowed(r, u, r.str("act"))) {
            for (Comic c : r.store.comics.values()) {
                if (all.size() < 3) {
                    all.add(obj("comicid", String.valueOf(c.id), "comicurl", Files.cover(r.base, c), "comicname", c.name + "周边礼包"));
                }
            }
        }
        int page = r.page();
        return obj("vipGiftItems", Api.page(all, page, 10), "hasMore", Api.hasMore(all, page, 10), "page", page);
    }

    static Object claimGift(Req r) {
        User u = r.needUser();
        String act = r.str("act");
        if (!giftAllowed(r, u, act)) {
            throw Api.fail("没有可领取的礼品");
        }
        int addressId = r.integer("addressId", 0);
        if (u.addresses.stream().noneMatch(a -> a.id == addressId)) {
            throw Api.fail("请选择收货地址");
        }
        u.usedCodes.add("lottery".equals(act) ? "gift:lottery:" + r.str("lottery_id") : "gift:" + act);
        return obj("message", "领取成功，礼品将寄往您的地址");
    }
}
