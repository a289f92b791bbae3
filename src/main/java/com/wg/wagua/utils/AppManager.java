/*
 * Tracks open activities in one shared list so pages can be closed by class or all at once.
 * addActivity and finishActivity(Activity) only update the list. The Class-based method and
 * popAllActivityExcept also finish the matching pages.
 */
package com.wg.wagua.utils;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

/**
 * 记录已打开的 BaseActivity，用于按类关闭页面。
 */
public class AppManager {
	private static AppManager instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// Duplicates are ignored, so one page appears at most once.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/**
	 * 由 onDestroy 调用：只从记录中移除。
	 */
	public void finishActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭该类的所有页面。
	 */
	public void finishActivity(Class<?> cls) {
		// Iterates over a copy because close removes from the live list. The class check uses ==,
		// so subclasses do not match.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (activity.getClass() == cls) {
				close(activity);
			}
		}
	}

	/**
	 * 关闭除所给类以外的所有页面。
	 */
	public void popAllActivityExcept(Class<?>... keep) {
		outer: for (Activity activity : new ArrayList<Activity>(activities)) {
			for (Class<?> cls : keep) {
				if (activity.getClass() == cls) {
					continue outer;
				}
			}
			close(activity);
		}
	}

	private void close(Activity activity) {
		activities.remove(activity);
		// Pages that are already finishing are only dropped from the list, not finished again.
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}
}
