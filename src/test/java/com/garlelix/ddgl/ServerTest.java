/*
 * Drives the app's update check and image download against the shop server, which serves the files
 * the tests write to shopDir. A newer apk there makes the launch show a dialog, and agreeing
 * downloads it to external storage as xingfuyezhu.apk. The app starts the package installer only
 * when that archive's certificate matches the installed app's; otherwise it toasts 下载失败 and
 * deletes the file. With nothing newer the launch stays silent, though an explicit checkversion
 * still shows a dialog.
 */
package com.garlelix.ddgl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.TextView;

import com.garlelix.common.CommonFunction;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

public class ServerTest extends AppTest {

	// Robolectric reads no archive's signatures: the test says what the downloaded archive holds.
	private void archiveSignedWith(String cert) {
		PackageInfo archive = new PackageInfo();
		archive.packageName = RuntimeEnvironment.getApplication().getPackageName();
		archive.signatures = new Signature[] { new Signature(cert) };
		// The shadow package manager keys archive info by path, so this must be the very file the
		// app downloads to.
		String path = new File(Environment.getExternalStorageDirectory(), "xingfuyezhu.apk").getAbsolutePath();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(path, archive);
	}

	/**
	 * Callers must first put a newer apk in shopDir, or no dialog ever comes to be clicked.
	 */
	private AlertDialog launchAndAgreeToUpdate() throws Exception {
		new CommonFunction(RuntimeEnvironment.getApplication()).setShare("enter", "yes");
		MainActivity main = main(null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return dialog;
	}

	@Test
	public void newerApkSignedLikeTheAppIsInstalled() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 1.10 is newer than the app's version while 1.0 in the third test is not, because the
		// server compares dot-separated parts as numbers: against 1.0 the parts 1 and 1 tie and
		// then 10 beats 0.
		Files.write(new File(shopDir, "ddgl-1.10.apk").toPath(), new byte[4096]);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures =
				new Signature[] { new Signature("0a0b") };
		archiveSignedWith("0a0b");
		launchAndAgreeToUpdate();
		final Intent[] install = new Intent[1];
		// A one-slot array carries the intent out of the lambda, which can only capture
		// effectively final locals.
		waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// Finding the full 4096 bytes at the intent's path shows the whole download was written
		// before the installer was started.
		assertEquals(4096, new File(install[0].getData().getPath()).length());
	}

	@Test
	public void apkSignedOtherwiseIsRefused() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Files.write(new File(shopDir, "ddgl-2.0.apk").toPath(), new byte[16]);
		archiveSignedWith("0c0d");
		launchAndAgreeToUpdate();
		waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "xingfuyezhu.apk").exists());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void upToDateSaysSoOnlyWhenAsked() throws Exception {
		Files.write(new File(shopDir, "ddgl-1.0.apk").toPath(), new byte[16]);
		new CommonFunction(RuntimeEnvironment.getApplication()).setShare("enter", "yes");
		MainActivity main = main(null);
		// Sleeping and then idling the main looper gives a late dialog every chance to appear
		// before asserting that none did.
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		bridge(main).checkversion();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		TextView title = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getCustomTitleView();
		assertEquals("温馨提示", title.getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void downimageSavesTheImageOrSaysItFailed() throws Exception {
		try (FileOutputStream out = new FileOutputStream(new File(shopDir, "p.png"))) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		MainActivity main = main(null);
		bridge(main).downimage(shop.baseurl + "p.png");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("图片已下载到 yyduobao 目录中", ShadowToast.getTextOfLatestToast());
		File saved = new File(Environment.getExternalStorageDirectory(), "yyduobao/p.png");
		byte[] jpeg = Files.readAllBytes(saved.toPath());
		// FF D8 starts every JPEG stream, so the app saves the picture as JPEG although the saved
		// name keeps .png.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());

		bridge(main).downimage(shop.baseurl + "missing.png");
		// Counting toasts waits for the second one, because until it comes the success toast is
		// still the latest.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
	}
}
