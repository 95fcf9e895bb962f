// Stand-in for the Weibo SDK, which no registry serves: only what this app calls.
package com.sina.weibo.sdk.api.share;

// A share goes to the Weibo app as an intent; the app's versionCode is the API level it supports.
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

public class WeiboShareSDK {
	public static final String WEIBO_PACKAGE = "com.sina.weibo";

	public static PackageInfo weiboApp(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
		return new IWeiboShareAPI() {
			public boolean registerApp() {
				return weiboApp(context) != null;
			}

			public boolean isWeiboAppSupportAPI() {
				return weiboApp(context) != null;
			}

			public int getWeiboAppSupportAPI() {
				PackageInfo app = weiboApp(context);
				return app == null ? -1 : app.versionCode;
			}

			public boolean sendRequest(Activity activity, BaseRequest request) {
				if (weiboApp(context) == null) {
					return false;
				}
				Intent intent = new Intent("com.sina.weibo.sdk.action.SHARE").setPackage(WEIBO_PACKAGE);
				intent.putExtra("appKey", appKey).putExtra("transaction", request.transaction);
				android.os.Bundle message = new android.os.Bundle();
				request.toBundle(message);
				activity.startActivity(intent.putExtras(message));
				return true;
			}
		};
	}
}
