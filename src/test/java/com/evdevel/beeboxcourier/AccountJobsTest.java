package com.evdevel.beeboxcourier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evdevel.beeboxcourier.activity.user.LoginActivity;
import com.evdevel.beeboxcourier.tool.Preference;
import com.evdevel.beeboxcourier.utils.ContantsUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Account jobs (issue 5): log in, register, verify, reset, change password, log out, push binding. */
public class AccountJobsTest extends AppTestCase {

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void j1LogInFromMeTab() {
		Preference.instance(RuntimeEnvironment.getApplication()).putString("BAIDUID", "push-7");
		MainActivity main = launch(MainActivity.class);
		main.findViewById(R.id.tab_me).performClick();
		waitUntil(() -> true);
		main.findViewById(R.id.login).performClick();
		LoginActivity login = follow(LoginActivity.class);
		type(login, R.id.user_name, COURIER);
		type(login, R.id.user_passwd, PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		System.out.println("TEXTS " + texts(main.getWindow().getDecorView()));
		System.out.println("STATUS " + ContantsUtil.VAILD_STATUS_TEXT + " " + ContantsUtil.sessionId);
	}

	@Test
	public void exploreLogout() {
		login(COURIER, PASSWORD);
		MainActivity main = launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("page", 3));
		waitUntil(() -> true);
		String xid = ContantsUtil.sessionId;
		main.findViewById(R.id.exit_login).performClick();
		for (int i = 0; i < 50; i++) waitUntil(() -> true);
		try { java.lang.reflect.Field f = standin.server.StandInServer.class.getDeclaredField("sessions"); f.setAccessible(true);
		for (Object e : ((java.util.Map<?,?>) f.get(null)).entrySet()) { Object v = ((java.util.Map.Entry<?,?>) e).getValue(); java.lang.reflect.Field ph = v.getClass().getDeclaredField("phone"); ph.setAccessible(true); System.out.println("SESSION " + ((java.util.Map.Entry<?,?>) e).getKey() + " " + ph.get(v)); } } catch (Exception e) { throw new RuntimeException(e); }
		System.out.println("LOGOUT toast=" + toast() + " texts=" + texts(main.getWindow().getDecorView()) + " xid=" + xid);
	}

	@Test
	public void exploreReset() {
		MainActivity main = launch(MainActivity.class);
		LoginActivity login = launch(LoginActivity.class);
		login.findViewById(R.id.reset_btn).performClick();
		com.evdevel.beeboxcourier.activity.user.ResetPasswdActivity r = follow(com.evdevel.beeboxcourier.activity.user.ResetPasswdActivity.class);
		type(r, R.id.phone, COURIER);
		r.findViewById(R.id.send_capton).performClick();
		waitUntil(() -> standin.server.StandInServer.lastSms(COURIER) != null);
		String code = standin.server.StandInServer.lastSms(COURIER).replaceAll("\\D*(\\d{6}).*", "$1");
		System.out.println("CODE " + code + " btn=" + text(r, R.id.send_capton));
		type(r, R.id.capton, code);
		type(r, R.id.new_pass, "654321");
		type(r, R.id.pass_again, "654321");
		r.findViewById(R.id.resetBtn).performClick();
		for (int i = 0; i < 100; i++) waitUntil(() -> true);
		System.out.println("RESET dlg=" + ShadowDialog.getLatestDialog() + " toast=" + toast() + " err=" + text(r, R.id.errorTips)+ " loading=" + r.loading.isShowing());
		System.out.println("RESET toast=" + toast() + " " + ContantsUtil.VAILD_STATUS + ContantsUtil.VAILD_STATUS_TEXT + " phone=" + ContantsUtil.userPhone);
	}
}
