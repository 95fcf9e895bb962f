// Stand-in for the QQ SDK, which no registry serves: only what this app calls.
// Sign-in and share go to the QQ app as intents; sign-in comes back through handleResultData.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {
	public static final String QQ_PACKAGE = "com.tencent.mobileqq";
	public static final int REQUEST_LOGIN = 11101;
	public static final int REQUEST_SHARE = 10103;
	private final String appId;
	private final Context context;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	private boolean send(Activity activity, String action, Bundle extras, int requestCode, IUiListener listener) {
		try {
			context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			listener.onError(new UiError(-6, "未安装QQ", null));
			return false;
		}
		Intent intent = new Intent(action).setPackage(QQ_PACKAGE).putExtras(extras).putExtra("appid", appId);
		activity.startActivityForResult(intent, requestCode);
		return true;
	}

	/**
	 * A missing QQ app gives onError with -6 in this stub, while the QQ SDK's login instead opens
	 * a web sign-in page.
	 */
	public int login(Activity activity, String scope, IUiListener listener) {
		Bundle extras = new Bundle();
		extras.putString("scope", scope);
		return send(activity, "com.tencent.tauth.LOGIN", extras, REQUEST_LOGIN, listener) ? 0 : -1;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		send(activity, "com.tencent.tauth.SHARE", params, REQUEST_SHARE, listener);
	}

	// The sign-in's returned intent: no token is a cancel; ret is 0 only for a token that has not expired.
	public static boolean handleResultData(Intent data, IUiListener listener) {
		if (listener == null) {
			return false;
		}
		if (data == null || data.getStringExtra("access_token") == null) {
			listener.onCancel();
			return true;
		}
		try {
			JSONObject values = new JSONObject();
			for (String key : data.getExtras().keySet()) {
				values.put(key, String.valueOf(data.getExtras().get(key)));
			}
			values.put("ret", data.getLongExtra("expires_in", 0) > 0 ? 0 : -1);
			listener.onComplete(values);
		} catch (Exception e) {
			listener.onError(new UiError(-4, e.getMessage(), null));
		}
		return true;
	}
}
