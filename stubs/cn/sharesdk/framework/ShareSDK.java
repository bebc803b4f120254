// Stand-in for ShareSDK (a social service): hands out one Platform per name (Wechat.NAME or
// WechatMoments.NAME).
package cn.sharesdk.framework;

import java.util.HashMap;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	private static final HashMap<String, Platform> platforms = new HashMap<>();

	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = Wechat.NAME.equals(name) ? new Wechat() : new WechatMoments();
			platforms.put(name, platform);
		}
		return platform;
	}
}
