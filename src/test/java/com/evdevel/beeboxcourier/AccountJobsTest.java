/*
 * Robolectric tests that drive the account screens through their real views against StandInServer
 * and then check what the screens show and what the server stored. Helpers click, type and read
 * views by id, wait for background requests with waitUntil, and take started intents, dialogs and
 * toasts from Robolectric's shadows. What login, registration, reset and logout leave behind is
 * read directly from ContantsUtil fields and from BasicActivity.preference. The inputs rely on the
 * accounts named by COURIER and USER with PASSWORD, and on verification statuses set through
 * StandInServer.setStatus.
 */
package com.evdevel.beeboxcourier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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

import com.evdevel.beeboxcourier.activity.extend.WebActivity;
import com.evdevel.beeboxcourier.activity.index.integral.IntegralActivity;
import com.evdevel.beeboxcourier.activity.index.statistics.StatisticsActivity;
import com.evdevel.beeboxcourier.activity.user.CourierRegistorActivity;
import com.evdevel.beeboxcourier.activity.user.CourierRegistorAuthenticationActivity;
import com.evdevel.beeboxcourier.activity.user.CourierRegistorCompanylistActivity;
import com.evdevel.beeboxcourier.activity.user.CourierRegistorInfoActivity;
import com.evdevel.beeboxcourier.activity.user.LoginActivity;
import com.evdevel.beeboxcourier.activity.user.RegistorActivity;
import com.evdevel.beeboxcourier.activity.user.ResetPasswdActivity;
import com.evdevel.beeboxcourier.activity.user.UpdatePasswdActivity;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dialog.DialogLoading;
import com.evdevel.beeboxcourier.dialog.PageSelectDialog;
import com.evdevel.beeboxcourier.dialog.PageSelectForLoginDialog;
import com.evdevel.beeboxcourier.dialog.PageSelectForResetPasswordDialog;
import com.evdevel.beeboxcourier.dto.LoginDto;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import standin.server.StandInServer;

/** The account jobs: log in, register, verify, reset, change password, log out, push binding. */
public class AccountJobsTest extends AppTestCase {

	/**
	 * Photos written for the verification tests live in this folder, which JUnit deletes after
	 * each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Presses the button and returns the error tip the screen shows. */
	private static String tip(Activity a, int button) {
		click(a, button);
		// errorTips is read right after the click, so this sees only checks the screen makes
		// before any request returns.
		return text(a, R.id.errorTips);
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

	/**
	 * Only the latest dialog counts; an older dialog of the class still showing behind a newer one
	 * is not seen.
	 */
	private static boolean shown(Class<? extends Dialog> cls) {
		Dialog d = ShadowDialog.getLatestDialog();
		return cls.isInstance(d) && d.isShowing();
	}

	private static String field(String phone, String name) {
		JsonObject o = JsonParser.parseString(StandInServer.account(phone)).getAsJsonObject();
		// An absent field gives null, so tests can assert that a value was never stored.
		return o.has(name) ? o.get(name).getAsString() : null;
	}

	/**
	 * Waits until the server holds, for the account, the channel id that the push service handed the
	 * app's receiver after the start (the bind goes out beside other requests).
	 */
	private static void pushBound(String phone) {
		// The non-empty check keeps an unset BAIDUID from counting as a binding.
		waitUntil(() -> !pref("BAIDUID").isEmpty() && pref("BAIDUID").equals(field(phone, "messageId")));
	}

	/** The next started activity of the class, or null; the others started before it are dropped. */
	private static Intent started(Class<?> cls) {
		// Consumes the queue of started intents up to and including the match, so a second call
		// for the same class finds only later starts, and the result is null once the queue runs
		// dry.
		for (Intent i = nextStarted(); i != null; i = nextStarted()) {
			if (i.getComponent().getClassName().equals(cls.getName())) return i;
		}
		return null;
	}

	/** Presses the captcha button and reads the code from the SMS once the countdown runs. */
	private static String captcha(Activity a, int button, String phone) {
		// The screen's own key exchange must be over, as it is by the time a person has typed.
		settle();
		click(a, button);
		// The countdown text on the button is the visible sign that the request went through; only
		// then is the SMS read.
		waitUntil(() -> text(a, button).endsWith("秒"));
		// Strips the non-digit text before the six-digit code and everything after it; a message
		// with no match comes back unchanged.
		return StandInServer.lastSms(phone).replaceAll("\\D*(\\d{6}).*", "$1");
	}

	private static void logIn(LoginActivity login, String phone, String password) {
		type(login, R.id.user_name, phone);
		type(login, R.id.user_passwd, password);
		click(login, R.id.login_btn);
	}

	/** Opens the me tab (its fragment comes with the next loop of the main looper). */
	private static void meTabOf(MainActivity main) {
		click(main, R.id.tab_me);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The me tab, as PageSelectForLoginDialog's 我的 opens it. */
	private static MainActivity meTab() {
		return launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("page", 3));
	}

	private File image() throws Exception {
		File f = tmp.newFile();
		// A blank 960x1280 JPEG is enough for an upload, and each call makes a separate file,
		// which matters where identical pictures are rejected.
		ImageIO.write(new BufferedImage(960, 1280, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/** Picks a photo through PhotoPickup: the camera writes its output file, the gallery answers a Uri. */
	private void photo(CourierRegistorAuthenticationActivity auth, int slot, boolean camera, File img) throws Exception {
		click(auth, slot);
		ShadowDialog.getLatestDialog().findViewById(camera ? R.id.photo_pickup_camera : R.id.photo_pickup_gallery).performClick();
		Intent request = shadowOf(auth).getNextStartedActivityForResult().intent;
		Intent result = null;
		if (camera) {
			// The camera path writes the file the screen named in EXTRA_OUTPUT and returns no data
			// Intent; the gallery path returns a file Uri instead.
			Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			Files.copy(img.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} else {
			result = new Intent().setData(Uri.fromFile(img));
		}
		shadowOf(auth).receiveResult(request, Activity.RESULT_OK, result);
	}

	/** Waits for the company list of the verification screen, then fills in a name and an ID number. */
	private static CourierRegistorAuthenticationActivity verification(CourierRegistorAuthenticationActivity auth) {
		// More than one spinner entry means the company list has arrived.
		waitUntil(() -> ((Spinner) auth.findViewById(R.id.company)).getCount() > 1);
		type(auth, R.id.user_name, "张三");
		type(auth, R.id.idCard, "440304199002020035");
		return auth;
	}

	@Test
	public void logInFromTheMeTab() {
		MainActivity main = launch(MainActivity.class);
		meTabOf(main);
		click(main, R.id.login);
		LoginActivity login = follow(LoginActivity.class);
		// The login screen opens a session before anyone logs in; keeping its id lets the test
		// show that the login replaces it.
		waitUntil(() -> ContantsUtil.sessionId != null);
		String anonymous = ContantsUtil.sessionId;
		logIn(login, COURIER, PASSWORD);
		waitUntil(() -> shown(PageSelectForLoginDialog.class));
		assertNotEquals(anonymous, ContantsUtil.sessionId);
		assertEquals(ContantsUtil.sessionId, pref("session_id"));
		assertEquals(COURIER, pref("user_phone"));
		pushBound(COURIER);
		// Checks that the me tab shows the user_bind text followed by the logged-in phone.
		assertTrue(texts(main).contains(string(R.string.user_bind) + COURIER));
		waitUntil(() -> texts(main).contains("已实名验证"));
		ShadowDialog.getLatestDialog().findViewById(R.id.userPage).performClick();
		// Choosing the user page in the dialog starts MainActivity on page 3, and the login screen
		// finishes.
		assertEquals(3, started(MainActivity.class).getIntExtra("page", 0));
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginChecksAndAWrongPassword() {
		launch(MainActivity.class);
		LoginActivity login = launch(LoginActivity.class);
		assertEquals("手机号码不能为空", tip(login, R.id.login_btn));
		// Ten digits fail the phone-format check, shown in errorTips.
		logIn(login, "1380000000", PASSWORD);
		assertEquals("请输入正确的手机号码", text(login, R.id.errorTips));
		logIn(login, COURIER, "");
		assertEquals("密码不能为空", text(login, R.id.errorTips));
		logIn(login, COURIER, "654321");
		// A wrong password only brings a toast; no user phone is kept and the screen stays open.
		waitUntil(() -> "用户名或密码错误".equals(toast()));
		assertNull(ContantsUtil.userPhone);
		assertFalse(login.isFinishing());
	}

	@Test
	public void registerAUser() {
		RegistorActivity reg = launch(RegistorActivity.class);
		String phone = "13900000002";
		type(reg, R.id.user_name, phone);
		type(reg, R.id.captcha, captcha(reg, R.id.next_step, phone));
		type(reg, R.id.user_pwd, "abcde");
		type(reg, R.id.again_pwd, "abcde");
		click(reg, R.id.registor);
		waitUntil(() -> shown(PageSelectDialog.class));
		assertEquals("注册成功", toast());
		assertEquals(phone, ContantsUtil.userPhone);
		// Checks the server's new account holds the password that was typed.
		assertEquals("abcde", field(phone, "password"));
		pushBound(phone);
	}

	@Test
	public void registerChecksCountdownTakenPhoneAndExpiredCaptcha() {
		RegistorActivity reg = launch(RegistorActivity.class);
		assertEquals("手机号码不能为空", tip(reg, R.id.next_step));
		// A number starting with 2 fails the phone-format check.
		type(reg, R.id.user_name, "23900000002");
		assertEquals("请输入正确的手机号码", tip(reg, R.id.registor));
		type(reg, R.id.user_name, "13900000002");
		assertEquals("验证码不能为空", tip(reg, R.id.registor));
		type(reg, R.id.captcha, "123456");
		assertEquals("密码不能为空", tip(reg, R.id.registor));
		type(reg, R.id.user_pwd, "abcd");
		type(reg, R.id.again_pwd, "abcd");
		assertEquals("密码长度为5至15位", tip(reg, R.id.registor));
		type(reg, R.id.user_pwd, "abcde");
		assertEquals("两次输入的密码不相同", tip(reg, R.id.registor));
		type(reg, R.id.again_pwd, "abcde");
		// USER already has an account, so only the server's answer can fill errorTips here, which
		// is why the test waits for it.
		type(reg, R.id.user_name, USER);
		click(reg, R.id.registor);
		waitUntil(() -> "手机号已经注册".equals(text(reg, R.id.errorTips)));

		type(reg, R.id.user_name, "13900000002");
		String code = captcha(reg, R.id.next_step, "13900000002");
		// The captcha button cannot be clicked while its countdown runs.
		assertFalse(reg.findViewById(R.id.next_step).isClickable());
		// 61 seconds of main-looper time run the countdown out, restoring the button's text and
		// making it clickable again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(string(R.string.check_again_text), text(reg, R.id.next_step));
		assertTrue(reg.findViewById(R.id.next_step).isClickable());
		// With the codes expired on the server, the code just received is refused and no account
		// is created.
		StandInServer.expireCaptchas();
		type(reg, R.id.captcha, code);
		click(reg, R.id.registor);
		waitUntil(() -> "验证码已失效".equals(text(reg, R.id.errorTips)));
		assertNull(StandInServer.account("13900000002"));
	}

	@Test
	public void registerWithATypedCodeButNoCaptchaFetched() {
		RegistorActivity reg = launch(RegistorActivity.class);
		type(reg, R.id.user_name, "13900000002");
		type(reg, R.id.captcha, "123456");
		type(reg, R.id.user_pwd, "abcde");
		type(reg, R.id.again_pwd, "abcde");
		click(reg, R.id.registor);
		// With no captcha fetched the screen asks for a new one, and settle lets queued work
		// finish so the loading dialog can be seen closed again.
		settle();
		assertEquals("请重新获取验证码", text(reg, R.id.errorTips));
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof DialogLoading);
		assertFalse(loading.isShowing());
	}

	@Test
	public void registerACourierAndVerify() throws Exception {
		// Camera pictures go under DCIM/Camera, so storage is mounted and that folder created
		// before the camera path is used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(SdCardUtil.DCIM, "Camera").mkdirs();
		// Kept as a controller so the later singleTop intent can be delivered to this same
		// activity through newIntent.
		ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = running.get();
		meTabOf(main);
		click(main, R.id.registor);
		CourierRegistorActivity reg = follow(CourierRegistorActivity.class);
		click(reg, R.id.qiyue);
		// The agreement link opens WebActivity with from set to 3.
		assertEquals(3, started(WebActivity.class).getIntExtra("from", 0));
		String phone = "13900000003";
		type(reg, R.id.user_name, phone);
		type(reg, R.id.captcha, captcha(reg, R.id.next_step, phone));
		type(reg, R.id.user_pwd, "abcde");
		type(reg, R.id.again_pwd, "abcde");
		CheckBox agree = reg.findViewById(R.id.agree);
		assertTrue(agree.isChecked());
		agree.setChecked(false);
		// Checks that unchecking the agreement makes the register button unclickable.
		assertFalse(reg.findViewById(R.id.registor).isClickable());
		agree.setChecked(true);
		click(reg, R.id.registor);

		CourierRegistorAuthenticationActivity auth = verification(follow(CourierRegistorAuthenticationActivity.class));
		click(auth, R.id.companyName);
		Intent pick = shadowOf(auth).getNextStartedActivityForResult().intent;
		CourierRegistorCompanylistActivity companies = launch(CourierRegistorCompanylistActivity.class, pick);
		((ListView) companies.findViewById(R.id.company_list)).performItemClick(null, 1, 1);
		// The company list ran as a separately launched activity, so its result code and Intent
		// are handed back to the verification screen here.
		shadowOf(auth).receiveResult(pick, shadowOf(companies).getResultCode(), shadowOf(companies).getResultIntent());
		assertEquals("圆通速递", text(auth, R.id.companyName));
		// Three gallery picks and one camera pick cover both PhotoPickup paths.
		photo(auth, R.id.selectIdFront, false, image());
		photo(auth, R.id.selectIdBack, true, image());
		photo(auth, R.id.workFront, false, image());
		photo(auth, R.id.selectIdSelfie, false, image());
		click(auth, R.id.registor);
		waitUntil(() -> shown(PageSelectDialog.class));
		assertEquals("注册成功", toast());
		// Status 0 matches the 待审核 label the me tab shows at the end of the test.
		assertEquals("0", field(phone, "status"));
		// Clicking list position 1 shows 圆通速递 and stores company id 2.
		assertEquals("2", field(phone, "compId"));
		for (String p : new String[] {"idcardFrontPic", "idcardBackPic", "workCardPic", "deliverIdcardPic"}) {
			assertNotNull(p, field(phone, p));
		}
		pushBound(phone);
		// 我的 brings the running MainActivity back (singleTop) on its me tab.
		ShadowDialog.getLatestDialog().findViewById(R.id.userPage).performClick();
		running.newIntent(started(MainActivity.class));
		waitUntil(() -> texts(main).contains("待审核"));
		assertTrue(texts(main).contains(string(R.string.user_bind) + phone));
	}

	@Test
	public void registrationAndVerificationChecks() throws Exception {
		CourierRegistorActivity reg = launch(CourierRegistorActivity.class);
		type(reg, R.id.user_name, COURIER);
		type(reg, R.id.captcha, "123456");
		type(reg, R.id.user_pwd, "abcde");
		type(reg, R.id.again_pwd, "abcde");
		click(reg, R.id.registor);
		// COURIER is already registered, so the register screen reports it from the server's
		// answer.
		waitUntil(() -> "该手机号已经注册".equals(text(reg, R.id.errorTips)));

		LoginDto dto = new LoginDto();
		dto.phone = "13900000004";
		CourierRegistorAuthenticationActivity auth = verification(launch(CourierRegistorAuthenticationActivity.class,
				new Intent(reg, CourierRegistorAuthenticationActivity.class).putExtra("FirstProfile", true).putExtra("LoginDto", dto)));
		// Checks run in order, one toast per press: name, ID present, company, ID format, then
		// photos, each press reporting the first failure.
		type(auth, R.id.user_name, "");
		click(auth, R.id.registor);
		assertEquals("姓名不能为空", toast());
		type(auth, R.id.user_name, "张三");
		type(auth, R.id.idCard, "");
		click(auth, R.id.registor);
		assertEquals("身份证不能为空", toast());
		type(auth, R.id.idCard, "440304199002020036");
		click(auth, R.id.registor);
		assertEquals("请选择所在公司", toast());
		((Spinner) auth.findViewById(R.id.company)).setSelection(1);
		click(auth, R.id.registor);
		assertEquals("请填写正确的身份证号码", toast());
		type(auth, R.id.idCard, "440304199002020035");
		click(auth, R.id.registor);
		assertEquals("请上传身份证正面照", toast());
		File same = image();
		// Front and selfie use the same file, which the screen rejects with a toast, and no
		// account appears on the server.
		photo(auth, R.id.selectIdFront, false, same);
		photo(auth, R.id.selectIdBack, false, image());
		photo(auth, R.id.selectIdSelfie, false, same);
		click(auth, R.id.registor);
		assertEquals("不能选择相同的图片", toast());
		assertNull(StandInServer.account(dto.phone));
	}

	@Test
	public void infoStepWantsACompany() {
		// Nothing listens there: the company list fails to come.
		System.setProperty("http.proxyPort", "1");
		LoginDto dto = new LoginDto();
		dto.phone = "13900000004";
		CourierRegistorInfoActivity info = launch(CourierRegistorInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CourierRegistorInfoActivity.class).putExtra("LoginDto", dto));
		settle();
		type(info, R.id.user_name, "张三");
		type(info, R.id.idCard, "440304199002020035");
		type(info, R.id.workId, "A1");
		// Without a company the info step stops at its own check and never starts the verification
		// screen.
		assertEquals("请选择所在公司", tip(info, R.id.registor));
		assertNull(started(CourierRegistorAuthenticationActivity.class));
	}

	@Test
	public void resubmitARefusedVerification() throws Exception {
		// Status 2 makes the me tab show 未通过 with a 重新提交 link inside the state text.
		StandInServer.setStatus(COURIER, 2);
		login(COURIER, PASSWORD);
		MainActivity me = meTab();
		TextView state = me.findViewById(R.id.account_state_tv);
		waitUntil(() -> texts(me).contains("未通过"));
		Spanned span = (Spanned) state.getText();
		// The link is a ClickableSpan, so it is found in the Spanned text and its onClick called
		// directly.
		ClickableSpan link = span.getSpans(0, span.length(), ClickableSpan.class)[0];
		assertEquals("重新提交", span.subSequence(span.getSpanStart(link), span.getSpanEnd(link)).toString());
		link.onClick(state);
		CourierRegistorAuthenticationActivity auth = verification(follow(CourierRegistorAuthenticationActivity.class));
		((Spinner) auth.findViewById(R.id.company)).setSelection(3);
		// Spinner position 3 picks 中通快递, which the server then stores as the company name.
		photo(auth, R.id.selectIdFront, false, image());
		photo(auth, R.id.selectIdBack, false, image());
		photo(auth, R.id.selectIdSelfie, false, image());
		click(auth, R.id.registor);
		waitUntil(() -> shown(PageSelectDialog.class));
		// Resubmitting puts the account back to status 0, and the me tab switches to 待审核.
		assertEquals("0", field(COURIER, "status"));
		assertEquals("中通快递", field(COURIER, "compName"));
		waitUntil(() -> texts(me).contains("待审核"));
	}

	@Test
	public void resetAForgottenPassword() {
		launch(MainActivity.class);
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.reset_btn);
		ResetPasswdActivity reset = follow(ResetPasswdActivity.class);
		type(reset, R.id.phone, COURIER);
		type(reset, R.id.capton, captcha(reset, R.id.send_capton, COURIER));
		type(reset, R.id.new_pass, "abc123");
		type(reset, R.id.pass_again, "abc123");
		click(reset, R.id.resetBtn);
		waitUntil(() -> shown(PageSelectForResetPasswordDialog.class));
		assertEquals("重置密码成功", toast());
		assertEquals(COURIER, ContantsUtil.userPhone);
		assertEquals(ContantsUtil.sessionId, pref("session_id"));
		// After the reset the courier is logged in, the new session is saved in the preferences,
		// and VAILD_STATUS is true for COURIER.
		assertTrue(ContantsUtil.VAILD_STATUS);
		assertEquals("abc123", field(COURIER, "password"));
		pushBound(COURIER);
	}

	@Test
	public void resetChecksAWrongCaptchaAndARefusedCourier() {
		StandInServer.setStatus(COURIER, 2);
		launch(MainActivity.class);
		ResetPasswdActivity reset = launch(ResetPasswdActivity.class);
		assertEquals("手机号码不能为空", tip(reset, R.id.resetBtn));
		type(reset, R.id.phone, "2380000000");
		assertEquals("请输入正确的手机号码", tip(reset, R.id.resetBtn));
		type(reset, R.id.phone, COURIER);
		assertEquals("验证码不能为空", tip(reset, R.id.resetBtn));
		type(reset, R.id.capton, "123456");
		assertEquals("密码不能为空", tip(reset, R.id.resetBtn));
		type(reset, R.id.new_pass, "abcd");
		assertEquals("密码长度为5至15位", tip(reset, R.id.resetBtn));
		type(reset, R.id.new_pass, "abcde");
		assertEquals("前后密码不一致", tip(reset, R.id.resetBtn));
		type(reset, R.id.pass_again, "abcde");
		// Every field passes but no captcha was fetched yet, so the screen asks for one.
		assertEquals("请重新获取验证码", tip(reset, R.id.resetBtn));

		String code = captcha(reset, R.id.send_capton, COURIER);
		// A wrong code only gets a toast; the right code then completes the reset.
		type(reset, R.id.capton, "abcdef");
		click(reset, R.id.resetBtn);
		waitUntil(() -> "验证失败".equals(toast()));
		type(reset, R.id.capton, code);
		click(reset, R.id.resetBtn);
		waitUntil(() -> shown(PageSelectForResetPasswordDialog.class));
		// A refused courier is not verified after the reset, so the verified-only entries stay shut.
		assertFalse(ContantsUtil.VAILD_STATUS);
		assertEquals("未通过", ContantsUtil.VAILD_STATUS_TEXT);
	}

	@Test
	public void changeThePassword() {
		login(COURIER, PASSWORD);
		MainActivity me = meTab();
		click(me, R.id.update_password);
		UpdatePasswdActivity update = follow(UpdatePasswdActivity.class);
		type(update, R.id.old_user_passwd, PASSWORD);
		type(update, R.id.new_user_passwd, "abc123");
		type(update, R.id.confir_password, "abc123");
		click(update, R.id.submit);
		// Success closes the screen, so the test waits for it to finish.
		waitUntil(update::isFinishing);
		assertEquals("修改密码成功", toast());
		assertEquals("abc123", field(COURIER, "password"));
	}

	@Test
	public void changePasswordChecksAndAWrongOldPassword() {
		login(COURIER, PASSWORD);
		UpdatePasswdActivity update = launch(UpdatePasswdActivity.class);
		assertEquals("密码不能为空", tip(update, R.id.submit));
		type(update, R.id.old_user_passwd, PASSWORD);
		type(update, R.id.new_user_passwd, "abcd");
		type(update, R.id.confir_password, "abcd");
		assertEquals("密码长度为5至15位", tip(update, R.id.submit));
		type(update, R.id.new_user_passwd, PASSWORD);
		assertEquals("新旧密码不能一致", tip(update, R.id.submit));
		type(update, R.id.new_user_passwd, "abcde");
		assertEquals("前后密码不一致", tip(update, R.id.submit));
		type(update, R.id.old_user_passwd, "654321");
		type(update, R.id.confir_password, "abcde");
		click(update, R.id.submit);
		// A wrong old password is reported from the server's answer and leaves the stored password
		// unchanged.
		waitUntil(() -> "原密码错误".equals(text(update, R.id.errorTips)));
		assertEquals(PASSWORD, field(COURIER, "password"));
	}

	@Test
	public void logOutThenLogInAgainFromTheMeTab() {
		MainActivity main = launch(MainActivity.class);
		// Tapping the statistics tile with no login opens LoginActivity, and after the login
		// StatisticsActivity starts directly.
		click(main, R.id.index_statistics_rbtn);
		logIn(follow(LoginActivity.class), COURIER, PASSWORD);
		waitUntil(() -> started(StatisticsActivity.class) != null);
		meTabOf(main);
		click(main, R.id.exit_login);
		assertEquals(View.VISIBLE, main.findViewById(R.id.un_login).getVisibility());
		assertNull(ContantsUtil.userPhone);
		// Joining the three values checks in one assertion that all three preferences are empty.
		assertEquals("", pref("user_phone") + pref("session_id") + pref("key_id"));
		assertFalse(ContantsUtil.VAILD_STATUS);
		// GESTURE_ID_FLAG still holds the phone after logout.
		assertEquals(COURIER, pref("GESTURE_ID_FLAG"));
		// Logged in again from the me tab, the courier chooses where to go: the tile was served already.
		click(main, R.id.login);
		logIn(follow(LoginActivity.class), COURIER, PASSWORD);
		waitUntil(() -> shown(PageSelectForLoginDialog.class));
		// No statistics start follows the second login.
		assertNull(started(StatisticsActivity.class));
	}

	@Test
	public void meTabShowsTheVerificationAndGatesStatisticsAndScore() {
		// The same account is seen first with status 0 and then with status 1, each time on a
		// freshly launched me tab.
		StandInServer.setStatus(COURIER, 0);
		login(COURIER, PASSWORD);
		MainActivity pending = meTab();
		waitUntil(() -> texts(pending).contains("待审核"));
		assertTrue(texts(pending).contains(string(R.string.valid_status_wait)));
		click(pending, R.id.my_post);
		// For an unverified courier each tile only shows a toast, and neither screen starts.
		assertEquals(string(R.string.account_not_vaild_text), toast());
		click(pending, R.id.my_integral);
		assertNull(started(StatisticsActivity.class));
		assertNull(started(IntegralActivity.class));

		StandInServer.setStatus(COURIER, 1);
		MainActivity verified = meTab();
		waitUntil(() -> texts(verified).contains("已实名验证"));
		assertTrue(texts(verified).contains(string(R.string.valid_status_success)));
		click(verified, R.id.my_post);
		assertNotNull(started(StatisticsActivity.class));
		click(verified, R.id.my_integral);
		assertNotNull(started(IntegralActivity.class));
	}

	@Test
	public void aLoginTheServerEndedAsksToLogInAgain() {
		login(COURIER, PASSWORD);
		MainActivity me = meTab();
		// The server ends the session's login (as a logout elsewhere would): it answers 402 from now on.
		final boolean[] done = new boolean[1];
		// Sends LOGOUT with the current session through addSecRequest without the app clearing its
		// own login state.
		me.addSecRequest(new HashMap<String, Object>(), ContantsUtil.LOGOUT, response -> done[0] = true);
		waitUntil(() -> done[0]);
		click(me, R.id.update_password);
		UpdatePasswdActivity update = follow(UpdatePasswdActivity.class);
		type(update, R.id.old_user_passwd, PASSWORD);
		type(update, R.id.new_user_passwd, "abc123");
		type(update, R.id.confir_password, "abc123");
		click(update, R.id.submit);
		// The next secured request clears the session and user data, shows a toast, closes the
		// loading dialog and opens LoginActivity.
		waitUntil(() -> ContantsUtil.sessionId == null);
		assertEquals("请重新登录", toast());
		assertNull(ContantsUtil.userPhone);
		assertEquals("", pref("user_phone") + pref("session_id"));
		assertFalse(update.loading.isShowing());
		assertNotNull(started(LoginActivity.class));
	}
}
