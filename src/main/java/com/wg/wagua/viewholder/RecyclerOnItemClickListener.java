/*
 * Callback that RecyclerViewHolder invokes with the tapped view and its adapter position.
 */
package com.wg.wagua.viewholder;

import android.view.View;

/** 
 * 
 * 类名称：RecyclerOnItemClickListener
 * 类描述：点击事件Item点击暴露出去的public接口，给用户实现事件
 */
public interface RecyclerOnItemClickListener {
	public void onItemClick(View v, int Position);
}
