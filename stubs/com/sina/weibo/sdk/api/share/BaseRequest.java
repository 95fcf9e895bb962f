// Stand-in for the Weibo SDK, which no registry serves: only what this app calls.
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

public abstract class BaseRequest {
	public String transaction;

	public abstract void toBundle(Bundle bundle);
}
