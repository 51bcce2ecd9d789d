/*
 * Covers the student screens end to end against the stub backend. This includes the list with its
 * refresh, detail, popup edit and delete, and the two-step add by invitation code. It also covers
 * editing with a new ID number and photo, and the add-or-edit form in its three modes. Photos come
 * from the album or the camera and then go through a crop step. The tests play both outside apps
 * by writing the PNG bytes where the screen expects them and delivering results with
 * receiveResult. Results pass back through returnTo, and the tests check both the stub user's
 * records and backend.provinceStudents, keyed by each record's m value.
 */
package com.evsatix.healthmonitor.patriarch.activity.student;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.evsatix.healthmonitor.patriarch.AppTestBase;
import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.activity.MainActivity;
import com.evsatix.healthmonitor.patriarch.activity.personal.LoginActivity;
import com.evsatix.healthmonitor.patriarch.bean.ClassSchool;
import com.evsatix.healthmonitor.patriarch.bean.StudentInfo;
import com.evsatix.healthmonitor.patriarch.global.GlobalContants;
import com.evsatix.healthmonitor.patriarch.util.ParamSigner;
import com.evsatix.healthmonitor.patriarch.util.SharedPrefsUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import stubbackend.StubBackend;

public class StudentsTest extends AppTestBase {
    private static final String PHONE = "13812345678";
    /**
     * ID number shared by the seeded student and the one typed in the add flows. The repeat test
     * relies on it being on file already.
     */
    private static final String MING_ID = "440304201003150018";
    /**
     * Image bytes written as the picked, shot and cropped photo. Tests compare what the stub
     * serves back against them.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /** FileProvider keeps its roots in a static cache, but each test has its own storage folders. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The field is private and static, so it is opened with setAccessible and read with a null
        // receiver. Emptying it makes FileProvider build its roots again for this test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static List<String> dialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Sets the date picker's year, month and day wheels and confirms. */
    private static void pickDate(int year, int month, int day) {
        // Assumes the dialog holds exactly three wheels first and its buttons after them in view
        // order. Index 4 is then the second button, the one that confirms.
        List<View> views = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), views);
        // Months go in as 1 to 12: pickDate(2010, 3, 15) is shown as 2010年03月15日.
        int[] date = {year, month, day};
        for (int i = 0; i < 3; i++) {
            ((NumberPicker) views.get(i)).setValue(date[i]);
        }
        views.get(4).performClick();
        idle();
    }

    private static void collect(View view, List<View> pickersThenButtons) {
        // NumberPicker is itself a ViewGroup, so it is matched before the ViewGroup branch and its
        // inner views are never walked. The list keeps depth-first view order.
        if (view instanceof NumberPicker || view instanceof Button) {
            pickersThenButtons.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), pickersThenButtons);
            }
        }
    }

    /** Hands the finished child's result back to the screen that started it for a result. */
    private static void returnTo(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // The child's own launch intent identifies the pending request, so the parent must have
        // started the child for a result. Idling lets the parent's follow-up work run.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Picks a photo from the album (a picture on shared storage), then crops it as the crop app would. */
    private static void pickFromAlbum(Activity screen, int photoView) throws Exception {
        pick(screen, photoView);
        // The crop request must point at the picture the pick step wrote under DCIM.
        crop(screen, "DCIM/kid.png");
    }

    /** Picks the album photo, then leaves the crop app without cropping. */
    private static void pickAndCancelCrop(Activity screen, int photoView) throws Exception {
        pick(screen, photoView);
        // The crop is answered with RESULT_CANCELED and no data, and nothing is written to its
        // output file.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
    }

    private static void pick(Activity screen, int photoView) throws Exception {
        click(screen, photoView);
        popup().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The album is answered with a file Uri to a picture the test creates on shared storage.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/kid.png");
        // mkdirs creates DCIM on first use. Its false return when the folder already exists is
        // ignored.
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), PNG);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    private static void crop(Activity screen, String source) throws Exception {
        IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop source must be the file just picked or shot, matched by the end of its path.
        assertTrue(crop.intent.getData().getPath().endsWith(source));
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The cropped image is written to the output Uri the screen supplied. The result carries
        // no data, so the screen must read the file it named.
        Files.write(new File(out.getPath()).toPath(), PNG);
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, null);
        idle();
    }

    /** The photo the stub now serves for the student. */
    private static byte[] photo(JsonObject student) throws Exception {
        // The record's h value is opened as a URL. Its bytes equal PNG only when the upload
        // reached the stub.
        try (InputStream in = new URL(student.get("h").getAsString()).openStream()) {
            return in.readAllBytes();
        }
    }

    private static String age(String birthday) {
        // Computed from today's date, so the expected age stays right as years pass: the whole
        // years since the birthday, followed by 岁.
        return Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears() + "岁";
    }

    private StuInformationActivity studentList(MainActivity main, int count) {
        click(main, R.id.rl_student_info);
        StuInformationActivity list = follow(main, StuInformationActivity.class);
        // The count is the students plus the list's header and footer rows.
        waitUntil(() -> rows(list).getAdapter().getCount() == count + 2);
        return list;
    }

    private static ListView rows(StuInformationActivity list) {
        return ((PullToRefreshListView) list.findViewById(R.id.stu_information)).getRefreshableView();
    }

    private static List<String> row(ListView rows, int position) {
        // Builds a fresh row view through the adapter, so any position can be read, whether laid
        // out or not.
        return texts(rows.getAdapter().getView(position, null, rows));
    }

    private static void tap(ListView rows, int position) {
        // Uses the laid-out child at the same index. That matches the position only while the list
        // is scrolled to the top.
        rows.performItemClick(rows.getChildAt(position), position, position);
        idle();
    }

    private static void longPress(ListView rows, int position) {
        // Calls the long-click listener directly, which opens the modify and delete popup used
        // below.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(position), position, position);
        idle();
    }

    @Test
    public void theStudentListRefreshesOpensTheDetailAndOffersDeleteAndModify() {
        StubBackend.User parent = addParent(PHONE, "abc123");
        addStudent(parent, "张小明", MING_ID);
        StuInformationActivity list = studentList(loginToHome(PHONE, "abc123"), 1);
        ListView rows = rows(list);
        // Row texts are the name, the age and the class.
        assertEquals("[张小明, " + age("2010-03-15") + ", 一年级1班]", row(rows, 1).toString());

        addStudent(parent, "张小红", "320623201107080032");
        // The second student exists only in the stub until the refresh. After it the adapter holds
        // two students plus the header and footer.
        pull(list.findViewById(R.id.stu_information), 1500);
        waitUntil(() -> rows.getAdapter().getCount() == 4);
        assertEquals("张小红", row(rows, 2).get(0));

        tap(rows, 2);
        StuInformationDetailActivity detail = follow(list, StuInformationDetailActivity.class);
        assertTrue(texts(detail.getWindow().getDecorView()).contains("张小红"));

        longPress(rows, 1);
        assertEquals("[修改, 删除]", texts(popup().getContentView()).toString());
        popup().getContentView().findViewById(R.id.list_item_popup_update_layout).performClick();
        StuUpdateActivity update = follow(list, StuUpdateActivity.class);
        assertTrue(texts(update.getWindow().getDecorView()).contains("张小明"));

        // Clearing the login time ends the login, so tapping a row sends the user to login instead
        // of the detail.
        SharedPrefsUtil.putStringPref(list, GlobalContants.LOGIN_TIME, "");
        tap(rows, 1);
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStudentIsAddedByInvitationWithAPhotoFromTheAlbum() throws Exception {
        StubBackend.User parent = addParent(PHONE, "abc123");
        StuInformationActivity list = studentList(loginToHome(PHONE, "abc123"), 0);
        // With no students the empty view shows.
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty).getVisibility());
        click(list, R.id.btnMenu);
        Dialog invitation = ShadowDialog.getLatestDialog();
        assertEquals("[添加学生, 取消, 确定]", dialogTexts().toString());
        invitation.findViewById(R.id.tv_sure).performClick();
        // An empty code is refused locally. A wrong code is refused only after the server answers,
        // hence waitForToast.
        assertEquals("请输入邀请码", toast());
        ((android.widget.EditText) invitation.findViewById(R.id.et_pro)).setText("0000000");
        invitation.findViewById(R.id.tv_sure).performClick();
        waitForToast("邀请码错误");
        ((android.widget.EditText) invitation.findViewById(R.id.et_pro)).setText("3209844");
        invitation.findViewById(R.id.tv_sure).performClick();
        // The accepted code opens the first step, and the invitation dialog is closed by then.
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertFalse(invitation.isShowing());

        InfoWriteFirstActivity first = follow(list, InfoWriteFirstActivity.class);
        // The first step fills its class text asynchronously, so the test waits for it before
        // typing.
        waitUntil(() -> texts(first.getWindow().getDecorView()).contains("一年级1班"));
        type(first, R.id.infowrite_first_name, "李小华");
        click(first, R.id.infowrite_first_sex);
        Dialog sex = ShadowDialog.getLatestDialog();
        sex.findViewById(R.id.dialog_sex_female_iv).performClick();
        // The sex choice counts only after the confirm view is tapped. A dialog dismissed without
        // confirming is tested further down.
        sex.findViewById(R.id.dialog_sex_confirm_tv).performClick();
        assertEquals("[信息填写, 班级, 一年级1班, 姓名, 李小华, 性别, 女, 下一步]", texts(first.getWindow().getDecorView()).toString());
        click(first, R.id.infowrite_first_btn);

        InfoWriteSecondActivity second = follow(first, InfoWriteSecondActivity.class);
        click(second, R.id.birthday);
        pickDate(2010, 3, 15);
        type(second, R.id.et_id_card, MING_ID);
        pickFromAlbum(second, R.id.civ_user_pic);
        assertEquals("[信息填写, 照片, 出生日期, 2010年03月15日, 身份证号, " + MING_ID + ", 提交]",
                texts(second.getWindow().getDecorView()).toString());
        click(second, R.id.bt_submit);
        // Each step finishes with a result. returnTo hands the results back in order, second to
        // first and then first to the list, which then reloads with one student.
        waitUntil(second::isFinishing);
        returnTo(first, second);
        returnTo(list, first);
        waitUntil(() -> rows(list).getAdapter().getCount() == 3);
        assertEquals("[李小华, " + age("2010-03-15") + ", 一年级1班]", row(rows(list), 1).toString());

        JsonObject student = parent.students.get(0);
        // The stub record's e, f, g, j and c values are joined and compared at once, so a mismatch
        // in any of them fails this one check.
        assertEquals("李小华 2 2010-03-15 一年级 1", String.join(" ", student.get("e").getAsString(), student.get("f").getAsString(),
                student.get("g").getAsString(), student.get("j").getAsString(), student.get("c").getAsString()));
        // The stored i value must give back the typed number through unscrambleIdNumber.
        assertEquals(MING_ID, ParamSigner.unscrambleIdNumber(student.get("i").getAsString()));
        // The same student must also be in the province store, keyed by the record's m value, with
        // the name and ID number in plain form.
        JsonObject province = backend.provinceStudents.get(student.get("m").getAsString());
        assertEquals("李小华 " + MING_ID, province.get("name").getAsString() + " " + province.get("idcard").getAsString());
        assertArrayEquals(PNG, photo(student));
    }

    @Test
    public void theDetailShowsTheStudentAndDeletesIt() {
        StubBackend.User parent = addParent(PHONE, "abc123");
        addStudent(parent, "张小明", MING_ID).addProperty("h", "http://203.0.113.10:86/files/notice-green.png");
        StuInformationActivity list = studentList(loginToHome(PHONE, "abc123"), 1);
        tap(rows(list), 1);
        StuInformationDetailActivity detail = follow(list, StuInformationDetailActivity.class);
        assertEquals("[学生信息, 张小明, 性别, 男, 班级, 一年级1班, 出生日期, 2010年03月15日, 身份证号, " + MING_ID + "]",
                texts(detail.getWindow().getDecorView()).toString());
        ImageView photo = detail.findViewById(R.id.stuphoto);
        // The detail photo is loaded from the stub URL set above. 64 is the width of the images
        // the stub serves.
        waitUntil(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64);
        click(detail, R.id.write_stu_information);
        assertEquals(StuUpdateActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        click(detail, R.id.delete_button);
        // Deleting asks for confirmation, and the test taps the confirm view, not cancel.
        assertEquals("[确认删除该学生信息?, 取消, 确定]", dialogTexts().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitUntil(detail::isFinishing);
        returnTo(list, detail);
        waitUntil(() -> list.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        // Only the header and footer remain, and the student is gone from both stores.
        assertEquals(2, rows(list).getAdapter().getCount());
        assertTrue(parent.students.isEmpty());
        assertTrue(backend.provinceStudents.isEmpty());
    }

    @Test
    public void aStudentIsEditedWithANewIdNumberAndACameraPhoto() throws Exception {
        StubBackend.User parent = addParent(PHONE, "abc123");
        JsonObject ming = addStudent(parent, "张小明", MING_ID);
        StuInformationActivity list = studentList(loginToHome(PHONE, "abc123"), 1);
        tap(rows(list), 1);
        StuInformationDetailActivity detail = follow(list, StuInformationDetailActivity.class);
        click(detail, R.id.write_stu_information);
        StuUpdateActivity update = follow(detail, StuUpdateActivity.class);
        assertEquals("[信息修改, 照片, 姓名, 张小明, 性别, 男, 班级, 一年级1班, 出生日期, 2010年03月15日, 身份证号, " + MING_ID + ", 保存]",
                texts(update.getWindow().getDecorView()).toString());
        // Seventeen digits fail the rule of 15 or 18 digits. The next number has 18 digits but is
        // refused as not valid, and the third is accepted.
        type(update, R.id.et_iden_num, "44030420100315001");
        click(update, R.id.tx_m_complete_Interaction);
        assertEquals("身份证号位数必须是15或18位", toast());
        type(update, R.id.et_iden_num, "440304201003150017");
        click(update, R.id.tx_m_complete_Interaction);
        assertEquals("请输入正确的身份证", toast());
        type(update, R.id.et_iden_num, "440304201003150026");

        // The camera permission is granted beforehand, so the tap leads straight to the capture
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(update, R.id.im_s_uphoto);
        popup().getContentView().findViewById(R.id.btn_take_photo).performClick();
        IntentForResult camera = shadowOf(update).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Plays the camera app. The path of the output Uri after its first ten characters is used
        // as the file name under the app's external Pictures folder. The PNG is written there
        // before the result is sent.
        Files.write(new File(update.getExternalFilesDir(Environment.DIRECTORY_PICTURES), shot.getPath().substring(10)).toPath(), PNG);
        shadowOf(update).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The crop that follows must take the shot as its source, matched by the Uri's last path
        // segment.
        crop(update, shot.getLastPathSegment());
        click(update, R.id.tx_m_complete_Interaction);
        waitUntil(update::isFinishing);
        returnTo(detail, update);
        returnTo(list, detail);
        ListView rows = rows(list);
        // The row's avatar tag equals the record's h value once the list has reloaded after the
        // edit. Waiting on it avoids reading a stale row.
        waitUntil(() -> ming.get("h").getAsString().equals(rows.getAdapter().getView(1, null, rows).findViewById(R.id.avatar).getTag()));
        assertEquals("张小明", row(rows, 1).get(0));
        assertEquals("440304201003150026", ParamSigner.unscrambleIdNumber(ming.get("i").getAsString()));
        assertEquals("440304201003150026", backend.provinceStudents.get(ming.get("m").getAsString()).get("idcard").getAsString());
        assertArrayEquals(PNG, photo(ming));
    }

    @Test
    public void aCancelledCropUploadsNoPhoto() throws Exception {
        StubBackend.User parent = addParent(PHONE, "abc123");
        JsonObject ming = addStudent(parent, "张小明", MING_ID);
        ming.addProperty("h", "http://203.0.113.10:86/files/notice-green.png");
        loginToHome(PHONE, "abc123");
        // Mode 3 of the form edits an existing student, passed in as a StudentInfo parsed from the
        // stub record.
        AddStuInfoActivity add = launch(AddStuInfoActivity.class, new Intent().putExtra("type", "3")
                .putExtra("StudentInfo", new Gson().fromJson(ming, StudentInfo.class)));
        pickAndCancelCrop(add, R.id.image_addstuinfo_photo);
        click(add, R.id.button_addstuinfo_submit);
        waitUntil(add::isFinishing);
        StuUpdateActivity update = launch(StuUpdateActivity.class, new Intent().putExtra("StudentInfo", new Gson().fromJson(ming, StudentInfo.class)));
        pickAndCancelCrop(update, R.id.im_s_uphoto);
        click(update, R.id.tx_m_complete_Interaction);
        waitUntil(update::isFinishing);
        // Cancelling the crop in both the form and the update screen leaves the record's h value
        // as it was.
        assertEquals("http://203.0.113.10:86/files/notice-green.png", ming.get("h").getAsString());

        // The second step is launched directly with its extras, here sex 2 and the seeded class.
        InfoWriteSecondActivity second = launch(InfoWriteSecondActivity.class, new Intent().putExtra("ClassSchool", classOne())
                .putExtra("invitation", "3209844").putExtra("name", "李小华").putExtra("sex", "2").putExtra("gradeName", "一年级"));
        click(second, R.id.birthday);
        pickDate(2011, 7, 8);
        pickAndCancelCrop(second, R.id.civ_user_pic);
        click(second, R.id.bt_submit);
        waitUntil(second::isFinishing);
        // The new student, added as the parent's second, gets an empty h value because the crop
        // was cancelled.
        assertEquals("", parent.students.get(1).get("h").getAsString());
    }

    @Test
    public void aStudentIsDeletedFromTheListsPopup() {
        StubBackend.User parent = addParent(PHONE, "abc123");
        JsonObject ming = addStudent(parent, "张小明", MING_ID);
        addStudent(parent, "张小红", "320623201107080032");
        StuInformationActivity list = studentList(loginToHome(PHONE, "abc123"), 2);
        longPress(rows(list), 1);
        popup().getContentView().findViewById(R.id.list_item_popup_delete_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitUntil(() -> rows(list).getAdapter().getCount() == 3);
        assertEquals("张小红", row(rows(list), 1).get(0));
        assertEquals(1, parent.students.size());
        assertFalse(backend.provinceStudents.containsKey(ming.get("m").getAsString()));
    }

    private ClassSchool classOne() {
        // First class in the stub's seed, parsed into the ClassSchool extra that the step screens
        // take.
        return new Gson().fromJson(backend.seed.getAsJsonArray("classes").get(0), ClassSchool.class);
    }

    private static void loggedIn(boolean valid) {
        // false stores an empty login time, which the screens treat as logged out. Both cases
        // write an expiry of 7200.
        SharedPrefsUtil.putStringPref(RuntimeEnvironment.getApplication(), GlobalContants.LOGIN_TIME, valid ? System.currentTimeMillis() + "" : "");
        SharedPrefsUtil.putStringPref(RuntimeEnvironment.getApplication(), GlobalContants.LOGIN_EXPIRES, "7200");
    }

    @Test
    public void theFirstStepWantsANameWithoutApostropheAndASex() {
        InfoWriteFirstActivity first = launch(InfoWriteFirstActivity.class,
                new Intent().putExtra("invitation", "3209844").putExtra("ClassSchool", classOne()));
        waitUntil(() -> texts(first.getWindow().getDecorView()).contains("一年级1班"));
        click(first, R.id.infowrite_first_btn);
        assertEquals("请输入姓名", toast());
        // An apostrophe counts as a special character.
        type(first, R.id.infowrite_first_name, "O'Neil");
        click(first, R.id.infowrite_first_btn);
        assertEquals("姓名中含有特殊字符", toast());
        type(first, R.id.infowrite_first_name, "李小华");
        click(first, R.id.infowrite_first_btn);
        assertEquals("请选择性别", toast());
        assertEquals(null, shadowOf(first).getNextStartedActivity());
        click(first, R.id.infowrite_first_sex);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sex_female_iv).performClick();
        // Choosing female and then closing the dialog with an outside touch does not set the sex,
        // so the next tap still starts nothing.
        ShadowDialog.getLatestDialog().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        idle();
        click(first, R.id.infowrite_first_btn);
        assertEquals(null, shadowOf(first).getNextStartedActivity());
    }

    @Test
    public void theSecondStepChecksBirthdayIdNumberLoginAndRepeats() {
        // The parent already has this student, and the same record goes in as the
        // List<StudentInfo> extra.
        JsonObject ming = addStudent(addParent(PHONE, "abc123"), "张小明", MING_ID);
        ArrayList<StudentInfo> students = new ArrayList<>();
        students.add(new Gson().fromJson(ming, StudentInfo.class));
        InfoWriteSecondActivity second = launch(InfoWriteSecondActivity.class, new Intent().putExtra("ClassSchool", classOne())
                .putExtra("invitation", "3209844").putExtra("name", "张小明").putExtra("sex", "1")
                .putExtra("gradeName", "一年级").putExtra("List<StudentInfo>", students));
        click(second, R.id.bt_submit);
        assertEquals("请选择出生日期", toast());
        click(second, R.id.birthday);
        pickDate(2010, 3, 15);
        type(second, R.id.et_id_card, "44030420100315001");
        click(second, R.id.bt_submit);
        assertEquals("身份证号位数必须是15或18位", toast());
        type(second, R.id.et_id_card, "440304201003150017");
        click(second, R.id.bt_submit);
        assertEquals("请输入正确的身份证", toast());
        // With the ID field empty, the ID checks pass and the login check is reached. An empty
        // login time then sends the user to login.
        type(second, R.id.et_id_card, "");
        loggedIn(false);
        click(second, R.id.bt_submit);
        assertEquals(LoginActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        loggedIn(true);
        type(second, R.id.et_id_card, MING_ID);
        click(second, R.id.bt_submit);
        // The existing student's number is refused as a repeat, and the province store still holds
        // only the seeded entry.
        assertEquals("学生信息已存在", toast());
        assertEquals(1, backend.provinceStudents.size());
    }

    @Test
    public void addStuInfoSignsUpAParentWithAFirstStudent() {
        // Presets the SMS code so the verify extra matches what the stub holds for this phone.
        backend.smsCodes.put("13900001111", "123456");
        // Mode 1 signs up a new parent from the phone, password, code and invitation extras, then
        // adds that parent's first student.
        AddStuInfoActivity add = launch(AddStuInfoActivity.class, new Intent().putExtra("type", "1").putExtra("phone", "13900001111")
                .putExtra("password", "abc123").putExtra("verify", "123456").putExtra("invitation", "3209844"));
        assertEquals("[信息填写, 照片, 姓名, 性别, 男, 出生日期, 选择日期, 身份证号, 提交]", texts(add.getWindow().getDecorView()).toString());
        type(add, R.id.edit_addstuinfo_name, "李小华");
        click(add, R.id.layout_addstuinfo_birthday);
        pickDate(2010, 3, 15);
        type(add, R.id.edit_addstuinfo_idcard, MING_ID);
        click(add, R.id.button_addstuinfo_submit);
        waitUntil(add::isFinishing);
        // The form finishes with RESULT_OK. The stub now has the parent, whose password equals
        // md5Hex of the typed one, and the student.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        StubBackend.User parent = backend.users.get("13900001111");
        assertEquals(ParamSigner.md5Hex("abc123"), parent.password);
        JsonObject student = parent.students.get(0);
        assertEquals("李小华 1 2010-03-15 " + MING_ID, String.join(" ", student.get("e").getAsString(),
                student.get("f").getAsString(), student.get("g").getAsString(), ParamSigner.unscrambleIdNumber(student.get("i").getAsString())));
        assertTrue(backend.provinceStudents.containsKey(student.get("m").getAsString()));
    }

    @Test
    public void addStuInfoAddsAStudentByInvitationCode() {
        StubBackend.User parent = addParent(PHONE, "abc123");
        loginToHome(PHONE, "abc123");
        // Mode 2 adds a student to the logged-in parent by invitation code. This code leads to a
        // different class from the one used elsewhere.
        AddStuInfoActivity add = launch(AddStuInfoActivity.class, new Intent().putExtra("type", "2").putExtra("invitation", "K7M3P9"));
        assertEquals("新增学生信息", add.titleText.getText().toString());
        type(add, R.id.edit_addstuinfo_name, "李小华");
        click(add, R.id.layout_addstuinfo_gender);
        ListView genders = popup().getContentView().findViewById(R.id.listview_addstuinfo_gender);
        // Gender is chosen from a popup list, and picking item 1 is stored as 2.
        genders.performItemClick(genders.getAdapter().getView(1, null, genders), 1, 1);
        click(add, R.id.layout_addstuinfo_birthday);
        pickDate(2012, 1, 1);
        click(add, R.id.button_addstuinfo_submit);
        waitUntil(add::isFinishing);
        JsonObject student = parent.students.get(0);
        assertEquals("李小华 2 2012-01-01 三年级 2", String.join(" ", student.get("e").getAsString(), student.get("f").getAsString(),
                student.get("g").getAsString(), student.get("j").getAsString(), student.get("c").getAsString()));
    }

    @Test
    public void addStuInfoShowsAStudentAndSavesItsChanges() throws Exception {
        JsonObject ming = addStudent(addParent(PHONE, "abc123"), "张小明", MING_ID);
        loginToHome(PHONE, "abc123");
        AddStuInfoActivity add = launch(AddStuInfoActivity.class, new Intent().putExtra("type", "3")
                .putExtra("StudentInfo", new Gson().fromJson(ming, StudentInfo.class)));
        // Mode 3 shows the birthday with dashes, unlike the 年月日 format of the step screens.
        assertEquals("[学生信息, 照片, 姓名, 张小明, 性别, 男, 出生日期, 2010-03-15, 身份证号, " + MING_ID + ", 提交]",
                texts(add.getWindow().getDecorView()).toString());
        click(add, R.id.layout_addstuinfo_birthday);
        pickDate(2010, 3, 16);
        type(add, R.id.edit_addstuinfo_idcard, "440304201003150026");
        pickFromAlbum(add, R.id.image_addstuinfo_photo);
        click(add, R.id.button_addstuinfo_submit);
        waitUntil(add::isFinishing);
        assertEquals("2010-03-16 440304201003150026", ming.get("g").getAsString() + " " + ParamSigner.unscrambleIdNumber(ming.get("i").getAsString()));
        // The changed birthday reaches the province store as well.
        assertEquals("2010-03-16", backend.provinceStudents.get(ming.get("m").getAsString()).get("birthday").getAsString());
        assertArrayEquals(PNG, photo(ming));
    }

    @Test
    public void classSelectionFillsItsLabelAndOpensTheAddMode() {
        ClassSelectionActivity select = launch(ClassSelectionActivity.class);
        click(select, R.id.class_spinner);
        ListView classes = popup().getContentView().findViewById(R.id.item_class_lv);
        // Picking item 1 of the class popup labels the spinner 02.
        classes.performItemClick(classes.getAdapter().getView(1, null, classes), 1, 1);
        assertEquals("[班级选择, 班级：, 02, 添加学生]", texts(select.getWindow().getDecorView()).toString());
        click(select, R.id.patriarch_add_stu_tv);
        // Add student opens the form with the title of its adding mode.
        assertEquals("新增学生信息", follow(select, AddStuInfoActivity.class).titleText.getText().toString());
    }
}
