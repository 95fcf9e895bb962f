/*
 * Shared helpers for the screens: string settings in the private preferences file named by
 * JavaScriptinterface.FILENAME, centred toasts, and URL rules. The URL rules map a page to its
 * tab, decide whether the bottom tabs show and whether a link loads in place. checkBottom builds
 * on checkTop, which builds on showTab, so changing a tab rule moves all three.
 */
package com.garlelix.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

public class CommonFunction {
	public Context mContext;
	public FrameLayout frameLayout;
	public LinearLayout bottomContent;

	public CommonFunction(Context context) {
		mContext = context;
	}

	public CommonFunction(Context context, FrameLayout frame, LinearLayout bottom) {
		mContext = context;
		frameLayout = frame;
		bottomContent = bottom;
	}

	public String getShare(String name) {
		// A missing key reads as the empty string, so callers can call equals on the result
		// directly.
		return mContext.getSharedPreferences(JavaScriptinterface.FILENAME, Context.MODE_PRIVATE).getString(name, "");
	}

	public void setShare(String name, String value) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(JavaScriptinterface.FILENAME, Context.MODE_PRIVATE).edit();
		editor.putString(name, value);
		editor.commit();
	}

	public void showToastCenter(String text) {
		Toast toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	// The tab a page belongs to: 0-4 for the tab pages, 4 for a login return, 5 for a message page.
	public int showTab(String url) {
		for (int i = 0; i < Config.tabPages.length; i++) {
			if (url.endsWith(Config.tabPages[i])) {
				return i;
			}
		}
		if (url.indexOf(Config.loginReturn) > -1) {
			return 4;
		}
		// Example: a URL ending in mobile/user.php gives 4 from the loop, and one containing
		// user.php?act=msg&id=3 ends in no tab page, so it gives 5. Any other page falls back to
		// 0, the same index as home.
		return url.indexOf(Config.msgPage) > -1 ? 5 : 0;
	}

	// Whether the page gets the bottom tabs; shows or hides them accordingly.
	public boolean checkBottom(String url) {
		boolean bottom = checkTop(url);
		if (bottomContent != null) {
			bottomContent.setVisibility(bottom ? View.VISIBLE : View.GONE);
		}
		return bottom;
	}

	// A page with the bottom tabs starts a new stack: the screens below it close.
	public boolean checkTop(String url) {
		// Home gives 0 from showTab, just like an unknown page, so it needs its own suffix check
		// here.
		return showTab(url) > 0 || url.endsWith(Config.tabPages[0]);
	}

	public boolean targetSelf(String url) {
		for (String page : Config.selfPages) {
			if (url.indexOf(page) > -1) {
				return true;
			}
		}
		return false;
	}

	public String getUrl(String url) {
		return url.startsWith("http") ? url : Config.baseurl + url;
	}
}
