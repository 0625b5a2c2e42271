// Stand-in for the app's comic server, used by tests and the start command: comments (list,
// replies, add, reply, report, like), stored per comic thread.
package comicserver;

import comicserver.Store.Comment;
import comicserver.Store.User;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static comicserver.Api.obj;

final class CommentApi {
    private CommentApi() {
    }

    private static final int PAGE_SIZE = 10;

    static void register(Map<String, Api.Handler> r) {
        r.put("comment/list", req -> commentPage(req, req.integer("thread_id", 0), req.integer("object_id", 0), req.integer("page", -1)));
        r.put("comment/replylist", CommentApi::replyPage);
        r.put("comment/add", CommentApi::add);
        r.put("comment/reply", CommentApi::add);
        r.put("comment/report", CommentApi::report);
        r.put("comment/onLineLike", CommentApi::like);
        r.put("comment/offLineLike", CommentApi::offlineLikes);
        r.put("smiley/list", req -> List.of());
    }

    static Map<String, Object> json(Req r, Comment c, User viewer, boolean withReplies) {
        Store s = r.store;
        User w = s.users.get(c.userId);
        Map<String, Object> m = obj("comment_id", String.valueOf(c.id), "id", String.valueOf(c.id),
                "user_id", String.valueOf(c.userId), "nickname", w == null ? "匿名" : w.nickname,
                "face", w == null ? "" : Files.avatar(r.base, w), "face_type", "0", "content", c.content, "content_filter", c.content,
                "create_time", String.valueOf(c.createTime), "create_time_str", Api.date(c.createTime, "yyyy-MM-dd HH:mm"),
                "is_delete", c.deleted ? "1" : "0", "is_lock", "0", "is_hidden", "0", "is_up", "0", "group_author", "0", "group_admin", "0",
                "group_user", w == null ? "0" : String.valueOf(w.groupUser), "sex", w == null ? "0" : w.gender,
                "vip_exp", w != null && w.isVip() ? "1" : "0", "level", obj("level", w == null ? 1 : w.level),
                "likeCount", c.likedBy.size(), "likeState", viewer != null && c.likedBy.contains(viewer.id) ? 1 : 0,
                "ticket", c.ticket, "extraTicket", 0, "gift_num", c.giftNum, "gift_img", c.giftImg,
                "is_report", viewer != null && c.reportedBy.contains(viewer.id));
        if (withReplies) {
            List<Comment> replies = replies(s, c.id);
            m.put("total_reply", String.valueOf(replies.size()));
            m.put("reply", replies.stream().limit(3).map(x -> json(r, x, viewer, false)).collect(Collectors.toList()));
        }
        return m;
    }

    private static List<Comment> replies(Store s, int commentId) {
        return s.comments.values().stream().filter(x -> x.parentId == commentId)
                .sorted(Comparator.comparingInt((Comment x) -> -x.id)).collect(Collectors.toList());
    }

    /** ComicCommentRD; server paging: page -1 (or 1) is the first page, serverNextPage the next. */
    static Map<String, Object> commentPage(Req r, int comicId, int objectId, int page) {
        Store s = r.store;
        User viewer = r.user();
        List<Comment> all = s.comments.values().stream()
                .filter(c -> c.parentId == 0 && c.comicId == comicId && (objectId <= 0 || c.objectId == objectId))
                .sorted(Comparator.comparingInt((Comment c) -> -c.id)).collect(Collectors.toList());
        int index = page <= 1 ? 1 : page;
        List<Map<String, Object>> items = Api.page(all, index, PAGE_SIZE).stream().map(c -> json(r, c, viewer, true))
                .collect(Collectors.toList());
        int pages = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return obj("commentList", items, "commentCount", String.valueOf(all.size()), "hasMore", Api.hasMore(all, index, PAGE_SIZE),
                "page", page, "serverNextPage", index + 1, "pageCount", String.valueOf(pages),
                "objectId", String.valueOf(objectId), "objectType", "comic");
    }

    static Object replyPage(Req r) {
        Store s = r.store;
        Comment parent = s.comments.get(r.integer("comment_id", 0));
        if (parent == null) {
            throw new Api.Fail(-1, "评论不存在");
        }
        int page = r.integer("page", -1);
        int index = page <= 1 ? 1 : page;
        List<Comment> all = replies(s, parent.id);
        User viewer = r.user();
        return obj("replyList", Api.page(all, index, PAGE_SIZE).stream().map(c -> json(r, c, viewer, false))
                        .collect(Collectors.toList()), "replyCount", String.valueOf(all.size()),
                "hasMore", Api.hasMore(all, index, PAGE_SIZE), "page", page, "serverNextPage", index + 1);
    }

    static Comment create(Store s, User u, int comicId, int objectId, int parentId, String content) {
        Comment c = new Comment();
        c.id = s.newId();
        c.comicId = comicId;
        c.objectId = objectId;
        c.parentId = parentId;
        c.userId = u.id;
        c.content = content;
        c.createTime = Api.now();
        s.comments.put(c.id, c);
        return c;
    }

    /** comment/add (CommentItemRD) and comment/reply (ReplyItemRD); content comes as multipart. */
    static Object add(Req r) {
        User u = r.needUser();
        Store s = r.store;
        if (u.groupUser == 2) {
            throw Api.fail("账号已被冻结，暂时不能评论");
        }
        String content = r.str("content");
        if (content.isEmpty()) {
            throw Api.fail("评论内容不能为空");
        }
        int comicId = r.integer("thread_id", 0);
        ComicApi.comic(r, comicId);
        boolean reply = r.path.equals("comment/reply");
        int parentId = 0;
        if (reply) {
            Comment parent = s.comments.get(r.integer("comment_id", 0));
            if (parent == null) {
                throw new Api.Fail(-1, "评论不存在");
            }
            parentId = parent.id;
        }
        Comment c = create(s, u, comicId, r.integer("object_id", 0), parentId, content);
        int comments = (int) s.comments.values().stream().filter(x -> x.parentId == 0 && x.comicId == comicId).count();
        Map<String, Object> item = json(r, c, u, !reply);
        PayApi.taskDone(u, "taskActWriteComment");
        return reply ? obj("replyItem", item, "newCommentCount", comments, "newReplyCount", replies(s, parentId).size())
                : obj("commentItem", item, "newCommentCount", comments);
    }

    /** report = "commentId,reason, reason". */
    static Object report(Req r) {
        User u = r.needUser();
        String report = r.str("report");
        int comma = report.indexOf(',');
        Comment c = r.store.comments.get(Files.parseInt(comma < 0 ? report : report.substring(0, comma)));
        if (c == null) {
            throw new Api.Fail(-1, "评论不存在");
        }
        if (comma < 0 || report.substring(comma + 1).isBlank()) {
            throw Api.fail("请选择举报原因");
        }
        c.reportedBy.add(u.id);
        return obj("report", true);
    }

    static Object like(Req r) {
        User u = r.needUser();
        Comment c = r.store.comments.get(r.integer("commentId", 0));
        if (c == null) {
            throw new Api.Fail(-1, "评论不存在");
        }
        if (!c.likedBy.add(u.id)) {
            c.likedBy.remove(u.id);
        }
        return obj("likeCount", c.likedBy.size(), "likeState", c.likedBy.contains(u.id) ? 1 : 0);
    }

    /** Likes made offline, sent later as comma-separated comment ids. */
    static Object offlineLikes(Req r) {
        User u = r.needUser();
        for (String id : r.any("commentIds", "comment_ids", "data").split(",")) {
            Comment c = r.store.comments.get(Files.parseInt(id.trim()));
            if (c != null) {
                c.likedBy.add(u.id);
            }
        }
        return obj();
    }
}
