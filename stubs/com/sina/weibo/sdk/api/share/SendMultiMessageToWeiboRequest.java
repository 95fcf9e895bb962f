// Stand-in for the Weibo SDK, which no registry serves: only what this app calls.
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
	public WeiboMultiMessage multiMessage;

	public void toBundle(Bundle bundle) {
		if (multiMessage.textObject != null) {
			multiMessage.textObject.toBundle(bundle);
		}
		if (multiMessage.imageObject != null) {
			multiMessage.imageObject.toBundle(bundle);
		}
	}
}
