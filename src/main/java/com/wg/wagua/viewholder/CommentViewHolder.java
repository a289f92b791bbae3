package com.wg.wagua.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wg.wagua.R;
import com.wg.wagua.view.MyGridView;

/**
 * 
 * 评论列表ViewHolder
 */
public class CommentViewHolder {

	// icon
	public ImageView ivIcon;
	// 用户名
	public TextView tvUsername;
	// 认证
	public TextView tvAuth;
	// 时间
	public TextView tvTime;
	// 评论
	public TextView tvContent;
	// 状态
	public TextView tvStatus;
	// 图片
	public MyGridView gridView;

	/**
	 * Resolves every child once per inflated row. Any id missing from the layout leaves its field
	 * null, and gv_comment_list must be a MyGridView for the cast to succeed.
	 */
	public CommentViewHolder(View view) {
		ivIcon = (ImageView) view.findViewById(R.id.iv_comment_list_item_icon);
		tvUsername = (TextView) view
				.findViewById(R.id.tv_comment_list_item_username);
		tvAuth = (TextView) view.findViewById(R.id.tv_comment_list_item_auth);
		tvTime = (TextView) view.findViewById(R.id.tv_comment_list_item_tiem);
		tvContent = (TextView) view.findViewById(R.id.tv_comment_list_content);
		tvStatus = (TextView) view.findViewById(R.id.tv_comment_list_wadao);
		gridView = (MyGridView) view.findViewById(R.id.gv_comment_list);
	}

}
