/*
 * Binds comment entries (CommentListInfo) to rows inflated from activity_comment_list, keeping the
 * widgets in a CommentViewHolder stored as the row's tag. For each position it fills avatar,
 * nickname, text and date. It picks the status and badge labels from the comment type and marks
 * comments from the publisher. It also fills a picture grid from a JSON list of image URLs, whose
 * cells open a picture dialog. The publisher field is read on every bind, so it must be set before
 * the list is shown or refreshed for the badge to appear.
 */
package com.wg.wagua.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wg.wagua.R;
import com.wg.wagua.adapter.CommentPictureAdapter;
import com.wg.wagua.adapter.ListItem;
import com.wg.wagua.domain.CommentListInfo;
import com.wg.wagua.utils.ImageLoderUtil;
import com.wg.wagua.utils.MUtils;

import java.util.List;

/**
 * 点评列表ViewHolder
 */
public class CommentListItem implements ListItem {

	private Context context;
	private LayoutInflater inflater;
	private ImageLoader mLoader;
	private DisplayImageOptions mOption;
	private List<CommentListInfo> lists;
	// The id of the publisher of the gua or activity shown; their comments are labelled 埋家.
	public String publisher;

	public CommentListItem(Context context, List<CommentListInfo> lists) {
		this.lists = lists;
		this.context = context;
		inflater = LayoutInflater.from(context);
		mLoader = ImageLoader.getInstance();
		mOption = ImageLoderUtil.getHeadRoundedImageOptions();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		CommentViewHolder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.activity_comment_list, parent,
					false);
			holder = new CommentViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (CommentViewHolder) view.getTag();
		}

		// With a null or empty list the row is returned without binding anything.
		if (lists != null && lists.size() > 0) {
			CommentListInfo info = lists.get(position);
			// 头像icon
			if (!TextUtils.isEmpty(info.uicon)) {
				mLoader.displayImage(info.uicon, holder.ivIcon, mOption);
			} else {
				holder.ivIcon.setImageResource(R.drawable.img_pic);
			}

			// 用户名
			holder.tvUsername.setText(info.unick);
			// 内容
			holder.tvContent.setText(info.content);
			// 日期
			if (!TextUtils.isEmpty(info.addTime) && info.addTime.length() > 10) {
				// Only the first ten characters are shown, hyphens kept; a value of ten characters
				// or fewer leaves the date text unset.
				String time = info.addTime.substring(0, 10);
				holder.tvTime.setText(time);
			}
			// 点评状态
			switch (info.type) {
				// Type 0 hides both labels. Type 1 shows 认证 and a green 挖到了 status, 2 a 没挖到
				// status, and 3 a gray 申请认证 status. Other values are not handled by this switch.
				case 0:
					holder.tvAuth.setVisibility(View.GONE);
					holder.tvStatus.setVisibility(View.GONE);
					break;
				case 1:
					holder.tvAuth.setVisibility(View.VISIBLE);
					holder.tvAuth.setText("认证");
					// Resource id 0 removes the label's background, so 认证 shows as bare text.
					holder.tvAuth.setBackgroundResource(0);
					holder.tvStatus.setVisibility(View.VISIBLE);
					holder.tvStatus.setText("挖到了");
					holder.tvStatus
							.setBackgroundResource(R.drawable.frame_code_layerlist_green);
					break;
				case 2:
					holder.tvAuth.setVisibility(View.GONE);
					holder.tvStatus.setVisibility(View.VISIBLE);
					holder.tvStatus.setText("没挖到");
					holder.tvStatus.setBackgroundResource(R.drawable.frame_code_layerlist_pick);
					break;
				case 3:
					holder.tvAuth.setVisibility(View.GONE);
					holder.tvStatus.setVisibility(View.VISIBLE);
					holder.tvStatus.setText("申请认证");
					holder.tvStatus
							.setBackgroundResource(R.drawable.frame_code_layerlist_gray4);
					break;
			}
			// This runs after the type switch, so the 埋家 badge replaces whatever tvAuth was given
			// there. A null publisher never matches.
			if (String.valueOf(info.userId).equals(publisher)) {
				holder.tvAuth.setVisibility(View.VISIBLE);
				holder.tvAuth.setText("埋家");
				holder.tvAuth.setBackgroundResource(R.drawable.frame_code_layerlist_blue01);
			}

			String pices = info.pices;
			if (!TextUtils.isEmpty(pices)) {
				holder.gridView.setVisibility(View.VISIBLE);
				try {
					Gson gson = new Gson();
					// The pictures string is parsed as a JSON array of strings. Each URL becomes
					// one grid cell, and a tap opens the picture dialog at that index of listUrl.
					final List<String> listUrl = gson.fromJson(pices,
							new TypeToken<List<String>>() {
							}.getType());
					if (listUrl != null && listUrl.size() > 0) {
						CommentPictureAdapter adapter = new CommentPictureAdapter(
								context, listUrl);
						holder.gridView.setAdapter(adapter);
						holder.gridView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										MUtils.toastPictrueDialog(context,
												listUrl, position);
									}
								});
					}
				} catch (Exception e) {
					// Malformed JSON is logged here, so the rest of the row is still returned.
					LogUtils.e("e.tostring --> " + e.toString());
					e.printStackTrace();
				}
			} else {
				holder.gridView.setVisibility(View.GONE);
			}

		}
		return view;
	}

}
