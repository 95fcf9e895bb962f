// Stand-in for the Weibo SDK, which no registry serves: only what this app calls.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;
import android.os.Bundle;

public class ImageObject extends BaseMediaObject {
	public Bitmap image;

	public void setImageObject(Bitmap bitmap) {
		image = bitmap;
	}

	public void toBundle(Bundle bundle) {
		bundle.putParcelable("image", image);
	}
}
