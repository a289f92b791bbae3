/*
 * Shows the people the logged-in user follows as a list grouped by the first letter of each
 * nickname's converted spelling, with a letter side bar for jumping and a text box for filtering.
 * Each time the screen starts, getData fetches the list for the stored user id. filledData stamps
 * each entry with a sort letter, and the sorted result becomes a new SortAdapter. The side bar,
 * the filter box and item clicks all work on that adapter and SourceDateList, so they do nothing
 * until the first successful response has arrived. Tapping an entry opens FocusDetailActivity with
 * that person's id.
 */
package com.wg.wagua.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wg.wagua.R;
import com.wg.wagua.common.BaseActivity;
import com.wg.wagua.domain.MyFocusListInfo;
import com.wg.wagua.http.HttpCallBackListener;
import com.wg.wagua.utils.Constants;
import com.wg.wagua.utils.MUtils;
import com.wg.wagua.utils.UserLoginInfoShared;
import com.wg.wagua.view.listviewfilter.CharacterParser;
import com.wg.wagua.view.listviewfilter.ClearEditText;
import com.wg.wagua.view.listviewfilter.PinyinComparator;
import com.wg.wagua.view.listviewfilter.SideBar;
import com.wg.wagua.view.listviewfilter.SortAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFocusActivity extends BaseActivity implements SideBar.OnTouchingLetterChangedListener,
		AdapterView.OnItemClickListener {
	

	/**
	 * Null until the first successful fetch, which the letter and filter handlers check for; each
	 * later fetch replaces it with a new adapter.
	 */
	private SortAdapter adapter;
	@ViewInject(R.id.ll_title_left)// 左侧返回布局
	private LinearLayout llLeftBack;
	@ViewInject(R.id.tv_title_content)// 标题
	private TextView tvTitle;
	@ViewInject(R.id.lv_focus_country_lvcountry)// 列表
	private ListView sortListView;
	@ViewInject(R.id.sb_focus_sidrbar)// 滑动的字母
	private SideBar sbSidrbar;
	@ViewInject(R.id.tv_foucs_dialog)// 首字母提示布局dialog
	private TextView tvDialog;
	@ViewInject(R.id.cet_focus_filter_edit)// 检索
	private ClearEditText clearEditText;
	private CharacterParser characterParser;
	/**
	 * Raw parsed entries; filledData returns a new list holding these same objects.
	 */
	private List<MyFocusListInfo> list = new ArrayList<MyFocusListInfo>();
	/**
	 * Full sorted list. filterData always filters from this, never from what is on screen, so
	 * deleting filter text brings every entry back.
	 */
	private List<MyFocusListInfo> SourceDateList;

	private PinyinComparator pinyinComparator;

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_attention);

	}

	@Override
	public void initView() {
		ViewUtils.inject(context);
		llLeftBack.setOnClickListener(this);
		tvTitle.setText("关注的人");
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sbSidrbar.setTextView(tvDialog);
		sortListView.setOnItemClickListener(this);
		// 设置右侧触摸监听
		sbSidrbar.setOnTouchingLetterChangedListener(this);
		// 根据输入框输入值的改变来过滤搜索
		clearEditText.addTextChangedListener(new TextWatcher() {

			// Runs on every edit, so the list is filtered again after each keystroke.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	

	@Override
	protected void onStart() {
		super.onStart();
		// Fetching here rather than in initData reloads the list each time the screen starts
		// again, for example on return from the detail screen.
		getData();
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_left:
			finish();
			break;

		default:
			break;
		}
		// The back click is handled first, then passed to the base class as well.
		super.onClick(v);
	}

	public void getData() {
		// The user id is appended directly to the endpoint constant.
		String url = Constants.WAGUA_USER_FOCUS_LIST

		+ UserLoginInfoShared.getUserInfo(context).Id;
		request.doQuestByGetMethod(url, new HttpCallBackListener() {

			@Override
			public void requestSuccess(String data) {
				try {
					JSONObject obj = new JSONObject(data);
					// A response without friends leaves the current list and adapter as they were.
					if (obj.has("friends")) {
						JSONArray array = obj.getJSONArray("friends");
						list = gson.fromJson(
								array.toString(),
								new TypeToken<List<MyFocusListInfo>>() {
								}.getType());
						// 为源数据填充首字母
						SourceDateList = filledData(list);
						// 根据a-z进行排序
						Collections.sort(SourceDateList, pinyinComparator);
						// A new adapter replaces the previous one on each reload.
						adapter = new SortAdapter(context,
								SourceDateList);
						sortListView.setAdapter(adapter);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// On failure the list already shown stays as it was.
			@Override
			public void requestFailed(String errorNo, String errorMsg) {

			}
		});
	}

	 

	@Override
	public void onTouchingLetterChanged(String s) {
		if (adapter == null) {
			return;
		}
		// 该字母首次出现的位置
		int position = adapter.getPositionForSection(s.charAt(0));
		// The letter is passed as a char; -1 means no entry has that letter, so the list does not
		// move.
		if (position != -1) {
			sortListView.setSelection(position);
		}
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param lists
	 */
	private List<MyFocusListInfo> filledData(List<MyFocusListInfo> lists) {
		// Each entry is changed in place by setting sortLetters; the returned list is a new list
		// of the same objects.
		List<MyFocusListInfo> mSortList = new ArrayList<MyFocusListInfo>();

		for (MyFocusListInfo myFocusListInfo : lists) {
			String pinyin = characterParser
					.getSelling(myFocusListInfo.fouceUserNick);
			// Only the first character of the converted nickname counts: a spelling starting
			// "wang" gives "W", while a first character that is not A to Z after upper-casing,
			// such as a digit, falls to "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();

			if (sortString.matches("[A-Z]")) {
				myFocusListInfo.sortLetters = sortString.toUpperCase();
			} else {
				myFocusListInfo.sortLetters = "#";
			}
			mSortList.add(myFocusListInfo);
		}
		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// Before the first load there is nothing to filter, so edits are ignored.
		if (SourceDateList == null || adapter == null) {
			return;
		}
		List<MyFocusListInfo> filterDateList = new ArrayList<MyFocusListInfo>();

		// Empty text shows the whole source list again.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (MyFocusListInfo sortModel : SourceDateList) {
				String name = sortModel.fouceUserNick;
				// An entry matches if its nickname contains the text anywhere, or if its converted
				// spelling begins with it. For example, "li" matches a nickname containing "li" or
				// one whose spelling starts with "li"; both tests are case-sensitive.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// The adapter is updated in place, so letter jumps and clicks then see the filtered rows.
		adapter.updateListView(filterDateList);
	}
 

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (SourceDateList != null && SourceDateList.size() > 0) {
			LogUtils.e("position -->  " + position);
			// getItem is used rather than SourceDateList so that the position refers to the
			// filtered rows on screen; this plain ListView has no header, so the position is used
			// as is.
			MyFocusListInfo info = adapter.getItem(position);
			Bundle bundle = new Bundle();
			bundle.putString("friendId", info.fouceUserId);
			MUtils.startActivity(context, FocusDetailActivity.class,
					bundle);
		}

	}
	@Override
	protected void onPause() {
		super.onPause();
		// StatService page timing is reported in pairs with onResume below.
		StatService.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
