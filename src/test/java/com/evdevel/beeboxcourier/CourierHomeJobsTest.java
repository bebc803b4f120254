package com.evdevel.beeboxcourier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.evdevel.beeboxcourier.activity.index.integral.IntegralActivity;
import com.evdevel.beeboxcourier.activity.index.statistics.StatisticsActivity;
import com.evdevel.beeboxcourier.activity.index.waitting.WaittingMailActivity;
import com.evdevel.beeboxcourier.activity.user.LoginActivity;
import com.evdevel.beeboxcourier.utils.ContantsUtil;
import com.github.mikephil.charting.charts.BarChart;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.server.StandInServer;

public class CourierHomeJobsTest extends AppTestCase {

	@Test
	public void explore() {
		MainActivity main = launch(MainActivity.class);
		main.findViewById(R.id.index_waitting_mail_rbtn).performClick();
		System.out.println("toast " + toast() + " cls " + ContantsUtil.activityCls);
		Intent i = nextStarted();
		System.out.println("started " + i);
		LoginActivity login = launch(LoginActivity.class, i);
		((EditText) login.findViewById(R.id.user_name)).setText(COURIER);
		((EditText) login.findViewById(R.id.user_passwd)).setText(PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		WaittingMailActivity w = follow(WaittingMailActivity.class);
		ViewPager vp = (ViewPager) w.findViewById(R.id.waitting_view_pager);
		waitUntil(() -> !w.loading.isShowing());
		for (int p = 0; p < vp.getChildCount(); p++) {
			ListView lv = (ListView) vp.getChildAt(p).findViewById(R.id.list);
			System.out.println("page " + p + " rows " + lv.getAdapter().getCount());
			for (int r = 0; r < lv.getAdapter().getCount(); r++) System.out.println("  " + texts(lv.getAdapter().getView(r, null, lv)));
		}
		ListView lv = (ListView) vp.getChildAt(0).findViewById(R.id.list);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.message).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		System.out.println("dialog " + texts(d.getWindow().getDecorView()));
		d.findViewById(R.id.alert_confirm).performClick();
		waitUntil(() -> !w.loading.isShowing());
		System.out.println("toast " + toast() + " sms " + StandInServer.lastSms("13900000011"));

		main.findViewById(R.id.index_statistics_rbtn).performClick();
		StatisticsActivity s = follow(StatisticsActivity.class);
		waitUntil(() -> !s.loading.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		System.out.println("stats " + texts(s.getWindow().getDecorView()));
		BarChart chart = (BarChart) s.findViewById(R.id.mChart);
		System.out.println("chart " + chart.getData().getXVals());
		s.findViewById(R.id.week).performClick();
		System.out.println("week " + chart.getData().getXVals() + " " + chart.getData().getDataSetByIndex(0).getYVals());
		s.findViewById(R.id.month).performClick();
		System.out.println("month " + chart.getData().getXVals());

		main.findViewById(R.id.index_integral_rbtn).performClick();
		IntegralActivity ig = follow(IntegralActivity.class);
		waitUntil(() -> !ig.loading.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		System.out.println("integral " + texts(ig.getWindow().getDecorView()));

		main.findViewById(R.id.tab_message).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitUntil(() -> !main.loading.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		System.out.println("messages " + texts(main.findViewById(R.id.main_content)));
	}
}
