/*
 * Shows a list of image URLs in a RecyclerView. Each item is a RecyclerViewHolder sized from a
 * third of the screen width and loaded through the shared ImageLoader. The click listener is
 * handed to holders only as they are created. setOnItemClickListener must therefore be called
 * before items are first created for every holder to receive it.
 */
package com.wg.wagua.viewholder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wg.wagua.R;
import com.wg.wagua.utils.ImageLoderUtil;
import com.wg.wagua.utils.MUtils;

import java.util.List;

/**
 * 挖瓜圈RecycleAdapter
 * 
 */
public class WaGuaDetailRecycleAdapter extends
		RecyclerView.Adapter<RecyclerViewHolder> {

	private RecyclerOnItemClickListener mListener;
	private Context context;
	private LayoutInflater inflater;
	private List<String> list;
	private ImageLoader mLoader;
	private DisplayImageOptions mOption;

	public WaGuaDetailRecycleAdapter(List<String> list, Context context) {
		this.list = list;
		this.context = context;
		mLoader = ImageLoader.getInstance();
		mOption = ImageLoderUtil.getImageOptions();
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	@SuppressLint("NewApi")
	@Override
	public void onBindViewHolder(RecyclerViewHolder holder, int position) {
		String imageUrl = list.get(position);
		// Cells are a third of the screen width wide and five less high, so a screen width of 1080
		// gives 360 by 355.
		int width = (MUtils.getScreenWidth(context))/3;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,width-5);
		holder.iv.setLayoutParams(params);
		mLoader.displayImage(imageUrl, holder.iv, mOption);
	}

	@Override
	public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = inflater.inflate(R.layout.recyclerview_image, parent,
				false);
		return new RecyclerViewHolder(itemView, mListener);
	}

	public void setOnItemClickListener(RecyclerOnItemClickListener listener) {
		this.mListener = listener;
	}

}
