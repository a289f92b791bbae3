/*
 * Shows the cities from the all_cities string array as an A–Z list and returns the picked name as
 * the "city" extra. initData gives each name a group letter and sorts the full list into
 * sourceList. showList is the subset on screen, kept in sourceList order. The adapter, the sidebar
 * jump and the item click all index into showList, so positions always line up. Typing in the
 * filter box rebuilds showList from sourceList and refreshes the adapter.
 */
package com.wg.wagua.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wg.wagua.R;
import com.wg.wagua.common.BaseActivity;
import com.wg.wagua.view.citylistview.PinyinComparator;
import com.wg.wagua.view.citylistview.SortModel;
import com.wg.wagua.view.listviewfilter.CharacterParser;
import com.wg.wagua.view.listviewfilter.ClearEditText;
import com.wg.wagua.view.listviewfilter.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 城市列表（A-Z），选中后返回 "city"
 *
 */
public class AllCityListActivity extends BaseActivity implements
		SideBar.OnTouchingLetterChangedListener, AdapterView.OnItemClickListener {

	@ViewInject(R.id.ll_title_left)
	private LinearLayout llLeftBack;
	@ViewInject(R.id.tv_title_content)
	private TextView tvTitle;
	@ViewInject(R.id.cet_city_filter_edit)
	private ClearEditText cetFilter;
	@ViewInject(R.id.lv_all_city)
	private ListView lvCity;
	@ViewInject(R.id.tv_city_dialog)
	private TextView tvDialog;
	@ViewInject(R.id.sb_city_sidebar)
	private SideBar sideBar;

	private CharacterParser characterParser;
	/**
	 * Every city in sorted order; filterData reads it and never changes it.
	 */
	private List<SortModel> sourceList = new ArrayList<SortModel>();
	/**
	 * The rows on screen; cleared and refilled by each filter pass.
	 */
	private List<SortModel> showList = new ArrayList<SortModel>();
	private CityAdapter adapter;
	// pinyin4j 对多音字取第一个读音，这几个城市名首字要改
	private static final String[][] CITY_PINYIN = { { "长", "chang" }, { "重", "chong" }, { "厦", "xia" } };

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_all_city_list);
	}

	@Override
	public void initView() {
		ViewUtils.inject(this);
		llLeftBack.setOnClickListener(this);
		tvTitle.setText("选择城市");
		sideBar.setTextView(tvDialog);
		sideBar.setOnTouchingLetterChangedListener(this);
		lvCity.setOnItemClickListener(this);
		cetFilter.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterData(s.toString().trim());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		characterParser = CharacterParser.getInstance();
		for (String name : getResources().getStringArray(R.array.all_cities)) {
			SortModel model = new SortModel();
			model.setName(name);
			String pinyin = getPinyin(name);
			// Example: "长沙" gets its reading from CITY_PINYIN as "chang" plus the rest, so its
			// letter is "C". An empty reading becomes "#".
			String letter = TextUtils.isEmpty(pinyin) ? "#" : pinyin.substring(0, 1).toUpperCase();
			// Letters outside A–Z, such as a digit or symbol, also go to "#" so every group key is
			// either one capital letter or "#".
			model.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
			sourceList.add(model);
		}
		// The sort must come before the copy into showList, because the letter headers in getView
		// assume rows of one letter sit next to each other.
		Collections.sort(sourceList, new PinyinComparator());
		showList.addAll(sourceList);
		adapter = new CityAdapter();
		lvCity.setAdapter(adapter);
	}

	private String getPinyin(String name) {
		for (String[] py : CITY_PINYIN) {
			// Only the first character is checked. A match replaces it with the fixed reading, and
			// the parser handles the remaining characters.
			if (name.startsWith(py[0])) {
				return py[1] + characterParser.getSelling(name.substring(1));
			}
		}
		return characterParser.getSelling(name);
	}

	/**
	 * 按城市名或拼音过滤
	 */
	private void filterData(String filterStr) {
		showList.clear();
		// Pinyin is matched against the lowercased input, while names are matched against the
		// input as typed. For example, "cha" keeps "长沙" because its reading starts with "chang".
		String lower = filterStr.toLowerCase();
		for (SortModel model : sourceList) {
			String name = model.getName();
			// An empty filter keeps every city, which restores the full list when the box is
			// cleared.
			if (TextUtils.isEmpty(filterStr) || name.contains(filterStr)
					|| getPinyin(name).startsWith(lower)) {
				showList.add(model);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		// Scans showList, not sourceList, so the index is a visible row. If the current filter has
		// no city with that letter, the list does not move.
		for (int i = 0; i < showList.size(); i++) {
			if (showList.get(i).getSortLetters().equals(s)) {
				lvCity.setSelection(i);
				return;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes showList, the same list the adapter draws from.
		setResult(RESULT_OK, new Intent().putExtra("city", showList.get(position).getName()));
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_title_left:
			finish();
			break;
		}
	}

	class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return showList.size();
		}

		@Override
		public Object getItem(int position) {
			return showList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_city, parent, false);
			}
			TextView tvLetter = (TextView) convertView.findViewById(R.id.tv_city_letter);
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_city_name);
			SortModel model = showList.get(position);
			// 每组第一个城市上方显示字母
			String letter = model.getSortLetters();
			// A row shows its letter header only when it starts a group: it is either the first
			// row or its letter differs from the row above.
			boolean first = position == 0 || !letter.equals(showList.get(position - 1).getSortLetters());
			tvLetter.setVisibility(first ? View.VISIBLE : View.GONE);
			tvLetter.setText(letter);
			tvName.setText(model.getName());
			return convertView;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
