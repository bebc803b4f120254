package com.evdevel.beeboxcourier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.evdevel.beeboxcourier.activity.index.attention.AttentionListActivity;
import com.evdevel.beeboxcourier.activity.index.query.ExpressDetailActivity;
import com.evdevel.beeboxcourier.activity.index.query.QueryCaptureActivity;
import com.evdevel.beeboxcourier.activity.index.query.QueryListActivity;
import com.evdevel.beeboxcourier.activity.index.search.ExpressQueryActivity;
import com.evdevel.beeboxcourier.activity.index.search.ExpressResultListActivity;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dto.PackageInfoDto;
import com.evdevel.beeboxcourier.utils.ContantsUtil;
import com.evdevel.beeboxcourier.widget.listview.PullRefListView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/** The user side's jobs (J22-J30, J32) through the app's own screens against the stand-in server. */
public class UserJobsTest extends AppTestCase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void clearScanImage() {
		System.clearProperty("beebox.scan.image");
	}

	@Test
	public void queryByNumberAndByPhoneWithHistory() {
		ExpressQueryActivity query = launch(ExpressQueryActivity.class);
		search(query, "sf1234567890");
		ExpressDetailActivity detail = follow(ExpressDetailActivity.class);
		waitUntil(() -> "SF1234567890".equals(text(detail, R.id.idTv)));
		assertEquals("王小明", text(detail, R.id.senderName));
		assertEquals("李华", text(detail, R.id.addresseeName));
		assertEquals("福田中心蜜蜂箱", text(detail, R.id.beeboxName));
		assertEquals(Arrays.asList("已投递到福田中心蜜蜂箱，请及时取件", "快递员已揽件", "已下单"), events(detail));
		// anonymous: offered to follow, not sent to log in
		waitUntil(() -> detail.rightBtn.getVisibility() == View.VISIBLE);
		assertEquals("关注", detail.rightBtn.getText().toString());

		search(query, "13900000021");
		ExpressResultListActivity result = follow(ExpressResultListActivity.class);
		assertEquals("“13900000021”的查询结果", text(result, R.id.searchTipsTv));
		ListView list = result.findViewById(R.id.queryList);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("SF1234567890"));

		// newest first, upper-cased, each once
		search(query, "sf1234567890");
		follow(ExpressDetailActivity.class);
		assertEquals(Arrays.asList("SF1234567890", "13900000021"), history(query));
		query.findViewById(R.id.cleanRecord).performClick();
		assertEquals(0, ((ListView) query.findViewById(R.id.queryList)).getAdapter().getCount());
		assertEquals(0, history(launch(ExpressQueryActivity.class)).size());
	}

	@Test
	public void queryWithEmptyInputOrNothingFound() {
		ExpressQueryActivity query = launch(ExpressQueryActivity.class);
		search(query, "  ");
		assertEquals("请输入查询信息", toast());
		search(query, "XX0000000000");
		ExpressResultListActivity none = follow(ExpressResultListActivity.class);
		assertEquals(View.VISIBLE, none.findViewById(R.id.emptyLy).getVisibility());
		assertEquals("没有找到与“XX0000000000”相关的快递", text(none, R.id.content));
		search(query, "13700000000");
		none = follow(ExpressResultListActivity.class);
		assertEquals(View.VISIBLE, none.findViewById(R.id.emptyLy).getVisibility());
	}

	@Test
	public void scanABarCodeToQuery() throws Exception {
		scanImage(BarcodeFormat.CODE_128, "SF1234567891");
		launch(QueryCaptureActivity.class);
		ExpressDetailActivity detail = follow(ExpressDetailActivity.class);
		waitUntil(() -> "SF1234567891".equals(text(detail, R.id.idTv)));
		assertEquals("运输中", text(detail, R.id.stateTv));
		assertEquals(Arrays.asList("SF1234567891"), history(launch(ExpressQueryActivity.class)));
	}

	@Test
	public void scanRejectsShortCodesAndFindsNothingForUnknownOnes() throws Exception {
		scanImage(BarcodeFormat.CODE_128, "SF12345");
		launch(QueryCaptureActivity.class);
		waitUntil(() -> "扫描错误，请重新对准条形码".equals(toast()));
		scanImage(BarcodeFormat.CODE_128, "SF9999999999");
		launch(QueryCaptureActivity.class);
		ExpressResultListActivity none = follow(ExpressResultListActivity.class);
		assertEquals("没有找到与“SF9999999999”相关的快递", text(none, R.id.content));
	}

	@Test
	public void parcelDetailFollowAndUnfollow() {
		login(USER, PASSWORD);
		ExpressDetailActivity detail = detail("SF1234567891");
		assertEquals(Arrays.asList("快件运输中", "已下单"), events(detail));
		assertEquals("关注", detail.rightBtn.getText().toString());
		detail.rightBtn.performClick();
		assertEquals("取消关注", detail.rightBtn.getText().toString());
		waitUntil(() -> !detail.loading.isShowing());
		ExpressDetailActivity again = detail("SF1234567891");
		assertEquals("取消关注", again.rightBtn.getText().toString());
		// a second screen still showing the follow fails to delete it once the first has
		ExpressDetailActivity stale = detail("SF1234567891");
		again.rightBtn.performClick();
		waitUntil(() -> !again.loading.isShowing());
		assertEquals("关注", again.rightBtn.getText().toString());
		stale.rightBtn.performClick();
		waitUntil(() -> "删除失败".equals(toast()));
		assertEquals("关注", detail("SF1234567891").rightBtn.getText().toString());
	}

	@Test
	public void followedParcelsListFilterUnfollowOnLeavingAndAdd() {
		login(USER, PASSWORD);
		detail("SF1234567892").rightBtn.performClick();
		AttentionListActivity attention = attention();
		PullRefListView list = attention.findViewById(R.id.attentionList);
		assertEquals(Arrays.asList("SF1234567890", "SF1234567892"), ids(list, R.id.id));
		((EditText) attention.findViewById(R.id.attentionSearchEdt)).setText("赵强");
		assertEquals(Arrays.asList("SF1234567892"), ids(list, R.id.id));
		((EditText) attention.findViewById(R.id.attentionSearchEdt)).setText("");
		assertEquals(2, ids(list, R.id.id).size());
		list.performItemClick(list, 1, 1);
		assertEquals("SF1234567890", ((PackageInfoDto) nextStarted().getSerializableExtra("PackageInfoDto")).id);

		// marked rows are unfollowed when the screen is left
		row(list, 0).findViewById(R.id.cancelAttentionBtn).performClick();
		watch();
		attention.onBackPressed();
		assertTrue(attention.isFinishing());
		waitUntil(() -> done.contains(ContantsUtil.FAV_DEL));
		assertEquals(Arrays.asList("SF1234567892"), ids(attention().findViewById(R.id.attentionList), R.id.id));

		attention.rightBtn.performClick();
		assertEquals(ExpressQueryActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void mySentAndReceivedParcels() {
		login(USER, PASSWORD);
		QueryListActivity query = launch(QueryListActivity.class);
		PullRefListView sent = tab(query, 0), received = tab(query, 1);
		waitUntil(() -> received.getAdapter().getCount() > 1 && sent.getAdapter().getCount() > 1);
		assertEquals(Arrays.asList("SF1234567890"), ids(sent, R.id.queryPackId));
		assertEquals(Arrays.asList("SF1234567891", "SF1234567892"), ids(received, R.id.queryPackId));
		assertEquals(View.INVISIBLE, row(received, 0).findViewById(R.id.signIv).getVisibility());
		assertEquals(View.VISIBLE, row(received, 1).findViewById(R.id.signIv).getVisibility());
		assertEquals("运输中", ((TextView) row(received, 0).findViewById(R.id.state)).getText().toString());

		((RadioButton) query.findViewById(R.id.send_me)).setChecked(true);
		assertEquals(1, ((ViewPager) query.findViewById(R.id.queryViewPager)).getCurrentItem());
		EditText filter = query.findViewById(R.id.querySearchEdt);
		filter.setText("赵强");
		assertEquals(Arrays.asList("SF1234567892"), ids(received, R.id.queryPackId));
		assertEquals(Arrays.asList("SF1234567890"), ids(sent, R.id.queryPackId));
		received.performItemClick(received, 1, 1);
		ExpressDetailActivity detail = follow(ExpressDetailActivity.class);
		waitUntil(() -> "SF1234567892".equals(text(detail, R.id.idTv)));
		filter.setText("");
		assertEquals(2, ids(received, R.id.queryPackId).size());
	}

	// ---- helpers ----

	private final List<String> done = new CopyOnWriteArrayList<>();
	private RequestQueue watched;

	/** Records the URL of every request the app's queue finishes from now on. */
	private void watch() {
		if (watched != BasicActivity.mRequestQueue) {
			watched = BasicActivity.mRequestQueue;
			watched.addRequestFinishedListener(request -> done.add(request.getUrl()));
		}
	}

	private static AttentionListActivity attention() {
		AttentionListActivity attention = launch(AttentionListActivity.class);
		waitUntil(() -> !attention.loading.isShowing());
		return attention;
	}

	private static PullRefListView tab(QueryListActivity query, int index) {
		Fragment page = query.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.queryViewPager + ":" + index);
		return page.getView().findViewById(R.id.list);
	}

	/** A row of a list whose header is row 0, as the adapter makes it. */
	private static View row(ListView list, int index) {
		return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
	}

	private static List<String> ids(ListView list, int idView) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
			out.add(((TextView) row(list, i).findViewById(idView)).getText().toString());
		}
		return out;
	}

	/** ExpressDetailActivity as the lists open it, once its parcel and follow state are in. */
	private static ExpressDetailActivity detail(String id) {
		PackageInfoDto dto = new PackageInfoDto();
		dto.id = id;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpressDetailActivity.class)
				.putExtra("title", "快递详情").putExtra("PackageInfoDto", dto);
		ExpressDetailActivity detail = launch(ExpressDetailActivity.class, intent);
		waitUntil(() -> detail.rightBtn.getVisibility() == View.VISIBLE);
		return detail;
	}

	/** Types into the search field and taps its search icon. */
	private static void search(ExpressQueryActivity query, String input) {
		EditText edit = query.findViewById(R.id.expressSearchEdt);
		edit.setText(input);
		edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, edit.getWidth(), 1, 0));
		waitUntil(() -> !query.loading.isShowing());
	}

	private static List<String> history(ExpressQueryActivity query) {
		ListView list = query.findViewById(R.id.queryList);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.addAll(texts(list.getAdapter().getView(i, null, list)));
		}
		return out;
	}

	private static List<String> events(ExpressDetailActivity detail) {
		ListView list = detail.findViewById(R.id.stateListView);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.detailTextTv)).getText().toString());
		}
		return out;
	}

	private static String text(BasicActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Puts a code into the image that the scanner stand-in reads. */
	private void scanImage(BarcodeFormat format, String content) throws Exception {
		BitMatrix m = format == BarcodeFormat.QR_CODE ? new QRCodeWriter().encode(content, format, 240, 240)
				: new Code128Writer().encode(content, format, 480, 120);
		BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				image.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		File file = folder.newFile();
		ImageIO.write(image, "png", file);
		System.setProperty("beebox.scan.image", file.getPath());
	}
}
