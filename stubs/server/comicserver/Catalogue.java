// Stand-in for the app's comic server, used by tests and the start command: the small catalogue
// and the seeded accounts (no coins, no tickets, not VIP) that the store starts from.
package comicserver;

final class Catalogue {
    private Catalogue() {
    }

    private static final long DAY = 86400L;

    /** name, author index, categories, finished, free, chapter types, description, grade. */
    private static final Object[][] COMICS = {
            {"星河守望者", 0, new int[]{1, 5}, false, false, "0,0,1,2,2,3", "少年踏上星河旅途，守护被遗忘的灯塔。", "9.5"},
            {"樱花坡的约定", 1, new int[]{2, 6}, false, false, "0,0,2,2,3", "毕业前夕，两人在樱花坡许下十年之约。", "8.7"},
            {"胖猫侦探社", 2, new int[]{3, 4}, false, false, "0,0,0,2,3", "一只爱吃鱼干的猫，破解街坊里的怪事。", "9.1"},
            {"雾城迷案", 3, new int[]{4}, true, false, "0,0,2,2,2,3", "雾气笼罩的旧城，每晚都有人消失。", "8.9"},
            {"龙骨书院", 4, new int[]{5, 6}, false, false, "0,1,0,3,3", "书院深处藏着一副会说话的龙骨。", "9.3"},
            {"热血篮球部", 0, new int[]{1, 6}, true, false, "0,0,0,0,2", "废部边缘的篮球部迎来一个新人。", "8.2"},
            {"便当大作战", 2, new int[]{3}, false, true, "0,0,2,3", "限时免费：为了一份便当，全班展开攻防。", "7.8"},
            {"月下剑客", 4, new int[]{1, 5}, false, false, "0,0,2,3,3", "月圆之夜，剑客与妖狐立下赌约。", "9.0"},
            {"恋爱预报", 1, new int[]{2}, false, false, "0,0,0,2", "能看见恋爱天气的女孩，却看不清自己。", "8.5"},
            {"深海图书馆", 3, new int[]{4, 5}, false, false, "0,0,3,3", "海底的图书馆只在退潮时开门。", "9.6"},
            {"笑到最后", 2, new int[]{3, 6}, true, false, "0,0,0,0", "每天一个笑话，讲到毕业那天。", "7.9"},
            {"机甲少女", 5, new int[]{1, 5}, false, false, "0,0,2,2,3,3", "少女与旧机甲，在废墟城市里重新出发。", "8.8"}};

    private static final String[][] AUTHORS = {
            {"林青禾", "擅长热血冒险题材。"}, {"苏小满", "温柔的校园恋爱故事作者。"}, {"大橘", "搞笑四格与日常。"},
            {"墨白", "悬疑推理作者。"}, {"风起", "奇幻与古风。"}, {"铁皮", "机甲与科幻。"}};

    private static final String[] CATEGORIES = {"热血", "恋爱", "搞笑", "悬疑", "奇幻", "校园"};

    static void seed(Store s) {
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < CATEGORIES.length; i++) {
            Store.Category c = new Store.Category();
            c.id = i + 1;
            c.name = CATEGORIES[i];
            c.hue = i * 60;
            s.categories.put(c.id, c);
        }
        for (int i = 0; i < AUTHORS.length; i++) {
            Store.Author a = new Store.Author();
            a.id = 501 + i;
            a.name = AUTHORS[i][0];
            a.description = AUTHORS[i][1];
            s.authors.put(a.id, a);
        }
        for (int i = 0; i < COMICS.length; i++) {
            Object[] row = COMICS[i];
            Store.Comic c = new Store.Comic();
            c.id = 1001 + i;
            c.name = (String) row[0];
            c.authorId = 501 + (Integer) row[1];
            for (int cat : (int[]) row[2]) {
                c.categoryIds.add(cat);
                c.tags.add(CATEGORIES[cat - 1]);
            }
            c.finished = (Boolean) row[3];
            c.free = (Boolean) row[4];
            c.tags.add(c.finished ? "完结" : "连载");
            c.description = (String) row[6];
            c.grade = (String) row[7];
            c.shortDescription = c.description.substring(0, c.description.indexOf('，') > 0 ? c.description.indexOf('，') : c.description.length() - 1);
            c.hue = (i * 37) % 360;
            c.createTime = now - (400 - i * 20) * DAY;
            c.clicks = 100000L * (13 - i) + 777L * i;
            c.favouriteTotal = 1200 * (13 - i);
            c.monthlyTickets = 50L * (12 - i) + 3;
            c.totalTickets = (int) c.monthlyTickets * 4;
            String[] types = ((String) row[5]).split(",");
            for (int n = 0; n < types.length; n++) {
                Store.Chapter ch = new Store.Chapter();
                ch.id = c.id * 100 + n + 1;
                ch.comicId = c.id;
                ch.index = n;
                ch.name = "第" + (n + 1) + "话";
                ch.type = Integer.parseInt(types[n]);
                ch.price = ch.type == 2 ? 30 + 5 * (n % 3) : 0;
                ch.imageCount = 4 + (n + i) % 3;
                ch.passTime = c.createTime + (n + 1) * 7 * DAY + i * 3600L;
                ch.token = Long.toHexString((ch.id * 2654435761L + 0x5bd1e995L) & 0xffffffL);
                c.chapters.add(ch);
                s.chapters.put(ch.id, ch);
                // Every third comic hides two sealed pictures in its second chapter.
                if (i % 3 == 0 && n == 1) {
                    for (int k = 0; k < 2; k++) {
                        Store.SealImage seal = new Store.SealImage();
                        seal.id = ch.id * 10 + k + 1;
                        seal.chapterId = ch.id;
                        seal.name = c.name + " 封印图" + (k + 1);
                        seal.price = 100;
                        seal.totalPraise = 10 + k;
                        seal.totalBuy = 5 + k;
                        seal.authorComment = "感谢支持！";
                        ch.seals.add(seal);
                        s.seals.put(seal.id, seal);
                    }
                }
            }
            c.lastUpdateTime = c.lastChapter().passTime;
            s.comics.put(c.id, c);
        }
        String[][] users = {
                {"reader01", "pass1234", "读者一号", "13800000001"},
                {"reader02", "pass1234", "读者二号", "13800000002"},
                {"13800000003", "abc12345", "手机用户0003", "13800000003"}};
        for (int i = 0; i < users.length; i++) {
            Store.User u = new Store.User();
            u.id = 10001 + i;
            u.account = users[i][0];
            u.password = users[i][1];
            u.nickname = users[i][2];
            u.phone = users[i][3];
            u.gender = i % 2 == 0 ? "男" : "女";
            u.inviteCode = "INV" + u.id;
            s.users.put(u.id, u);
        }
        String[] talk = {"画风好棒，期待更新！", "第二话的结尾太燃了", "守望者什么时候回来？"};
        for (int i = 0; i < talk.length; i++) {
            Store.Comment c = new Store.Comment();
            c.id = 80001 + i;
            c.comicId = 1001;
            c.objectId = 1001;
            c.userId = 10001 + i % 2;
            c.content = talk[i];
            c.createTime = now - (3 - i) * 3600L;
            s.comments.put(c.id, c);
        }
        Store.Comment reply = new Store.Comment();
        reply.id = 80010;
        reply.comicId = 1001;
        reply.objectId = 1001;
        reply.parentId = 80001;
        reply.userId = 10002;
        reply.content = "同感！";
        reply.createTime = now - 1800L;
        s.comments.put(reply.id, reply);

        Store.Message welcome = new Store.Message();
        welcome.id = 70001;
        welcome.senderName = "系统消息";
        welcome.text = "欢迎来到漫画世界，快去书架收藏喜欢的漫画吧！";
        welcome.time = now - 2 * DAY;
        welcome.actionType = 1;
        s.messages.add(welcome);
        Store.Message news = new Store.Message();
        news.id = 70002;
        news.senderName = "编辑部";
        news.text = "《星河守望者》更新啦，点击查看。";
        news.time = now - DAY;
        news.actionType = 2;
        news.ext.put("comicId", 1001);
        s.messages.add(news);

        s.redeemCodes.put("WELCOME2024", coupon("新人代金券", "开通VIP满30元减5元", 2, 0, 5, 30));
        s.redeemCodes.put("XINGHE10", coupon("星河守望者专属券", "购买《星河守望者》章节可用", 1, 1001, 10, 60));
        s.exchangeCodes.put("DH240001", coupon("兑换码礼包", "兑换码兑换的代金券", 3, 0, 3, 15));
        s.exchangeCodes.put("DH240002", coupon("兑换码礼包", "兑换码兑换的代金券", 3, 0, 3, 15));

        String[][] games = {{"萌宠消消乐", "休闲"}, {"剑与魔法", "角色扮演"}, {"极速漂移", "竞速"}};
        for (int i = 0; i < games.length; i++) {
            Store.Game g = new Store.Game();
            g.id = 3001 + i;
            g.title = games[i][0];
            g.type = games[i][1];
            g.pkg = "com.example.game" + (i + 1);
            g.desc = g.title + "：一款" + g.type + "游戏。";
            g.size = 2048 + i * 512;
            g.downloads = 10000 * (3 - i);
            g.hue = 200 + i * 50;
            s.games.put(g.id, g);
        }
        s.hotKeywords.add("星河");
        s.hotKeywords.add("恋爱");
        s.hotKeywords.add("侦探");
        s.hotKeywords.add("剑客");
        s.hotKeywords.add("机甲");
    }

    private static Store.Coupon coupon(String name, String message, int actionType, int comicId, int cost, int full) {
        Store.Coupon c = new Store.Coupon();
        c.name = name;
        c.message = message;
        c.actionType = actionType;
        c.comicId = comicId;
        c.cost = cost;
        c.full = full;
        return c;
    }
}
