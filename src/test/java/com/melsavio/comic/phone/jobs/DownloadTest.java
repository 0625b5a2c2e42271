/*
 * Downloads two chapters of 星河守望者 through the chapter selection screen and DownloadService. It
 * checks that the stored picture is encrypted, that a chapter reads with no network, and that
 * deleting one chapter removes its files and database entry while the other stays complete.
 * Service work runs only at runStarted, so each step that needs the service calls it before
 * waiting. The test ends by creating and destroying a fresh service and checking that the latest
 * wake lock is released.
 */
package com.melsavio.comic.phone.jobs;

import static com.melsavio.comic.phone.jobs.ReaderSupport.exact;
import static com.melsavio.comic.phone.jobs.ReaderSupport.frames;
import static com.melsavio.comic.phone.jobs.ReaderSupport.pagePrompt;
import static com.melsavio.comic.phone.jobs.ReaderSupport.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import com.melsavio.comic.phone.AppTest;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ComicDetailActivity;
import com.melsavio.comic.phone.activitys.DownloadDetailActivity;
import com.melsavio.comic.phone.activitys.MainActivity;
import com.melsavio.comic.phone.activitys.SelectChapterActivity;
import com.melsavio.downloader.DownloadService;
import com.melsavio.downloader.Downloader;
import com.melsavio.loader.imageloader.ImageTools;
import com.melsavio.phone.read.core.ComicReadActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

public class DownloadTest extends AppTest {

    /**
     * The first four bytes expected of a downloaded picture once decrypted; the file as stored
     * must not start with them.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};

    /**
     * Reads the state text in a chapter's row of the download list, where 已完成 marks a finished
     * download.
     */
    private static String state(View root, String chapter) {
        return ((TextView) row(root, chapter).findViewById(R.id.id_chapter_state)).getText().toString();
    }

    @Test
    public void chaptersDownloadEncryptedReadOfflineAndAreDeleted() throws Exception {
        MainActivity main = startApp();
        click(row(main.getWindow().getDecorView(), "星河守望者"));
        ComicDetailActivity detail = next(ComicDetailActivity.class);
        waitFor("the chapters", () -> exact(detail.getWindow().getDecorView(), "第6话") != null);
        click(detail.findViewById(R.id.id_comic_detail_download));
        SelectChapterActivity select = next(SelectChapterActivity.class);
        waitFor("the chapters to choose", () -> exact(select.getWindow().getDecorView(), "第1话") != null);
        click(row(select.getWindow().getDecorView(), "第1话"));
        click(row(select.getWindow().getDecorView(), "第2话"));
        click(select.findViewById(R.id.ui_comic_download));
        // The download list opens only after the selection has been handled, so the test waits for
        // a started activity before taking it.
        waitFor("the download list", () -> shadowOf(app).peekNextStartedActivity() != null);
        DownloadDetailActivity downloads = next(DownloadDetailActivity.class);
        View root = downloads.getWindow().getDecorView();
        runStarted(DownloadService.class);
        waitFor("the downloads", () -> "已完成".equals(state(root, "第1话")) && "已完成".equals(state(root, "第2话")));

        // the pictures are kept encrypted
        File picture = new File(Environment.getExternalStorageDirectory(), "melsavio/download/image/100101/10010101");
        byte[] stored = Files.readAllBytes(picture.toPath());
        assertFalse(Arrays.equals(PNG, Arrays.copyOf(stored, 4)));
        assertArrayEquals(PNG, Arrays.copyOf(ImageTools.getEncrypt().decrypt(stored), 4));

        // read with no network
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the reader depend on the downloaded files.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(row(root, "第1话"));
        ComicReadActivity reader = next(ComicReadActivity.class);
        frames(3000);
        String info = ((TextView) reader.findViewById(R.id.id_info_bar_tv)).getText().toString();
        // The info bar must end with the page position and the chapter title, here page 1 of 4.
        assertTrue(info, info.endsWith("1/4 第1话"));
        // No page prompt may cover the reader, which shows the first page was loaded from disk.
        assertNull(pagePrompt(reader));
        reader.onBackPressed();
        returnTo(downloads, reader, false);

        // tvRight puts the list into edit mode, where clicking a row selects it for deletion.
        click(downloads.findViewById(R.id.tvRight));
        click(row(root, "第1话"));
        click(downloads.findViewById(R.id.id_edit_delete));
        runStarted(DownloadService.class);
        // The whole chapter folder must be gone, not just the one picture.
        waitFor("the chapter's files to go", () -> !picture.getParentFile().exists());
        assertNull(exact(root, "第1话"));
        assertEquals("已完成", state(root, "第2话"));
        // Besides the files, the downloader's database must no longer map comic 1001 to chapter
        // 100101.
        assertFalse(Downloader.getInstance().getDownloadTaskDbHelper().getChapterMapByChapterId(1001L).containsKey(100101L));

        // once the system destroys the service, it no longer keeps the phone awake
        Robolectric.buildService(DownloadService.class).create().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
