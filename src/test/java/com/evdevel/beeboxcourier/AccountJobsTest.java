package com.evdevel.beeboxcourier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evdevel.beeboxcourier.activity.index.integral.IntegralActivity;
import com.evdevel.beeboxcourier.activity.index.statistics.StatisticsActivity;
import com.evdevel.beeboxcourier.activity.user.CourierRegistorActivity;
import com.evdevel.beeboxcourier.activity.user.CourierRegistorAuthenticationActivity;
import com.evdevel.beeboxcourier.activity.user.CourierRegistorCompanylistActivity;
import com.evdevel.beeboxcourier.activity.user.LoginActivity;
import com.evdevel.beeboxcourier.activity.user.RegistorActivity;
import com.evdevel.beeboxcourier.activity.user.ResetPasswdActivity;
import com.evdevel.beeboxcourier.activity.user.UpdatePasswdActivity;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dialog.PageSelectDialog;
import com.evdevel.beeboxcourier.dialog.PageSelectForLoginDialog;
import com.evdevel.beeboxcourier.dialog.PageSelectForResetPasswordDialog;
import com.evdevel.beeboxcourier.dto.LoginDto;
import com.evdevel.beeboxcourier.tool.Preference;
import com.evdevel.beeboxcourier.utils.ContantsUtil;
import com.evdevel.beeboxcourier.utils.SdCardUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import standin.server.StandInServer;

/** Issue 5, the account jobs: log in, register, verify, reset, change password, log out, push binding. */
public class AccountJobsTest extends AppTestCase {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final List<String> gallery = new ArrayList<>();

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Opens the me tab (its fragment comes with the next loop of the main looper). */
	private static void meTabOf(MainActivity main) {
		main.findViewById(R.id.tab_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String pref(String key) {
		return BasicActivity.preference.getString(key);
	}

	private static boolean shown(Class<? extends Dialog> cls) {
		Dialog d = ShadowDialog.getLatestDialog();
		return cls.isInstance(d) && d.isShowing();
	}

	private static JsonObject account(String phone) {
		return JsonParser.parseString(StandInServer.account(phone)).getAsJsonObject();
	}

	private static String field(JsonObject o, String name) {
		return o.has(name) ? o.get(name).getAsString() : null;
	}

	/** The push SDK's id for this device, as its receiver stores it. */
	private static void pushId(String id) {
		Preference.instance(RuntimeEnvironment.getApplication()).putString("BAIDUID", id);
	}

	/** The next started activity of the class, or null; the others started before it are dropped. */
	private static Intent started(Class<?> cls) {
		for (Intent i = nextStarted(); i != null; i = nextStarted()) {
			if (i.getComponent().getClassName().equals(cls.getName())) return i;
		}
		return null;
	}

	/** Presses the captcha button and reads the code from the SMS once the countdown runs. */
	private static String captcha(Activity a, int button, String phone) {
		a.findViewById(button).performClick();
		waitUntil(() -> text(a, button).endsWith("秒"));
		return StandInServer.lastSms(phone).replaceAll("\\D*(\\d{6}).*", "$1");
	}

	private static void logIn(LoginActivity login, String phone, String password) {
		type(login, R.id.user_name, phone);
		type(login, R.id.user_passwd, password);
		login.findViewById(R.id.login_btn).performClick();
	}

	/** The me tab, as PageSelectForLoginDialog's 我的 opens it. */
	private static MainActivity meTab() {
		return launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("page", 3));
	}

	private File image() throws Exception {
		File f = tmp.newFile();
		ImageIO.write(new BufferedImage(960, 1280, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/** A gallery Uri for the file, served with its path as MediaStore does. */
	private Uri media(File f) {
		if (gallery.isEmpty()) {
			ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
				public boolean onCreate() { return true; }
				public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
					MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
					c.addRow(new Object[] {gallery.get((int) ContentUris.parseId(uri) - 1)});
					return c;
				}
				public String getType(Uri uri) { return "image/jpeg"; }
				public Uri insert(Uri uri, ContentValues v) { return null; }
				public int delete(Uri uri, String s, String[] a) { return 0; }
				public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
			});
		}
		gallery.add(f.getPath());
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.size());
	}

	/** Picks a photo for a slot through PhotoPickup: the camera writes its output file, the gallery answers a Uri. */
	private void photo(CourierRegistorAuthenticationActivity auth, int slot, boolean camera, File img) throws Exception {
		auth.findViewById(slot).performClick();
		ShadowDialog.getLatestDialog().findViewById(camera ? R.id.photo_pickup_camera : R.id.photo_pickup_gallery).performClick();
		Intent request = shadowOf(auth).getNextStartedActivityForResult().intent;
		Intent result = null;
		if (camera) {
			Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			Files.copy(img.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} else {
			result = new Intent().setData(media(img));
		}
		shadowOf(auth).receiveResult(request, Activity.RESULT_OK, result);
	}

	private static void cameraReady() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(SdCardUtil.DCIM, "Camera").mkdirs();
	}

	@Test
	public void j1LogInFromTheMeTab() {
		pushId("push-1");
		MainActivity main = launch(MainActivity.class);
		meTabOf(main);
		main.findViewById(R.id.login).performClick();
		LoginActivity login = follow(LoginActivity.class);
		waitUntil(() -> ContantsUtil.sessionId != null);
		String anonymous = ContantsUtil.sessionId;
		logIn(login, COURIER, PASSWORD);
		waitUntil(() -> shown(PageSelectForLoginDialog.class));
		assertNotEquals(anonymous, ContantsUtil.sessionId);
		assertEquals(ContantsUtil.sessionId, pref("session_id"));
		assertEquals(COURIER, pref("user_phone"));
		assertEquals("push-1", field(account(COURIER), "messageId"));
		assertTrue(texts(main).contains(string(R.string.user_bind) + COURIER));
		assertTrue(texts(main).contains("已实名验证"));
		ShadowDialog.getLatestDialog().findViewById(R.id.userPage).performClick();
		assertEquals(3, started(MainActivity.class).getIntExtra("page", 0));
		assertTrue(login.isFinishing());
	}

	@Test
	public void j1LoginChecksAndAWrongPassword() {
		launch(MainActivity.class);
		LoginActivity login = launch(LoginActivity.class);
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("手机号码不能为空", text(login, R.id.errorTips));
		logIn(login, "1380000000", PASSWORD);
		assertEquals("请输入正确的手机号码", text(login, R.id.errorTips));
		logIn(login, COURIER, "");
		assertEquals("密码不能为空", text(login, R.id.errorTips));
		logIn(login, COURIER, "654321");
		waitUntil(() -> toast() != null);
		assertEquals("用户名或密码错误", toast());
		assertNull(ContantsUtil.userPhone);
		assertFalse(login.isFinishing());
	}

	@Test
	public void j1LoginForATileNeedsItsRole() {
		MainActivity main = launch(MainActivity.class);
		main.findViewById(R.id.index_statistics_rbtn).performClick();
		assertEquals("请先登陆", toast());
		LoginActivity login = follow(LoginActivity.class);
		logIn(login, USER, PASSWORD);
		waitUntil(login::isFinishing);
		assertEquals(string(R.string.account_not_vaild_text), toast());
		assertNull(started(StatisticsActivity.class));
	}

	@Test
	public void j2RegisterAUser() {
		pushId("push-2");
		RegistorActivity reg = launch(RegistorActivity.class);
		String phone = "13900000002";
		type(reg, R.id.user_name, phone);
		type(reg, R.id.captcha, captcha(reg, R.id.next_step, phone));
		type(reg, R.id.user_pwd, "abcde");
		type(reg, R.id.again_pwd, "abcde");
		reg.findViewById(R.id.registor).performClick();
		waitUntil(() -> shown(PageSelectDialog.class));
		assertEquals("注册成功", toast());
		assertEquals(phone, ContantsUtil.userPhone);
		JsonObject a = account(phone);
		assertEquals("abcde", field(a, "password"));
		assertEquals("push-2", field(a, "messageId"));
	}

	@Test
	public void j2RegisterChecksCountdownTakenPhoneAndExpiredCaptcha() {
		RegistorActivity reg = launch(RegistorActivity.class);
		reg.findViewById(R.id.next_step).performClick();
		assertEquals("手机号码不能为空", text(reg, R.id.errorTips));
		type(reg, R.id.user_name, "23900000002");
		reg.findViewById(R.id.registor).performClick();
		assertEquals("请输入正确的手机号码", text(reg, R.id.errorTips));
		type(reg, R.id.user_name, "13900000002");
		reg.findViewById(R.id.registor).performClick();
		assertEquals("验证码不能为空", text(reg, R.id.errorTips));
		type(reg, R.id.captcha, "123456");
		reg.findViewById(R.id.registor).performClick();
		assertEquals("密码不能为空", text(reg, R.id.errorTips));
		type(reg, R.id.user_pwd, "abcd");
		type(reg, R.id.again_pwd, "abcd");
		reg.findViewById(R.id.registor).performClick();
		assertEquals("密码长度为5至15位", text(reg, R.id.errorTips));
		type(reg, R.id.user_pwd, "abcde");
		reg.findViewById(R.id.registor).performClick();
		assertEquals("两次输入的密码不相同", text(reg, R.id.errorTips));
		type(reg, R.id.again_pwd, "abcde");
		type(reg, R.id.user_name, USER);
		reg.findViewById(R.id.registor).performClick();
		waitUntil(() -> "手机号已经注册".equals(text(reg, R.id.errorTips)));

		type(reg, R.id.user_name, "13900000002");
		String code = captcha(reg, R.id.next_step, "13900000002");
		assertFalse(reg.findViewById(R.id.next_step).isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(string(R.string.check_again_text), text(reg, R.id.next_step));
		assertTrue(reg.findViewById(R.id.next_step).isClickable());
		StandInServer.expireCaptchas();
		type(reg, R.id.captcha, code);
		reg.findViewById(R.id.registor).performClick();
		waitUntil(() -> "验证短信验证码失败".equals(text(reg, R.id.errorTips)));
		assertNull(StandInServer.account("13900000002"));
	}

	@Test
	public void j3RegisterACourierAndVerify() throws Exception {
		cameraReady();
		pushId("push-3");
		ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = running.get();
		meTabOf(main);
		main.findViewById(R.id.registor).performClick();
		CourierRegistorActivity reg = follow(CourierRegistorActivity.class);
		String phone = "13900000003";
		type(reg, R.id.user_name, phone);
		type(reg, R.id.captcha, captcha(reg, R.id.next_step, phone));
		type(reg, R.id.user_pwd, "abcde");
		type(reg, R.id.again_pwd, "abcde");
		CheckBox agree = reg.findViewById(R.id.agree);
		assertTrue(agree.isChecked());
		agree.setChecked(false);
		assertFalse(reg.findViewById(R.id.registor).isClickable());
		agree.setChecked(true);
		assertTrue(reg.findViewById(R.id.registor).isClickable());
		reg.findViewById(R.id.registor).performClick();

		CourierRegistorAuthenticationActivity auth = follow(CourierRegistorAuthenticationActivity.class);
		waitUntil(() -> ((Spinner) auth.findViewById(R.id.company)).getCount() > 1);
		type(auth, R.id.user_name, "张三");
		type(auth, R.id.idCard, "440304199002020035");
		auth.findViewById(R.id.companyName).performClick();
		Intent pick = shadowOf(auth).getNextStartedActivityForResult().intent;
		CourierRegistorCompanylistActivity companies = launch(CourierRegistorCompanylistActivity.class, pick);
		((ListView) companies.findViewById(R.id.company_list)).performItemClick(null, 1, 1);
		shadowOf(auth).receiveResult(pick, shadowOf(companies).getResultCode(), shadowOf(companies).getResultIntent());
		assertEquals("圆通速递", text(auth, R.id.companyName));
		photo(auth, R.id.selectIdFront, false, image());
		photo(auth, R.id.selectIdBack, true, image());
		photo(auth, R.id.workFront, false, image());
		photo(auth, R.id.selectIdSelfie, false, image());
		auth.findViewById(R.id.registor).performClick();
		waitUntil(() -> shown(PageSelectDialog.class));
		assertEquals("注册成功", toast());
		JsonObject a = account(phone);
		assertEquals(0, a.get("status").getAsInt());
		assertEquals("2", field(a, "compId"));
		assertEquals("push-3", field(a, "messageId"));
		for (String p : new String[] {"idcardFrontPic", "idcardBackPic", "workCardPic", "deliverIdcardPic"}) {
			assertTrue(p, field(a, p).endsWith(".jpg"));
		}
		// 我的 brings the running MainActivity back (singleTop) on its me tab.
		ShadowDialog.getLatestDialog().findViewById(R.id.userPage).performClick();
		running.newIntent(started(MainActivity.class));
		waitUntil(() -> texts(main).contains("待审核"));
		assertTrue(texts(main).contains(string(R.string.user_bind) + phone));
	}

	@Test
	public void j3RegistrationAndVerificationChecks() throws Exception {
		CourierRegistorActivity reg = launch(CourierRegistorActivity.class);
		type(reg, R.id.user_name, COURIER);
		type(reg, R.id.captcha, "123456");
		type(reg, R.id.user_pwd, "abcde");
		type(reg, R.id.again_pwd, "abcde");
		reg.findViewById(R.id.registor).performClick();
		waitUntil(() -> "该手机号已经注册".equals(text(reg, R.id.errorTips)));

		LoginDto dto = new LoginDto();
		dto.phone = "13900000004";
		Intent intent = new Intent(reg, CourierRegistorAuthenticationActivity.class).putExtra("FirstProfile", true).putExtra("LoginDto", dto);
		CourierRegistorAuthenticationActivity auth = launch(CourierRegistorAuthenticationActivity.class, intent);
		Spinner company = auth.findViewById(R.id.company);
		waitUntil(() -> company.getCount() > 1);
		View submit = auth.findViewById(R.id.registor);
		submit.performClick();
		assertEquals("姓名不能为空", toast());
		type(auth, R.id.user_name, "张三");
		submit.performClick();
		assertEquals("身份证不能为空", toast());
		type(auth, R.id.idCard, "440304199002020036");
		submit.performClick();
		assertEquals("请选择所在公司", toast());
		company.setSelection(1);
		submit.performClick();
		assertEquals("请填写正确的身份证号码", toast());
		type(auth, R.id.idCard, "440304199002020035");
		submit.performClick();
		assertEquals("请上传身份证正面照", toast());
		File same = image();
		photo(auth, R.id.selectIdFront, false, same);
		photo(auth, R.id.selectIdBack, false, image());
		photo(auth, R.id.selectIdSelfie, false, same);
		submit.performClick();
		assertEquals("不能选择相同的图片", toast());
		assertNull(StandInServer.account(dto.phone));
	}

	@Test
	public void j4ResubmitARefusedVerification() throws Exception {
		StandInServer.setStatus(COURIER, 2);
		login(COURIER, PASSWORD);
		MainActivity me = meTab();
		TextView state = me.findViewById(R.id.account_state_tv);
		waitUntil(() -> texts(me).contains("未通过"));
		Spanned span = (Spanned) state.getText();
		ClickableSpan link = span.getSpans(0, span.length(), ClickableSpan.class)[0];
		assertEquals("重新提交", span.subSequence(span.getSpanStart(link), span.getSpanEnd(link)).toString());
		link.onClick(state);
		CourierRegistorAuthenticationActivity auth = follow(CourierRegistorAuthenticationActivity.class);
		waitUntil(() -> ((Spinner) auth.findViewById(R.id.company)).getCount() > 1);
		type(auth, R.id.user_name, "李建国");
		type(auth, R.id.idCard, "440304199002020035");
		((Spinner) auth.findViewById(R.id.company)).setSelection(3);
		photo(auth, R.id.selectIdFront, false, image());
		photo(auth, R.id.selectIdBack, false, image());
		photo(auth, R.id.selectIdSelfie, false, image());
		auth.findViewById(R.id.registor).performClick();
		waitUntil(() -> shown(PageSelectDialog.class));
		JsonObject a = account(COURIER);
		assertEquals(0, a.get("status").getAsInt());
		assertEquals("中通快递", field(a, "compName"));
		assertEquals("440304199002020035", field(a, "idCardNo"));
		waitUntil(() -> texts(me).contains("待审核"));
	}

	@Test
	public void j5ResetAForgottenPassword() {
		pushId("push-5");
		launch(MainActivity.class);
		LoginActivity login = launch(LoginActivity.class);
		login.findViewById(R.id.reset_btn).performClick();
		ResetPasswdActivity reset = follow(ResetPasswdActivity.class);
		type(reset, R.id.phone, COURIER);
		type(reset, R.id.capton, captcha(reset, R.id.send_capton, COURIER));
		type(reset, R.id.new_pass, "abc123");
		type(reset, R.id.pass_again, "abc123");
		reset.findViewById(R.id.resetBtn).performClick();
		waitUntil(() -> shown(PageSelectForResetPasswordDialog.class));
		assertEquals("重置密码成功", toast());
		assertEquals(COURIER, ContantsUtil.userPhone);
		assertEquals(ContantsUtil.sessionId, pref("session_id"));
		assertTrue(ContantsUtil.VAILD_STATUS);
		JsonObject a = account(COURIER);
		assertEquals("abc123", field(a, "password"));
		assertEquals("push-5", field(a, "messageId"));
	}

	@Test
	public void j5ResetChecksAWrongCaptchaAndARefusedCourier() {
		StandInServer.setStatus(COURIER, 2);
		launch(MainActivity.class);
		ResetPasswdActivity reset = launch(ResetPasswdActivity.class);
		View submit = reset.findViewById(R.id.resetBtn);
		submit.performClick();
		assertEquals("手机号码不能为空", text(reset, R.id.errorTips));
		type(reset, R.id.phone, "2380000000");
		submit.performClick();
		assertEquals("请输入正确的手机号码", text(reset, R.id.errorTips));
		type(reset, R.id.phone, COURIER);
		submit.performClick();
		assertEquals("验证码不能为空", text(reset, R.id.errorTips));
		type(reset, R.id.capton, "123456");
		submit.performClick();
		assertEquals("密码不能为空", text(reset, R.id.errorTips));
		type(reset, R.id.new_pass, "abcd");
		submit.performClick();
		assertEquals("密码长度为5至15位", text(reset, R.id.errorTips));
		type(reset, R.id.new_pass, "abcde");
		submit.performClick();
		assertEquals("前后密码不一致", text(reset, R.id.errorTips));
		type(reset, R.id.pass_again, "abcde");
		submit.performClick();
		assertEquals("请重新获取验证码", text(reset, R.id.errorTips));

		String code = captcha(reset, R.id.send_capton, COURIER);
		type(reset, R.id.capton, "abcdef");
		submit.performClick();
		waitUntil(() -> "验证失败".equals(toast()));
		type(reset, R.id.capton, code);
		submit.performClick();
		waitUntil(() -> shown(PageSelectForResetPasswordDialog.class));
		assertFalse(ContantsUtil.VAILD_STATUS);
		assertEquals("未通过", ContantsUtil.VAILD_STATUS_TEXT);
	}

	@Test
	public void j6ChangeThePassword() {
		login(COURIER, PASSWORD);
		MainActivity me = meTab();
		me.findViewById(R.id.update_password).performClick();
		UpdatePasswdActivity update = follow(UpdatePasswdActivity.class);
		type(update, R.id.old_user_passwd, PASSWORD);
		type(update, R.id.new_user_passwd, "abc123");
		type(update, R.id.confir_password, "abc123");
		update.findViewById(R.id.submit).performClick();
		waitUntil(update::isFinishing);
		assertEquals("修改密码成功", toast());
		assertEquals("abc123", field(account(COURIER), "password"));
	}

	@Test
	public void j6ChangePasswordChecksAndAWrongOldPassword() {
		login(COURIER, PASSWORD);
		UpdatePasswdActivity update = launch(UpdatePasswdActivity.class);
		View submit = update.findViewById(R.id.submit);
		submit.performClick();
		assertEquals("密码不能为空", text(update, R.id.errorTips));
		type(update, R.id.old_user_passwd, PASSWORD);
		type(update, R.id.new_user_passwd, "abcd");
		type(update, R.id.confir_password, "abcd");
		submit.performClick();
		assertEquals("密码长度为5至15位", text(update, R.id.errorTips));
		type(update, R.id.new_user_passwd, PASSWORD);
		submit.performClick();
		assertEquals("新旧密码不能一致", text(update, R.id.errorTips));
		type(update, R.id.new_user_passwd, "abcde");
		submit.performClick();
		assertEquals("前后密码不一致", text(update, R.id.errorTips));
		type(update, R.id.old_user_passwd, "654321");
		type(update, R.id.confir_password, "abcde");
		submit.performClick();
		waitUntil(() -> "原密码错误".equals(text(update, R.id.errorTips)));
		assertEquals(PASSWORD, field(account(COURIER), "password"));
	}

	@Test
	public void j7LogOutThenLogInAgainFromTheMeTab() {
		MainActivity main = launch(MainActivity.class);
		main.findViewById(R.id.index_statistics_rbtn).performClick();
		logIn(follow(LoginActivity.class), COURIER, PASSWORD);
		waitUntil(() -> started(StatisticsActivity.class) != null);
		meTabOf(main);
		main.findViewById(R.id.exit_login).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.un_login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.login_already).getVisibility());
		assertNull(ContantsUtil.userPhone);
		assertNull(ContantsUtil.securiteKey);
		assertEquals("", pref("user_phone") + pref("session_id") + pref("key_id"));
		assertFalse(ContantsUtil.VAILD_STATUS);
		assertEquals(COURIER, pref("GESTURE_ID_FLAG"));
		// Logged in again from the me tab, the courier chooses where to go: the tile was served already.
		main.findViewById(R.id.login).performClick();
		logIn(follow(LoginActivity.class), COURIER, PASSWORD);
		waitUntil(() -> shown(PageSelectForLoginDialog.class));
		assertNull(started(StatisticsActivity.class));
	}

	@Test
	public void j8MeTabShowsTheVerificationAndGatesStatisticsAndScore() {
		StandInServer.setStatus(COURIER, 0);
		login(COURIER, PASSWORD);
		MainActivity pending = meTab();
		waitUntil(() -> texts(pending).contains("待审核"));
		assertTrue(texts(pending).contains(string(R.string.valid_status_wait)));
		pending.findViewById(R.id.my_post).performClick();
		assertEquals(string(R.string.account_not_vaild_text), toast());
		pending.findViewById(R.id.my_integral).performClick();
		assertNull(started(StatisticsActivity.class));
		assertNull(started(IntegralActivity.class));

		StandInServer.setStatus(COURIER, 1);
		MainActivity verified = meTab();
		waitUntil(() -> texts(verified).contains("已实名验证"));
		assertTrue(texts(verified).contains(string(R.string.valid_status_success)));
		verified.findViewById(R.id.my_post).performClick();
		assertTrue(started(StatisticsActivity.class) != null);
		verified.findViewById(R.id.my_integral).performClick();
		assertTrue(started(IntegralActivity.class) != null);
	}

	@Test
	public void aSessionTheServerLoggedOutAsksToLogInAgain() {
		login(COURIER, PASSWORD);
		MainActivity me = meTab();
		// The server ends the session's login (as a logout elsewhere would): it answers 402 from now on.
		final boolean[] done = new boolean[1];
		me.addSecRequest(new HashMap<String, Object>(), ContantsUtil.LOGOUT, response -> done[0] = true);
		waitUntil(() -> done[0]);
		me.findViewById(R.id.update_password).performClick();
		UpdatePasswdActivity update = follow(UpdatePasswdActivity.class);
		type(update, R.id.old_user_passwd, PASSWORD);
		type(update, R.id.new_user_passwd, "abc123");
		type(update, R.id.confir_password, "abc123");
		update.findViewById(R.id.submit).performClick();
		waitUntil(() -> ContantsUtil.sessionId == null);
		assertEquals("请重新登录", toast());
		assertNull(ContantsUtil.userPhone);
		assertEquals("", pref("user_phone") + pref("session_id"));
		assertFalse(update.loading.isShowing());
		assertTrue(started(LoginActivity.class) != null);
		assertEquals(PASSWORD, field(account(COURIER), "password"));
	}
}
