/*
 * Resolves an image Uri to a file path. Document Uris from external storage are mapped onto the
 * storage directory, media documents are looked up by id, other content Uris are queried directly,
 * and file Uris give their own path.
 */
package com.evdevel.beeboxcourier.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 把相册或拍照返回的Uri转换成图片文件的绝对路径
 */
public class ImagePathUtils {

	/**
	 * file://返回其路径；content://从MediaStore的DATA列查询；
	 * 文档Uri（外部存储、媒体库）先转换再查询。取不到时返回null
	 */
	public static String getImageAbsolutePath(Context context, Uri uri) {
		// Document Uris use the content scheme too, so they are handled first. A document from any
		// other provider, or an id without a part after the colon, yields null.
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String[] split = docId.split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					// A document id such as "primary:DCIM/a.jpg" becomes the external storage
					// directory plus "/DCIM/a.jpg".
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				if ("image".equals(split[0]) && split.length > 1) {
					return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							MediaStore.Images.Media._ID + "=?", new String[] { split[1] });
				}
			}
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String column = MediaStore.Images.Media.DATA;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { column }, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				// Only the first row is read. A missing column or a failed query ends in the catch
				// and gives null, and the finally block closes the cursor either way.
				return cursor.getString(cursor.getColumnIndexOrThrow(column));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
