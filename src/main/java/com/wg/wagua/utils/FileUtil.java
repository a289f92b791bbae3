package com.wg.wagua.utils;

import java.io.File;

import android.content.Context;
import android.graphics.Bitmap;

public class FileUtil {

	/**
	 * 删除上传用的本地图片。type 1：TakePhotoUtil.bitmapToFileName(bm) 写的文件；type 2：path。
	 */
	public static void delectImage(Context context, int type, String path,
			Bitmap bm) {
		String file = null;
		if (type == 1) {
			file = bm != null ? TakePhotoUtil.forgetFile(bm) : null;
		} else if (type == 2) {
			file = path;
		}
		if (file != null && !file.isEmpty()) {
			new File(file).delete();
		}
	}
}
