/*
 * Holds the single image of a RecyclerView item and forwards taps on the whole item to the
 * RecyclerOnItemClickListener given at construction. A null listener makes taps do nothing.
 */
package com.wg.wagua.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.wg.wagua.R;

/** 
 * 
 * 类名称：RecyclerViewHolder
 * 类描述：适配器里面的ViewHolder,里面控件用来id获取Item里面控件
 *
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder implements
		View.OnClickListener, View.OnLongClickListener {

	public ImageView iv;
	private RecyclerOnItemClickListener onItemListener;//点击事件监听

	public RecyclerViewHolder(View itemView,RecyclerOnItemClickListener onItemListener) {
		super(itemView);
		this.onItemListener = onItemListener;
		iv = (ImageView) itemView.findViewById(R.id.iv_recyclerview_item);
		itemView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (onItemListener != null) {
			// getAdapterPosition gives the item's current adapter position, which can be
			// RecyclerView.NO_POSITION while an update is pending.
			onItemListener.onItemClick(v, getAdapterPosition());
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		return false;
	}
}
