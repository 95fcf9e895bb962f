/*
 * Wraps one IWXAPI, registered with Config.WX_APP_ID at construction. Every action first calls
 * installed(), which toasts and stops when WeChat is missing. wechatShare sends a web page card
 * with a 100x100 thumbnail and reads the image over the network on the calling thread. wxLogin
 * sends an auth request.
 */
package com.garlelix.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.garlelix.ddgl.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.URL;

// Sharing to WeChat and signing in with it, through the WeChat SDK.
public class WxShare {
	public Context mContext;
	public IWXAPI api;

	public WxShare(Context context) {
		mContext = context;
		api = WXAPIFactory.createWXAPI(context, Config.WX_APP_ID, false);
		api.registerApp(Config.WX_APP_ID);
	}

	// False, with a word to the user, when WeChat is not installed.
	public boolean installed() {
		if (!api.isWXAppInstalled()) {
			Toast.makeText(mContext, "未安装微信", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	// flag 0 sends to a chat, 1 to the moments.
	public void wechatShare(int flag, String title, String url, String des, String imgurl) {
		if (!installed()) {
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = des;
		Bitmap thumb = null;
		try (InputStream in = new URL(imgurl).openStream()) {
			thumb = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// decodeStream returns null for data it can't decode, so this covers a failed download and
		// a non-image reply alike, falling back to the bundled sharelogo.
		if (thumb == null) {
			thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.sharelogo);
		}
		msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 100, 100, true));
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Any flag other than 0 goes to the timeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	public void wxLogin() {
		if (!installed()) {
			return;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// The state value comes back with the auth reply, so its handler can tell this login apart
		// from other requests.
		req.state = "wxlogin";
		api.sendReq(req);
	}
}
