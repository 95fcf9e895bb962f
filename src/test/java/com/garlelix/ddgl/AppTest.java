/*
 * Base for the Robolectric tests. Each test starts a ShopServer in a fresh temporary directory,
 * points Config.baseurl at it, and stops it afterwards. The helpers open MainActivity screens,
 * reach a screen's page bridge, dispatch touches, read the URL an activity asked to open, register
 * packages and poll for background work.
 */
package com.garlelix.ddgl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.garlelix.common.Config;
import com.garlelix.common.JavaScriptinterface;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

// The app's jobs run against the shop server stand-in on loopback.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * The base URL Config ships with; once startShop runs, Config.baseurl no longer equals it.
	 */
	static final String SHOP = "http://www.examplemall.com/mobile/";
	File shopDir;
	ShopServer shop;

	@Before
	public void startShop() throws Exception {
		shopDir = Files.createTempDirectory("shop").toFile();
		shop = new ShopServer(shopDir);
		Config.baseurl = shop.start(0);
	}

	@After
	public void stopShop() {
		shop.stop();
	}

	// A MainActivity opened on url (or home when null), kept with its controller for later lifecycle steps.
	ActivityController<MainActivity> screen(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		return Robolectric.buildActivity(MainActivity.class, url == null ? intent : intent.putExtra("url", url)).setup();
	}

	MainActivity main(String url) {
		return screen(url).get();
	}

	JavaScriptinterface bridge(MainActivity main) {
		// The object registered as android on the current tab's WebView, the same one page scripts
		// call.
		return (JavaScriptinterface) shadowOf(main.fragments.get(main.currentTab).webview).getJavascriptInterface("android");
	}

	static void touch(View view) {
		// Only a down event is sent. The main looper is then idled so work the listener posted has
		// run before the test checks.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String openedUrl(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next started
		// screen, or null.
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getStringExtra("url");
	}

	static void installApp(String packageName, int versionCode, Bundle metaData) {
		PackageInfo app = new PackageInfo();
		app.packageName = packageName;
		app.versionCode = versionCode;
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = packageName;
		app.applicationInfo.metaData = metaData;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
	}

	// Work done off the main thread: waits for it, running what it posts to the main thread.
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		boolean ok = false;
		// Polls up to 500 times at 20 ms intervals, about ten seconds. The assignment in the
		// condition keeps the last answer for the assert.
		for (int i = 0; i < 500 && !(ok = done.getAsBoolean()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(ok);
	}
}
