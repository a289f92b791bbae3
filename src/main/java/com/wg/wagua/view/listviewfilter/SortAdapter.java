/*
 * ListView adapter for followed users, where each row shows an avatar loaded through Universal
 * Image Loader, a nick and a sign. A row shows a letter header when it is the first row whose
 * sortLetters starts with that letter, so headers only group correctly when rows arrive grouped by
 * letter, e.g. sorted by PinyinComparator. updateListView swaps in another list, such as a
 * filtered one, and redraws.
 */
package com.wg.wagua.view.listviewfilter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wg.wagua.R;
import com.wg.wagua.domain.MyFocusListInfo;

import java.util.List;

/**
 * 关注的人列表: avatar, nick and sign, with a letter header on the first row of each letter.
 */
public class SortAdapter extends BaseAdapter {

	private Context context;
	private List<MyFocusListInfo> list;

	public SortAdapter(Context context, List<MyFocusListInfo> list) {
		this.context = context;
		this.list = list;
	}

	/** Replaces the rows (e.g. with a filtered list) and refreshes. */
	public void updateListView(List<MyFocusListInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public MyFocusListInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** First letter of the row at position. */
	public int getSectionForPosition(int position) {
		// The section is the char code of the first letter, e.g. "B" gives 66. A null or empty
		// sortLetters throws here.
		return list.get(position).sortLetters.charAt(0);
	}

	/** First position whose letter is section, or -1. */
	public int getPositionForSection(int section) {
		// Linear scan from the top, so each call costs O(n), and getView makes one call per bound
		// row.
		for (int i = 0; i < getCount(); i++) {
			String letters = list.get(i).sortLetters;
			// Compares the upper-cased first char with section as a char code, skipping rows with
			// no letters.
			if (letters != null && letters.length() > 0 && letters.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// Inflates only when no view is recycled, and caches the child views in the tag. The
		// header branch below sets visibility on every bind, so recycled rows never keep a stale
		// header.
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sort_list, parent, false);
			holder = new ViewHolder();
			holder.tvLetter = (TextView) view.findViewById(R.id.tv_sort_catalog);
			holder.ivIcon = (ImageView) view.findViewById(R.id.iv_sort_icon);
			holder.tvNick = (TextView) view.findViewById(R.id.tv_sort_nick);
			holder.tvSign = (TextView) view.findViewById(R.id.tv_sort_sign);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		MyFocusListInfo info = list.get(position);
		// 该字母第一次出现时显示字母标题
		if (getPositionForSection(getSectionForPosition(position)) == position) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(info.sortLetters);
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}
		holder.tvNick.setText(info.fouceUserNick);
		holder.tvSign.setText(info.fouceUserSign);
		// Runs on every bind, recycled views included, so the image view is pointed at this row's
		// icon.
		ImageLoader.getInstance().displayImage(info.fouceUserIcon, holder.ivIcon);
		return view;
	}

	static class ViewHolder {
		TextView tvLetter;
		ImageView ivIcon;
		TextView tvNick;
		TextView tvSign;
	}
}
