package com.evdevel.beeboxcourier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evdevel.beeboxcourier.activity.book.BookBeeboxActivity;
import com.evdevel.beeboxcourier.activity.book.BookBeeboxOrderSubmitSucessActivity;
import com.evdevel.beeboxcourier.activity.extend.BeeboxMapShowActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Issue 7: booking locker cells (J16), paying (J17), my bookings (J18), detail (J19), cancel (J20). */
public class BookingJobsTest extends AppTestCase {

	@Test
	public void bookCellsAtANearbyLockerAndReachThePaymentScreen() {
		BookBeeboxActivity book = openBooking();
		BeeboxMapShowActivity map = openMap(book);
		ListView list = map.findViewById(R.id.list);
		assertEquals("福田中心蜜蜂箱", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name)).getText().toString());
		list.performItemClick(null, 0, 0);
		handBack(book, map);
		waitUntil(() -> "1".equals(text(book, R.id.super_large_beebox_count)));
		assertEquals("福田中心蜜蜂箱", text(book, R.id.beebox_name));
		assertEquals("1.50元/天", text(book, R.id.small_beebox_fee));
		add(book, R.id.small_beebox_book_count, 2);
		add(book, R.id.large_beebox_book_count, 1);
		book.findViewById(R.id.end_time_select_button).performClick();
		pickDate(4);
		assertEquals("3", text(book, R.id.sum_day_edt));
		assertEquals("21.00", text(book, R.id.fee));
		book.findViewById(R.id.agree).performClick();
		book.findViewById(R.id.submit_btn).performClick();
		BookBeeboxOrderSubmitSucessActivity pay = follow(BookBeeboxOrderSubmitSucessActivity.class);
		assertTrue(book.isFinishing());
		waitUntil(() -> text(pay, R.id.order_id).startsWith("BK"));
		assertEquals("福田中心蜜蜂箱", text(pay, R.id.beeboxName));
		assertEquals("3", text(pay, R.id.rentDayEdt));
		assertEquals("21.00元", text(pay, R.id.rentFeeEdt));
		assertEquals("2", text(pay, R.id.smallBeeboxBookCount));
	}

	// ---- helpers ----

	private static BookBeeboxActivity openBooking() {
		login(COURIER, PASSWORD);
		MainActivity main = launch(MainActivity.class);
		main.findViewById(R.id.index_rent_rbtn).performClick();
		BookBeeboxActivity book = follow(BookBeeboxActivity.class);
		waitUntil(() -> !book.loading.isShowing());
		return book;
	}

	private static BeeboxMapShowActivity openMap(BookBeeboxActivity book) {
		book.findViewById(R.id.searchDevBtn).performClick();
		BeeboxMapShowActivity map = follow(BeeboxMapShowActivity.class);
		ListView list = map.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		return map;
	}

	/** Hands the map screen's result back to the booking screen, as the system does when it closes. */
	private static void handBack(BookBeeboxActivity book, android.app.Activity from) {
		assertTrue(from.isFinishing());
		shadowOf(book).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private static void add(android.app.Activity a, int counter, int times) {
		for (int i = 0; i < times; i++) {
			((ViewGroup) a.findViewById(counter)).getChildAt(2).performClick();
		}
	}

	/** Picks today plus the given days in the date picker that is showing. */
	private static void pickDate(int days) {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
