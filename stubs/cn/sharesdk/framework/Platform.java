// Stand-in for ShareSDK (a social service): a share target. share() records the params (read them
// with getShareParams().toMap()) and answers onComplete(platform, ACTION_SHARE, empty map) on the
// main thread.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;

	public static class ShareParams {
		private final HashMap<String, Object> params = new HashMap<>();

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			params.put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setImageUrl(String imageUrl) {
			params.put("imageUrl", imageUrl);
		}

		public void setImageData(Bitmap imageData) {
			params.put("imageData", imageData);
		}

		/** The params set, by name: shareType, title, titleUrl, text, url, imageUrl, imageData. */
		public HashMap<String, Object> toMap() {
			return params;
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private PlatformActionListener listener;
	private ShareParams shareParams;

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		shareParams = params;
		// Always reports onComplete; the real platform sends the share and may answer onError or
		// onCancel instead.
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
			}
		});
	}

	/** Stand-in accessor: the params of the last share(), or null. */
	public ShareParams getShareParams() {
		return shareParams;
	}
}
