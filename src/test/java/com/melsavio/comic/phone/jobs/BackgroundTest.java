/*
 * Checks visit counting and upload end to end. Opening comics writes a record file under the
 * analytic upload folder on external storage. The alarm scheduled at app start holds the intent
 * that wakes the upload service, which posts the counts to the test server and removes the sent
 * file. The test builds and starts the service by hand from the alarm's saved intent rather than
 * waiting for the alarm to fire.
 */
package com.melsavio.comic.phone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melsavio.comic.phone.AppTest;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ComicDetailActivity;
import com.melsavio.comic.phone.activitys.MainActivity;
import com.melsavio.loader.services.UploadMtadataService;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

public class BackgroundTest extends AppTest {

    /**
     * Opens a comic on the recommend page by its name, backs out of the detail screen, and pauses
     * so the visit can be recorded before the next open.
     */
    private void openComic(MainActivity main, String name) {
        openTab(main, R.id.radiobutton_main_recommend);
        waitFor("the home page", () -> findText(main.getWindow().getDecorView(), name) != null);
        clickText(main.getWindow().getDecorView(), name);
        ComicDetailActivity detail = next(ComicDetailActivity.class);
        detail.onBackPressed();
        settle(300);
    }

    /**
     * Opening comics is counted; when another comic is opened the count of the previous one goes to an hourly record
     * file, which the upload service (woken by the alarm set at start) sends to mta/index and then deletes. Files
     * with another name or without the app's check line stay and are not sent.
     */
    @Test
    public void comicVisitsAreRecordedAndUploadedByTheAlarmService() throws IOException {
        MainActivity main = startApp();
        openComic(main, "雾城迷案");
        openComic(main, "雾城迷案");
        openComic(main, "龙骨书院");
        File dir = new File(Environment.getExternalStorageDirectory(), "melsavio/analytic/upload");
        // Three opens give only one file. The two visits to the first comic were written when the
        // second comic was opened. The last comic's count has no file yet, since no other comic
        // was opened after it.
        waitFor("the record file", () -> dir.list() != null && dir.list().length == 1);
        File foreign = new File(dir, "notes.txt");
        File unsigned = new File(dir, "ts2020-01-01-00te_click_recoder_file");
        // The two planted files have the same content and lack the app's check line; one has a
        // foreign name, the other a name shaped like a record file.
        for (File f : new File[]{foreign, unsigned}) {
            try (FileWriter w = new FileWriter(f)) {
                w.write("not the check line\n{\"id\":\"1\"},\n");
            }
        }

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // Fifteen minutes in milliseconds, 900000.
        assertEquals(15 * 60 * 1000, alarm.getIntervalMs());
        Intent wake = shadowOf(alarm.operation).getSavedIntent();
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(UploadMtadataService.class, wake).create().startCommand(0, 1);

        waitFor("the upload", () -> !server.store().analytics.isEmpty());
        JsonArray report = JsonParser.parseString(server.store().analytics.get(0)).getAsJsonArray();
        assertEquals(1, report.size());
        JsonObject entry = report.get(0).getAsJsonObject();
        assertEquals("1004", entry.get("id").getAsString());
        // The count of 2 is the two opens of the first comic; the report has a single entry
        // because only that comic's count had reached a file.
        assertEquals(2, entry.get("count").getAsInt());
        waitFor("the sent file to go", () -> dir.list().length == 2);
        settle(500);
        // After a further pause the store still holds one upload, so neither planted file was
        // sent.
        assertEquals(1, server.store().analytics.size());
        assertTrue(Arrays.asList(dir.list()).containsAll(Arrays.asList(foreign.getName(), unsigned.getName())));
    }
}
