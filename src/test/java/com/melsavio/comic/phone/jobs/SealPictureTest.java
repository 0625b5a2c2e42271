/*
 * Checks the sealed-picture screens against the server Store: how many pictures of each comic are
 * opened, praising one, and unsealing another for coins, with a refusal once the coins are gone.
 * The user starts with one bought seal and exactly 100 coins, the price of one picture. So one
 * unsealing succeeds, and the second one, tried with a balance of 0, must fail without changing
 * anything.
 */
package com.melsavio.comic.phone.jobs;

import static com.melsavio.comic.phone.jobs.ReaderSupport.exact;
import static com.melsavio.comic.phone.jobs.ReaderSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import com.melsavio.comic.phone.AppTest;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.MainActivity;
import com.melsavio.comic.phone.activitys.SealImageActivity;
import com.melsavio.phone.read.core.SealPictureActivity;
import comicserver.Store;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SealPictureTest extends AppTest {

    @Test
    public void sealedPicturesAreListedPraisedAndUnsealedOnlyForCoins() {
        // With 1001021 bought, the list shows 1张/2张 for this comic and 0张/2张 for the other.
        Store.User user = server.store().users.get(10001);
        user.boughtSeals.add(1001021); // the first sealed picture of 星河守望者
        user.coin = 100; // one picture's price
        MainActivity main = loginFromMine(startApp(), "reader01", "pass1234");
        // Nothing in the app opens this screen (see the report); it is started as its own start method does.
        SealImageActivity.start(main);
        SealImageActivity seals = next(SealImageActivity.class);
        View root = seals.getWindow().getDecorView();
        assertEquals("1张/2张", ((TextView) row(root, "星河守望者").findViewById(R.id.seal_image_item_num)).getText().toString());
        assertEquals("0张/2张", ((TextView) row(root, "雾城迷案").findViewById(R.id.seal_image_item_num)).getText().toString());

        click(row(root, "星河守望者"));
        settle(500);
        click(row(root, "星河守望者 封印图1"));
        SealPictureActivity picture = next(SealPictureActivity.class);
        click(picture.findViewById(R.id.ll_reader_seal_picture_like));
        // The wait is on the server's praisedBy set, so the request has completed before the count
        // label is checked.
        waitFor("the praise", () -> server.store().seals.get(1001021).praisedBy.contains(10001));
        assertEquals("赞 11", ((TextView) picture.findViewById(R.id.tv_reader_seal_picture_likeCount)).getText().toString());
        picture.finish();
        returnTo(seals, picture, true);

        // The 未解封 tab lists the pictures still closed and states the price of 100 coins each.
        click(exact(root, "未解封"));
        assertNotNull(exact(root, "每张封印图需100漫豆解封"));
        click(row(root, "星河守望者 封印图2"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("解封这张图片需要100漫豆，确定解封吗？",
                ((TextView) dialog.findViewById(R.id.tv_seal_business_message)).getText().toString());
        // Confirming spends all 100 coins, and the seal joins boughtSeals. It was the comic's last
        // closed picture, so the closed tab empties and the picture shows among the opened ones.
        click(dialog.findViewById(R.id.tv_seal_business_confirm));
        waitFor("the unsealing", () -> user.boughtSeals.contains(1001022));
        assertEquals(0, user.coin);
        // it moves from the closed page, now empty, to the opened one
        waitFor("the closed page to empty", () -> exact(root, "暂无内容") != null);
        assertNotNull(exact(root, "星河守望者 封印图2"));

        // With no coins left, unsealing a picture of the second comic ends in a 解封失败 toast, with
        // no new seal and the balance still 0.
        seals.onBackPressed();
        settle(500);
        click(row(root, "雾城迷案"));
        settle(500);
        click(exact(root, "未解封"));
        click(row(root, "雾城迷案 封印图1"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_seal_business_confirm));
        waitFor("the refusal", () -> "解封失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(user.boughtSeals.contains(1004021));
        assertEquals(0, user.coin);
    }
}
