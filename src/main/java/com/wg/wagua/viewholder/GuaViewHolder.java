/*
 * Holds the widgets of one gua list row, found once by id in the constructor so an adapter can
 * keep the holder in the row's tag and skip lookups on reuse. The fields are public and set only
 * here; GuaListItem writes ivIcon, tvTitle, tvNum and tvTime.
 */
package com.wg.wagua.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wg.wagua.R;

/**
 * 挖瓜ViewHolder
 * 
 */
public class GuaViewHolder {

	/**
	 * 挖瓜类型
	 */
	public ImageView ivIcon;
	/**
	 * 活动标识
	 */
	public ImageView ivActionIcon;
	/**
	 * 标题
	 */
	public TextView tvTitle;
	/**
	 * 是否领取
	 */
	public TextView tvIsCheck;
	/**
	 * 挖瓜值
	 */
	public TextView tvNum;
	/**
	 * 挖瓜时间
	 */
	public TextView tvTime;
	
	public TextView tvRedPoint;
	/**
	 * 光亮等级
	 */
	public LinearLayout llFire;
	
	public GuaViewHolder(View view) {
		ivIcon = (ImageView) view.findViewById(R.id.iv_my_wagua_list_type);
		ivActionIcon = (ImageView)view.findViewById(R.id.iv_my_collect_action_icon);
		tvTitle = (TextView) view.findViewById(R.id.tv_my_wagua_list_title);
		tvIsCheck = (TextView) view.findViewById(R.id.tv_my_wagua_list_check);
		tvNum = (TextView) view.findViewById(R.id.tv_my_wagua_list_num);
		tvTime = (TextView) view.findViewById(R.id.tv_my_wagua_list_time);
		llFire = (LinearLayout) view.findViewById(R.id.ll_my_wagua_list_fire);
		tvRedPoint = (TextView)view.findViewById(R.id.tv_action_guanum);
	}
}
