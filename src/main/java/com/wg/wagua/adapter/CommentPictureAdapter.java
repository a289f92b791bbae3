/*
 * Adapts a list of picture URLs to square ImageView thumbnails, about 80dp per side and
 * center-cropped. Images load through Universal Image Loader's shared instance. Recycled views are
 * reused as-is, and only their image is replaced.
 */
package com.wg.wagua.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 评论图片缩略图: one square ImageView (about 80dp) per picture URL, loaded with UIL.
 */
public class CommentPictureAdapter extends BaseAdapter {

	private Context context;
	private List<String> urls;

	public CommentPictureAdapter(Context context, List<String> urls) {
		this.context = context;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem and getView are never asked for a row.
		return urls == null ? 0 : urls.size();
	}

	@Override
	public String getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			// Built from the parent's context: the adapter's context may be unattached.
			Context ctx = parent.getContext();
			// Converts 80dp to pixels; for example, at density 2.0 the side is 160 px.
			int size = (int) (80 * ctx.getResources().getDisplayMetrics().density);
			iv = new ImageView(ctx);
			iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Called for new and recycled views alike, so a reused view is given the image for its new
		// position.
		ImageLoader.getInstance().displayImage(urls.get(position), iv);
		return iv;
	}
}
