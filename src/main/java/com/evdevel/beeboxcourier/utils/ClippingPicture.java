/*
 * Decodes bitmaps from resources or files, shrinking file images by a power-of-two sample to fit a
 * bound, and writes raw bytes to a file path.
 */
package com.evdevel.beeboxcourier.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片解码与保存
 */
public class ClippingPicture {

	/** 解码资源图片 */
	public static Bitmap decodeBitmapResourse(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * 按不超过width×height的大小缩小解码SD卡上的图片（inSampleSize取2的幂，解码器只按2的幂缩小）；
	 * 文件不存在或无法解码时返回null
	 */
	public static Bitmap decodeResizeBitmapSd(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample doubles until both sides fit: a 4000×3000 file with a 1000×1000 bound goes 2,
		// then 4, and decodes at 1000×750.
		while (options.outWidth / sample > width || options.outHeight / sample > height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 把数据写入文件 */
	public static void savePicture(String path, byte[] data) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// This runs even when the write fails; errors are only printed, so callers cannot tell
			// that a save failed.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
