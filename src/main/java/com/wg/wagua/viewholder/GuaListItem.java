/*
 * Fills rows of list_item_mywagua from HomeGuaListInfo entries, reusing the GuaViewHolder kept in
 * the row's tag. The type code picks the icon, and the title, point count and update date fill the
 * text views. A null entry gets the default icon and empty texts.
 */
package com.wg.wagua.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wg.wagua.R;
import com.wg.wagua.adapter.ListItem;
import com.wg.wagua.domain.HomeGuaListInfo;

import java.util.List;

/**
 * 我的挖宝ViewHolder
 */
public class GuaListItem implements ListItem {

	private Context context;
	private LayoutInflater inflater;
	private List<HomeGuaListInfo> lists;

	public GuaListItem(Context context, List<HomeGuaListInfo> lists) {
		this.lists = lists;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		GuaViewHolder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.list_item_mywagua, parent, false);
			holder = new GuaViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (GuaViewHolder) view.getTag();
		}

		HomeGuaListInfo info = lists.get(position);
		if (info != null) {
			// A switch on a null String throws NullPointerException, so a missing type becomes ""
			// and falls to the default icon.
			String typeNum = info.type == null ? "" : info.type;
			switch (typeNum) {
				case "0":
					holder.ivIcon.setImageResource(R.drawable.gua_geren);
					break;

				case "1":
					holder.ivIcon.setImageResource(R.drawable.gua_shangjia);
					break;
				case "2":
					holder.ivIcon.setImageResource(R.drawable.gua_guanfang);
					break;
				default:
					holder.ivIcon.setImageResource(R.drawable.gua_geren);
					break;
			}
		}else{
			holder.ivIcon.setImageResource(R.drawable.gua_geren);
		}
		holder.tvTitle.setText(info == null ? "" : info.title);
		holder.tvNum.setText(info == null ? "" : "x" + info.point);
		String time = "";
		String upTime = info == null ? null : info.updateTime;
		if (!TextUtils.isEmpty(upTime)) {
			// Keeps the ten leading characters with hyphens turned into dots; a value of ten
			// characters or fewer gives an empty time.
			if (upTime.length() > 10) {
				time = upTime.substring(0, 10).replaceAll("-", ".");
			}
		}
		holder.tvTime.setText(time);
		return view;
	}

}
