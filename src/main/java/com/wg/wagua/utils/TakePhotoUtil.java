package com.wg.wagua.utils;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.ns.mutiphotochoser.PhotoChoserActivity;

/**
 * 发布/评论用的选图：拍照（请求码 20000）或多图选择（请求码 10000）。
 */
public class TakePhotoUtil {
	public static final int REQUEST_PICK = 10000;
	public static final int REQUEST_CAMERA = 20000;
	/** 拍照输出文件，由 dealActivityResult 读取 */
	private static File cameraFile;
	/** 同一个 Bitmap 只写一次文件 */
	private static final Map<Bitmap, String> bitmapFiles = new WeakHashMap<Bitmap, String>();

	public static void showDialogMutil(final Activity activity) {
		String[] items = { "拍照", "从相册选择" };
		new AlertDialog.Builder(activity).setItems(items,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							takePhoto(activity);
						} else {
							// 还能选几张由 Constants.PICTURENUM 给出
							Intent intent = new Intent(activity, PhotoChoserActivity.class);
							intent.putExtra("com.ns.mutiphotochoser.extra.MAX_COUNT",
									Constants.PICTURENUM);
							activity.startActivityForResult(intent, REQUEST_PICK);
						}
					}
				}).show();
	}

	private static void takePhoto(Activity activity) {
		try {
			cameraFile = ImageUtils.getTempImagePathFile(ImageUtils.IMAGE_DIR);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			activity.startActivityForResult(intent, REQUEST_CAMERA);
		} catch (IOException e) {
			MUtils.toast(activity, "无法保存照片");
		} catch (ActivityNotFoundException e) {
			MUtils.toast(activity, "没有可用的相机");
		}
	}

	/**
	 * 只处理拍照（20000）：返回按 width 缩放的照片。多图选择（10000）由调用方自己处理，返回 null；取消或失败也返回 null。
	 * crop：调用方都传 false，不裁剪。
	 */
	public static Bitmap dealActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data, boolean crop, int width) {
		if (requestCode != REQUEST_CAMERA || resultCode != Activity.RESULT_OK
				|| cameraFile == null || !cameraFile.isFile()) {
			return null;
		}
		String path = cameraFile.getAbsolutePath();
		Bitmap bitmap = ImageUtils.rotaingImageView(
				ImageUtils.readPictureDegree(path), ImageUtils.getimage(path));
		if (bitmap == null || width <= 0 || bitmap.getWidth() <= width) {
			return bitmap;
		}
		int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 把图片写成 jpg 文件并返回路径；同一个 Bitmap 再次调用返回同一路径。
	 */
	public static String bitmapToFileName(Bitmap bm) {
		synchronized (bitmapFiles) {
			String path = bitmapFiles.get(bm);
			if (path != null && new File(path).isFile()) {
				return path;
			}
			path = ImageUtils.saveImage(bm, 100);
			if (path != null) {
				bitmapFiles.put(bm, path);
			}
			return path;
		}
	}

	/** 取出并忘掉 bitmapToFileName 为 bm 写的文件路径（FileUtil 删除用） */
	static String forgetFile(Bitmap bm) {
		synchronized (bitmapFiles) {
			return bitmapFiles.remove(bm);
		}
	}
}
