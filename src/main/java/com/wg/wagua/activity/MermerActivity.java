/*
 * Lists the members of one activity, whose id arrives as the "atyId" string extra. initData reads
 * that id, builds an adapter over listData with the inner MyListener row builder, and calls
 * getMember. getMember appends the parsed "members" array to listData and notifies the adapter.
 * Each row shows the member's icon loaded through imageLoader and two counts joined by " / ". Item
 * clicks are registered, and onItemClick has an empty body.
 */
package com.wg.wagua.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wg.wagua.R;
import com.wg.wagua.adapter.ListItem;
import com.wg.wagua.adapter.ListItemObjAdapter;
import com.wg.wagua.common.BaseActivity;
import com.wg.wagua.domain.MermerInfo;
import com.wg.wagua.http.HttpCallBackListener;
import com.wg.wagua.utils.Constants;
import com.wg.wagua.view.listview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类描述：参与人员
 */
public class MermerActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@ViewInject(value = R.id.ll_title_left)
	private LinearLayout llLeftBack;
	@ViewInject(value = R.id.tv_title_content)
	private TextView tvTitle;
	@ViewInject(value = R.id.lv_honor_list)
	private XListView xListView;

	/**
	 * Set from the launching intent in initData and appended to the member URL.
	 */
	private String atyId;

	private List<MermerInfo> listData = new ArrayList<MermerInfo>();
	private ListItemObjAdapter<MermerInfo> adapter;

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_honor_list);
		// Injection runs right after setContentView, so the annotated fields are ready when
		// initView uses them.
		ViewUtils.inject(context);
	}

	@Override
	public void initView() {
		tvTitle.setText("参与人员");
		llLeftBack.setOnClickListener(this);
		xListView.setOnItemClickListener(this);
		xListView.setPullRefreshEnable(false);
		xListView.setPullLoadEnable(false);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// getExtras() returns null when the intent carries no extras, so callers must supply a
		// Bundle holding "atyId"; a missing key leaves atyId null.
		atyId = intent.getExtras().getString("atyId");
		// MyListener is given the same listData instance, so rows appended by getMember show up
		// after notifyDataSetChanged.
		adapter = new ListItemObjAdapter<MermerInfo>(context, listData,
				new MyListener(listData));
		xListView.setAdapter(adapter);

		getMember();
	}

	@Override
	public void onClick(View v) {
		// The BaseActivity click handling runs before the back-button case below.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_title_left:
			finish();
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	public void getMember() {
		// With an atyId of "7", the request goes to WAGUA_ACTIVITY_MEMBER followed by "7".
		String url = Constants.WAGUA_ACTIVITY_MEMBER + atyId;
		request.doQuestByGetMethod(url, new HttpCallBackListener() {

			@Override
			public void requestSuccess(String data) {
				LogUtils.e("data---------> " + data);
				try {
					JSONObject obj = new JSONObject(data);
					// A reply without a "members" key is ignored, and the list stays empty.
					if (obj.has("members")) {
						Gson gson = new Gson();
						JSONArray jsonArray = obj.getJSONArray("members");
						List<MermerInfo> list = gson.fromJson(
								jsonArray.toString(),
								new TypeToken<List<MermerInfo>>() {
								}.getType());
						// A null or empty array leaves listData unchanged. Otherwise rows are
						// appended, so a second call would add them again.
						if (null != list && list.size() > 0) {
							listData.addAll(list);
							adapter.notifyDataSetChanged();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailed(String errorNo, String errorMsg) {
				LogUtils.e(errorNo + " : " + errorMsg);
			}
		});
	}

	/**
	 * Builds the row views for ListItemObjAdapter, reading from the list it was given.
	 */
	class MyListener implements ListItem {

		private List<MermerInfo> lists;
		LayoutInflater inflater;

		public MyListener(List<MermerInfo> lists) {
			this.lists = lists;
			// The inflater uses the outer activity's context.
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder holder = null;
			// A new row is inflated only when there is no view to recycle. The holder kept in the
			// tag saves repeated findViewById calls.
			if (view == null) {
				// Passing the parent with attachToRoot false lets the row's layout params resolve
				// without adding it to the list twice.
				view = inflater.inflate(R.layout.list_member_layout, arg2,
						false);
				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			MermerInfo info = lists.get(position);
			// The icon loads asynchronously into the recycled ImageView, using iconOptions.
			imageLoader.displayImage(info.uicon, holder.ivIcon, iconOptions);
			// For guaNum 3 and finishGuaNum 1, the row reads "3 / 1". tvTitle is never set.
			holder.tvSchedule.setText(info.guaNum + " / " + info.finishGuaNum);

			return view;
		}
	}

	/**
	 * Caches the three child views of one member row.
	 */
	class ViewHolder {

		ImageView ivIcon;
		TextView tvTitle;
		TextView tvSchedule;

		public ViewHolder(View view) {
			ivIcon = (ImageView) view.findViewById(R.id.iv_member_icon);
			tvTitle = (TextView) view.findViewById(R.id.tv_member_title);
			tvSchedule = (TextView) view.findViewById(R.id.tv_member_schedule);
		}
	}
}
