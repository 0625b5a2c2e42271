// Stand-in for the app's comic server, used by tests and the start command: accounts (login,
// phone registration with captcha and SMS codes, auto-login, profile, password), favourites and
// read records, messages, coupons and codes, addresses, invites, tasks and medals.
// Sign-in through other services (open login) is refused: those services are not rebuilt.
package comicserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import comicserver.Api.Fail;
import comicserver.Store.Comic;
import comicserver.Store.User;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static comicserver.Api.obj;

final class MemberApi {
    private MemberApi() {
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Map<String, Api.Handler> r) {
        r.put("member/login", MemberApi::login);
        r.put("member/openLogin", req -> {
            throw Api.fail("第三方登录暂不可用，请使用账号密码登录");
        });
        r.put("member/sdologin", req -> {
            throw Api.fail("第三方登录暂不可用，请使用账号密码登录");
        });
        for (String p : new String[]{"member/autologin", "member/userInfo", "member/getUserInfo"}) {
            r.put(p, req -> userReturn(req, req.needUser(), req.str("key")));
        }
        r.put("member/refreshInfo", MemberApi::refreshInfo);
        r.put("member/getregcaptcha", MemberApi::captcha);
        r.put("passport/checkcode", MemberApi::captcha);
        r.put("member/getmessage", MemberApi::registerSms);
        r.put("member/mobilereg", MemberApi::registerPhone);
        r.put("member/getBindingMessage", MemberApi::bindSms);
        r.put("member/mobileBinding", MemberApi::bindPhone);
        r.put("member/modify", MemberApi::modify);
        r.put("member/hobbyList", MemberApi::hobbies);
        r.put("passport/revise", MemberApi::changePassword);
        r.put("passport/bindingInfo", MemberApi::bindingInfo);
        r.put("passport/checkcodebyPhone", MemberApi::resetSms);
        r.put("passport/sesionkey", MemberApi::resetKey);
        r.put("passport/reset", MemberApi::resetPassword);
        r.put("member/freezeDay", req -> obj("day", req.needUser().groupUser == 2 ? req.needUser().frozenDays : 0));
        r.put("member/memberType", req -> obj("vip_status", req.needUser().isVip() ? req.needUser().vipStatus : 0));
        r.put("member/userMessageCount", MemberApi::messageCount);
        r.put("member/userMessageList", MemberApi::messageList);
        r.put("member/myVoucher", MemberApi::coupons);
        r.put("member/redeem", MemberApi::redeem);
        r.put("member/agency", MemberApi::exchange);
        r.put("share/coupon", req -> obj("msg", "暂无分享代金券", "is_jump", false));
        r.put("member/address", MemberApi::address);
        r.put("member/invate_code", req -> obj("invate_code", req.needUser().inviteCode));
        r.put("member/invate_gift", MemberApi::acceptInvite);
        r.put("member/confirmInviteCode", MemberApi::acceptInvite);
        r.put("member/invite_friendList", MemberApi::invitedFriends);
        r.put("member/check_invited", MemberApi::checkInvited);
        r.put("member/medal_info", MemberApi::medals);
        r.put("member/info_update", req -> {
            req.needUser();
            return obj();
        });
        r.put("member/birthdayGift", MemberApi::birthdayGift);
        r.put("member/updateToken", MemberApi::updateToken);
        r.put("task/complete", MemberApi::taskComplete);
        r.put("fav/index", MemberApi::favourites);
        r.put("fav/new", MemberApi::favouritesNew);
        for (String p : new String[]{"read/readRecord", "read/upload", "read/uploadReadRecord", "read/memberReadLog"}) {
            r.put(p, MemberApi::readRecords);
        }
        r.put("read/setReadAll", MemberApi::readAll);
    }

    // ---- user JSON --------------------------------------------------------------------------------

    static Map<String, Object> userJson(Req r, User u) {
        return obj("user_id", u.id, "username", u.account, "nickname", u.nickname, "face", Files.avatar(r.base, u),
                "gender", u.gender, "birthday", u.birthday.isEmpty() ? "0000-00-00" : u.birthday, "email", u.email, "phoneNumber", u.phone, "coin", u.coin,
                "ticket", u.ticket, "reading_ticket", u.readingTicket, "level", u.level, "vip_level", u.isVip() ? Math.max(1, u.vipLevel) : 0,
                "vip_status", u.isVip() ? u.vipStatus : 0, "vip_type", u.isVip() ? String.valueOf(u.vipStatus) : "0",
                "vip_end_time", u.vipEndTime, "sign_type", u.signType, "group_user", group(u), "group_author", 0, "group_admin", 0,
                "edu", u.edu, "pro", u.pro, "canNicknameEdit", !u.nicknameChanged, "is_modify_info", u.birthday.isEmpty() ? 1 : 0,
                "bound_email", u.email.isEmpty() ? 0 : 1, "share", 0, "year_pay", u.vipStatus == 5 ? 1 : 0, "site", "", "metal", 0,
                "other_user_id", "");
    }

    /** The app's user group: 0 ordinary, 1 VIP, 2 frozen. */
    static int group(User u) {
        return u.groupUser == 0 && u.isVip() ? 1 : u.groupUser;
    }

    static Map<String, Object> userReturn(Req r, User u, String key) {
        return obj("user", userJson(r, u), "key", key);
    }

    static String code(int digits) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    private static String newSession(Store s, User u) {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder key = new StringBuilder();
        for (byte x : b) {
            key.append(String.format("%02x", x));
        }
        s.sessions.put(key.toString(), u.id);
        return key.toString();
    }

    /** Account and password from "Base64(a)||Base64(b)". */
    private static String[] secret(Req r) {
        String secret = r.str("secret_key");
        int sep = secret.indexOf("||");
        if (sep < 0) {
            return null;
        }
        return new String[]{Req.unbase64(secret.substring(0, sep)).trim(), Req.unbase64(secret.substring(sep + 2))};
    }

    // ---- login, registration, password ----------------------------------------------------------

    static Object login(Req r) {
        String[] cred = secret(r);
        if (cred == null || cred[0].isEmpty()) {
            throw Api.fail("请输入账号和密码");
        }
        User u = r.store.userByAccount(cred[0]);
        if (u == null || !u.password.equals(cred[1])) {
            throw new Fail(-1, "账号或密码错误");
        }
        return userReturn(r, u, newSession(r.store, u));
    }

    static Object refreshInfo(Req r) {
        User u = r.needUser();
        return obj("coin", u.coin, "vip_status", u.isVip() ? u.vipStatus : 0, "vip_level", u.isVip() ? Math.max(1, u.vipLevel) : 0,
                "ticket", u.ticket, "reading_ticket", u.readingTicket, "group_user", group(u), "sign_type", u.signType,
                "vip_end_time", u.vipEndTime, "ctcc_mobile", u.phone);
    }

    /** A captcha image for this device; the code is kept in the store (tests read it there). */
    static Object captcha(Req r) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        r.store.captchas.put(r.device(), sb.toString());
        return new Api.Raw(200, "image/png", Png.solid(120, 48, 0xEEEEEE, sb.toString()), Map.of());
    }

    private static boolean checkCaptcha(Req r, String given) {
        String expected = r.store.captchas.remove(r.device());
        return expected != null && expected.equalsIgnoreCase(given.trim());
    }

    /** SMS code for registration; needs the image captcha first (stateCode -1301). */
    static Object registerSms(Req r) {
        String mobile = r.str("mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw Api.fail("请输入正确的手机号");
        }
        if (r.store.userByAccount(mobile) != null) {
            throw Api.fail("该手机号已注册");
        }
        String captcha = r.str("captcha");
        if (captcha.isEmpty() || !checkCaptcha(r, captcha)) {
            throw new Fail(Api.NEED_CAPTCHA, captcha.isEmpty() ? "请输入图形验证码" : "图形验证码错误");
        }
        r.store.smsCodes.put(mobile, code(6));
        return obj();
    }

    static Object registerPhone(Req r) {
        String[] cred = secret(r);
        String mobile = cred == null ? r.str("mobile") : cred[0];
        String password = cred == null ? r.str("password") : cred[1];
        String code = r.str("code");
        if (!mobile.matches("1\\d{10}")) {
            throw Api.fail("请输入正确的手机号");
        }
        checkPassword(password);
        if (r.store.userByAccount(mobile) != null) {
            throw Api.fail("该手机号已注册");
        }
        if (code.isEmpty() || !code.equals(r.store.smsCodes.get(mobile))) {
            throw Api.fail("短信验证码错误");
        }
        r.store.smsCodes.remove(mobile);
        User u = new User();
        u.id = r.store.newId();
        u.account = mobile;
        u.password = password;
        u.phone = mobile;
        u.nickname = "手机用户" + mobile.substring(7);
        u.inviteCode = "INV" + u.id;
        r.store.users.put(u.id, u);
        return userReturn(r, u, newSession(r.store, u));
    }

    static Object bindSms(Req r) {
        User u = r.needUser();
        String mobile = r.str("mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw Api.fail("请输入正确的手机号");
        }
        User other = r.store.userByAccount(mobile);
        if (other != null && other != u) {
            throw Api.fail("该手机号已注册");
        }
        r.store.smsCodes.put(mobile, code(6));
        return obj();
    }

    /** Answers {data:{goto_flag, increment, message}} as the bind screen reads it. */
    static Object bindPhone(Req r) {
        User u = r.user();
        String mobile = r.str("mobile");
        String code = r.str("code");
        String error = null;
        if (u == null) {
            error = "请先登录";
        } else if (!mobile.matches("1\\d{10}")) {
            error = "请输入正确的手机号";
        } else if (r.store.userByAccount(mobile) != null && r.store.userByAccount(mobile) != u) {
            error = "该手机号已注册";
        } else if (code.isEmpty() || !code.equals(r.store.smsCodes.get(mobile))) {
            error = "验证码错误";
        }
        Map<String, Object> data;
        if (error != null) {
            data = obj("stateCode", -1, "message", error, "goto_flag", 0);
        } else {
            r.store.smsCodes.remove(mobile);
            u.phone = mobile;
            PayApi.taskDone(u, "taskActBindPhone");
            data = obj("stateCode", 1, "message", "绑定成功", "goto_flag", 1, "increment", 0);
        }
        return Api.Raw.json(ComicServer.GSON.toJson(obj("code", 1, "msg", error == null ? "ok" : error, "data", data)));
    }

    static Object modify(Req r) {
        User u = r.needUser();
        String nickname = r.str("nickname");
        if (!nickname.isEmpty() && !nickname.equals(u.nickname)) {
            if (u.nicknameChanged) {
                throw Api.fail("昵称只能修改一次");
            }
            if (nickname.length() < 2 || nickname.length() > 16) {
                throw Api.fail("昵称长度为2-16个字符");
            }
            if (r.store.users.values().stream().anyMatch(x -> x != u && nickname.equals(x.nickname))) {
                throw Api.fail("该昵称已被使用");
            }
            u.nickname = nickname;
            u.nicknameChanged = true;
        }
        String gender = r.str("gender");
        if (!gender.isEmpty()) {
            u.gender = gender;
        }
        String birthday = r.str("birthday");
        if (!birthday.isEmpty()) {
            u.birthday = birthday;
        }
        String email = r.str("email");
        if (!email.isEmpty()) {
            if (!email.contains("@")) {
                throw Api.fail("邮箱格式不正确");
            }
            u.email = email;
        }
        u.edu = r.integer("edu", u.edu);
        u.pro = r.integer("pro", u.pro);
        String typeIds = r.str("typeids");
        if (!typeIds.isEmpty()) {
            u.hobbyIds = "-1".equals(typeIds) ? "" : typeIds;
        }
        if (r.files.containsKey("file")) {
            u.avatar = r.files.get("file");
            u.avatarId = r.store.newId();
        }
        return userReturn(r, u, r.str("key"));
    }

    static Object hobbies(Req r) {
        User u = r.user();
        List<String> chosen = u == null ? List.of() : List.of(u.hobbyIds.split(","));
        String[][] lists = {{"题材", "热血", "恋爱", "搞笑", "悬疑", "奇幻", "校园"}, {"风格", "日系", "国风", "欧美", "Q版"}};
        List<Map<String, Object>> out = new ArrayList<>();
        for (int l = 0; l < lists.length; l++) {
            List<Map<String, Object>> types = new ArrayList<>();
            for (int i = 1; i < lists[l].length; i++) {
                int id = (l + 1) * 100 + i;
                types.add(obj("type_id", id, "is_option", chosen.contains(String.valueOf(id)) ? 1 : 0, "name", lists[l][i]));
            }
            out.add(obj("title", lists[l][0], "number", 3, "type", types));
        }
        return out;
    }

    /** The app's rule (StringUtil.passwordPattern): 5-16 digits, letters or underscores. */
    private static void checkPassword(String pw) {
        if (!pw.matches("[0-9a-zA-Z_]{5,16}")) {
            throw Api.fail("密码只能为5-16位数字字母或下划线组成");
        }
    }

    static Object changePassword(Req r) {
        User u = r.needUser();
        String old = Req.unbase64(r.str("old"));
        String pw = Req.unbase64(r.str("password"));
        if (!u.password.equals(old)) {
            throw Api.fail("原密码错误");
        }
        checkPassword(pw);
        u.password = pw;
        return obj();
    }

    private static String mask(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    /** Find-password step 1: account + image captcha -> how the account can be verified. */
    static Object bindingInfo(Req r) {
        if (!checkCaptcha(r, r.str("checkcode"))) {
            throw Api.fail("验证码错误");
        }
        User u = r.store.userByAccount(r.str("account"));
        if (u == null) {
            throw Api.fail("账号不存在");
        }
        return obj("name", u.account, "phone", mask(u.phone), "mail", u.email, "type", u.phone.isEmpty() ? 0 : 1);
    }

    static Object resetSms(Req r) {
        User u = r.store.userByAccount(r.str("account"));
        if (u == null || u.phone.isEmpty()) {
            throw Api.fail("该账号未绑定手机");
        }
        r.store.smsCodes.put(u.phone, code(6));
        return obj();
    }

    static Object resetKey(Req r) {
        User u = r.store.userByAccount(r.str("account"));
        String code = r.str("phonecheckcode");
        if (u == null || u.phone.isEmpty() || code.isEmpty() || !code.equals(r.store.smsCodes.get(u.phone))) {
            throw Api.fail("验证码错误");
        }
        r.store.smsCodes.remove(u.phone);
        String key = Long.toHexString(RANDOM.nextLong());
        r.store.resetKeys.put(key, u.id);
        return obj("sesionkey", key, "name", u.account, "phone", mask(u.phone), "type", 1);
    }

    static Object resetPassword(Req r) {
        Integer id = r.store.resetKeys.get(r.str("sesionkey"));
        if (id == null) {
            throw Api.fail("验证已过期，请重新验证");
        }
        String pw = Req.unbase64(r.str("password"));
        checkPassword(pw);
        r.store.users.get(id).password = pw;
        r.store.resetKeys.remove(r.str("sesionkey"));
        return obj();
    }

    // ---- messages, coupons, codes -----------------------------------------------------------------

    private static List<Store.Message> messagesOf(Store s, User u) {
        return s.messages.stream().filter(m -> m.userId == 0 || (u != null && m.userId == u.id))
                .sorted((a, b) -> Long.compare(b.time, a.time)).collect(Collectors.toList());
    }

    static Object messageCount(Req r) {
        User u = r.needUser();
        List<Store.Message> list = messagesOf(r.store, u);
        long voucherTime = u.coupons.stream().mapToLong(c -> c.createTime).max().orElse(0);
        return obj("messageCount", list.size(), "messageTime", list.isEmpty() ? 0 : list.get(0).time,
                "voucherTime", voucherTime, "nowTime", Api.now());
    }

    static Object messageList(Req r) {
        User u = r.user();
        List<Store.Message> all = messagesOf(r.store, u);
        int page = r.page();
        List<Map<String, Object>> items = Api.page(all, page, 10).stream().map(m -> {
            Map<String, Object> ext = obj("description", m.text, "cover", Files.image(r.base, "msg" + m.actionType));
            ext.putAll(m.ext);
            return obj("messageId", m.id, "timeStamp", m.time, "state", 1, "senderName", m.senderName,
                    "time", Api.date(m.time, "yyyy-MM-dd HH:mm"), "uiType", 1, "actionType", m.actionType, "msg_type", 0, "ext", ext);
        }).collect(Collectors.toList());
        return obj("newMessageCount", all.size(), "hasMore", Api.hasMore(all, page, 10), "page", page, "messageList", items);
    }

    static Object coupons(Req r) {
        User u = r.needUser();
        List<Store.Coupon> all = new ArrayList<>(u.coupons);
        all.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        int page = r.page();
        return obj("voucherList", Api.page(all, page, 10).stream().map(c -> obj("img", Files.image(r.base, "coupon" + c.actionType),
                        "coupon_name", c.name, "message", c.message, "deadline", Api.date(c.deadline, "yyyy.MM.dd"), "status", c.status,
                        "action_type", c.actionType, "comic_id", c.comicId, "consume_code", c.code, "create_time", c.createTime,
                        "cost_num", c.cost, "full_num", c.full)).collect(Collectors.toList()),
                "hasMore", Api.hasMore(all, page, 10), "page", page);
    }

    private static void giveCoupon(Store s, User u, Store.Coupon template, String code) {
        Store.Coupon c = new Store.Coupon();
        c.id = s.newId();
        c.name = template.name;
        c.message = template.message;
        c.actionType = template.actionType;
        c.comicId = template.comicId;
        c.cost = template.cost;
        c.full = template.full;
        c.code = code;
        c.createTime = Api.now();
        c.deadline = c.createTime + 30 * 86400L;
        u.coupons.add(c);
    }

    static Object redeem(Req r) {
        User u = r.needUser();
        String code = r.str("code").toUpperCase();
        Store.Coupon template = r.store.redeemCodes.get(code);
        if (template == null) {
            throw Api.fail("兑换码无效");
        }
        if (!u.usedCodes.add("redeem:" + code)) {
            throw Api.fail("该兑换码已使用");
        }
        giveCoupon(r.store, u, template, code);
        return obj("msg", "兑换成功，获得" + template.name, "is_jump", true);
    }

    static Object exchange(Req r) {
        User u = r.needUser();
        String code = r.str("code").toUpperCase();
        Store.Coupon template = r.store.exchangeCodes.get(code);
        if (template == null) {
            throw Api.fail("兑换码无效");
        }
        if (r.store.users.values().stream().anyMatch(x -> x.usedCodes.contains("agency:" + code))) {
            throw Api.fail("该兑换码已被使用");
        }
        u.usedCodes.add("agency:" + code);
        giveCoupon(r.store, u, template, code);
        return obj("msg", "兑换成功，获得" + template.name);
    }

    // ---- addresses -------------------------------------------------------------------------------

    /** action: query | defaultAddress | deleteAddress | newSave | editeSave; answers the list. */
    static Object address(Req r) {
        User u = r.needUser();
        String action = r.str("action", "query");
        Store.Address target = u.addresses.stream().filter(a -> a.id == r.integer("id", -1)).findFirst().orElse(null);
        switch (action) {
            case "newSave", "editeSave" -> {
                String name = r.str("username");
                String phone = r.str("phoneNumber");
                if (name.isEmpty() || phone.isEmpty() || r.str("detailAddress").isEmpty() || r.str("province").isEmpty()) {
                    throw Api.fail("请填写完整的收货信息");
                }
                if (!phone.matches("1\\d{10}")) {
                    throw Api.fail("请输入正确的手机号");
                }
                Store.Address a = "newSave".equals(action) ? new Store.Address() : target;
                if (a == null) {
                    throw Api.fail("地址不存在");
                }
                if ("newSave".equals(action)) {
                    a.id = r.store.newId();
                    u.addresses.add(a);
                }
                a.username = name;
                a.phone = phone;
                a.province = r.str("province");
                a.city = r.str("city");
                a.district = r.str("district");
                a.detail = r.str("detailAddress");
                if ("true".equals(r.str("isChecked")) || u.addresses.size() == 1) {
                    u.addresses.forEach(x -> x.isDefault = x == a);
                }
            }
            case "defaultAddress" -> {
                if (target == null) {
                    throw Api.fail("地址不存在");
                }
                boolean on = !"false".equals(r.str("isChecked"));
                u.addresses.forEach(x -> x.isDefault = on && x == target);
            }
            case "deleteAddress" -> {
                if (target == null) {
                    throw Api.fail("地址不存在");
                }
                u.addresses.remove(target);
            }
            default -> {
            }
        }
        return u.addresses.stream().map(a -> obj("id", a.id, "username", a.username, "phoneNumber", a.phone,
                "detailAddress", a.detail, "areaSelection", obj("province", a.province, "city", a.city, "district", a.district),
                "isCheck", a.isDefault)).collect(Collectors.toList());
    }

    // ---- invites, medals, tasks, birthday, device token --------------------------------------------

    static Object acceptInvite(Req r) {
        User u = r.needUser();
        String code = r.any("invate_code", "inviteCode").toUpperCase();
        User inviter = r.store.users.values().stream().filter(x -> code.equalsIgnoreCase(x.inviteCode)).findFirst().orElse(null);
        if (inviter == null) {
            throw Api.fail("邀请码无效");
        }
        if (inviter == u) {
            throw Api.fail("不能填写自己的邀请码");
        }
        if (u.invitedBy != null) {
            throw Api.fail("您已经填写过邀请码");
        }
        u.invitedBy = inviter.id;
        u.invitedTime = Api.now();
        return obj("msg", "邀请码填写成功");
    }

    static Object invitedFriends(Req r) {
        User u = r.needUser();
        return obj("list", r.store.users.values().stream().filter(x -> x.invitedBy != null && x.invitedBy == u.id)
                .map(x -> obj("nickname", x.nickname, "invited_time", String.valueOf(x.invitedTime))).collect(Collectors.toList()));
    }

    static Object checkInvited(Req r) {
        User u = r.needUser();
        User inviter = u.invitedBy == null ? null : r.store.users.get(u.invitedBy);
        return obj("invited", inviter != null, "invate_code", inviter == null ? "" : inviter.inviteCode);
    }

    /** Level = 1 + coins spent / 1000; reports the levels gained since the last check. */
    static Object medals(Req r) {
        User u = r.needUser();
        int spent = u.records.stream().mapToInt(x -> x.coin).sum();
        int level = 1 + spent / 1000;
        List<Map<String, Object>> ups = new ArrayList<>();
        for (int l = u.level + 1; l <= level; l++) {
            ups.add(obj("level", l, "min_coin", (l - 1) * 1000, "max_coin", l * 1000 - 1, "prize", "LV" + l + "勋章", "liberty", "专属头像框"));
        }
        boolean up = level > u.level;
        u.level = Math.max(u.level, level);
        return obj("isLevelUp", up, "medalLevelUps", ups);
    }

    static Object birthdayGift(Req r) {
        User u = r.needUser();
        String today = Api.date(Api.now(), "MM-dd");
        if (u.birthday.length() < 5 || !u.birthday.endsWith(today)) {
            throw Api.fail("今天不是您的生日哦");
        }
        String year = Api.date(Api.now(), "yyyy");
        if (u.usedCodes.contains("birthday:" + year)) {
            return obj("birthdayGiftMessage", "生日礼物已经领取过了");
        }
        if ("fetch".equals(r.str("act"))) {
            u.usedCodes.add("birthday:" + year);
            Store.Coupon c = new Store.Coupon();
            c.name = "生日代金券";
            c.message = "生日快乐！开通VIP可用";
            c.actionType = 2;
            c.cost = 5;
            c.full = 15;
            giveCoupon(r.store, u, c, "BIRTHDAY" + year);
            return obj("birthdayGiftMessage", "生日快乐！生日代金券已放入您的账户");
        }
        return obj("birthdayGiftMessage", "生日快乐，快来领取生日礼物吧");
    }

    static Object updateToken(Req r) {
        User u = r.needUser();
        u.deviceToken = r.str("device_token");
        return obj();
    }

    /** TaskCompleteRD: status 1 when the task has been done today (the app then shows its dialog). */
    static Object taskComplete(Req r) {
        User u = r.needUser();
        String task = r.str("act");
        String key = task + "@" + Api.date(Api.now(), "yyyyMMdd");
        boolean done = u.tasksDone.contains(key);
        boolean firstReport = done && u.tasksDone.add(key + ":reported");
        String name = switch (task) {
            case "taskActWriteComment" -> "发表评论";
            case "taskActSubscribe" -> "订阅作者";
            case "taskActBindPhone" -> "绑定手机";
            default -> task;
        };
        return obj("task_status", firstReport ? 1 : 0, "task_message", "恭喜完成任务：" + name);
    }

    // ---- favourites and read records --------------------------------------------------------------

    private static Map<String, Object> favJson(Req r, User u, Store.Fav f) {
        Comic c = r.store.comics.get(f.comicId);
        Store.Chapter last = c.lastChapter();
        Store.ReadLog log = u.readLogs.get(c.id);
        Store.Chapter read = log == null ? null : r.store.chapters.get(log.lastChapterId);
        return obj("comic_id", c.id, "name", c.name, "cover", Files.cover(r.base, c), "first_letter", "",
                "last_update_chapter_id", last.id, "last_update_chapter_name", last.name, "last_update_time", c.lastUpdateTime,
                "last_read_chapter_id", read == null ? 0 : read.id, "last_read_chapter_name", read == null ? null : read.name,
                "last_read_time", log == null ? 0 : log.time, "last_read_image_id", 0, "groups", "", "sort", 0,
                "flag", c.hasVipChapters() ? 3 : 0, "fav_time", String.valueOf(f.favTime));
    }

    private static List<Map<String, Object>> favList(Req r, User u) {
        return u.favourites.values().stream().map(f -> favJson(r, u, f)).collect(Collectors.toList());
    }

    /** GET: the list; POST data = Base64("id|add|time|1^id|delete|time|1^..."): apply and answer the result. */
    static Object favourites(Req r) {
        User u = r.needUser();
        if (!r.isPost() && r.str("data").isEmpty()) {
            return obj("favList", favList(r, u));
        }
        List<Long> ok = new ArrayList<>();
        List<Long> failed = new ArrayList<>();
        for (String rec : Req.unbase64(r.str("data")).split("\\^")) {
            String[] f = rec.trim().split("\\|");
            if (f.length < 2) {
                continue;
            }
            int id = Files.parseInt(f[0]);
            Comic c = r.store.comics.get(id);
            if (c == null) {
                failed.add((long) id);
                continue;
            }
            if ("delete".equals(f[1])) {
                if (u.favourites.remove(id) != null) {
                    c.favouriteTotal--;
                }
            } else if (!u.favourites.containsKey(id)) {
                Store.Fav fav = new Store.Fav();
                fav.comicId = id;
                fav.favTime = f.length > 2 && Files.parseInt(f[2]) > 0 ? Files.parseInt(f[2]) : Api.now();
                u.favourites.put(id, fav);
                c.favouriteTotal++;
            }
            ok.add((long) id);
        }
        return obj("success", ok, "failed", failed, "favList", favList(r, u));
    }

    static Object favouritesNew(Req r) {
        User u = r.needUser();
        boolean fresh = u.favourites.values().stream().anyMatch(f -> {
            Comic c = r.store.comics.get(f.comicId);
            Store.ReadLog log = u.readLogs.get(f.comicId);
            return c.lastUpdateTime > f.favTime && (log == null || !log.chapterIds.contains(c.lastChapter().id));
        });
        return obj("bFavoriteNew", fresh);
    }

    /** POST chapter_ids = Base64([{comicId, readedChapterList:[...]}]); GET answers the user's logs. */
    static Object readRecords(Req r) {
        User u = r.needUser();
        String data = r.str("chapter_ids");
        if (!data.isEmpty()) {
            JsonElement json = JsonParser.parseString(Req.unbase64(data));
            JsonArray logs = json.isJsonArray() ? json.getAsJsonArray() : new JsonArray();
            for (JsonElement e : logs) {
                int comicId = e.getAsJsonObject().has("comicId") ? e.getAsJsonObject().get("comicId").getAsInt() : 0;
                if (!r.store.comics.containsKey(comicId)) {
                    continue;
                }
                Store.ReadLog log = u.readLogs.computeIfAbsent(comicId, k -> {
                    Store.ReadLog l = new Store.ReadLog();
                    l.comicId = k;
                    return l;
                });
                JsonElement list = e.getAsJsonObject().get("readedChapterList");
                if (list != null && list.isJsonArray()) {
                    for (JsonElement id : list.getAsJsonArray()) {
                        Store.Chapter ch = r.store.chapters.get(id.getAsInt());
                        if (ch != null && ch.comicId == comicId) {
                            log.chapterIds.add(ch.id);
                            log.lastChapterId = ch.id;
                        }
                    }
                }
                log.time = Api.now();
            }
        }
        return u.readLogs.values().stream().map(l -> obj("comic_id", l.comicId, "chapter_ids", l.chapterIds,
                "last_chapter_id", l.lastChapterId, "time", l.time)).collect(Collectors.toList());
    }

    static Object readAll(Req r) {
        User u = r.needUser();
        Comic c = ComicApi.comic(r, r.integer("comic_id", 0));
        Store.ReadLog log = u.readLogs.computeIfAbsent(c.id, k -> {
            Store.ReadLog l = new Store.ReadLog();
            l.comicId = k;
            return l;
        });
        c.chapters.forEach(ch -> log.chapterIds.add(ch.id));
        log.lastChapterId = c.lastChapter().id;
        log.time = Api.now();
        return obj();
    }
}
