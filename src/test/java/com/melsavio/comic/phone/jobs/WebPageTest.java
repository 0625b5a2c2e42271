/*
 * Tests web pages opened from the app and links handled by GoToHelper. The first test logs in,
 * opens the recommend tab, turns the home banner to its fourth ad and taps it. It then calls each
 * method of the page's jsObj bridge directly. After each call it takes the started Intent with
 * getNextStartedActivity, which returns started intents one at a time in start order, so each
 * check sees the intent of the call just made. The second test calls GoToHelper.goTo with several
 * link types and params and checks the intents, or that none starts. currentPage finds the banner
 * child now in view.
 */
package com.melsavio.comic.phone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.melsavio.comic.phone.AppTest;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ComicDetailActivity;
import com.melsavio.comic.phone.activitys.MainActivity;
import com.melsavio.comic.phone.activitys.MineSecondActivity;
import com.melsavio.comic.phone.activitys.U17HtmlActivity;
import com.melsavio.comic.phone.activitys.UserMessageActivity;
import com.melsavio.comic.phone.fragments.BindingPhoneNumberFragment;
import com.melsavio.comic.phone.fragments.U17HtmlFragment;
import com.melsavio.comic.phone.fragments.UserInformationFragment;
import com.melsavio.phone.read.core.ComicReadActivity;
import com.melsavio.utils.GoToHelper;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

/** A web page opened from a home banner (GoToHelper link type 2) and the jsObj bridge its page calls. */
public class WebPageTest extends AppTest {

    @Test
    public void bannerOpensAWebPageWhoseScriptsDriveTheApp() {
        MainActivity main = loginFromMine(startApp(), "reader01", "pass1234");
        openTab(main, R.id.radiobutton_main_recommend);
        ViewPager banner = main.findViewById(R.id.main_boutique_ads).findViewById(R.id.infinite_view_pager);
        // Moves forward to the next index that leaves remainder 3 when divided by 4, the fourth of
        // four ads, without animation. From item 9: 9 % 4 = 1, so 3 - 1 = 2 and the pager goes to
        // 11.
        banner.setCurrentItem(banner.getCurrentItem() + (3 - banner.getCurrentItem() % 4), false); // the 4th ad: "每日任务"
        shadowOf(Looper.getMainLooper()).idle(); // lays the page out; the clock (and the banner's auto-scroll) stands
        // Clicks the laid-out child at the pager's current scroll position.
        click(currentPage(banner));
        U17HtmlActivity web = next(U17HtmlActivity.class);
        assertEquals("任务", ((TextView) web.findViewById(R.id.toolbar_title)).getText().toString());
        WebView view = web.findViewById(R.id.html_WebView);
        String url = shadowOf(view).getLastLoadedUrl();
        // The banner's page is task/index.jspx on the server's API base, with a query after it.
        assertTrue(url, url.startsWith(server.apiBase() + "task/index.jspx?"));

        U17HtmlFragment.JsInteraction js = (U17HtmlFragment.JsInteraction) shadowOf(view).getJavascriptInterface("jsObj");
        // The login key the bridge hands the page is the session that the server maps to user
        // 10001.
        assertEquals(Integer.valueOf(10001), server.store().sessions.get(js.getLoginKey()));

        js.startComicDetail(1002);
        Intent comic = shadowOf(app).getNextStartedActivity();
        assertEquals(ComicDetailActivity.class.getName(), comic.getComponent().getClassName());
        // The bridge takes an int id, but the detail intent carries it as the string "1002".
        assertEquals("1002", comic.getStringExtra("comic_id"));

        js.startRead(1001, 100102, 3);
        Intent read = shadowOf(app).getNextStartedActivity();
        assertEquals(ComicReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(100102, read.getIntExtra("chapter_id", -1));
        // Chapter 100102 and image index 3 are passed on as int extras.
        assertEquals(3, read.getIntExtra("imageIndex", -1));

        js.startMessage();
        assertEquals(UserMessageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        js.openUrlExternal("http://www.example.com/news");
        Intent external = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        // An external link becomes an ACTION_VIEW intent with the URL as its data.
        assertEquals("http://www.example.com/news", external.getDataString());

        // the page's own share button: when the share is done the page is told so
        js.shareWithHomeUrl("http://www.example.com/task", "任务", "一起做任务", "http://www.example.com/a.png");
        // When sharing completes, the app tells the page by loading javascript:shareSuccess() into
        // the same web view.
        assertEquals("javascript:shareSuccess()", shadowOf(view).getLastLoadedUrl());

        js.bindingPhoneNumberTask();
        // Gives the fragment change time to run before the container is read.
        settle(300);
        assertTrue(web.getSupportFragmentManager().findFragmentById(R.id.fragment_container_html) instanceof BindingPhoneNumberFragment);

        js.perfectUserInfo(); // "complete your profile": the profile page
        MineSecondActivity profile = next(MineSecondActivity.class);
        // The profile screen is MineSecondActivity with UserInformationFragment in its content
        // container.
        assertTrue(profile.getSupportFragmentManager().findFragmentById(R.id.id_fragment_content) instanceof UserInformationFragment);
    }

    @Test
    public void goToHelperLinkTypes() {
        MainActivity main = startApp();
        Map<String, String> params = new HashMap<>();
        params.put("comicId", "1001");
        params.put("chapterId", "100103");
        // Type 4 opens the reader, and the string params "1001" and "100103" become int extras.
        GoToHelper.goTo(main, 4, params);
        Intent read = shadowOf(app).getNextStartedActivity();
        // The reader intent is identified by its action name, not by a component.
        assertEquals("com.melsavio.phone.read.core.ComicReadActivity", read.getAction());
        assertEquals(1001, read.getIntExtra("comic_id", -1));
        assertEquals(100103, read.getIntExtra("chapter_id", -1));

        params.clear();
        params.put("url", "http://m.comic.example/cartoon/7.html");
        params.put("title", "动画");
        // Type 2 wraps the page URL in app/url.jspx on the API base. The URL appears
        // percent-encoded, as in "http%3A%2F%2Fm.comic.example%2Fcartoon%2F7.html", next to
        // sm=android, and the intent names the cartoon fragment.
        GoToHelper.goTo(main, 2, params);
        Intent cartoon = shadowOf(app).getNextStartedActivity();
        assertEquals("com.melsavio.comic.phone.fragments.CartoonHtmlFragment", cartoon.getStringExtra("html_fragment_name"));
        String wrapped = cartoon.getStringExtra("html_url");
        assertTrue(wrapped, wrapped.startsWith(server.apiBase() + "app/url.jspx?")
                && wrapped.contains("url=http%3A%2F%2Fm.comic.example%2Fcartoon%2F7.html") && wrapped.contains("sm=android"));

        params.clear();
        params.put("comicId", "0");
        GoToHelper.goTo(main, 3, params);
        GoToHelper.goTo(main, 9, params);
        // Neither type 3 with comicId "0" nor type 9 starts an activity.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /** The banner page now shown: the child laid out at the pager's scroll position. */
    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // A ViewPager scrolls its content, so the child whose left edge equals scrollX is the
            // one in view.
            if (child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        // Fails the test when no child sits at the scroll position.
        throw new AssertionError("no banner page shown");
    }
}
