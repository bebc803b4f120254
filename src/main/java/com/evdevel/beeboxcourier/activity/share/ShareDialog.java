/*
 * Dialog with two buttons that share a fixed title, message and download-page link, with the app
 * icon as thumbnail, through ShareSDK to either WeChat chat or WeChat Moments. The constructor
 * sets the layout, fills the @ViewInject button fields by reflection in initView, and only then
 * attaches itself as their click listener. Each share registers its own callback: success or error
 * shows a toast and dismisses the dialog, and cancel leaves it open.
 */
package com.evdevel.beeboxcourier.activity.share;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.utils.ClippingPicture;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.lang.reflect.Field;
import java.util.HashMap;

public class ShareDialog extends Dialog implements View.OnClickListener {
	
	@ViewInject(id = R.id.wechart)
	private Button wechartBtn;
	@ViewInject(id = R.id.friends)
	private Button friendsBtn;
	
	private Context context ;
	
	private String title = "想要更懒一点？蜂投来帮您";
	private String message = "蜂投APP是示例公司专为广大快递小哥打造的投件神器，集注册、查询、服务、消息于一体，围绕示例公司投放到各大商圈、小区、写字楼里的各个蜜蜂箱，为各位小哥们提供高效有趣的投件体验。";
	private String urlString = "http://download.example/download/beeboxCourierApp-info.html";

	public ShareDialog(Context context) {
		super(context, R.style.Dialog);
		this.context = context ;
		setContentView(R.layout.dialog_share_layout);
		initView();
		
		// Must come after initView: the button fields are null until it has filled them.
		friendsBtn.setOnClickListener(this);
		wechartBtn.setOnClickListener(this);
	}
	
	
	public void initView() {
		// getDeclaredFields covers only fields declared on the runtime class itself, not those
		// inherited from Dialog or any superclass.
		Field[] fields = this.getClass().getDeclaredFields();
		if(fields != null && fields.length > 0)
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				Object obj = field.get(this);
				// Only fields that are still null are injected, so fields with initial values
				// (context, title, message, urlString) are left alone.
				if(obj == null){
					ViewInject viewInject = field.getAnnotation(ViewInject.class);
					if(viewInject != null){
						int viewId = viewInject.id();
						// findViewById returns null if the id is not in dialog_share_layout, which
						// leaves the field null and makes the later setOnClickListener throw.
						field.set(this, this.findViewById(viewId));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.friends :
			shareFriends();
			break ;
		case R.id.wechart :
			shareWechart();
			break ;
		}
	}


	private void shareWechart() {
		Bitmap thumb = ClippingPicture.decodeBitmapResourse(context, R.drawable.app_icon);
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.setText(message);
		sp.setTitle(title);
		sp.setUrl(urlString);
		sp.setImageData(thumb);
		sp.setTitleUrl(urlString);
		// SHARE_WEBPAGE sends a link card built from the title, text, url and thumbnail set above,
		// rather than a plain text or image message.
		sp.setShareType(Platform.SHARE_WEBPAGE);
		Platform wechart = ShareSDK.getPlatform(Wechat.NAME);
		wechart.setPlatformActionListener(new PlatformActionListener(){

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				Toast.makeText(context, t.getLocalizedMessage(), 2000).show();
				ShareDialog.this.dismiss();
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
				ShareDialog.this.dismiss();
			}

			// Cancelling does nothing, so the dialog stays open and the user can pick a channel
			// again.
			@Override
			public void onCancel(Platform platform, int action) {
				
			}
			
		});
		
		wechart.share(sp);
	}
	
	/**
	 * Same flow as shareWechart, but it targets the Moments platform and its ShareParams type.
	 */
	private void shareFriends() {
		Bitmap thumb = ClippingPicture.decodeBitmapResourse(context, R.drawable.app_icon);
		WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
		sp.setText(message);
		sp.setTitle(title);
		sp.setImageData(thumb);
		sp.setUrl(urlString);
		sp.setImageUrl(urlString);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		Platform wechart = ShareSDK.getPlatform(WechatMoments.NAME);
		wechart.setPlatformActionListener(new PlatformActionListener(){

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				t.printStackTrace();
				Toast.makeText(context, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
				ShareDialog.this.dismiss();
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
				ShareDialog.this.dismiss();
			}

			@Override
			public void onCancel(Platform platform, int action) {
				
			}
			
		});
		
		wechart.share(sp);
	}

	
}
