/*
 * Keeps the application context rather than the caller's, so an activity passed in is not held.
 */
package com.garlelix.push;

import android.content.Context;

import org.pushclient.PushClient;

// Registers this device with the push client under the user's alias.
public class PushSet {
	private Context mContext;

	public PushSet(Context context) {
		mContext = context.getApplicationContext();
	}

	public void init() {
		PushClient.init(mContext);
	}

	public void setAlias(String alias) {
		PushClient.setAlias(mContext, alias);
	}
}
