/*
 * Walks the account screens as a user would, starting from the launcher through the helpers of
 * AppTest, and checks both what the screens show and what the backend ends up storing. The backend
 * is started afresh before each test, and its "users" list starts with the account "zhangsan" with
 * password "123456". Login state comes either from LoginActivity itself or from loggedIn(); the My
 * tab only reads it again when it is resumed, which is why resume(main) follows each change.
 * Toasts raised by local checks are asserted at once, while answers from the backend arrive later
 * and are awaited.
 */
package com.symerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.gson.JsonObject;
import com.symerel.comm.CommonParam;
import com.symerel.comm.SPreferencesUtils;
import com.symerel.stub.Backend;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The "My" tab, login, register, passwords and the profile. */
public class AccountTest extends AppTest {

    /**
     * Reads the live backend state on each call, so it always sees the latest password or head
     * written by the screen under test.
     */
    private static JsonObject user() {
        return stored("users").get(0).getAsJsonObject();
    }

    @Test
    public void myTabPromptsLoginThenShowsTheUserAndOpensEachEntry() {
        MainActivity main = myTab();
        // Before login, the name field shows the login/register prompt and tapping the header
        // opens LoginActivity; once logged in, the same header opens PersonCenterActivity, the
        // last entry checked below.
        assertEquals(main.getString(R.string.login_register), text(main, R.id.user_name));
        click(main, R.id.head_layout);
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());

        // loggedIn() only sets the state; the tab picks it up when it is resumed.
        loggedIn();
        resume(main);
        await(() -> "张三".equals(text(main, R.id.user_name)));
        synchronized (Backend.class) { // the backend holds its answers: home data and user centre are asked together
            tab(main, R.id.public_home);
            tab(main, R.id.public_my);
        }
        // After the lock is released, both answers arrive close together; the name must still be
        // shown with no load-failure toast, so neither answer may spoil the other.
        await(() -> "张三".equals(text(main, R.id.user_name)));
        assertNotEquals("加载数据失败！", toast());
        // Both counts come from the backend's data for user "1": no orders and five topics.
        assertEquals("0", text(main, R.id.orderCounts));
        assertEquals("5", text(main, R.id.topicCounts));
        // entries and screens are parallel arrays, so the i-th view must open the i-th screen and
        // the two must change together; started() takes the next intent off the queue, so each
        // assertion sees the intent of its own click.
        int[] entries = {R.id.my_order_layout, R.id.my_favorites_layout, R.id.my_topic_layout, R.id.headlayout6,
                R.id.headlayout8, R.id.headlayout2, R.id.headlayout12, R.id.headlayout13, R.id.head_layout};
        Class<?>[] screens = {MyOrderActivity.class, MyFavoritesActivity.class, MyTopicListActivity.class,
                OpinionActivity.class, ApplyShopActivity.class, AgreementActivity.class, ForgetPwdActivity.class,
                UpdatePwdActivity.class, PersonCenterActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(main, entries[i]);
            assertEquals(screens[i].getName(), started(main).getComponent().getClassName());
        }
    }

    @Test
    public void loginStoresTheUserAndTheTabReloads() {
        MainActivity main = myTab();
        click(main, R.id.head_layout);
        LoginActivity login = next(main);
        click(login, R.id.login_view);
        // An empty account is refused locally before any request, so the toast is there at once
        // without waiting.
        assertEquals("请输入帐号！", toast());
        type(login, R.id.account, "zhangsan");
        type(login, R.id.pwd, "wrong");
        click(login, R.id.login_view);
        // A wrong password does reach the backend, and its answer is asynchronous, hence the wait.
        awaitToast("账号或者密码错误！");
        type(login, R.id.pwd, "123456");
        click(login, R.id.login_view);
        // Success finishes LoginActivity, after which the user id and the nickname have been
        // stored.
        await(login::isFinishing);
        assertEquals("1", app().userId);
        assertEquals("张三", SPreferencesUtils.getName(login, "nickname"));
        // MainActivity was paused under the login screen; resuming it makes the tab reload with
        // the new user.
        resume(main);
        await(() -> "张三".equals(text(main, R.id.user_name)));
    }

    @Test
    public void registerWithTheBackendsCodeCreatesTheUser() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        click(login, R.id.register);
        RegisterFirstActivity first = next(login);
        type(first, R.id.input, "13900000002");
        click(first, R.id.get_idcode);
        awaitToast("短信验证码发送成功！");
        // The "x" prefix makes the code differ from the one the backend sent to that number; the
        // first screen still lets it through, and the mismatch is only reported on the second
        // screen.
        type(first, R.id.id_code, "x" + Backend.seccode("13900000002"));
        click(first, R.id.next_step);
        RegisterSecondActivity second = next(first);
        type(second, R.id.nickname_edit, "李四");
        type(second, R.id.account_edit, "zhangsan");
        type(second, R.id.pwd_edit, "654321");
        click(second, R.id.enter_register);
        awaitToast("短信验证码输入错误！");

        // Copies the second screen's intent so its other extras stay, replacing only idCode with
        // the code the backend sent, and opens a fresh screen with it.
        Intent withCode = new Intent(second.getIntent()).putExtra("idCode", Backend.seccode("13900000002"));
        RegisterSecondActivity again = launch(RegisterSecondActivity.class, withCode);
        type(again, R.id.nickname_edit, "李四");
        type(again, R.id.account_edit, "zhangsan");
        type(again, R.id.pwd_edit, "654321");
        click(again, R.id.enter_register);
        // "zhangsan" is the account that already exists, so the name is refused before the user is
        // created.
        awaitToast("账户名已经存在！");
        type(again, R.id.account_edit, "lisi");
        click(again, R.id.enter_register);
        // Registering finishes the screen, opens MainActivity, appends the new user as the second
        // entry and logs that user in.
        await(again::isFinishing);
        assertEquals(MainActivity.class.getName(), started(again).getComponent().getClassName());
        assertEquals(2, stored("users").size());
        assertEquals(app().userId, stored("users").get(1).getAsJsonObject().get("userId").getAsString());
    }

    @Test
    public void forgottenPasswordIsReplacedAndWrongPairRefused() {
        ForgetPwdActivity forget = launch(ForgetPwdActivity.class, new Intent().putExtra("id", 0));
        type(forget, R.id.regesiter_account, "zhangsan");
        type(forget, R.id.regesiter_tel, "13900000009");
        click(forget, R.id.find_pwd_btn);
        // The backend checks the account and phone as a pair, so a wrong phone refuses the
        // request.
        awaitToast("输入的账号和手机信息不正确！");
        type(forget, R.id.regesiter_tel, "13900000001");
        click(forget, R.id.find_pwd_btn);
        awaitToast("密码找回成功，已经将新密码通过短信方式发送到您的手机上！");
        // The screen reports result code 3 to whatever started it.
        assertEquals(3, shadowOf(forget).getResultCode());
        // The new password is only sent by SMS, so it is read back from the backend; it must
        // differ from the old one and must let the user log in.
        String password = user().get("password").getAsString();
        assertTrue(!"123456".equals(password));

        LoginActivity login = launch(LoginActivity.class, new Intent());
        type(login, R.id.account, "zhangsan");
        type(login, R.id.pwd, password);
        click(login, R.id.login_view);
        await(login::isFinishing);
    }

    @Test
    public void changePasswordNeedsMatchingConfirmation() {
        loggedIn();
        UpdatePwdActivity update = launch(UpdatePwdActivity.class, new Intent().putExtra("id", 0));
        type(update, R.id.old_pwd, "123456");
        type(update, R.id.new_pwd, "abcdef");
        type(update, R.id.enter_pwd, "abcdeg");
        click(update, R.id.update_pwd_btn);
        // The confirmation is checked locally, so the toast is immediate and the stored password
        // is still the old one.
        assertEquals("新密码和确认新密码不一致！", toast());
        assertEquals("123456", user().get("password").getAsString());
        type(update, R.id.enter_pwd, "abcdef");
        click(update, R.id.update_pwd_btn);
        awaitToast("密码修改成功！");
        // Success writes the new password both to the backend and to the preferences under "pwd".
        assertEquals("abcdef", user().get("password").getAsString());
        assertEquals("abcdef", SPreferencesUtils.getName(update, "pwd"));
    }

    @Test
    public void profileIsSavedWithACameraHeadAndTheTabShowsIt() throws Exception {
        loggedIn();
        MainActivity main = myTab();
        await(() -> "张三".equals(text(main, R.id.user_name)));
        click(main, R.id.head_layout);
        PersonCenterActivity person = next(main);
        // The camera path needs mounted external storage and the "media" provider; with null, a
        // query of that provider answers null.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mediaStore(null);
        click(person, R.id.head_layout);
        // Item 0 of the head dialog is the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = started(person);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The file named in EXTRA_OUTPUT is where the camera would write; an 8x8 JPEG written
        // there plays the role of the photo.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(person).receiveResult(camera, Activity.RESULT_OK, null);
        Thread.sleep(1000); // the camera again, a second later, cancelled: the first photo stays
        click(person, R.id.head_layout);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // A cancelled second capture must leave the first photo as the head to submit.
        shadowOf(person).receiveResult(started(person), Activity.RESULT_CANCELED, null);
        type(person, R.id.user_name_edit, "张三丰");
        type(person, R.id.person_pwd_edit, "123456");
        click(person, R.id.submit_btn);
        awaitToast("提交成功！");
        String header = user().get("header").getAsString();
        // The head is saved under "upload/", and the file served from that path must have as many
        // bytes as the photo written here.
        assertTrue(header.startsWith("upload/"));
        try (InputStream served = new URL(CommonParam.prefix_img_data + header).openStream()) {
            assertEquals(photo.length(), served.readAllBytes().length);
        }
        resume(main);
        // The tab shows the new nickname after resume, and a reopened profile is filled with it.
        await(() -> "张三丰".equals(text(main, R.id.user_name)));
        click(main, R.id.head_layout);
        assertEquals("张三丰", text(next(main), R.id.user_name_edit));
    }

    @Test
    public void profileKeepsItsHeadWhenTheGalleryPickIsNoPicture() throws Exception {
        // The provider answers any gallery query with this file's path, so the pick resolves to a
        // text file.
        File notes = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        Files.write(notes.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        mediaStore(notes.getPath());
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device decodes it: no picture
        loggedIn();
        PersonCenterActivity person = launch(PersonCenterActivity.class, new Intent());
        click(person, R.id.head_layout);
        // Item 1 of the head dialog is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = started(person);
        shadowOf(person).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        type(person, R.id.user_name_edit, "张三");
        type(person, R.id.person_pwd_edit, "123456");
        click(person, R.id.submit_btn);
        awaitToast("提交成功！");
        // The undecodable pick is dropped, so the user keeps the head the backend already had.
        assertEquals("head/1.png", user().get("header").getAsString());
    }
}
