/*
 * Robolectric tests of MyAlbumActivity over the local xUtils database. setUp stores two picture
 * records, each holding its pictures as a JSON array of file URIs. Each list row has a title/time
 * header and a grid of that record's pictures. The tests tap grid items, toggle the title-bar
 * button between its edit and delete labels, and then check both the rows and the stored
 * imagePath.
 */
package com.wg.wagua.bury;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.wg.wagua.R;
import com.wg.wagua.activity.MyAlbumActivity;
import com.wg.wagua.domain.SavaPictruesInfo;
import com.wg.wagua.utils.DateUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The album: the pictures kept by publishing, grouped by post; selecting and deleting them. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
	/**
	 * Opened on the test application, the same context the activity uses, so records saved here
	 * are the ones the album lists.
	 */
	private DbUtils db;
	/**
	 * north has two pictures and the current time, south has one picture and a fixed older time;
	 * north is expected to be listed first.
	 */
	private SavaPictruesInfo north, south;

	@Before
	public void setUp() throws Exception {
		db = DbUtils.create(RuntimeEnvironment.getApplication());
		// as BuriedInfoActivity keeps the pictures of a publish (both in the same millisecond here)
		long now = System.currentTimeMillis();
		north = new SavaPictruesInfo(now, "[\"file:///sdcard/a.jpg\",\"file:///sdcard/b.jpg\"]", DateUtil.getCurrDateTime(), "北门的瓜");
		south = new SavaPictruesInfo(now, "[\"file:///sdcard/c.jpg\"]", "2016-05-03 10:00:00", "南门的瓜");
		db.save(north);
		db.save(south);
	}

	@Test
	public void editModeDeletesTheSelectedPictures() throws Exception {
		MyAlbumActivity a = Robolectric.buildActivity(MyAlbumActivity.class).setup().get();
		List<View> rows = rows(a);
		// Only rows that contain a grid are counted (see rows), one per stored record.
		assertEquals(2, rows.size());
		assertEquals("北门的瓜", text(rows.get(0), R.id.tv_album_title));
		assertEquals("2016-05-03 10:00:00", text(rows.get(1), R.id.tv_album_time));
		assertEquals(2, grid(rows.get(0)).getChildCount());

		TextView edit = a.findViewById(R.id.tv_title_right);
		// The first click only enters edit mode and relabels the button; nothing is deleted yet.
		edit.performClick();
		assertEquals("删除", edit.getText().toString());
		// Selects the first picture of each row: a.jpg from north and c.jpg from south.
		tap(grid(rows.get(0)), 0);
		tap(grid(rows.get(1)), 0);
		assertEquals(View.VISIBLE, grid(rows.get(0)).getChildAt(0).findViewById(R.id.rl_select_picture).getVisibility());
		// In edit mode with a selection, the second click deletes the selected pictures.
		edit.performClick();

		rows = rows(a);
		assertEquals(1, grid(rows.get(0)).getChildCount());
		assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.rl_album_title_time).getVisibility());
		// A record that lost all its pictures still gets a row, but with an empty grid and its
		// header hidden.
		assertEquals(0, grid(rows.get(1)).getChildCount());
		assertEquals(View.GONE, rows.get(1).findViewById(R.id.rl_album_title_time).getVisibility());
		SavaPictruesInfo kept = db.findById(SavaPictruesInfo.class, north.id);
		assertEquals("[\"file:///sdcard/b.jpg\"]", kept.imagePath);
		assertEquals("北门的瓜", kept.title);
		assertEquals(north.time, kept.time);
		// The emptied record is kept in the database with an empty JSON array rather than removed.
		assertEquals("[]", db.findById(SavaPictruesInfo.class, south.id).imagePath);
	}

	@Test
	public void selectionOnlyInEditModeAndDeselectedPicturesStay() throws Exception {
		assertNotEquals(north.id, south.id);
		MyAlbumActivity a = Robolectric.buildActivity(MyAlbumActivity.class).setup().get();
		TextView edit = a.findViewById(R.id.tv_title_right);
		GridView g = grid(rows(a).get(0));

		// outside edit mode a tap previews the picture and selects nothing
		tap(g, 1);
		// Outside edit mode a tap opens a preview dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals(View.GONE, g.getChildAt(1).findViewById(R.id.rl_select_picture).getVisibility());
		edit.performClick();
		// Two clicks with nothing selected only enter and leave edit mode.
		edit.performClick();
		assertEquals("编辑", edit.getText().toString());

		// selected then deselected: the button only switches the mode back, nothing is deleted
		edit.performClick();
		tap(g, 1);
		// A second tap on the same picture clears its selection again.
		tap(g, 1);
		assertEquals(View.GONE, g.getChildAt(1).findViewById(R.id.rl_select_picture).getVisibility());
		edit.performClick();
		assertEquals("编辑", edit.getText().toString());
		assertEquals(2, grid(rows(a).get(0)).getChildCount());
		assertEquals(north.imagePath, db.findById(SavaPictruesInfo.class, north.id).imagePath);
	}

	private static void tap(GridView g, int position) {
		// The item id passed is the position itself.
		g.performItemClick(g.getChildAt(position), position, position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static GridView grid(View row) {
		return row.findViewById(R.id.gv_album);
	}

	/** The post rows the list shows now (after layout). */
	private static List<View> rows(Activity a) {
		// Idling the main looper for 100 ms lets the list run its posted layout work before its
		// children are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ViewGroup list = a.findViewById(R.id.lv_album_listview);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Children without a gv_album grid are not post rows and are skipped.
			if (list.getChildAt(i).findViewById(R.id.gv_album) != null) rows.add(list.getChildAt(i));
		}
		return rows;
	}
}
