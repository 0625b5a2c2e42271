package com.melsavio.comic.phone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import com.melsavio.comic.phone.AppTest;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ClassifyActivity;
import com.melsavio.comic.phone.activitys.MainActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Content feedback with category tags and text. Nothing in the app opens this screen (the "问题反馈" entries go to
 * the feedback SDK, a stand-in), so the test opens it through its own starter.
 */
public class FeedbackTest extends AppTest {

    @Test
    public void feedbackNeedsContentThenPostsTagsAndText() {
        MainActivity main = loginFromMine(startApp(), "reader01", "pass1234");
        ClassifyActivity.startFeedback(main);
        ClassifyActivity feedback = next(ClassifyActivity.class);
        View root = feedback.getWindow().getDecorView();

        click(findText(root, "提交"));
        assertEquals("反馈内容空空的，无法留下痕迹哦~", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().feedback.isEmpty());

        click(findText(root, "不喜欢恋爱"));
        click(findText(root, "不喜欢悬疑"));
        ((EditText) feedback.findViewById(R.id.fragment_classify_feed_back_edit)).setText("分类太少");
        click(findText(root, "提交"));
        waitFor("the feedback to be sent", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("reader01:2,4:分类太少", server.store().feedback.get(0));
        settle(400);
        assertTrue(feedback.isFinishing());
    }
}
