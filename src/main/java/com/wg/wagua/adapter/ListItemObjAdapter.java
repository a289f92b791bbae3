package com.wg.wagua.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Generic adapter over the caller's own list (held by reference); rows come from a ListItem.
 * The context is not used for inflating: it may be the unattached application.
 */
public class ListItemObjAdapter<T> extends BaseAdapter {

	private Context context;
	private List<T> list;
	private ListItem listItem;

	public ListItemObjAdapter(Context context, List<T> list, ListItem listItem) {
		this.context = context;
		this.list = list;
		this.listItem = listItem;
	}

	/**
	 * Appends the items of a page not already in the backing list (callers may have added them
	 * to it already), then refreshes.
	 */
	public void add(List<T> more) {
		if (more != null && more != list) {
			for (T t : more) {
				if (!list.contains(t)) {
					list.add(t);
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return listItem.getView(position, convertView, parent);
	}
}
