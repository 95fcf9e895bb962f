/*
 * Tests the WebView's file chooser. The UploadFile set as the first tab's WebChromeClient starts a
 * chooser for result, and whatever comes back is handed to the callback given to openFileChooser,
 * here one that adds to handed. A picked file gives its URI and a cancel gives null. An OK result
 * with no data gives the camera file's URI and a media-scan broadcast.
 */
package com.garlelix.ddgl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.garlelix.common.UploadFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadTest extends AppTest {
	/**
	 * Filled in the order results arrive; JUnit builds a new instance for each test, so the list
	 * starts empty every time.
	 */
	final List<Uri> handed = new ArrayList<Uri>();

	// The device's media store, which Android asks to scan the camera's file:// output for old targets.
	public static class MediaStoreOnDevice extends ContentProvider {
		/**
		 * Every call, whatever its method or arguments, answers with the same image URI under
		 * EXTRA_STREAM.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	private IntentForResult choose(MainActivity main) {
		Robolectric.setupContentProvider(MediaStoreOnDevice.class, "media");
		UploadFile upload = (UploadFile) shadowOf(main.fragments.get(0).webview).getWebChromeClient();
		upload.openFileChooser(handed::add, "image/*", "");
		IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1, chooser.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		return chooser;
	}

	@Test
	public void aPickedFileOrNothingReachesThePage() {
		MainActivity main = main(null);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Each choose() opens a fresh chooser, so two delivered results must give exactly two
		// callback values.
		shadowOf(main).receiveResult(choose(main).intent, Activity.RESULT_OK, new Intent().setData(picked));
		shadowOf(main).receiveResult(choose(main).intent, Activity.RESULT_CANCELED, null);
		assertEquals(picked, handed.get(0));
		assertNull(handed.get(1));
		assertEquals(2, handed.size());
	}

	@Test
	public void theCameraPhotoReachesThePageAndTheGallery() throws Exception {
		MainActivity main = main(null);
		IntentForResult chooser = choose(main);
		// cameraFilePath is fixed when the chooser opens; creating the file makes it exist as it
		// would after a capture.
		File photo = new File(((UploadFile) shadowOf(main.fragments.get(0).webview).getWebChromeClient()).cameraFilePath);
		photo.createNewFile();
		// An OK result with no data makes the app use the camera file rather than a picked one.
		shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		assertEquals(Uri.fromFile(photo), handed.get(0));
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Uri.fromFile(photo), scan.getData());
	}
}
