/*
 * Keeps one lazily created, process-wide stack of Activities in push order. Callers push each
 * Activity themselves, and every pop both finishes the Activity and drops it from the stack.
 */
package com.tortavan.etaoke.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 界面栈：记录打开的 Activity，用于逐个或全部关闭
 */
public class ScreenManager {

	private static ScreenManager sInstance;

	private final Stack<Activity> mActivityStack = new Stack<Activity>();

	private ScreenManager() {
	}

	public static synchronized ScreenManager getInstance() {
		if (sInstance == null) {
			sInstance = new ScreenManager();
		}
		return sInstance;
	}

	public void pushActivity(Activity activity) {
		mActivityStack.add(activity);
	}

	/** 关闭并移出栈顶的 Activity */
	public void popActivity() {
		if (!mActivityStack.isEmpty()) {
			popActivity(mActivityStack.lastElement());
		}
	}

	/** 关闭并移出指定的 Activity */
	public void popActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
			// remove drops only the first match, so an Activity pushed twice stays in the stack
			// once.
			mActivityStack.remove(activity);
		}
	}

	/** 关闭除 cls 类之外的所有 Activity；cls 为 null 时全部关闭 */
	public void popAllActivityExceptOne(Class<?> cls) {
		// Iterates over a copy because popActivity removes entries from mActivityStack, which
		// would break iteration over the live stack.
		List<Activity> activities = new ArrayList<Activity>(mActivityStack);
		for (Activity activity : activities) {
			if (cls == null || !cls.equals(activity.getClass())) {
				popActivity(activity);
			}
		}
	}

	public void popAllActivitys() {
		popAllActivityExceptOne(null);
	}
}
