/*
 * Caches the child views of a list row in a SparseArray kept as the row view's tag, so repeated
 * lookups on a recycled convertView skip findViewById.
 */
package com.tortavan.etaoke.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行的 ViewHolder：子视图缓存在 convertView 的 tag 里
 */
public final class ViewHolderUtil {

	private ViewHolderUtil() {
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		// The row's tag is reserved for this cache; any other tag object makes this cast throw
		// ClassCastException.
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			// An id that is not found caches null, so it is searched again on every call.
			child = convertView.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}
