// Stand-in for the Weibo SDK, which no registry serves: only what this app calls.
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public abstract class BaseMediaObject {
	public abstract void toBundle(Bundle bundle);
}
