/*
 * Covers a comic's comment screens against the test server's store: listing, writing with an
 * emoticon after a login prompt, liking, replying and reporting. It also covers a deleted comment,
 * an empty list, refused posts and the parsing of a raw comment list. Most tests reach
 * CommentActivity through openComments, read the fragment shown in its container, and compare
 * adapter data with records in server.store(). Each write goes through WriteCommentActivity; the
 * test waits for it to finish and calls returnTo before checking the comment screen again. newest
 * picks the latest record under a given parent, where 0 means a top-level comment.
 */
package com.melsavio.comic.phone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.melsavio.comic.phone.AppTest;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.CommentActivity;
import com.melsavio.comic.phone.activitys.ComicDetailActivity;
import com.melsavio.comic.phone.activitys.LoginActivity;
import com.melsavio.comic.phone.activitys.MainActivity;
import com.melsavio.comic.phone.activitys.ReportActivity;
import com.melsavio.comic.phone.activitys.WriteCommentActivity;
import com.melsavio.comic.phone.custom_ui.EmotionViewPager;
import com.melsavio.comic.phone.fragments.ShowCommentFragment;
import com.melsavio.comic.phone.fragments.ShowReplyFragment;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.deserializer.ComicCommentRDDeserializer;
import com.melsavio.loader.entitys.ComicComment;
import com.melsavio.loader.entitys.ComicCommentRD;
import comicserver.Store;
import java.time.LocalDateTime;
import java.time.ZoneId;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Comments of a comic, read, written with an emoticon, replied to, liked and reported; the rules they rest on. */
public class CommentTest extends AppTest {

    /** Home, 星河守望者, and its comments. */
    private CommentActivity openComments() {
        // No login happens here, so a test that writes after opening the comments must still sign
        // in through the prompt.
        MainActivity main = startApp();
        clickText(main.getWindow().getDecorView(), "星河守望者");
        ComicDetailActivity detail = next(ComicDetailActivity.class);
        // The comment area of the detail screen opens CommentActivity, and next() returns that
        // started activity.
        click(detail.findViewById(R.id.id_comic_detail_comment_layout));
        return next(CommentActivity.class);
    }

    @Test
    public void readWriteReplyLikeAndReportComments() {
        // Pins comment 80010's creation time to an afternoon hour in the local zone, so the time
        // shown in the oldest row can be compared exactly and a 12-hour format would give a
        // different hour.
        server.store().comments.get(80010).createTime = LocalDateTime.of(2026, 6, 1, 15, 30).atZone(ZoneId.systemDefault()).toEpochSecond();
        CommentActivity comments = openComments();
        ShowCommentFragment list = (ShowCommentFragment) shownFragment(comments);
        // The title counts the three comments stored for this comic; after the post it must read
        // 评论(4).
        assertEquals("评论(3)", ((TextView) comments.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("守望者什么时候回来？", list.commentAdapter.getDataList().get(0).getContent());

        // writing needs a login: the prompt leads to the login screen
        click(comments.findViewById(R.id.toolbar_subTitle));
        // Without a session, the write button opens a login prompt dialog instead of the editor,
        // and its enter button leads to LoginActivity.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvLoginEnter));
        LoginActivity login = next(LoginActivity.class);
        ((EditText) login.findViewById(R.id.id_login_account_number)).setText("reader01");
        ((EditText) login.findViewById(R.id.id_login_password)).setText("pass1234");
        click(login.findViewById(R.id.id_login_confirm));
        waitFor("the login screen to close", login::isFinishing);
        // returnTo brings the comment screen back after the login screen has finished, so the next
        // click on the write button sees the new session.
        returnTo(comments, login, true);

        // a comment with text and an emoticon; the first comment of the day completes a task
        click(comments.findViewById(R.id.toolbar_subTitle));
        WriteCommentActivity write = next(WriteCommentActivity.class);
        EditText edit = write.findViewById(R.id.write_comment_edit);
        edit.setText("好看");
        // The cursor is placed after the two characters so the emoticon code is inserted at the
        // end, giving 好看[f57].
        edit.setSelection(2);
        click(write.findViewById(R.id.write_comment_bottom_emotion));
        EmotionViewPager emotions = (EmotionViewPager) write.findViewById(R.id.write_comment_emotion_fragment_view_pager)
                .findViewById(R.id.emotion_view_pager);
        // The pager's first child holds the first page of emoticons as a RecyclerView, and
        // position 0 on that page inserts [f57].
        RecyclerView firstPage = (RecyclerView) ((android.view.ViewGroup) emotions.getChildAt(0)).getChildAt(0);
        click(firstPage.findViewHolderForAdapterPosition(0).itemView);
        assertEquals("好看[f57]", edit.getText().toString());
        click(write.findViewById(R.id.write_comment_send));
        // The first comment of the day answers with a task dialog, and the wait needs its close
        // button to tell it apart from other dialogs.
        waitFor("the task reminder", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.iv_update_close) != null);
        Dialog task = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) task.findViewById(R.id.et_update_content)).getText().toString().contains("恭喜完成任务：发表评论"));
        click(task.findViewById(R.id.iv_update_close));
        // The editor is expected to finish once the reminder has been closed.
        waitFor("the editor to close", write::isFinishing);
        returnTo(comments, write, true);
        // The stored record must belong to user 10001, the id reader01 has in the store, and to
        // object 1001, the comic opened here.
        Store.Comment posted = newest(0);
        assertEquals("好看[f57]", posted.content);
        assertEquals(10001, posted.userId);
        assertEquals(1001, posted.objectId);
        assertEquals("评论(4)", ((TextView) comments.findViewById(R.id.toolbar_title)).getText().toString());
        ComicComment first = list.commentAdapter.getDataList().get(0);
        // The new comment goes to the top of the list and is matched by its server id.
        assertEquals(String.valueOf(posted.id), first.getCommentId());

        // like the oldest comment, the one with a reply
        settle(300);
        // The list is newest first, so the last index holds the oldest comment, 80001 in the
        // store.
        int oldest = list.commentAdapter.getDataList().size() - 1;
        View row = list.getRecyclerView().findViewHolderForAdapterPosition(oldest).itemView;
        assertEquals("06-01 15:30", ((TextView) row.findViewById(R.id.comment_reply_1_time)).getText().toString()); // 24-hour
        click(row.findViewById(R.id.comment_like_layout));
        waitFor("the like to reach the server", () -> server.store().comments.get(80001).likedBy.contains(10001));
        // The like count text changes to (1) only after the server has recorded the like.
        assertEquals("(1)", ((TextView) row.findViewById(R.id.comment_like_count)).getText().toString());

        // its replies, and a reply of our own
        click(row);
        // Clicking the row replaces the list in the same container with the replies of that
        // comment.
        ShowReplyFragment replies = (ShowReplyFragment) shownFragment(comments);
        assertEquals("同感！", replies.getAdapter().getDataList().get(0).getContent());
        click(findText(comments.getWindow().getDecorView(), "回复评论"));
        WriteCommentActivity reply = next(WriteCommentActivity.class);
        ((EditText) reply.findViewById(R.id.write_comment_edit)).setText("我也这么想");
        click(reply.findViewById(R.id.write_comment_send));
        waitFor("the editor to close", reply::isFinishing);
        returnTo(comments, reply, true);
        // newest(80001) finds the reply by its parent id, and the replies list must then show it
        // first, with two entries in all.
        assertEquals("我也这么想", newest(80001).content);
        assertEquals("我也这么想", replies.getAdapter().getDataList().get(0).getContent());
        assertEquals(2, replies.getAdapter().getDataList().size());

        // report the comment
        click(findText(comments.getWindow().getDecorView(), "举报"));
        ReportActivity report = next(ReportActivity.class);
        report.findViewById(R.id.cb_report_reason3).performClick(); // a check box without a listener
        click(report.findViewById(R.id.tv_report_commit));
        // Success is seen only through the toast, and the store is checked afterwards.
        waitFor("the report", () -> "举报成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.store().comments.get(80001).reportedBy.contains(10001));
    }

    @Test
    public void aDeletedCommentShowsNeitherItsLikeNorItsReplies() {
        // The record is marked deleted before the screen opens, so the list loads with the comment
        // already deleted.
        server.store().comments.get(80001).deleted = true; // the oldest comment, the one with a reply
        CommentActivity comments = openComments();
        ShowCommentFragment list = (ShowCommentFragment) shownFragment(comments);
        settle(300);
        int oldest = list.commentAdapter.getDataList().size() - 1;
        View row = list.getRecyclerView().findViewHolderForAdapterPosition(oldest).itemView;
        assertEquals(View.GONE, row.findViewById(R.id.comment_like_layout).getVisibility());
        // For the deleted comment both the like area and the first reply preview are hidden, not
        // merely emptied.
        assertEquals(View.GONE, row.findViewById(R.id.comment_reply_1).getVisibility());
    }

    @Test
    public void firstCommentOnAComicWithoutComments() {
        MainActivity main = startApp();
        clickText(main.getWindow().getDecorView(), "雾城迷案");
        ComicDetailActivity detail = next(ComicDetailActivity.class);
        waitFor("the detail", () -> findText(detail.getWindow().getDecorView(), "第6话") != null);
        click(detail.findViewById(R.id.id_comic_detail_comment_layout));
        CommentActivity comments = next(CommentActivity.class);
        ShowCommentFragment list = (ShowCommentFragment) shownFragment(comments);
        // 人过留脚印 is the text of the empty page, shown because 雾城迷案 has no comments yet.
        assertNotNull(findText(comments.getWindow().getDecorView(), "人过留脚印"));
        click(comments.findViewById(R.id.toolbar_subTitle));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvLoginEnter));
        // signIn completes the login that the prompt began, with comments as the screen to come
        // back to.
        signIn(comments, "reader01", "pass1234");

        click(comments.findViewById(R.id.toolbar_subTitle));
        WriteCommentActivity write = next(WriteCommentActivity.class);
        ((EditText) write.findViewById(R.id.write_comment_edit)).setText("沙发");
        click(write.findViewById(R.id.write_comment_send));
        waitFor("the task reminder", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.iv_update_close) != null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.iv_update_close));
        waitFor("the editor to close", write::isFinishing);
        returnTo(comments, write, true);
        // 1004 is the comic id of 雾城迷案 in the store, so the post went to the comic that was
        // opened.
        assertEquals(1004, newest(0).comicId);
        assertEquals("沙发", list.commentAdapter.getDataList().get(0).getContent());
        assertNull(findText(comments.getWindow().getDecorView(), "人过留脚印")); // the list shows, not the empty page
    }

    @Test
    public void emptyFrozenAndRepeatedPostsAreRefused() {
        server.store().users.get(10002).groupUser = 2; // reader02's account is frozen
        // A session key is stored directly for user 10002, skipping the login screens, so the
        // editor posts as the frozen account.
        server.store().sessions.put("frozen-key", 10002);
        U17UserCfg.saveKey("frozen-key");
        Intent intent = new Intent(app, WriteCommentActivity.class).putExtra("threadId", 1001).putExtra("objectId", 1001);
        // The editor is built straight from an intent with threadId and objectId 1001, without
        // passing through the comic screens.
        WriteCommentActivity write = Robolectric.buildActivity(WriteCommentActivity.class, intent).setup().get();
        int before = server.store().comments.size();

        ((EditText) write.findViewById(R.id.write_comment_edit)).setText("   ");
        click(write.findViewById(R.id.write_comment_send));
        assertEquals("评论内容空空的，无法留下痕迹哦~", ShadowToast.getTextOfLatestToast());

        ((EditText) write.findViewById(R.id.write_comment_edit)).setText("我来了");
        click(write.findViewById(R.id.write_comment_send));
        waitFor("the answer", () -> "账号已被冻结，暂时不能评论".equals(ShadowToast.getTextOfLatestToast()));
        // The pause gives a late finish the chance to happen; the editor must stay open and the
        // store must keep the same number of comments.
        settle(400);
        assertFalse(write.isFinishing());
        assertEquals(before, server.store().comments.size());

        // a comment already reported: the report screen sends nothing
        Intent reported = new Intent(app, ReportActivity.class).putExtra("commentId", "80001").putExtra("isReport", true);
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, reported).setup().get();
        report.findViewById(R.id.cb_report_reason1).performClick();
        click(report.findViewById(R.id.tv_report_commit));
        settle(300);
        assertEquals("已经举报过了，不能重复举报哦~", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().comments.get(80001).reportedBy.isEmpty());
    }

    @Test
    public void commentListParsingLaysOutEmoticonsInCommentsAndReplies() {
        // The deserializer receives the app context and the value 60 as given. It turns emoticon
        // codes into image spans and prepares a layout for each comment.
        Gson gson = new GsonBuilder().registerTypeAdapter(ComicCommentRD.class, new ComicCommentRDDeserializer(app, 60)).create();
        // commentCount arrives as a string and is kept as the string "12", while serverNextPage is
        // read as the number 2.
        ComicCommentRD rd = gson.fromJson("{\"commentCount\":\"12\",\"hasMore\":true,\"serverNextPage\":2,\"commentList\":["
                + "{\"comment_id\":\"5\",\"content\":\"好[f57]看[f200]\",\"reply\":[{\"comment_id\":\"6\",\"content\":\"[f377]\"}]}]}",
                ComicCommentRD.class);
        assertEquals("12", rd.getCommentCount());
        assertEquals(2, rd.getServerNextPage());
        ComicComment comment = rd.getComicCommentList().get(0);
        Spanned text = comment.getSpannableString();
        ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, images.length); // f57 is a bundled emoticon, f200 is not
        // The span covers [f57] from index 1 to 6, right after 好, while [f200] stays plain text.
        assertEquals(1, text.getSpanStart(images[0]));
        assertEquals(6, text.getSpanEnd(images[0]));
        assertNotNull(comment.getStaticLayout());
        Spanned reply = comment.getComicCommentReplyList().get(0).getSpannableString();
        // Replies are parsed the same way, so a reply made only of [f377] yields one image span.
        assertEquals(1, reply.getSpans(0, reply.length(), ImageSpan.class).length);
    }

    /**
     * Picks the store comment with the highest id among those with the given parent, so 0 selects
     * top-level comments and a comment id selects its replies. get() throws when none match.
     */
    private Store.Comment newest(int parentId) {
        return server.store().comments.values().stream().filter(c -> c.parentId == parentId)
                .max((a, b) -> Integer.compare(a.id, b.id)).get();
    }

    /**
     * Returns whichever fragment currently fills the comment container, since the list and the
     * replies view replace each other there.
     */
    private static Fragment shownFragment(CommentActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_comment);
        assertNotNull(f);
        return f;
    }
}
