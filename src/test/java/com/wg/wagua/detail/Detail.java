package com.wg.wagua.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wg.wagua.R;
import com.wg.wagua.TestSupport;
import com.wg.wagua.activity.WaGuaDetailsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Small helpers for the gua detail tests. */
final class Detail {

	/** Publishes a gua in Beijing with two pictures through the backend; returns guaId and authCode. */
	static JSONObject publish(String owner, String title) {
		String pic = "http://localhost:" + TestSupport.server().getPort() + "/files/";
		return TestSupport.post("gua/publish", "gua", "{\"title\":\"" + title + "\",\"detail\":\"埋在树下\",\"publisher\":"
				+ owner + ",\"virtual\":true,\"private\":false,\"city\":\"北京\",\"dx\":\"116.397\",\"dy\":\"39.908\","
				+ "\"pices\":\"[\\\"" + pic + "a.jpg\\\",\\\"" + pic + "b.jpg\\\"]\",\"addr\":\"天安门\",\"point\":5}");
	}

	static int comment(int guaId, String userId, String content, int type) {
		return TestSupport.post("reply/add", "reply", "{\"guaId\":" + guaId + ",\"content\":\"" + content
				+ "\",\"pices\":\"\",\"atyId\":0,\"userId\":\"" + userId + "\",\"type\":" + type + "}").optInt("replyId");
	}

	/** Opens the detail as the lists do (Bundle int "guaId") and waits until the gua is shown. */
	static ActivityController<WaGuaDetailsActivity> open(int guaId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WaGuaDetailsActivity.class).putExtra("guaId", guaId);
		return shown(Robolectric.buildActivity(WaGuaDetailsActivity.class, i).setup());
	}

	static ActivityController<WaGuaDetailsActivity> shown(ActivityController<WaGuaDetailsActivity> c) {
		TextView title = c.get().findViewById(R.id.tv_wagua_base_title);
		TestSupport.waitFor(() -> title.getText().length() > 0);
		return c;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Clicks an item of the popup menu the screen shows last. */
	static void popup(int id) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id)
				.performClick();
	}

	/** The activity the screen started next must be of this class; returns its intent. */
	static Intent started(Activity from, Class<?> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next == null ? null : next.getComponent().getClassName());
		return next;
	}

	/** The texts of row i of a list, as the list's adapter draws it. */
	static String row(ListView list, int i) {
		StringBuilder sb = new StringBuilder();
		texts(list.getAdapter().getView(i, null, list), sb);
		return sb.toString();
	}

	/** Whether a comment row shows its auth label with a background (the blue of 埋家). */
	static boolean authBackground(View row) {
		View auth = row.findViewById(R.id.tv_comment_list_item_auth);
		return auth.getVisibility() == View.VISIBLE && auth.getBackground() != null;
	}

	static void texts(View v, StringBuilder sb) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
		}
	}

	static JSONObject gua(int guaId, String uid) {
		try {
			return TestSupport.get("gua/everybody/" + guaId + "/" + uid).getJSONObject("gua");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static JSONArray keeps(String userId) {
		try {
			return TestSupport.get("keep/list/" + userId + "/0/1/10").getJSONObject("keeps").getJSONArray("list");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static JSONArray replies(int guaId) {
		try {
			return TestSupport.get("reply/gua/" + guaId + "/1/100").getJSONObject("replys").getJSONArray("list");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
