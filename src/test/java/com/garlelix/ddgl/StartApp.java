/*
 * Runs the app end to end for a person to look at rather than to assert on. It prints the guide
 * text, the main title, whether top_right is visible and each tab's label and URL. It then saves
 * the drawn main window as target/MainActivity.png before stopping the server.
 */
package com.garlelix.ddgl;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlelix.common.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import shopserver.ShopServer;

// The app's start here, where Robolectric is the host: the shop server stand-in on loopback, then
// EnterPage, the guide and MainActivity as a user meets them. Run by the README's start command only.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		File shop = new File("target/shop");
		shop.mkdirs();
		ShopServer server = new ShopServer(shop);
		// Port 0 lets the system pick a free port; Config.baseurl is set before any activity is
		// created so that every request goes to this server.
		Config.baseurl = server.start(0);
		System.out.println("Shop server stand-in: " + Config.baseurl);

		EnterPage enter = Robolectric.setupActivity(EnterPage.class);
		// Advances the main looper's clock by three seconds, so whatever EnterPage posted with a
		// delay up to then gets to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(enter).getNextStartedActivity();
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		View start = ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("Guide: " + ((TextView) start).getText().toString().replace('\n', ' '));
		start.performClick();
		next = shadowOf(guide).getNextStartedActivity();
		// visible() attaches the window so the decor view gets measured; createBitmap below throws
		// on a zero width or height.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Title: " + main.title_text.getText() + " | top_right visible: "
				+ (main.top_right.getVisibility() == View.VISIBLE));
		TextView[] tabs = { main.bottom1_text, main.bottom2_text, main.bottom3_text, main.bottom4_text, main.bottom5_text };
		// tabs holds five labels, so more than five fragments would overrun it.
		for (int i = 0; i < main.fragments.size(); i++) {
			System.out.println("Tab " + (i + 1) + " " + tabs[i].getText() + (i == main.currentTab ? " (selected)" : "")
					+ ": " + main.fragments.get(i).getArguments().getString("url"));
		}
		View root = main.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/MainActivity.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: target/MainActivity.png (" + root.getWidth() + "x" + root.getHeight() + ")");
		server.stop();
	}
}
