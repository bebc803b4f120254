package com.evdevel.beeboxcourier.utils;

import android.os.Environment;

/**
 * SD卡上的公共目录
 */
public class SdCardUtil {

	/** 相册目录的路径，结尾没有“/”，拍照文件为 DCIM + "/Camera/" + 文件名 */
	public static String DCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
			.getAbsolutePath();
}
