// Stand-in for the push client's SDK, which no registry serves: it keeps, in its own preferences
// "pushclient", whether it was started and the alias this app registered, where a test can read them.
package org.pushclient;

import android.content.Context;
import android.content.SharedPreferences;

public class PushClient {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("pushclient", Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		prefs(context).edit().putBoolean("started", true).commit();
	}

	// An alias counts only once the client has been started.
	public static boolean setAlias(Context context, String alias) {
		if (!prefs(context).getBoolean("started", false)) {
			return false;
		}
		return prefs(context).edit().putString("alias", alias).commit();
	}
}
