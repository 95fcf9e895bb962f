// Stand-in for the Weibo SDK, which no registry serves: only what this app calls.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

// A token is valid while it is there and has not expired (expires_in is in seconds).
public class Oauth2AccessToken {
	public String uid, token;
	public long expiresTime;

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		t.uid = values.getString("uid");
		t.token = values.getString("access_token");
		String expiresIn = values.getString("expires_in");
		long seconds = TextUtils.isEmpty(expiresIn) ? 0 : Long.parseLong(expiresIn);
		t.expiresTime = System.currentTimeMillis() + seconds * 1000;
		return t;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
	}
}
