/*
 * Hosts the bottom tab bar and swaps three child fragments, tagged homepage, buried and backpack,
 * in fragmentContainer through the child FragmentManager. A RadioGroup change calls change2Home,
 * change2Buried or change2Backpack, which record currentFragment and call changeFragmentByTag.
 * That method hides every child, then adds a new fragment on first use or shows the existing one
 * and runs its onStart. Each RadioButton's own listener only recolors its text. Later starts of
 * this fragment restart the home child, and activity results are passed on to it.
 */
package com.wg.wagua.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wg.wagua.R;
import com.wg.wagua.activity.MainActivity;

import java.util.List;

@SuppressLint("InflateParams")
public class MainFragment extends Fragment implements
		RadioGroup.OnCheckedChangeListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Set in onAttach; toggleOpen needs it, and the host must be a MainActivity or the cast fails.
	 */
	private MainActivity activity;
	private View view;
	@ViewInject(R.id.rg)
	private RadioGroup rg;

	@ViewInject(R.id.rb_homepage)
	private RadioButton rb_home;

	@ViewInject(R.id.rb_buried)
	private RadioButton rb_buried;
	@ViewInject(R.id.rb_backpack)
	private RadioButton rb_backpack;

	/**
	 * Holds 1, 2 or 3 from the constants below once initData has shown home; it is 0 before that.
	 */
	private int currentFragment;// 当前位置

	private FragmentManager fragmentManager; // fragment管理器

	/**
	 * Same tag that HomePageListFragment looks up to read the home filter.
	 */
	private final String TAG_HOME = "homepage"; // 首页TAG
	private final String TAG_BURIED = "buried";
	private final String TAG_BACKPACK = "backpack";
	private final int currentFragment_home = 1;
	private final int currentFragment_buried = 2;
	private final int currentFragment_backpack = 3;
	/**
	 * Set in onCreate so the first onStart is skipped, since initData has already shown home by
	 * then.
	 */
	private boolean isFirst = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isFirst = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_main, container, false);
		initView();
		initData();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		if (isFirst) {
			isFirst = false;
		} else if (currentFragment == currentFragment_home) {
			HomePageFrament f = (HomePageFrament) fragmentManager
					.findFragmentByTag(TAG_HOME);
			// A home fragment whose isGotoAllCity is set is not restarted.
			if (f != null && !f.isGotoAllCity) {
				f.onStart();
			}
		}
	}

	/**
	 * init data
	 */
	private void initData() {
		// Must be assigned before change2Home, onStart and onActivityResult, which all use it.
		fragmentManager = getChildFragmentManager();

		// 默认显示第一个界面
		change2Home();
	}

	/**
	 * 方法描述：绑定界面 方法名：initView 返回类型：void
	 */
	private void initView() {
		ViewUtils.inject(this, view);
		// The group listener switches fragments, and each button's listener recolors its own text.
		rg.setOnCheckedChangeListener(this);
		rb_home.setOnCheckedChangeListener(this);
		rb_backpack.setOnCheckedChangeListener(this);
		rb_buried.setOnCheckedChangeListener(this);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		HomePageFrament f = (HomePageFrament) fragmentManager
				.findFragmentByTag(TAG_HOME);
		if (f != null) {
			// Only the home child gets the forwarded result.
			f.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MainActivity) activity;
	}

	/**
	 * 方法描述：切换了侧边左滑 方法名：toggleOpen 返回类型：void
	 */
	public void toggleOpen() {

		activity.toggleOpen();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_homepage:
			// Tapping the tab already shown does nothing, so its fragment is not reloaded.
			if (currentFragment != currentFragment_home) {
				change2Home();
			}

			break;

		case R.id.rb_buried:
			if (currentFragment != currentFragment_buried) {
				change2Buried();
			}
			break;

		case R.id.rb_backpack:
			if (currentFragment != currentFragment_backpack) {
				change2Backpack();
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		switch (id) {
		case R.id.rb_homepage:
			if (isChecked) {
				// A checked tab gets gray_home_header and an unchecked one gets white_home_bottom.
				rb_home.setTextColor(getResources().getColor(
						R.color.gray_home_header));
			} else {
				rb_home.setTextColor(getResources().getColor(
						R.color.white_home_bottom));
			}
			break;
		case R.id.rb_buried:

			if (isChecked) {
				rb_buried.setTextColor(getResources().getColor(
						R.color.gray_home_header));
			} else {
				rb_buried.setTextColor(getResources().getColor(
						R.color.white_home_bottom));
			}
			break;

		case R.id.rb_backpack:

			if (isChecked) {
				rb_backpack.setTextColor(getResources().getColor(
						R.color.gray_home_header));
			} else {
				rb_backpack.setTextColor(getResources().getColor(
						R.color.white_home_bottom));
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 切换fragment根据tag
	 * 
	 * @param tag
	 */
	private void changeFragmentByTag(String tag) {
		// Every child is hidden first, so only the fragment for this tag is visible afterwards.
		hideAllFragment();
		Fragment f = fragmentManager.findFragmentByTag(tag);
		if (f == null) {
			f = getNewFragmentByTag(tag);
			// The first use of a tag creates its fragment and adds it to the back stack under the
			// same tag.
			fragmentManager.beginTransaction()
					.add(R.id.fragmentContainer, f, tag).addToBackStack(tag)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.commit();
		} else {
			fragmentManager.beginTransaction()
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.show(f).commit();
			// show() does not start a fragment that is already started, so onStart is called
			// directly and the shown tab reloads.
			f.onStart();
		}
	}

	/**
	 * 描述：转换到首页
	 */
	public void change2Home() {
		currentFragment = currentFragment_home;
		changeFragmentByTag(TAG_HOME);
	}

	/**
	 * 描述：转换到buried界面
	 */
	public void change2Buried() {
		currentFragment = currentFragment_buried;
		changeFragmentByTag(TAG_BURIED);
	}

	/**
	 * 描述：转换到backpack界面
	 */
	public void change2Backpack() {
		currentFragment = currentFragment_backpack;
		changeFragmentByTag(TAG_BACKPACK);
	}

	private Fragment getNewFragmentByTag(String tag) {
		// An unknown tag yields null.
		return tag.equals(TAG_HOME) ? new HomePageFrament()
				: tag.equals(TAG_BACKPACK) ? new BackpackFragment() : tag
						.equals(TAG_BURIED) ? new BuriedFragment() : null;
	}

	public HomePageFrament getHomePageFragment() {
		// When the tag is not found, the fragments these getters return are new instances that are
		// not added to the manager.
		HomePageFrament f = (HomePageFrament) fragmentManager
				.findFragmentByTag(TAG_HOME);
		if (f == null) {
			f = new HomePageFrament();

		}
		return f;
	}

	public BackpackFragment getBackpackFragment() {
		BackpackFragment f = (BackpackFragment) fragmentManager
				.findFragmentByTag(TAG_BACKPACK);
		if (f == null) {
			f = new BackpackFragment();

		}
		return f;
	}

	public BuriedFragment getBuriedFragment() {
		BuriedFragment f = (BuriedFragment) fragmentManager
				.findFragmentByTag(TAG_BURIED);
		if (f == null) {
			f = new BuriedFragment();

		}
		return f;
	}

	/**
	 * 隐藏所有的fragment
	 */
	private void hideAllFragment() {
		List<Fragment> fList = fragmentManager.getFragments();

		if (fList != null && fList.size() > 0) {
			for (Fragment fragment : fList) {
				// One hide transaction per child.
				fragmentManager.beginTransaction().hide(fragment).commit();
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(getActivity(), "MainFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), "MainFragment");
	}

}
