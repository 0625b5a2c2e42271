package com.melsavio.comic.phone.jobs;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.melsavio.comic.phone.AppTest;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ComicDetailActivity;
import com.melsavio.comic.phone.activitys.MainActivity;
import com.melsavio.comic.phone.activitys.PayActivity;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

/** Steps shared by the tests of the pay, gift and inbox screens. */
abstract class PayAreaBase extends AppTest {

    /** The pay screen keeps its launch choices in static fields, which outlive a test: start as a new process. */
    @Before
    public void resetPayStatics() {
        PayActivity.type = PayActivity.RECHARGE_TYPE_VIP;
        PayActivity.position = 0;
    }

    /** Clicks the Mine tab's menu item at index (0 消息, 1 我的VIP, 2 消费记录, 4 优惠券). */
    static void mineMenu(MainActivity main, int index) {
        RecyclerView menu = main.findViewById(R.id.id_user_menu_list);
        menu.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        menu.layout(0, 0, 720, 2000);
        click(menu.findViewHolderForAdapterPosition(index).itemView);
    }

    /** Clicks the shown text as a user taps it: on its nearest clickable parent. */
    static void tap(View root, String text) {
        View v = findText(root, text);
        assertNotNull("no " + text, v);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        click(v);
    }

    /** Taps the chapter of that name in the detail page's chapter list. */
    static void tapChapter(View root, String name) {
        RecyclerView list = root.findViewById(R.id.id_comic_detail_chapter_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(text(row, R.id.tv_chapter_list_new_name))) {
                click(row);
                return;
            }
        }
        throw new AssertionError("no chapter " + name);
    }

    /** From the home tab to the comic's detail page. */
    ComicDetailActivity openComic(MainActivity main, String name) {
        openTab(main, R.id.radiobutton_main_recommend);
        waitFor("the home page", () -> findText(main.getWindow().getDecorView(), name) != null);
        tap(main.getWindow().getDecorView(), name);
        ComicDetailActivity detail = next(ComicDetailActivity.class);
        waitFor("the chapters", () -> findText(detail.getWindow().getDecorView(), "第1话") != null);
        settle(500);
        return detail;
    }

    @SuppressWarnings("unchecked")
    static <D extends Dialog> D dialog(Class<D> cls) {
        waitFor(cls.getSimpleName(), () -> cls.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return (D) ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
