// Stand-in for the app's comic server, used by tests and the start command: catalogue answers
// (home pages, lists, categories, search, comic detail static/realtime, chapters and images,
// sealed pictures, tucao, author follow), all computed from the store and the request.
package comicserver;

import comicserver.Api.Fail;
import comicserver.Store.Chapter;
import comicserver.Store.Comic;
import comicserver.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static comicserver.Api.obj;

final class ComicApi {
    private ComicApi() {
    }

    static void register(Map<String, Api.Handler> r) {
        r.put("comic/boutiqueListNew", ComicApi::boutique);
        r.put("list/vipList", ComicApi::vipHome);
        r.put("rank/newRankList", ComicApi::rankHome);
        r.put("rank/list", ComicApi::rankTypes);
        for (String p : new String[]{"list/index", "list/commonComicList", "search/searchResult", "comic/authorComic",
                "comic/authorworks", "list/accreditCate", "comic/recommendList", "comic/vipRecommend", "search/recommend"}) {
            r.put(p, ComicApi::generalList);
        }
        r.put("list/accreditList", ComicApi::pieceList);
        r.put("comic/special", ComicApi::specials);
        r.put("comic/getSpecialInfo", req -> special(req, req.integer("specialId", 1)));
        r.put("sort/mobileCateList", ComicApi::classifyGrid);
        r.put("sort/sortDisLike", ComicApi::dislike);
        r.put("sort/cateV2Tag", ComicApi::feedbackTags);
        r.put("sort/sortFeedBack", ComicApi::feedbackPost);
        r.put("search/hotkeywords", req -> req.store.hotKeywords.stream().map(t -> obj("tag", t)).collect(Collectors.toList()));
        r.put("search/relative", ComicApi::searchHints);
        r.put("comic/guessLike", ComicApi::guessLike);
        r.put("comic/detail_static", ComicApi::detailStatic);
        r.put("comic/detail_static_new", ComicApi::detailStatic);
        r.put("comic/detail_realtime", ComicApi::detailRealtime);
        r.put("comic/chapterlist", req -> chapterList(req, false));
        r.put("comic/vipChapterList", req -> chapterList(req, true));
        r.put("comic/chapter", ComicApi::chapter);
        r.put("comic/chapterNew", ComicApi::chapter);
        r.put("comic/getCover", req -> obj("cover", Files.cover(req.base, comic(req, req.integer("comicid", 0)))));
        r.put("comic/comicad", req -> null);
        r.put("comic/onLineShare", ComicApi::share);
        r.put("comic/sealImage", ComicApi::sealComics);
        r.put("comic/sealImageDetail", ComicApi::sealDetail);
        r.put("comic/praise", ComicApi::sealPraise);
        r.put("comic/buyLockedImage", ComicApi::buySeal);
        r.put("tucao/get", ComicApi::tucaoList);
        r.put("tucao/add", ComicApi::tucaoAdd);
        r.put("subscribe/setAuthor", ComicApi::followAuthor);
        r.put("other/author", ComicApi::authors);
        r.put("other/subscribe", ComicApi::authorUpdates);
    }

    // ---- shared builders -------------------------------------------------------------------

    static Comic comic(Req r, int id) {
        Comic c = r.store.comics.get(id);
        if (c == null) {
            throw new Fail(-1, "漫画不存在");
        }
        return c;
    }

    static String authorName(Store s, Comic c) {
        Store.Author a = s.authors.get(c.authorId);
        return a == null ? "" : a.name;
    }

    /** ComicTypeOfGeneralItem. */
    static Map<String, Object> generalItem(Req r, Comic c, String conTag) {
        return obj("comicId", c.id, "name", c.name, "cover", Files.cover(r.base, c), "author", authorName(r.store, c),
                "description", c.description, "tags", c.tags, "conTag", conTag, "flag", c.hasVipChapters() ? 3 : 0,
                "newestChapter", c.chapters.size());
    }

    static Map<String, Object> simpleItem(Req r, Comic c) {
        return obj("comicId", c.id, "name", c.name, "cover", Files.cover(r.base, c), "author_name", authorName(r.store, c),
                "description", c.shortDescription, "tags", c.tags, "cornerInfo", c.finished ? "完结" : "更新至" + c.chapters.size() + "话");
    }

    /** Comics matching a list argument (argName/argValue as the app's list screens send them). */
    static List<Comic> select(Store s, String argName, int argValue) {
        List<Comic> all = new ArrayList<>(s.comics.values());
        return switch (argName) {
            case "sort", "cate", "theme", "tag" -> argValue <= 0 ? all
                    : all.stream().filter(c -> c.categoryIds.contains(argValue)).collect(Collectors.toList());
            case "vip" -> all.stream().filter(Comic::hasVipChapters).collect(Collectors.toList());
            case "free" -> all.stream().filter(c -> c.free || c.chapters.stream().allMatch(ch -> ch.type < 2)).collect(Collectors.toList());
            case "finish", "status" -> all.stream().filter(c -> c.finished == (argValue != 0)).collect(Collectors.toList());
            case "author" -> all.stream().filter(c -> c.authorId == argValue).collect(Collectors.toList());
            // topic 12 is the "订阅漫画" list (comics with paid chapters).
            case "topic" -> argValue == 12 ? all.stream().filter(c -> c.chapters.stream().anyMatch(ch -> ch.type == 2)).collect(Collectors.toList()) : all;
            default -> all;
        };
    }

    /** Sort order: rank argValue (1 clicks, 2 monthly tickets, 3 new, 4 favourites) or argCon (1 clicks, 2 update, 3 favourites). */
    static void order(List<Comic> list, int key) {
        Comparator<Comic> cmp = switch (key) {
            case 2 -> Comparator.comparingLong(c -> -c.lastUpdateTime);
            case 3 -> Comparator.comparingLong(c -> -(long) c.favouriteTotal);
            case 12 -> Comparator.comparingLong(c -> -c.monthlyTickets);
            case 13 -> Comparator.comparingLong(c -> -c.createTime);
            default -> Comparator.comparingLong(c -> -c.clicks);
        };
        list.sort(cmp);
    }

    static String conTag(Comic c, int key) {
        return String.valueOf(switch (key) {
            case 2 -> c.lastUpdateTime;
            case 3 -> c.favouriteTotal;
            case 12 -> c.monthlyTickets;
            default -> c.clicks;
        });
    }

    private static List<Map<String, Object>> items(Req r, List<Comic> list, int max) {
        return list.stream().limit(max).map(c -> simpleItem(r, c)).collect(Collectors.toList());
    }

    static Map<String, Object> ad(Req r, int id, String title, int linkType, Object... ext) {
        List<Map<String, Object>> extList = new ArrayList<>();
        for (int i = 0; i + 1 < ext.length; i += 2) {
            extList.add(obj("key", ext[i], "val", String.valueOf(ext[i + 1])));
        }
        return obj("id", id, "cover", Files.image(r.base, "ad" + id), "linkType", linkType, "content", title, "title", title, "ext", extList);
    }

    static String comicPageUrl(Req r, Comic c) {
        return r.base + ComicServer.API_PREFIX + "mobile/comic.jspx?comicId=" + c.id;
    }

    // ---- home pages --------------------------------------------------------------------------

    static Object boutique(Req r) {
        Store s = r.store;
        List<Comic> hot = new ArrayList<>(s.comics.values());
        order(hot, 1);
        List<Comic> updated = new ArrayList<>(s.comics.values());
        order(updated, 2);
        List<Map<String, Object>> gallery = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Comic c = hot.get(i);
            // Link type 3 on this page is a page for logged-in users: the app opens its url.
            gallery.add(ad(r, 101 + i, c.name, 3, "comicId", c.id, "url", comicPageUrl(r, c), "title", c.name));
        }
        gallery.add(ad(r, 104, "每日任务", 2, "url", r.base + ComicServer.API_PREFIX + "task/index.jspx", "title", "任务"));
        List<Map<String, Object>> notices = List.of(ad(r, 201, "《" + updated.get(0).name + "》更新啦", 3, "comicId", updated.get(0).id,
                "url", comicPageUrl(r, updated.get(0)), "title", updated.get(0).name));
        List<Map<String, Object>> sections = new ArrayList<>();
        sections.add(obj("comicType", 5, "itemTitle", "编辑推荐", "comics", hot.subList(3, 5).stream()
                .map(c -> ad(r, 300 + c.id % 100, c.name, 3, "comicId", c.id)).collect(Collectors.toList())));
        sections.add(obj("comicType", 8, "itemTitle", "热门连载", "description", "大家都在看", "argName", "rank", "argValue", 1,
                "argType", 2, "comics", items(r, hot, 4)));
        sections.add(obj("comicType", 2, "itemTitle", "限时免费", "comics", items(r, select(s, "free", 0).stream().filter(c -> c.free).collect(Collectors.toList()), 1)));
        sections.add(obj("comicType", 4, "itemTitle", "人气排行", "argName", "rank", "argValue", 1, "comics", items(r, hot, 6)));
        for (Store.Category cat : s.categories.values()) {
            List<Comic> list = select(s, "sort", cat.id);
            if (list.size() >= 2 && cat.id <= 3) {
                sections.add(obj("comicType", 3, "itemTitle", cat.name, "argName", "sort", "argValue", cat.id, "argType", 2,
                        "comics", items(r, list, 4)));
            }
        }
        sections.add(obj("comicType", 7, "itemTitle", "VIP专区", "argName", "vip", "argValue", 0, "argType", 2,
                "comics", items(r, select(s, "vip", 0), 3)));
        sections.add(obj("comicType", 6, "itemTitle", "最近更新", "argName", "update", "argValue", 2, "argType", 2,
                "comics", items(r, updated, 6)));
        return obj("galleryItems", gallery, "textItems", notices, "editTime", String.valueOf(Api.now()), "comicLists", sections);
    }

    static Object vipHome(Req r) {
        Store s = r.store;
        List<Comic> vip = select(s, "vip", 0);
        order(vip, 1);
        List<Comic> vipNew = new ArrayList<>(vip);
        order(vipNew, 2);
        return obj("newVipList", List.of(
                obj("maxSize", 6, "itemTitle", "VIP独享", "description", "开通VIP畅读", "argName", "vip", "argValue", 0,
                        "canMore", true, "titleIconUrl", Files.image(r.base, "vipicon"), "comics", items(r, vip, 6)),
                obj("maxSize", 3, "itemTitle", "VIP新更", "argName", "vip", "argValue", 0, "canMore", true,
                        "titleIconUrl", Files.image(r.base, "vipicon"), "comics", items(r, vipNew, 3))));
    }

    static Object rankHome(Req r) {
        String[] titles = {"人气榜", "月票榜", "新作榜", "收藏榜"};
        int[] keys = {1, 12, 13, 3};
        List<Map<String, Object>> lists = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            List<Comic> list = new ArrayList<>(r.store.comics.values());
            order(list, keys[i]);
            lists.add(obj("maxSize", 3, "itemTitle", titles[i], "description", "TOP3", "argName", "rank", "argValue", i + 1,
                    "titleIconUrl", Files.image(r.base, "rank" + (i + 1)), "comics", items(r, list, 3)));
        }
        return obj("newRankList", lists);
    }

    static Object rankTypes(Req r) {
        String[] titles = {"人气榜", "月票榜", "新作榜", "收藏榜"};
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            list.add(obj("cover", Files.image(r.base, "rank" + (i + 1)), "title", titles[i], "subTitle", "每日更新",
                    "argName", "rank", "argValue", i + 1, "rankingType", String.valueOf(i + 1)));
        }
        return obj("rankinglist", list);
    }

    // ---- lists --------------------------------------------------------------------------------

    private static final int PAGE_SIZE = 10;

    static Object generalList(Req r) {
        Store s = r.store;
        String argName = r.str("argName");
        int argValue = r.integer("argValue", 0);
        String q = r.any("q", "keyword", "inputText");
        List<Comic> list;
        if (!q.isEmpty()) {
            list = search(s, q);
        } else if (r.path.startsWith("comic/author")) {
            String name = r.any("authorName", "author_id");
            list = s.comics.values().stream().filter(c -> authorName(s, c).equals(name) || String.valueOf(c.authorId).equals(name))
                    .collect(Collectors.toList());
        } else if (r.path.equals("comic/vipRecommend")) {
            list = select(s, "vip", 0);
        } else {
            list = select(s, argName, argValue);
        }
        int key = sortKey(r, argName, argValue);
        if (q.isEmpty()) {
            order(list, key);
        }
        int page = r.page();
        List<Map<String, Object>> comics = Api.page(list, page, PAGE_SIZE).stream()
                .map(c -> generalItem(r, c, conTag(c, key))).collect(Collectors.toList());
        List<Map<String, Object>> spinner = List.of(obj("name", "人气最高", "conTag", "人气", "argCon", 1),
                obj("name", "最近更新", "conTag", "更新", "argCon", 2), obj("name", "收藏最多", "conTag", "收藏", "argCon", 3));
        return obj("comics", comics, "hasMore", Api.hasMore(list, page, PAGE_SIZE), "page", page, "comicNum", list.size(),
                "spinnerList", "rank".equals(argName) || !q.isEmpty() ? List.of() : spinner,
                "defaultParameters", obj("defaultArgCon", 1, "defaultConTagType", key == 12 ? "月票" : key == 3 ? "收藏" : "人气",
                        "defaultSelection", 0));
    }

    /** The order a list asks for: its rank, "update", or argCon (1 clicks by default). */
    static int sortKey(Req r, String argName, int argValue) {
        return "rank".equals(argName) ? new int[]{1, 1, 12, 13, 3}[Math.max(0, Math.min(4, argValue))]
                : "update".equals(argName) ? 2 : r.integer("argCon", r.integer("con", 1));
    }

    static List<Comic> search(Store s, String q) {
        String needle = q.toLowerCase();
        return s.comics.values().stream().filter(c -> c.name.toLowerCase().contains(needle)
                || authorName(s, c).contains(q) || c.tags.contains(q) || c.description.contains(q)).collect(Collectors.toList());
    }

    static Object pieceList(Req r) {
        String argName = r.str("argName");
        int argValue = r.integer("argValue", 0);
        List<Comic> list = select(r.store, argName, argValue);
        order(list, sortKey(r, argName, argValue));
        int page = r.page();
        return obj("comics", Api.page(list, page, PAGE_SIZE).stream().map(c -> obj("comicId", c.id, "name", c.name,
                        "cover", Files.cover(r.base, c), "description", c.shortDescription, "grade", c.grade))
                .collect(Collectors.toList()), "hasMore", Api.hasMore(list, page, PAGE_SIZE), "page", page);
    }

    static Map<String, Object> special(Req r, int id) {
        Store.Category cat = r.store.categories.get(((id - 1) % r.store.categories.size()) + 1);
        return obj("specialId", id, "title", cat.name + "专题", "subTitle", "精选" + cat.name + "漫画", "cover", Files.image(r.base, "special" + id),
                "url", "", "isComment", 0, "canToolBarShare", false, "deadLine", Api.now() + 30 * 86400L, "isExpired", false,
                "specialType", 1, "tag", 0, "description", "精选" + cat.name + "漫画合集", "comicId", 0);
    }

    static Object specials(Req r) {
        int page = r.page();
        List<Map<String, Object>> all = new ArrayList<>();
        for (int i = 1; i <= r.store.categories.size(); i++) {
            all.add(special(r, i));
        }
        return obj("comics", Api.page(all, page, PAGE_SIZE), "hasMore", Api.hasMore(all, page, PAGE_SIZE), "page", page,
                "spinnerList", List.of(), "defaultParameters", obj("defaultArgCon", 0, "defaultConTagType", "", "defaultSelection", 0));
    }

    // ---- categories, search ---------------------------------------------------------------------

    static Object classifyGrid(Req r) {
        User u = r.user();
        List<Map<String, Object>> top = List.of(
                obj("sortName", "排行", "cover", Files.image(r.base, "toprank"), "uiWeight", 4, "extra", obj("title", "排行榜", "tabList", List.of(
                        obj("tabTitle", "人气", "argName", "rank", "argValue", 1, "argCon", 1),
                        obj("tabTitle", "月票", "argName", "rank", "argValue", 2, "argCon", 1),
                        obj("tabTitle", "新作", "argName", "rank", "argValue", 3, "argCon", 1)))),
                obj("sortName", "VIP", "cover", Files.image(r.base, "topvip"), "uiWeight", 2, "extra", obj("title", "VIP",
                        "tabList", List.of(obj("tabTitle", "VIP", "argName", "vip", "argValue", 0, "argCon", 1)))),
                obj("sortName", "完结", "cover", Files.image(r.base, "topfinish"), "uiWeight", 3, "extra", obj("title", "完结",
                        "tabList", List.of(obj("tabTitle", "完结", "argName", "finish", "argValue", 1, "argCon", 1)))),
                obj("sortName", "免费", "cover", Files.image(r.base, "topfree"), "uiWeight", 3, "extra", obj("title", "免费",
                        "tabList", List.of(obj("tabTitle", "免费", "argName", "free", "argValue", 0, "argCon", 1)))));
        List<Map<String, Object>> bottom = r.store.categories.values().stream().map(c -> obj("sortName", c.name,
                "cover", Files.image(r.base, "cate" + c.id), "sortId", c.id, "isLike", u == null || !u.dislikedCategories.contains(c.id),
                "argName", "sort", "argValue", c.id, "canEdit", true)).collect(Collectors.toList());
        Comic first = r.store.comics.values().iterator().next();
        return obj("recommendSearch", first.name, "topList", top, "rankingList", bottom);
    }

    static Object dislike(Req r) {
        User u = r.needUser();
        String ids = Req.unbase64(r.str("disLikeCateIds"));
        u.dislikedCategories.clear();
        for (String id : ids.split(",")) {
            if (!id.isBlank() && r.store.categories.containsKey(Files.parseInt(id.trim()))) {
                u.dislikedCategories.add(Files.parseInt(id.trim()));
            }
        }
        return obj();
    }

    static Object feedbackTags(Req r) {
        return r.store.categories.values().stream().map(c -> obj("tag", "不喜欢" + c.name, "cateId", c.id)).collect(Collectors.toList());
    }

    static Object feedbackPost(Req r) {
        String content = r.str("content");
        String cateIds = r.str("cateIds");
        if (content.isEmpty() && cateIds.isEmpty()) {
            throw Api.fail("请填写反馈内容");
        }
        User u = r.user();
        r.store.feedback.add((u == null ? "guest" : u.account) + ":" + cateIds + ":" + content);
        return obj();
    }

    static Object searchHints(Req r) {
        String q = r.any("inputText", "q", "keyword");
        return q.isEmpty() ? List.of() : search(r.store, q).stream().limit(8).map(c -> obj("comic_id", c.id, "name", c.name))
                .collect(Collectors.toList());
    }

    static Object guessLike(Req r) {
        Store s = r.store;
        Comic base = s.comics.get(r.integer("comic_id", 0));
        List<Comic> list = new ArrayList<>(s.comics.values());
        order(list, 1);
        List<Comic> picked = list.stream().filter(c -> base == null || (c.id != base.id
                && c.categoryIds.stream().anyMatch(base.categoryIds::contains))).collect(Collectors.toList());
        for (Comic c : list) {
            if (picked.size() >= 6) {
                break;
            }
            if ((base == null || c.id != base.id) && !picked.contains(c)) {
                picked.add(c);
            }
        }
        return picked.stream().limit(6).map(c -> obj("comic_id", String.valueOf(c.id), "name", c.name,
                "cate_id", String.valueOf(c.categoryIds.get(0)), "series_status", c.finished ? "1" : "0", "accredit", "1",
                "user_id", String.valueOf(c.authorId), "description", c.description, "short_description", c.shortDescription,
                "create_time", String.valueOf(c.createTime), "last_update_time", String.valueOf(c.lastUpdateTime),
                "theme_ids", String.join(" ", c.tags), "cover", Files.cover(r.base, c), "chapter_count", String.valueOf(c.chapters.size()),
                "author_name", authorName(s, c))).collect(Collectors.toList());
    }

    // ---- comic detail ---------------------------------------------------------------------------

    static Object detailStatic(Req r) throws java.io.IOException {
        Store s = r.store;
        Comic c = comic(r, r.integer("comicid", r.integer("comic_id", 0)));
        User u = r.user();
        Store.Author a = s.authors.get(c.authorId);
        boolean following = u != null && a != null && a.followers.contains(u.id);
        String isVip = c.hasVipChapters() ? "3" : c.chapters.stream().anyMatch(ch -> ch.type == 2) ? "2" : "0";
        // type "1" marks a vertical strip comic, which the reader shows only as a scrolling list; these are page comics.
        Map<String, Object> comic = obj("comic_id", c.id, "name", c.name, "cover", Files.cover(r.base, c), "ori", Files.cover(r.base, c),
                "description", c.description, "short_description", c.shortDescription, "series_status", c.finished ? "1" : "0",
                "theme_ids", c.tags, "type", "0", "is_vip", isVip, "thread_id", String.valueOf(c.id),
                "cate_id", s.categories.get(c.categoryIds.get(0)).name, "accredit", 1 + c.id % 2, "last_update_time", c.lastUpdateTime,
                "last_update_week", String.valueOf((c.id % 7) + 1),
                "author", obj("id", String.valueOf(c.authorId), "name", a == null ? "" : a.name, "avatar", Files.author(r.base, c.authorId),
                        "description", a == null ? "" : a.description, "is_subscribe", following));
        List<Map<String, Object>> chapters = new ArrayList<>();
        for (Chapter ch : c.chapters) {
            // the real size of the chapter's zip: downloads fetch it in byte ranges of this size
            long zipSize = Files.zipOf(s, ch).length;
            chapters.add(obj("chapter_id", String.valueOf(ch.id), "name", ch.name, "type", ch.type, "is_free", ch.type < 2 ? 1 : 0,
                    "image_total", ch.imageCount, "size", zipSize, "zip_high_webp", zipSize,
                    "pass_time", ch.passTime, "release_time", String.valueOf(ch.passTime), "is_new", ch == c.lastChapter() ? 1 : 0,
                    "has_locked_image", !ch.seals.isEmpty(), "locked_image_count", ch.seals.size()));
        }
        List<Map<String, Object>> others = s.comics.values().stream().filter(o -> o.authorId == c.authorId && o.id != c.id)
                .map(o -> obj("comicId", String.valueOf(o.id), "coverUrl", Files.cover(r.base, o), "name", o.name)).collect(Collectors.toList());
        return obj("comic", comic, "chapter_list", chapters, "otherWorks", others);
    }

    static Object detailRealtime(Req r) {
        Store s = r.store;
        Comic c = comic(r, r.integer("comicid", r.integer("comic_id", 0)));
        User u = r.user();
        if (r.str("like").isEmpty()) {
            c.clicks++;
        }
        List<Map<String, Object>> chapters = new ArrayList<>();
        Store.ReadLog log = u == null ? null : u.readLogs.get(c.id);
        for (Chapter ch : c.chapters) {
            boolean readable = s.canRead(u, ch);
            int isView = readable ? 1 : (u != null && u.groupUser == 2 && ch.type >= 2 ? 3 : 0);
            boolean bought = u != null && u.boughtChapters.contains(ch.id);
            chapters.add(obj("chapter_id", ch.id, "is_view", isView, "is_free", ch.type < 2 || c.free ? 1 : 0,
                    "buyed", ch.type == 2 ? (bought ? 1 : 0) : -1, "read_state", log != null && log.chapterIds.contains(ch.id) ? 1 : 0));
        }
        Map<String, Object> comic = obj("comic_id", String.valueOf(c.id), "is_free", c.free ? 1 : 0,
                "is_auto_buy", u != null && u.autoBuyComics.contains(c.id) ? 1 : 0,
                "vip_discount", u != null && u.isVip() ? s.vipDiscount : 1.0f, "total_ticket", c.totalTickets,
                "monthly_ticket", c.monthlyTickets, "total_click", c.clicks,
                "total_tucao", s.tucaos.values().stream().filter(t -> t.comicId == c.id).count(), "favorite_total", c.favouriteTotal);
        Map<String, Object> out = obj("comic", comic, "chapter_list", chapters,
                "comment", CommentApi.commentPage(r, c.id, 0, -1));
        if (log != null && log.lastChapterId > 0) {
            out.put("last_read", obj("chapter_id", String.valueOf(log.lastChapterId), "create_time", log.time,
                    "update_time", String.valueOf(log.time), "page", 0));
        }
        return out;
    }

    /** ChapterInfo; image list and zip only when the user may read the chapter. */
    static Map<String, Object> chapterInfo(Req r, Chapter ch, User u, boolean withImages) {
        List<Map<String, Object>> images = new ArrayList<>();
        Store s = r.store;
        if (withImages) {
            for (int i = 0; i < ch.imageCount; i++) {
                int imageId = ch.imageId(i);
                String high = Files.page(r.base, ch, imageId, "50");
                images.add(obj("image_id", imageId, "width", Files.PAGE_W, "height", Files.PAGE_H, "location", high,
                        "img05", Files.page(r.base, ch, imageId, "05"), "img50", high, "webp", high,
                        "total_tucao", s.tucaos.values().stream().filter(t -> t.imageId == imageId).count(), "images", List.of()));
            }
        }
        List<Map<String, Object>> seals = new ArrayList<>();
        for (Store.SealImage seal : ch.seals) {
            boolean open = u != null && u.boughtSeals.contains(seal.id);
            seals.add(obj("image_id", seal.id, "state", open ? 1 : 0, "price", seal.price, "coin", seal.price,
                    "blur_image_url", Files.seal(r.base, seal, "blur", ch),
                    "preview_image_url", open ? Files.seal(r.base, seal, "preview", ch) : Files.seal(r.base, seal, "blur", ch),
                    "high_image_url", open ? Files.seal(r.base, seal, "high", ch) : "",
                    "total_praise", seal.totalPraise, "opt_praise", u != null && seal.praisedBy.contains(u.id) ? 1 : 0,
                    "total_buy_count", seal.totalBuy, "total_tucao", 0, "size", "300x300", "author_comments", seal.authorComment));
        }
        return obj("chapter_id", ch.id, "type", ch.type, "image_list", images,
                "zip_file_high", withImages ? Files.zip(r.base, ch) : "", "unlock_image", seals);
    }

    /**
     * comic/chapterlist lists every chapter, with images only where anyone may read it;
     * comic/vipChapterList (logged in) lists the paid/VIP chapters this user may read.
     */
    static Object chapterList(Req r, boolean forUser) {
        Comic c = comic(r, r.integer("comicid", 0));
        User u = forUser ? r.needUser() : null;
        List<Map<String, Object>> out = new ArrayList<>();
        for (Chapter ch : c.chapters) {
            boolean open = r.store.canRead(null, ch);
            if (!forUser) {
                out.add(chapterInfo(r, ch, r.user(), open));
            } else if (!open && r.store.canRead(u, ch)) {
                out.add(chapterInfo(r, ch, u, true));
            }
        }
        return out;
    }

    static Object chapter(Req r) {
        Chapter ch = r.store.chapters.get(r.integer("chapter_id", 0));
        if (ch == null) {
            throw new Fail(-1, "章节不存在");
        }
        User u = r.user();
        if (!r.store.canRead(u, ch)) {
            throw new Fail(u == null ? Api.NOT_LOGGED_IN : -21602, u == null ? "请先登录" : ch.type == 3 ? "VIP章节，请先开通VIP" : "付费章节，请先购买");
        }
        return chapterInfo(r, ch, u, true);
    }

    static Object share(Req r) {
        Comic c = comic(r, r.integer("comicId", r.integer("comic_id", 0)));
        c.shares++;
        return obj("newShareCount", c.shares);
    }

    // ---- sealed pictures ------------------------------------------------------------------------

    static Object sealComics(Req r) {
        User u = r.user();
        List<Map<String, Object>> all = new ArrayList<>();
        for (Comic c : r.store.comics.values()) {
            List<Store.SealImage> seals = c.chapters.stream().flatMap(ch -> ch.seals.stream()).collect(Collectors.toList());
            if (!seals.isEmpty()) {
                all.add(obj("comicId", c.id, "name", c.name, "cover", Files.cover(r.base, c), "allImageNum", seals.size(),
                        "unLockImageNum", u == null ? 0 : seals.stream().filter(s -> u.boughtSeals.contains(s.id)).count()));
            }
        }
        int page = r.page();
        return obj("comicList", Api.page(all, page, PAGE_SIZE), "hasMore", Api.hasMore(all, page, PAGE_SIZE), "page", page);
    }

    static Object sealDetail(Req r) {
        Comic c = comic(r, r.integer("comicId", 0));
        User u = r.user();
        boolean opened = r.integer("state", 1) == 1;
        List<Map<String, Object>> all = new ArrayList<>();
        int price = 0;
        for (Chapter ch : c.chapters) {
            for (Store.SealImage seal : ch.seals) {
                boolean open = u != null && u.boughtSeals.contains(seal.id);
                price = seal.price;
                if (open && opened) {
                    all.add(obj("chapterId", ch.id, "imageId", seal.id, "name", seal.name,
                            "preview_image_url", Files.seal(r.base, seal, "preview", ch), "high_image_url", Files.seal(r.base, seal, "high", ch),
                            "opt_praise", seal.praisedBy.contains(u.id) ? 1 : 0, "total_praise", seal.totalPraise));
                } else if (!open && !opened) {
                    all.add(obj("chapterId", ch.id, "imageId", seal.id, "name", seal.name, "price", seal.price,
                            "blur_image_url", Files.seal(r.base, seal, "blur", ch)));
                }
            }
        }
        int page = r.page();
        return obj("imageList", Api.page(all, page, PAGE_SIZE), "hasMore", Api.hasMore(all, page, PAGE_SIZE), "page", page, "price", price);
    }

    static Object sealPraise(Req r) {
        User u = r.needUser();
        Store.SealImage seal = r.store.seals.get(r.integer("image_id", 0));
        if (seal == null) {
            throw new Fail(-1, "图片不存在");
        }
        if (r.integer("status", 1) == 1) {
            if (seal.praisedBy.add(u.id)) {
                seal.totalPraise++;
            }
        } else if (seal.praisedBy.remove(u.id)) {
            seal.totalPraise--;
        }
        return obj("image_id", seal.id, "total_praise", seal.totalPraise);
    }

    static Object buySeal(Req r) {
        User u = r.needUser();
        Store.SealImage seal = r.store.seals.get(r.integer("image_id", 0));
        if (seal == null) {
            throw new Fail(-1, "图片不存在");
        }
        if (!u.boughtSeals.contains(seal.id)) {
            if (u.coin < seal.price) {
                throw new Fail(-21701, "漫豆不足，请先充值");
            }
            u.coin -= seal.price;
            u.boughtSeals.add(seal.id);
            seal.totalBuy++;
            PayApi.record(u, "seal", r.store.chapters.get(seal.chapterId).comicId, seal.name, seal.price, 0);
        }
        Chapter ch = r.store.chapters.get(seal.chapterId);
        return obj("coin", u.coin, "image_id", seal.id, "state", 1, "preview_image_url", Files.seal(r.base, seal, "preview", ch),
                "high_image_url", Files.seal(r.base, seal, "high", ch));
    }

    // ---- tucao (danmu on pages) -----------------------------------------------------------------

    static Object tucaoList(Req r) {
        User u = r.user();
        int imageId = r.integer("image_id", 0);
        int size = Math.max(1, r.integer("page_size", 20));
        int firstId = r.integer("first_id", 100000000);
        int lastId = r.integer("last_id", 100000000);
        boolean older = "next_page".equals(r.str("type"));
        return r.store.tucaos.values().stream().filter(t -> t.imageId == imageId && (older ? t.id < lastId : t.id < firstId))
                .sorted(Comparator.comparingInt((Store.Tucao t) -> -t.id)).limit(size)
                .map(t -> {
                    User w = r.store.users.get(t.userId);
                    return obj("tucao_id", t.id, "user_id", t.userId, "nickname", w == null ? "" : w.nickname, "content", t.content,
                            "color", 0, "back", 0, "x", 0.1f, "y", 0.1f, "width", -1, "height", -1, "create_time", t.createTime,
                            "time", Api.date(t.createTime, "MM-dd HH:mm"), "ismine", u != null && u.id == t.userId);
                }).collect(Collectors.toList());
    }

    static Object tucaoAdd(Req r) {
        User u = r.needUser();
        String content = r.str("content");
        if (content.isEmpty()) {
            throw Api.fail("吐槽内容不能为空");
        }
        Store.Tucao t = new Store.Tucao();
        t.id = r.store.newId();
        t.comicId = r.integer("comic_id", 0);
        t.imageId = r.integer("image_id", 0);
        t.userId = u.id;
        t.content = content;
        t.createTime = Api.now();
        r.store.tucaos.put(t.id, t);
        long total = r.store.tucaos.values().stream().filter(x -> x.imageId == t.imageId).count();
        return obj("tucao_id", String.valueOf(t.id), "tucao_total", String.valueOf(total));
    }

    // ---- authors ------------------------------------------------------------------------------

    /** action "authorId,add" or "authorId,delete". */
    static Object followAuthor(Req r) {
        User u = r.needUser();
        String[] action = r.str("action").split(",");
        Store.Author a = action.length == 2 ? r.store.authors.get(Files.parseInt(action[0].trim())) : null;
        if (a == null) {
            throw Api.fail("作者不存在");
        }
        if ("add".equals(action[1].trim())) {
            a.followers.add(u.id);
            PayApi.taskDone(u, "taskActSubscribe");
        } else {
            a.followers.remove(u.id);
        }
        return obj("subscribe", a.followers.contains(u.id));
    }

    static Object authors(Req r) {
        User u = r.user();
        List<Map<String, Object>> all = r.store.authors.values().stream().map(a -> obj("id", String.valueOf(a.id), "authorname", a.name,
                "headiconurl", Files.author(r.base, a.id), "subscribeStatus", u != null && a.followers.contains(u.id) ? 1 : 0))
                .collect(Collectors.toList());
        int page = r.page();
        return obj("authorItems", Api.page(all, page, PAGE_SIZE), "hasMore", Api.hasMore(all, page, PAGE_SIZE), "page", page);
    }

    /** Latest chapters of the authors the user follows. */
    static Object authorUpdates(Req r) {
        User u = r.needUser();
        List<Map<String, Object>> all = new ArrayList<>();
        List<Comic> comics = r.store.comics.values().stream().filter(c -> {
            Store.Author a = r.store.authors.get(c.authorId);
            return a != null && a.followers.contains(u.id);
        }).sorted(Comparator.comparingLong(c -> -c.lastUpdateTime)).collect(Collectors.toList());
        for (Comic c : comics) {
            Chapter last = c.lastChapter();
            all.add(obj("id", String.valueOf(last.id), "comicId", c.id, "authorname", authorName(r.store, c),
                    "headiconurl", Files.author(r.base, c.authorId), "comicurl", Files.cover(r.base, c), "comicname", c.name,
                    "chapterName", last.name, "updatestamp", String.valueOf(last.passTime)));
        }
        int page = r.page();
        return obj("dynamicItems", Api.page(all, page, PAGE_SIZE), "hasMore", Api.hasMore(all, page, PAGE_SIZE), "page", page);
    }
}
