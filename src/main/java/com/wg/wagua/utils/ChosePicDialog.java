/*
 * Builds the app's stock AlertDialogs: a pick-one list, a confirm/cancel prompt and a single-line
 * text input. Each one reports the user's choice through a small callback interface.
 */
package com.wg.wagua.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

/**
 * 常用的选择、确认和输入对话框。
 */
public class ChosePicDialog {

	public interface MyDialogItemClickPositonListener {
		void confirm(int position);
	}

	public interface DialogClickListener {
		void confirm();

		void cancel();
	}

	public interface DialogItemClickListener {
		void confirm(String result);
	}

	/**
	 * 列表对话框，点中第几项就回调第几项（从 0 开始）。
	 */
	public static void showListDialog(Context context, String[] items,
			final MyDialogItemClickPositonListener listener) {
		new AlertDialog.Builder(context).setItems(items,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the zero-based index of the tapped item in items.
						listener.confirm(which);
					}
				}).show();
	}

	/**
	 * 确定/取消提示框；返回键或点外面关闭也算取消。type 在各处都是 2（两个按钮）。
	 */
	public static void showRemindDialog(Context context, int type,
			String message, final DialogClickListener listener) {
		// The type argument is not read; every call gets the same two buttons.
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.confirm();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling the dialog fires the OnCancelListener below, so
						// listener.cancel() runs once for the Cancel button, the back key or a tap
						// outside. The OK button only dismisses, so confirm never also triggers
						// cancel.
						dialog.cancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						listener.cancel();
					}
				}).show();
	}

	/**
	 * 输入活动编码的对话框，确定时回调输入的文字（去掉首尾空格）。
	 */
	public static void showRadioAcionDialog(Context context,
			final DialogItemClickListener listener) {
		final EditText etCode = new EditText(context);
		etCode.setHint("请输入活动编码");
		etCode.setSingleLine(true);
		etCode.setInputType(InputType.TYPE_CLASS_TEXT);
		new AlertDialog.Builder(context).setTitle("关联活动").setView(etCode)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.confirm(etCode.getText().toString().trim());
					}
				}).setNegativeButton("取消", null).show();
	}
}
