/*
 * Opens with RESULT_CANCELED and an empty path list already set, so leaving by back still returns
 * an Intent; the cap defaults to 4, and with 4 ticked, a fifth tick is undone at once with a
 * toast.
 */
package com.ns.mutiphotochoser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

/**
 * Stand-in for the multi-photo chooser library (com.ns.mutiphotochoser): lists the device's
 * images (newest first), lets the user tick up to EXTRA_MAX_COUNT of them and returns their paths
 * in EXTRA_PHOTO_PATHS. It always returns an Intent: RESULT_CANCELED with an empty list on back.
 */
public class PhotoChoserActivity extends Activity {
	public static final String EXTRA_MAX_COUNT = "com.ns.mutiphotochoser.extra.MAX_COUNT";
	public static final String EXTRA_PHOTO_PATHS = "com.ns.mutiphotochoser.extra.PHOTO_PATHS";

	private final List<String> paths = new ArrayList<String>();
	private ListView listView;
	private int maxCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择图片");
		maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 4);
		setResult(RESULT_CANCELED, result(new ArrayList<String>()));
		loadImages();

		List<String> names = new ArrayList<String>();
		for (String path : paths) {
			names.add(new File(path).getName());
		}
		listView = new ListView(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listView.getCheckedItemCount() > maxCount) {
					listView.setItemChecked(position, false);
					Toast.makeText(PhotoChoserActivity.this, "最多选择" + maxCount + "张", Toast.LENGTH_SHORT).show();
				}
			}
		});
		Button done = new Button(this);
		done.setText("完成");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> chosen = new ArrayList<String>();
				SparseBooleanArray checked = listView.getCheckedItemPositions();
				for (int i = 0; i < paths.size(); i++) {
					if (checked != null && checked.get(i)) chosen.add(paths.get(i));
				}
				setResult(RESULT_OK, result(chosen));
				finish();
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		layout.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
	}

	/** Paths of the images in the media store, newest first; none without storage permission. */
	private void loadImages() {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				if (cursor.getString(0) != null) paths.add(cursor.getString(0));
			}
		} catch (SecurityException e) {
			Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	private Intent result(ArrayList<String> chosen) {
		return new Intent().putStringArrayListExtra(EXTRA_PHOTO_PATHS, chosen);
	}
}
