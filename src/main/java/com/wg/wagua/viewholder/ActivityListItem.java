/*
 * Binds one entry of a list of HotActivityInfo objects to a row inflated from item_lv_backpack.
 * The constructor keeps the list and prepares the shared ImageLoader with rounded-head display
 * options. getView either reuses a recycled row through the ViewHolder kept in its tag or inflates
 * a new one. It then fills the icon, title, date range, points and a row of fire icons from the
 * entry at the given position.
 */
package com.wg.wagua.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wg.wagua.R;
import com.wg.wagua.adapter.ListItem;
import com.wg.wagua.domain.HotActivityInfo;
import com.wg.wagua.utils.ImageLoderUtil;

import java.util.List;

/**
 * 我的活动listview的item
 */
public class ActivityListItem implements ListItem {

	private Context context;
	private LayoutInflater inflater;
	private List<HotActivityInfo> hotList;
	private ImageLoader mLoader;
	private DisplayImageOptions mOption;

	public ActivityListItem(Context context, List<HotActivityInfo> hotList) {
		this.context = context;
		this.hotList = hotList;
		mLoader = ImageLoader.getInstance();
		mOption = ImageLoderUtil.getHeadRoundedImageOptions();
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.item_lv_backpack, parent, false);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		HotActivityInfo info = hotList.get(position);
		mLoader.displayImage(info.uicon, holder.iv_icon, mOption);
		holder.tv_title.setText(info.getTitile());
		String startTime = "";
		String endTime = "";
		// Only strings longer than ten characters are used: the first ten are kept and every
		// hyphen becomes a dot. A null, empty or exactly ten-character value leaves that side
		// blank, so the row can read " - ".
		if (!TextUtils.isEmpty(info.startTime) && info.startTime.length() > 10) {
			startTime = info.startTime.substring(0, 10).replaceAll("-", ".");
		}
		if (!TextUtils.isEmpty(info.endTime) && info.endTime.length() > 10) {
			endTime = info.endTime.substring(0, 10).replaceAll("-", ".");
		}
		holder.tv_time.setText(startTime + " - " + endTime);
		holder.tv_integral.setText(" x" + info.point);

		// Removing the old icons first stops a recycled row from adding to the icons of the entry
		// it showed before.
		holder.ll_level.removeAllViews();
		if (!TextUtils.isEmpty(info.viewNum)) {
			int viewNum = Integer.parseInt(info.viewNum);
			// One icon per full ten views plus one, capped at five: viewNum 0 gives 1, 25 gives 3,
			// and 120 gives 13, cut to 5.
			int num = viewNum / 10 + 1;
			if (num > 5) {
				num = 5;
			}
			for (int i = 0; i < num; i++) {
				ImageView iv = new ImageView(context);
				iv.setBackgroundResource(R.drawable.frier);
				holder.ll_level.addView(iv);
			}
		}
		return view;
	}

	class ViewHolder {
		ImageView iv_icon;
		ImageView iv_hot;
		TextView tv_title;
		TextView tv_time;
		TextView tv_integral;
		LinearLayout ll_level;

		public ViewHolder(View view) {
			iv_icon = (ImageView) view.findViewById(R.id.hot_icon4);
			iv_hot = (ImageView) view.findViewById(R.id.iv_hot);
			ll_level = (LinearLayout) view.findViewById(R.id.ll_level);
			tv_title = (TextView) view.findViewById(R.id.tv_title4);
			tv_time = (TextView) view.findViewById(R.id.tv_time4);
			tv_integral = (TextView) view.findViewById(R.id.tv_integral_value4);
		}

	}

}
