// Stand-in for the Weibo SDK, which no registry serves: only what this app calls.
package com.sina.weibo.sdk.auth.sso;

// Sign-in goes to the Weibo app for a result; its returned extras go to the listener.
import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
	public static final int REQUEST_CODE = 32973;
	private final Activity activity;
	private final AuthInfo authInfo;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		this.activity = activity;
		this.authInfo = authInfo;
	}

	/**
	 * With no Weibo app installed this stub reports onWeiboException, whereas the Weibo SDK falls
	 * back to signing in through a web page.
	 */
	public void authorize(WeiboAuthListener listener) {
		this.listener = listener;
		if (WeiboShareSDK.weiboApp(activity) == null) {
			listener.onWeiboException(new WeiboException("未安装微博"));
			return;
		}
		Intent intent = new Intent("com.sina.weibo.sdk.action.AUTH").setPackage(WeiboShareSDK.WEIBO_PACKAGE);
		intent.putExtra("appKey", authInfo.appKey).putExtra("redirectUri", authInfo.redirectUrl)
				.putExtra("scope", authInfo.scope);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || listener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
			listener.onComplete(data.getExtras());
		} else {
			listener.onCancel();
		}
	}
}
