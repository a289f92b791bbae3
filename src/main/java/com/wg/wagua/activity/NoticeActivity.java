/*
 * Lists the user's notices page by page in an XListView with pull to refresh and load more, and
 * opens a confirmation screen for notices of type 1. getData sends the user id, page and page
 * size. The rows come in the response's notice object: page 1 replaces listData, later pages
 * append to it, and the row count decides whether load-more stays enabled. onRefresh, onLoadMore
 * and requestFailed move page, and stopLoad ends both spinners and records the time shown as the
 * last refresh. Each notice's body is a JSON string that both the row view and the click handler
 * parse.
 */
package com.wg.wagua.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wg.wagua.R;
import com.wg.wagua.adapter.ListItem;
import com.wg.wagua.adapter.ListItemObjAdapter;
import com.wg.wagua.common.BaseActivity;
import com.wg.wagua.domain.MessageInfo;
import com.wg.wagua.domain.MessageListResponse;
import com.wg.wagua.http.HttpCallBackListener;
import com.wg.wagua.http.HttpParams;
import com.wg.wagua.utils.Constants;
import com.wg.wagua.utils.ImageLoderUtil;
import com.wg.wagua.utils.LocalDataUtil;
import com.wg.wagua.utils.MUtils;
import com.wg.wagua.utils.UserLoginInfoShared;
import com.wg.wagua.view.listview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
private static final String TAG = "NoticeActivity";
	@ViewInject(R.id.ll_title_left)
	private LinearLayout llLeftBack;

	@ViewInject(R.id.tv_title_content)
	private TextView tvTitle;
	@ViewInject(R.id.lv_maigua_list)
	private XListView xListView;
	/**
	 * Set in initView and used by MylistItem to inflate rows, so rows cannot be drawn before
	 * initView has run.
	 */
	private LayoutInflater inflater;
	private ListItemObjAdapter<MessageInfo> adapter;
	private List<MessageInfo> listData = new ArrayList<MessageInfo>();
	private DisplayImageOptions mOption;
	private ImageLoader mLoader;
	/**
	 * True only when the last page came back full; it decides whether load-more is offered.
	 */
	private boolean isMore = false;

	private int page = 1;
	private int pagesize = 10;

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_maigualist);
	}

	@Override
	public void initView() {
		ViewUtils.inject(this);
		llLeftBack.setOnClickListener(this);
		tvTitle.setText("消息提醒");
		xListView.setOnItemClickListener(this);
		xListView.setXListViewListener(this);
		// Starts false, so load-more stays hidden until a full first page arrives.
		xListView.setPullLoadEnable(isMore);
		// The label reads the time that stopLoad saves under the same TAG key.
		xListView.setRefreshTime(MUtils.getFriendlyTime(context, TAG));
		inflater = LayoutInflater.from(context);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		mLoader = ImageLoader.getInstance();
		mOption = ImageLoderUtil.getHeadRoundedImageOptions();
		adapter = new ListItemObjAdapter<MessageInfo>(context, listData,
				new MylistItem(listData));
		xListView.setAdapter(adapter);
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
		super.onClick(v);
	}

	@Override
	public void onRefresh() {
		// A refresh restarts at page 1, and the page-1 response replaces the rows, even when empty.
		page = 1;
		xListView.setRefreshTime(MUtils.getFriendlyTime(context, TAG));
		isMore = false;
		getData();
	}

	@Override
	public void onLoadMore() {
		// page moves forward before the request and back after a failure.
		page++;
		getData();
	}

	public void stopLoad() {
		// Called after every response, success or failure, so neither spinner is left running.
		LocalDataUtil.saveTime(context, TAG);
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(listData != null && listData.size() >0){
			// The position is shifted by one: a tap at position 1 reads listData index 0.
			MessageInfo info = listData.get(position - 1);
			String notice = info.notice;
			try {
				JSONObject obj = new JSONObject(notice);
				if(obj.has("type")){
					String type = obj.getString("type");
					// Only type 1 leads anywhere, and the whole notice JSON string is passed on as
					// a string.
					if("1".equals(type)){
						//挖瓜确认
						Bundle bundle = new Bundle();
						bundle.putString("notice", info.notice);
						MUtils.startActivity(context, WaGuaComfirmActivity.class,bundle);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	public void getData() {
		HttpParams params = new HttpParams();
		String uid = UserLoginInfoShared.getUserInfo(context).Id;
		// The three values are added in the order user id, page, page size.
		params.add(uid);
		params.add(page);
		params.add(pagesize);

		request.doQuestByGetMethod(Constants.WAGUA_USER_NOTICE, params,
				new HttpCallBackListener() {

					@Override
					public void requestSuccess(String data) {
						LogUtils.e("data - > " + data);
						try {
							List<MessageInfo> list = new ArrayList<MessageInfo>();
							if (list.size() > 0) {
								list.clear();
							}
							JSONObject obj = new JSONObject(data);
							// Without a notice object nothing changes, except that the spinners
							// stop and load-more keeps its last setting.
							if (obj.has("notice")) {
								 MessageListResponse info= gson.fromJson(
										obj.getJSONObject("notice").toString(), MessageListResponse.class);
								 list = info.list;
								if (page == 1) {
									listData.clear();
								}
								if (list != null && list.size() > 0) {
									listData.addAll(list);
									 // A full page means there may be more. With pagesize 10, ten
									 // rows keep load-more on and seven rows turn it off.
									 if(list != null && list.size() >= pagesize){
										 isMore = true;
									 }else{
										 isMore = false;
									 }
								}else{
									// An empty or missing list turns load-more off.
									isMore = false;
								}
								adapter.notifyDataSetChanged();
								xListView.setPullLoadEnable(isMore);
								stopLoad();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							// An unreadable response also ends paging.
							isMore = false;
						}
						xListView.setPullLoadEnable(isMore);
						stopLoad();
					}

					@Override
					public void requestFailed(String errorNo, String errorMsg) {
						Log.e("11", errorNo + " ：" + errorMsg);
						// A failure stops the spinners and steps page back. isMore keeps its last value.
						if (page > 1) {
							page--;
						}
						stopLoad();
					}
				});
	}
	 
	/**
	 * 系统消息提醒
	 */
	class MylistItem implements ListItem {
		/**
		 * The same listData the adapter holds, so row positions index the current data.
		 */
		private List<MessageInfo> list;

		public MylistItem(List<MessageInfo> list) {

			this.list = list;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder holder;
			// Rows are inflated and their views looked up only once; a reused row takes its holder
			// from the view tag.
			if (view == null) {
				view = inflater.inflate(R.layout.list_item_notice, arg2, false);
				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			MessageInfo info = list.get(position);
			// A reused row keeps nothing of the notice it showed before.
			holder.tvContent.setText("");
			holder.tvType.setText("");
			holder.tvTime.setText(info.addTime);
			try {
				// A notice that is not valid JSON keeps the blank text and type set above, but
				// still shows its time.
				JSONObject obj = new JSONObject(info.notice);
				if (obj.has("text")) {
					holder.tvContent.setText(obj.getString("text"));
				}
				if (obj.has("type")) {
					// Type 1 is labelled as a request awaiting confirmation and type 2 as
					// confirmed; any other type leaves the label blank.
					if ("1".equals(obj.getString("type"))) {
						holder.tvType.setText("请求确认");
					} else if ("2".equals(obj.getString("type"))) {
						holder.tvType.setText("确认通过");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}

	}

	/**
	 * Holds the three text views of one notice row so that getView avoids repeated lookups.
	 */
	class ViewHolder {
		TextView tvTime;
		TextView tvType;
		TextView tvContent;

		public ViewHolder(View view) {

			tvTime = (TextView) view.findViewById(R.id.tv_notice_time);
			tvType = (TextView) view.findViewById(R.id.tv_notice_type);
			tvContent = (TextView) view.findViewById(R.id.tv_notice_content);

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
