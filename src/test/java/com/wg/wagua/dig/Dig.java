package com.wg.wagua.dig;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wg.wagua.R;
import com.wg.wagua.TestSupport;
import com.wg.wagua.activity.MainActivity;
import com.wg.wagua.activity.WaDaoOrNoActivity;
import com.wg.wagua.activity.WaGuaDetailsActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Small helpers shared by the dig and list tests. */
final class Dig {

	/** Publishes a gua as owner through the backend; returns its data (guaId, authCode). */
	static JSONObject publish(String owner, String title, boolean virtual) {
		return TestSupport.post("gua/publish", "gua", "{\"title\":\"" + title + "\",\"detail\":\"简介\",\"publisher\":"
				+ owner + ",\"virtual\":" + virtual + ",\"private\":false,\"city\":\"北京\",\"dx\":\"116.39\","
				+ "\"dy\":\"39.90\",\"pices\":\"[]\",\"addr\":\"天安门\",\"point\":1}");
	}

	static int publishId(String owner, String title) {
		try {
			return publish(owner, title, false).getInt("guaId");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A field of a user's profile as the backend reports it. */
	static String user(String id, String key) {
		try {
			return TestSupport.get("user/info/" + id + "/" + id).getJSONObject("user").getString(key);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Opens the gua detail as the logged-in user and waits until it shows the gua. */
	static WaGuaDetailsActivity detail(int guaId, String title) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WaGuaDetailsActivity.class).putExtra("guaId", guaId);
		WaGuaDetailsActivity a = Robolectric.buildActivity(WaGuaDetailsActivity.class, i).setup().get();
		TextView head = a.findViewById(R.id.tv_title_content);
		TestSupport.waitFor(() -> title.equals(head.getText().toString()));
		return a;
	}

	/** Taps "挖到了" on the detail screen, then the given item of its popup. */
	static void digMenu(Activity detail, int item) {
		detail.findViewById(R.id.btn_wagua_detail_wadao).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item)
				.performClick();
	}

	/** The dig form with the extras the detail screen passes. */
	static WaDaoOrNoActivity digForm(int guaId, boolean virtual, String authCode) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WaDaoOrNoActivity.class).putExtra("guaId", guaId)
				.putExtra("atyId", "0").putExtra("virtual", virtual).putExtra("authCode", authCode)
				.putExtra("addr", "天安门");
		return Robolectric.buildActivity(WaDaoOrNoActivity.class, i).setup().get();
	}

	/** Picks photos through the chooser ("从相册选择", result 10000) and waits for their uploads. */
	static void addPhotos(Activity a, String... paths) {
		ShadowActivity s = shadowOf(a);
		a.findViewById(R.id.iv_wadao_add_image).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent toPick = s.getNextStartedActivityForResult().intent;
		s.receiveResult(toPick, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra("com.ns.mutiphotochoser.extra.PHOTO_PATHS", new ArrayList<>(Arrays.asList(paths))));
		Dialog loading = ShadowDialog.getLatestDialog();
		TestSupport.waitFor(() -> !loading.isShowing());
	}

	/** Switches MainActivity to the backpack tab; returns the tab's view. */
	static View backpack(MainActivity a) {
		a.findViewById(R.id.rb_backpack).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment main = a.getSupportFragmentManager().findFragmentByTag("main");
		return main.getChildFragmentManager().findFragmentByTag("backpack").getView();
	}

	/** Replies the backend holds for a gua. */
	static JSONArray replies(int guaId) {
		try {
			return TestSupport.get("reply/gua/" + guaId + "/1/100").getJSONObject("replys").getJSONArray("list");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Private state of the backend replacement (reports have no read route). */
	@SuppressWarnings("unchecked")
	static <T> T backendField(String name) throws Exception {
		Object backend = field(TestSupport.server(), "backend");
		return (T) field(backend, name);
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Data rows of a list (without header and footer views). */
	static int rows(ListView l) {
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** All texts under a view, joined by "|". */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}
}
