// Stand-in for the Weibo SDK, which no registry serves: only what this app calls.
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public class TextObject extends BaseMediaObject {
	public String text;

	public void toBundle(Bundle bundle) {
		bundle.putString("text", text);
	}
}
