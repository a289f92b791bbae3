package com.wg.wagua.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.wg.wagua.R;

/**
 * Universal-Image-Loader 的显示参数。
 */
public class ImageLoderUtil {

	/** 普通图片：内存和磁盘缓存 */
	public static DisplayImageOptions getImageOptions() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/** 头像：圆形显示，加载中和失败时显示默认头像 */
	public static DisplayImageOptions getHeadRoundedImageOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_pic)
				.showImageForEmptyUri(R.drawable.img_pic)
				.showImageOnFail(R.drawable.img_pic)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				// 半径大于半边长时按半边长画，方图即成圆形
				.displayer(new RoundedBitmapDisplayer(1000))
				.build();
	}
}
