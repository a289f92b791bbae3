/*
 * Smoke run of the app under Robolectric. It starts the in-process backend unless wagua.server is
 * set, then resolves and launches the launcher activity. After a wait it prints every visible
 * non-empty text on the first screen and the map marker count. It then taps the control that shows
 * the list, waits again, prints the list's texts, and pauses, stops and destroys the activity.
 */
package com.wg.wagua;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: runs the backend replacement (unless -Dwagua.server names one) and the app's
 * launcher activity, prints the texts the first screen shows, on the map and then in the list,
 * and stops both. Run with: mvn -B -q test -Dtest=StartApp -Dredirect.output=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Must run before the launcher starts, so the app picks up the backend address this sets.
		if (System.getProperty("wagua.server") == null) TestSupport.server();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Resolving through the package manager finds the activity the manifest marks
		// MAIN/LAUNCHER, not a fixed class.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
		Activity activity = controller.get();
		// Idles the looper for a fixed 3 s so asynchronous loads can land. This condition always
		// comes true before waitFor's 15 s limit.
		pause(3000);
		StringBuilder out = new StringBuilder("==== " + launcher.getSimpleName() + ": " + activity.getApplication().getClass().getSimpleName()
				+ ", backend " + System.getProperty("wagua.server") + " ====\n");
		texts(activity.getWindow().getDecorView(), out);
		com.amap.api.maps2d.MapView map = activity.findViewById(R.id.mv_home_map);
		out.append("[map markers: ").append(map.getMap().getMapScreenMarkers().size()).append("]\n---- list ----\n");
		activity.findViewById(R.id.iv_home_map_right).performClick();
		pause(3000);
		texts(activity.findViewById(R.id.ll_home_list), out);
		System.out.println(out.append("====").toString());
		controller.pause().stop().destroy();
	}

	private static void pause(long ms) {
		long end = System.currentTimeMillis() + ms;
		TestSupport.waitFor(() -> System.currentTimeMillis() > end);
	}

	private static void texts(View view, StringBuilder out) {
		// isShown is false if this view or any ancestor is not visible, so hidden subtrees are
		// skipped whole.
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
