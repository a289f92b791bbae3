/*
 * Binds home-list entries (HomeGuaListInfo) to rows of listview_home_litem, with a private
 * ViewHolder kept in the row's tag. The status field chooses the layout. Status 1 shows the type
 * icon, a type badge and up to five fire icons; any other status shows the status text and the
 * offline icon. Every bound row then gets a shortened title, activity and virtual markers, the
 * point count, and a line joining update date and distance. A null entry returns the row unbound.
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

import com.wg.wagua.R;
import com.wg.wagua.adapter.ListItem;
import com.wg.wagua.domain.HomeGuaListInfo;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 首页列表item
 */
public class HomeListItem implements ListItem {

	private Context context;
	private LayoutInflater inflater;
	private List<HomeGuaListInfo> lists;

	public HomeListItem(Context activity, List<HomeGuaListInfo> lists) {
		this.lists = lists;
		this.context = activity;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.listview_home_litem, parent, false);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		HomeGuaListInfo info = lists.get(position);
		if (info != null) {
			String typeNum = info.type;

			// Only status 1 counts as live; every other value takes the else branch.
			if (info.status == 1) {
				if (!TextUtils.isEmpty(typeNum)) {
					switch (typeNum) {
						case "0":
							holder.ivType.setImageResource(R.drawable.gua_geren);
							holder.tvGTyep.setVisibility(View.GONE);
							break;
						case "1":
							holder.ivType.setImageResource(R.drawable.gua_shangjia);
							holder.tvGTyep.setVisibility(View.VISIBLE);
							holder.tvGTyep.setText("商户");
							break;
						case "2":
							holder.ivType.setImageResource(R.drawable.gua_guanfang);
							holder.tvGTyep.setVisibility(View.VISIBLE);
							holder.tvGTyep.setText("官方");
							break;
						default:
							holder.tvGTyep.setVisibility(View.GONE);
							holder.ivType.setImageResource(R.drawable.gua_geren);
							break;
					}
				}else{
					holder.ivType.setImageResource(R.drawable.gua_geren);
				}
				
				holder.tvStatus.setVisibility(View.GONE);
				holder.llGuaFire.setVisibility(View.VISIBLE);
				// Clearing first stops a reused row from piling new fire icons on the old ones.
				holder.llGuaFire.removeAllViews();
				if (!TextUtils.isEmpty(info.viewNum)) {
					int viewNum = Integer.parseInt(info.viewNum);
					// Gives viewNum/10+1 icons, at most five: 0 gives one, 39 gives four, and 40
					// or more gives five.
					int num = viewNum / 10 + 1;
					if (num > 5) {
						num = 5;
					}
					for (int i = 0; i < num; i++) {
						ImageView iv = new ImageView(context);
						iv.setBackgroundResource(R.drawable.frier);
						holder.llGuaFire.addView(iv);
					}
				}
			} else {
				holder.llGuaFire.setVisibility(View.GONE);
				holder.tvStatus.setVisibility(View.VISIBLE);
				holder.tvGTyep.setVisibility(View.GONE);
				holder.ivType.setImageResource(R.drawable.gua_xiaxian);
			}
			String title;
			// Titles over ten characters are cut to their first eleven, so a 15-character title
			// shows 11.
			if (!TextUtils.isEmpty(info.title) && info.title.length() > 10) {
				title = info.title.substring(0, 11);
			}else{
				title = info.title;
			}
			holder.tvAddress.setText(title);
			// The activity marker shows for any non-empty atyCode except "0".
			if (!TextUtils.isEmpty(info.atyCode)) {
				if ("0".equals(info.atyCode)) {
					holder.tvAction.setVisibility(View.GONE);
				}else{
					holder.tvAction.setVisibility(View.VISIBLE);
				}
			}else{
				holder.tvAction.setVisibility(View.GONE);
			}
			if (info.virtual) {
				holder.ivVirtual.setVisibility(View.VISIBLE);
			}else{
				holder.ivVirtual.setVisibility(View.GONE);
			}

			holder.tvGuaZhiNum.setText("x" + info.point);
			String distance = "";
			try {
				// The value is divided by 1000 for the 千米 label. With DecimalFormat(".00") it gets
				// two decimals and no required integer digit, so 1234 gives "1.23" and 500 gives
				// ".50". A null or non-numeric distance throws here and is caught, which leaves
				// distance empty.
				double dis = Double.parseDouble(info.distance);
				DecimalFormat df = new DecimalFormat(".00");
				distance = df.format(dis / 1000);
			} catch (Exception e) {
				e.printStackTrace();
			}

			String time = "";
			String upTime = info.updateTime;
			if (!TextUtils.isEmpty(upTime)) {
				if (upTime.length() > 10) {
					time = upTime.substring(0, 10);
				}
			}
			// With no distance only the date is shown; otherwise the two are joined, so a distance
			// of 1234 appends "/1.23千米" to the date.
			if (TextUtils.isEmpty(distance)) {
				holder.tvDistance.setText(time);
			}else{
				holder.tvDistance.setText(time + "/" + distance + "千米");
			}
		}
		return view;
	}

	class ViewHolder {
		private ImageView ivType;
		private TextView tvAddress;
		private TextView tvAction;
		private ImageView ivVirtual;
		private TextView tvGTyep;
		private TextView tvGuaZhiNum;
		private TextView tvDistance;
		private LinearLayout llGuaFire;
		private TextView tvStatus;

		public ViewHolder(View view) {
			ivType = (ImageView) view.findViewById(R.id.iv_home_list_type);
			tvAddress = (TextView) view.findViewById(R.id.tv_home_list_address);
			tvAction = (TextView) view.findViewById(R.id.tv_home_list_action);
			ivVirtual = (ImageView) view.findViewById(R.id.iv_home_list_virtual);
			tvGTyep = (TextView) view.findViewById(R.id.tv_home_list_gType);
			tvGuaZhiNum = (TextView) view.findViewById(R.id.tv_home_list_num);
			tvDistance = (TextView) view.findViewById(R.id.tv_home_time_distance);
			llGuaFire = (LinearLayout) view.findViewById(R.id.ll_home_fire);
			tvStatus = (TextView) view.findViewById(R.id.tv_home_status);
		}
	}
}
