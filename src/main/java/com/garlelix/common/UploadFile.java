/*
 * Answers a page's file field by storing the WebView callback on MainActivity and reserving a
 * timestamped JPEG path under DCIM for the camera. It then starts a chooser under request code 1
 * that offers image pickers plus the camera. The result comes back to the activity, with the
 * callback and the photo path left on these objects.
 */
package com.garlelix.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.garlelix.ddgl.MainActivity;

import java.io.File;

// The WebViews' chrome client: a page's file field opens a chooser of the gallery and the camera.
public class UploadFile extends WebChromeClient {
	private MainActivity activity;
	public String cameraFilePath;

	public UploadFile(MainActivity activity) {
		this.activity = activity;
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		activity.valueCallback = uploadMsg;
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dir.mkdirs();
		cameraFilePath = new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraFilePath)));
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.addCategory(Intent.CATEGORY_OPENABLE);
		pick.setType("image/*");
		Intent chooser = Intent.createChooser(pick, "选择图片");
		// EXTRA_INITIAL_INTENTS adds the camera to the same chooser as the gallery apps.
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { camera });
		activity.startActivityForResult(chooser, 1);
	}
}
