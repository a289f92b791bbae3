/*
 * Shows a local album read from the database. Each SavaPictruesInfo record keeps its pictures as a
 * JSON string array in imagePath. Each list row shows the record's time and title above a grid
 * with one cell per picture, and each cell carries its record id and image URL. The title-right
 * button toggles an edit mode. In edit mode, tapping cells marks them and collects them in
 * listSelectPic, and pressing the button while that list is non-empty removes those URLs from
 * their records' arrays, writes them back and reloads the list. Outside edit mode, a tapped cell
 * opens a picture dialog at that index.
 */
package com.wg.wagua.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wg.wagua.R;
import com.wg.wagua.adapter.ListItem;
import com.wg.wagua.adapter.ListItemObjAdapter;
import com.wg.wagua.common.BaseActivity;
import com.wg.wagua.domain.AlbumSelectDelectPictureInfo;
import com.wg.wagua.domain.SavaPictruesInfo;
import com.wg.wagua.utils.MUtils;
import com.wg.wagua.view.MyGridView;
import com.wg.wagua.view.listview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类描述：我的相册
 */
public class MyAlbumActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	@ViewInject(value = R.id.ll_title_left)
	private LinearLayout llLeftBack;
	@ViewInject(value = R.id.tv_title_right)
	private TextView tvRight;
	@ViewInject(value = R.id.tv_title_content)
	private TextView tvTitle;
	@ViewInject(value = R.id.lv_album_listview)
	private XListView xListView;

	private ListItemObjAdapter<SavaPictruesInfo> adapter;
	private List<SavaPictruesInfo> listData = new ArrayList<SavaPictruesInfo>();

	private DbUtils dbUtils;

	private boolean isDelect = false;// 是否可以删除，true-可以删除，false-不可以删除
	/**
	 * Holds the (record id, image URL) pairs marked in edit mode across all rows. It is emptied
	 * after a deletion, which lets the next button press toggle the mode again.
	 */
	private List<AlbumSelectDelectPictureInfo> listSelectPic = new ArrayList<AlbumSelectDelectPictureInfo>();

	private LayoutInflater infltater;

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_my_album);
		// One inflater serves both the list rows and the grid cells.
		infltater = LayoutInflater.from(context);
	}

	@Override
	public void initView() {
		ViewUtils.inject(context);
		llLeftBack.setOnClickListener(this);
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText("编辑");
		tvRight.setOnClickListener(this);
		tvTitle.setText("我的相册");
		xListView.setOnItemClickListener(this);
		xListView.setPullRefreshEnable(false);
		xListView.setPullLoadEnable(false);

		// Uses DbUtils' default database, the same one getData and the delete path read from.
		dbUtils = DbUtils.create(context);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		adapter = new ListItemObjAdapter<SavaPictruesInfo>(context, listData,
				new MyListItem(listData));
		xListView.setAdapter(adapter);

		getData();

	}

	/**
	 * 得到相册数据
	 */
	private void getData() {
		try {
			List<SavaPictruesInfo> list = dbUtils
					.findAll(SavaPictruesInfo.class);
			if (null != list && list.size() > 0) {
				listData.addAll(list);
				adapter.notifyDataSetChanged();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_left:
			finish();
			break;
		// The same button deletes when pictures are marked and toggles edit mode otherwise. A
		// deletion leaves isDelect and the label as they are.
		case R.id.tv_title_right:
			if (null != listSelectPic && listSelectPic.size() > 0) {
				LogUtils.e("listSelectPic  -> " + listSelectPic.size());
				for (AlbumSelectDelectPictureInfo info : listSelectPic) {
					long id = info.id;
					try {
						// Each marked picture reloads its record by id, so two marks on one record
						// are applied one after the other to fresh copies.
						SavaPictruesInfo savaInfo = dbUtils.findById(
								SavaPictruesInfo.class, id);
						List<String> picList = gson
								.fromJson(savaInfo.imagePath,
										new TypeToken<List<String>>() {
										}.getType());
						// List.remove(Object) drops only the first equal entry: removing "a" from
						// ["a","b","a"] leaves ["b","a"].
						picList.remove(info.imageUrl);// 删除相册图片
						String json = gson.toJson(picList);
						savaInfo.imagePath = json;
						// Only the imagePath column is written back, so time and title are
						// untouched.
						dbUtils.update(savaInfo, "imagePath");
					} catch (DbException e) {
						e.printStackTrace();
					}
				}

				/** 重新更新列表 **/
				try {
					List<SavaPictruesInfo> findAll = dbUtils
							.findAll(SavaPictruesInfo.class);
					// The reloaded records replace listData only when it already held rows.
					if (listData.size() > 0) {
						listData.clear();
						listData.addAll(findAll);
						adapter.notifyDataSetChanged();
					}
				} catch (DbException e) {
					e.printStackTrace();
				}

				listSelectPic.clear();
			} else {
				if (isDelect) {
					isDelect = false;
					tvRight.setText("编辑");
				} else {
					isDelect = true;
					tvRight.setText("删除");
				}
			}

			break;
		}
		// Unlike the back case, which finishes first, BaseActivity's handling runs after this
		// switch in every case.
		super.onClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	class MyListItem implements ListItem {

		private List<SavaPictruesInfo> lists;
		Gson gson = new Gson();

		public MyListItem(List<SavaPictruesInfo> lists) {
			this.lists = lists;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			// A row layout is inflated once and then reused through the holder stored in its tag.
			final ViewHolder holder;

			if (view == null) {
				view = infltater.inflate(R.layout.activity_album_layout, arg2,
						false);
				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			if (null != lists && lists.size() > 0) {
				final SavaPictruesInfo info = lists.get(position);
				// A record whose pictures were all deleted is saved as "[]", so its time-and-title
				// header is hidden.
				if (TextUtils.isEmpty(info.imagePath)
						|| "[]".equals(info.imagePath)) {
					holder.rlTimeTitle.setVisibility(View.GONE);
				} else {
					LogUtils.e("info.imagePath  -> " + info.imagePath);
					holder.tvTime.setText(info.time);
					holder.tvTitle.setText(info.title);
					holder.rlTimeTitle.setVisibility(View.VISIBLE);
				}

				// 加载相册
				if (!TextUtils.isEmpty(info.imagePath)) {
					final List<String> picList = gson.fromJson(
							info.imagePath, new TypeToken<List<String>>() {
							}.getType());
					final List<AlbumSelectDelectPictureInfo> delectList = new ArrayList<AlbumSelectDelectPictureInfo>();
					if (delectList.size() > 0) {
						delectList.clear();
					}
					// Each URL is paired with the record's id, so the delete path knows which
					// record to rewrite.
					for (String imageUrl : picList) {
						AlbumSelectDelectPictureInfo delecInfo = new AlbumSelectDelectPictureInfo(
								info.id, imageUrl);
						delectList.add(delecInfo);
					}
					// A fresh grid adapter is built on every bind. This local name shadows the
					// activity's list adapter inside the click listener.
					final ListItemObjAdapter<AlbumSelectDelectPictureInfo> adapter = new ListItemObjAdapter<AlbumSelectDelectPictureInfo>(
							context, delectList, new MyGridViewItem(delectList));
					holder.gvImage.setAdapter(adapter);

					holder.gvImage
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {

									// The listener captures this row's delectList, picList and
									// adapter, so a tap always refers to the row being bound here.
									if (null != delectList
											&& delectList.size() > 0) {
										if (isDelect) {
											AlbumSelectDelectPictureInfo item = adapter
													.getItem(position);
											// The tapped cell is passed in as the recycled view,
											// so getView rebinds that same cell and the overlay
											// found below is the one on screen.
											View gridItem = adapter.getView(
													position, view, parent);
											RelativeLayout gvItem = (RelativeLayout) gridItem
													.findViewById(R.id.rl_select_picture);
											// The overlay's visibility is the selection state: a
											// visible overlay means marked, so a tap hides it and
											// removes the item, and otherwise shows it and adds
											// the item.
											if (gvItem.getVisibility() == View.VISIBLE) {
												gvItem.setVisibility(View.GONE);
												listSelectPic.remove(item);
											} else {
												gvItem.setVisibility(View.VISIBLE);
												listSelectPic.add(item);
											}
										} else {
											// Outside edit mode, the dialog gets all of this
											// record's pictures and starts at the tapped index.
											MUtils.toastPictrueDialog(context,
													picList, position);
										}
									}
								}
							});
				}
			}

			return view;
		}
	}

	/**
	 * A single activity-level holder is reassigned by every grid cell bind rather than kept per
	 * builder.
	 */
	ViewHolderGrid holder = null;

	class MyGridViewItem implements ListItem {

		private List<AlbumSelectDelectPictureInfo> lists;

		public MyGridViewItem(List<AlbumSelectDelectPictureInfo> lists) {
			this.lists = lists;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			if (view == null) {
				view = infltater.inflate(R.layout.gridview_album_item, arg2,
						false);
				holder = new ViewHolderGrid();

				// 设置imageview的width和height
				int width = MUtils.getScreenWidth(context);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						width / 4, width / 4);
				holder.iv = (ImageView) view.findViewById(R.id.iv_recyclerview_item);
				holder.iv.setLayoutParams(params);
				holder.rl = (RelativeLayout) view
						.findViewById(R.id.rl_select_picture);// 被选中的图片
				holder.rl.setLayoutParams(params);
				view.setTag(holder);
			} else {
				holder = (ViewHolderGrid) view.getTag();
			}

			// The image is loaded asynchronously with the options BaseActivity supplies.
			imageLoader.displayImage(lists.get(position).imageUrl, holder.iv, options);
			return view;
		}
	}

	/**
	 * Caches the header views and the picture grid of one album row.
	 */
	class ViewHolder {
		RelativeLayout rlTimeTitle;
		TextView tvTime;
		TextView tvTitle;
		MyGridView gvImage;

		public ViewHolder(View view) {
			rlTimeTitle = (RelativeLayout) view
					.findViewById(R.id.rl_album_title_time);
			tvTime = (TextView) view.findViewById(R.id.tv_album_time);
			tvTitle = (TextView) view.findViewById(R.id.tv_album_title);
			gvImage = (MyGridView) view.findViewById(R.id.gv_album);
		}
	}

	/**
	 * Holds one grid cell's image and its selection overlay.
	 */
	class ViewHolderGrid {

		ImageView iv;
		RelativeLayout rl;
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
