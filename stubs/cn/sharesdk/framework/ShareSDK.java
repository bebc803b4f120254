// Stand-in for ShareSDK (a social service): hands out one Platform per name (Wechat.NAME,
// WechatMoments.NAME; null for any other name).
package cn.sharesdk.framework;

import java.util.HashMap;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	private static final HashMap<String, Platform> platforms = new HashMap<>();

	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			if (Wechat.NAME.equals(name))
				platform = new Wechat();
			else if (WechatMoments.NAME.equals(name))
				platform = new WechatMoments();
			else
				return null;
			platforms.put(name, platform);
		}
		return platform;
	}
}
