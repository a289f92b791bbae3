package com.wg.wagua.events;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wg.wagua.R;
import com.wg.wagua.TestSupport;
import com.wg.wagua.http.HttpRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Small helpers for the activity (events) tests. */
final class Events {

	/** Creates an activity in the backend as the app's create screen sends it; returns its id. */
	static String aty(String uid, String title, String city, String type) {
		return TestSupport.post("aty/publish", "aty", "{\"city\":\"" + city + "\",\"titile\":\"" + title
				+ "\",\"detail\":\"说明" + title + "\",\"startTime\":\"2031-5-3\",\"endTime\":\"2031-6-1\",\"pices\":\"\","
				+ "\"point\":5,\"publisher\":\"" + uid + "\",\"type\":\"" + type + "\",\"userNum\":3,\"privately\":false}")
				.optString("atyId");
	}

	/** Opens the date dialog behind row, sets the date (month 1-12) and presses 完成. */
	static void pickDate(Activity a, int row, int year, int month, int day) {
		a.findViewById(row).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.getDatePicker().updateDate(year, month - 1, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> !d.isShowing());
	}

	/** Presses 完成 in the title bar and confirms "确认发布？". */
	static void submit(Activity a) {
		a.findViewById(R.id.tv_title_right).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认发布？", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> true);
	}

	/** Adds n real JPEGs at once through the picture dialog and the photo chooser; waits for the uploads. */
	static void addPhoto(Activity a, int n) throws Exception {
		a.findViewById(R.id.iv_create_action_addpic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.ns.mutiphotochoser.PhotoChoserActivity", chooser.getComponent().getClassName());
		ArrayList<String> paths = new ArrayList<>();
		for (int i = 0; i < n; i++) paths.add(TestSupport.jpeg("p" + System.nanoTime()));
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("com.ns.mutiphotochoser.extra.PHOTO_PATHS", paths));
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Today plus the given years as {year, month 1-12, day}. */
	static int[] inYears(int years) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, years);
		return new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH) };
	}

	/** Data rows of a list (header and footer left out). */
	static int rows(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The text of view id in data row i of the list, as the row builder draws it. */
	static String rowText(ListView lv, int i, int id) {
		View row = lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Waits until no app request is running and its reply has reached the screen. */
	static void settle() {
		ThreadPoolExecutor ex = (ThreadPoolExecutor) HttpRequest.LIMITED_TASK_EXECUTOR;
		TestSupport.waitFor(() -> ex.getActiveCount() == 0 && ex.getQueue().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
