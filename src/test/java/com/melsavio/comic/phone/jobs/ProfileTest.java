/*
 * Checks the signed-in user's profile page against the test server's stored user. Each test signs
 * in, taps the header picture to open the profile page, then drives dialogs, pickers, taps and
 * activity results the way a user would. It checks both the page's text and the server's record,
 * and also the user held in U17UserCfg. Picker dialogs are set through pick, which finds their
 * NumberPicker wheels in the view tree. Server writes are awaited with waitFor polling the store,
 * because the page saves in the background.
 */
package com.melsavio.comic.phone.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import com.melsavio.comic.phone.AppTest;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.MainActivity;
import com.melsavio.comic.phone.activitys.MineSecondActivity;
import com.melsavio.configs.U17UserCfg;
import comicserver.Store;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user's profile: view and edit, bind a phone. */
public class ProfileTest extends AppTest {

    /**
     * Every account here is signed in with the same password. The profile page is the activity
     * that next gets started after the header picture is tapped.
     */
    private MineSecondActivity openProfile(String account) {
        MainActivity main = loginFromMine(startApp(), account, "pass1234");
        click(main.findViewById(R.id.user_header_pic));
        return next(MineSecondActivity.class);
    }

    /**
     * The id must name a TextView, or the cast fails.
     */
    private static String text(MineSecondActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Nickname is saved at once; a changed gender is saved when the user leaves and confirms. */
    @Test
    public void viewAndEditTheProfile() {
        // The stored record is changed before the page loads, so the page reads the saved hobby
        // from the server. Later asserts read this same object to see what the page has sent.
        Store.User user = server.store().userByAccount("reader01");
        user.hobbyIds = "104"; // a saved hobby, 悬疑
        MineSecondActivity profile = openProfile("reader01");
        assertEquals("读者一号", text(profile, R.id.id_user_info_nick_name));
        assertEquals("男", text(profile, R.id.id_user_info_gender));
        assertEquals("暂无", text(profile, R.id.id_user_info_birthday));
        // With no birthday stored, the age shows 0 rather than the placeholder that the birthday
        // and sign fields use.
        assertEquals("0", text(profile, R.id.id_user_info_age)); // no birthday: no age and no sign
        assertEquals("暂无", text(profile, R.id.id_user_info_constellation));
        assertEquals("13800000001", text(profile, R.id.id_user_info_phone_number));

        click(profile.findViewById(R.id.id_user_nick_name_layout));
        Dialog nickname = ShadowDialog.getLatestDialog();
        ((EditText) nickname.findViewById(R.id.dialog_change_nickname_editText)).setText("新名字");
        click(nickname.findViewById(R.id.dialog_change_nickname_confirm));
        // A nickname is sent as soon as it is confirmed. This waits for the server's copy rather
        // than the label, so the asserts below see both the server and the local copy.
        waitFor("the new nickname", () -> "新名字".equals(user.nickname));
        assertEquals("新名字", text(profile, R.id.id_user_info_nick_name));
        assertEquals("新名字", U17UserCfg.getUser().getNickname());
        click(profile.findViewById(R.id.id_user_nick_name_layout)); // a nickname is changed once
        assertEquals("每月可以修改一次昵称", ShadowToast.getTextOfLatestToast());

        click(profile.findViewById(R.id.id_user_gender_layout));
        // The gender picker has one wheel. Value 1 gives 女.
        pick(1);
        assertEquals("女", text(profile, R.id.id_user_info_gender));
        click(profile.findViewById(R.id.id_user_birthday_layout));
        // Wheels are set in view order: year, month, day. The month value 3 is shown as 03, so
        // that wheel counts from 1.
        pick(2000, 3, 25);
        assertEquals("2000-03-25", text(profile, R.id.id_user_info_birthday));
        assertEquals("白羊座", text(profile, R.id.id_user_info_constellation));
        // Period.between counts whole years only. A day before the 25th birthday gives 24, not 25,
        // so the expected text follows today's date.
        assertEquals(String.valueOf(Period.between(LocalDate.of(2000, 3, 25), LocalDate.now()).getYears()),
                text(profile, R.id.id_user_info_age));
        // The server still holds the old gender, because it is only sent when the page is left and
        // the user confirms.
        assertEquals("男", user.gender);

        // more details: education, profession and hobbies
        clickText(profile.getWindow().getDecorView(), "更多资料");
        click(profile.findViewById(R.id.id_user_grade_layout));
        // In this case the wheel value 6 is saved as edu 7 and, below, value 2 as pro 3: one above
        // the wheel value in both.
        pick(6);
        click(profile.findViewById(R.id.id_user_profession_layout));
        pick(2);
        assertEquals("硕士", text(profile, R.id.id_user_info_grade));
        assertEquals("自由职业", text(profile, R.id.id_user_info_profession));
        // Hobby tags load separately. This waits until the saved one is shown before tapping the
        // others, so the taps land on loaded tags.
        waitFor("the hobbies", () -> findText(profile.getWindow().getDecorView(), "悬疑") != null);
        clickText(profile.getWindow().getDecorView(), "热血"); // added to the saved one
        clickText(profile.getWindow().getDecorView(), "国风");

        profile.onBackPressed(); // unsaved changes: the page asks first
        // The confirm dialog is shown later, so time must pass before getLatestDialog can return
        // it.
        settle(200);
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(confirm.findViewById(R.id.id_update_info_ok));
        // The page finishes only after the save, so every field below is checked after it has been
        // sent.
        waitFor("the page to close", profile::isFinishing);
        assertEquals("女", user.gender);
        assertEquals("2000-03-25", user.birthday);
        assertEquals("新名字", user.nickname);
        assertEquals(7, user.edu);
        assertEquals(3, user.pro);
        // the page sends the saved hobbies' ids and the added one
        assertEquals("[101, 104, 202]", new TreeSet<>(Arrays.asList(user.hobbyIds.split(","))).toString());
    }

    /** Sets the wheels of the picker dialog that is showing, in order, and confirms. */
    private static void pick(int... values) {
        // Only the dialog shown most recently is used, so call this right after the tap that opens
        // a picker.
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), wheels);
        // values must not outnumber the wheels found, or wheels.get throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < values.length; i++) {
            wheels.get(i).setValue(values[i]);
        }
        click(findText(picker.getWindow().getDecorView(), "确定"));
    }

    /**
     * Walks the tree depth first, adding wheels in the order they appear in the layout. The
     * children of a NumberPicker are not searched.
     */
    private static void collect(View v, List<NumberPicker> wheels) {
        if (v instanceof NumberPicker) {
            wheels.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), wheels);
            }
        }
    }

    @Test
    public void bindAnotherPhoneWithAnSmsCode() {
        // reader02 is used so that the number taken by reader01 can be tried first.
        MineSecondActivity profile = openProfile("reader02");
        click(profile.findViewById(R.id.id_user_phone_layout));
        EditText phone = profile.findViewById(R.id.input_phone);
        phone.setText("13800000001"); // reader01's number
        // A number that is already registered is refused when the code is asked for, so no SMS
        // code is stored for it.
        click(profile.findViewById(R.id.binding_auto_code));
        waitFor("the refusal", () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));

        phone.setText("13912345678");
        click(profile.findViewById(R.id.binding_auto_code));
        // The code is read from the server's store and typed into the page, standing in for the
        // SMS the user would get.
        waitFor("the SMS code", () -> server.store().smsCodes.containsKey("13912345678"));
        ((EditText) profile.findViewById(R.id.input_verification)).setText(server.store().smsCodes.get("13912345678"));
        click(profile.findViewById(R.id.binding));
        // The binding form is shown inside the profile page. When its input is gone from the view
        // tree, the page is back on the profile.
        waitFor("the profile again", () -> profile.findViewById(R.id.input_phone) == null);
        assertEquals("13912345678", server.store().userByAccount("reader02").phone);
        assertEquals("13912345678", text(profile, R.id.id_user_info_phone_number));
        assertFalse(profile.isFinishing());
        // Binding a phone records a done task whose name starts with taskActBindPhone.
        assertTrue(server.store().userByAccount("reader02").tasksDone.stream().anyMatch(t -> t.startsWith("taskActBindPhone")));
    }

    /**
     * A new avatar: picked in the gallery, cropped by the crop app, then uploaded; an upload the server refuses keeps the
     * user signed in.
     */
    @Test
    public void changeTheAvatarWithAPickedAndCroppedImage() throws Exception {
        // The face address is kept so the upload can later be shown to have changed it.
        MineSecondActivity profile = openProfile("reader01");
        String oldFace = U17UserCfg.getUser().getFace();
        click(profile.findViewById(R.id.id_user_header_layout));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_change_photo_album));
        // getNextStartedActivity removes the intent from the started queue, so each intent here is
        // read once and in order.
        Intent gallery = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A small PNG is written to the cache directory so the page has a real file URI to
            // read.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the gallery's answer to the page as if the user had picked the file.
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        settle(200);

        // After the pick, the page starts a crop request that names where the cropped image must
        // go.
        Intent crop = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file must be at the output path before the crop result is delivered, because the
        // page uploads what it finds there.
        Files.copy(picked.toPath(), new File(output.getPath()).toPath()); // what the crop app writes
        byte[] picture = Files.readAllBytes(picked.toPath());
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
        waitFor("the upload", () -> "新形象get！".equals(ShadowToast.getTextOfLatestToast()));
        // the new picture is served at a new address, which the app now holds
        String face = U17UserCfg.getUser().getFace();
        assertNotEquals(oldFace, face);
        // The address is fetched from the test server, and its bytes must equal the PNG that was
        // picked.
        try (InputStream in = new URL(face).openStream()) {
            assertArrayEquals(picture, in.readAllBytes());
        }
        assertFalse(new File(output.getPath()).exists()); // the cropped copy is cleaned up

        // Clearing the sessions leaves the app's local user in place while the server no longer
        // knows the login.
        server.store().sessions.clear(); // the login has expired on the server: the next upload is refused
        click(profile.findViewById(R.id.id_user_header_layout));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_change_photo_album));
        shadowOf(profile).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        settle(200);
        crop = shadowOf(app).getNextStartedActivity();
        Files.copy(picked.toPath(), new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath());
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
        // showedToast matches any toast shown so far. The next line also requires it to be the
        // latest one, so no success toast came after it.
        waitFor("the refusal", () -> ShadowToast.showedToast("请先登录"));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast()); // and no "新形象get！"
        assertEquals("reader01", U17UserCfg.getUser().getUsername()); // still signed in
    }
}
