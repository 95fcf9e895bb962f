/*
 * Screen behaviour of the launch flow and MainActivity under Robolectric. It covers which tabs a
 * start URL builds and how touches, page events, links and the back key change the title bar and
 * tabs. It also covers the offline case and how SysApplication's list of open screens closes them.
 * Each test builds fresh activities against the test server.
 */
package com.garlelix.ddgl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garlelix.common.Config;
import com.garlelix.common.JavaScriptinterface;
import com.garlelix.common.SysApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ScreensTest extends AppTest {

	@Test
	public void launchShowsSplashThenGuideOnceThenMain() {
		EnterPage enter = Robolectric.setupActivity(EnterPage.class);
		// Nothing is started after 2900 ms and the guide is started by 3000 ms, so the splash
		// delay falls between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(enter).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent guide = shadowOf(enter).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		assertTrue(enter.isFinishing());

		// The guide flag is not set yet, so the guide shows its button and starts nothing until
		// the button is clicked.
		GuideActivity first = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		assertNull(shadowOf(first).getNextStartedActivity());
		((ViewGroup) first.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

		// A second guide sees the flag the click saved, forwards at once and finishes.
		GuideActivity later = Robolectric.buildActivity(GuideActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
		assertTrue(later.isFinishing());
	}

	@Test
	public void homeOpensTheFiveTabs() {
		MainActivity main = main(null);
		// Tab pages resolve against Config.baseurl, which now points at the test server.
		String[] pages = { "index.php", "category.php", "tips.php", "show.php", "user.php" };
		assertEquals(5, main.fragments.size());
		for (int i = 0; i < 5; i++) {
			assertEquals(Config.baseurl + pages[i], main.fragments.get(i).getArguments().getString("url"));
		}
		// At start only the home tab is shown, the bottom tabs are visible and the title bar is
		// hidden.
		assertTrue(main.fragments.get(0).isVisible());
		assertEquals(Config.baseurl + "index.php", main.fragments.get(0).webview.getUrl());
		assertEquals(View.VISIBLE, main.bottomContent.getVisibility());
		assertEquals(View.GONE, main.titleContent.getVisibility());
	}

	@Test
	public void touchingATabSelectsIt() {
		MainActivity main = main(null);
		// bottom3 is the third tab, index 2. The chosen label takes the choosetext colour and the
		// others lose it.
		touch(main.bottom3);
		assertTrue(main.fragments.get(2).isVisible());
		assertFalse(main.fragments.get(0).isVisible());
		assertEquals(Config.navList[2], main.title_text.getText().toString());
		int chosen = main.getResources().getColor(R.color.choosetext);
		assertEquals(chosen, main.bottom3_text.getCurrentTextColor());
		assertNotEquals(chosen, main.bottom1_text.getCurrentTextColor());

		// After the user tab is touched, its WebView's last URL is the cart number script and the
		// top right button shows.
		touch(main.bottom5_bg);
		touch(main.bottom5_bg);
		assertEquals(4, main.currentTab);
		assertEquals(View.VISIBLE, main.top_right.getVisibility());
		assertEquals("javascript:updateCartNumber()", main.fragments.get(4).webview.getUrl());
	}

	@Test
	public void pagesGetTheTabsTheyBelongTo() {
		// A start URL selects its tab: category.php is tab 1.
		MainActivity category = main(Config.baseurl + "category.php");
		assertEquals(1, category.currentTab);
		assertTrue(category.fragments.get(1).isVisible());

		// A login return lands on the user tab, which loads that URL rather than user.php.
		String login = Config.baseurl + "androidlogin.php?status=qq&openid=o1";
		MainActivity back = main(login);
		assertEquals(4, back.currentTab);
		assertEquals(login, back.fragments.get(4).webview.getUrl());

		// A message page gets a sixth fragment of its own, yet the bottom tabs stay visible.
		String msg = Config.baseurl + "user.php?act=msg&id=3";
		MainActivity message = main(msg);
		assertEquals(6, message.fragments.size());
		assertEquals(msg, message.fragments.get(5).webview.getUrl());
		assertEquals(View.VISIBLE, message.bottomContent.getVisibility());

		// Any other page gets a single fragment and no bottom tabs; a relative URL has
		// Config.baseurl put in front.
		MainActivity goods = main("goods.php?id=1");
		assertEquals(1, goods.fragments.size());
		assertEquals(Config.baseurl + "goods.php?id=1", goods.fragments.get(0).webview.getUrl());
		assertEquals(View.GONE, goods.bottomContent.getVisibility());
		WebView view = goods.fragments.get(0).webview;
		// A page start in that screen shows the back arrow and keeps the tabs hidden.
		shadowOf(view).getWebViewClient().onPageStarted(view, view.getUrl(), null);
		assertEquals(View.VISIBLE, goods.title_back.getVisibility());
		assertEquals(View.GONE, goods.bottomContent.getVisibility());
	}

	@Test
	public void titleButtonsFollowThePage() {
		MainActivity home = main(null);
		// On home, the back arrow slot opens a help article and the right button opens search,
		// each in a new screen.
		touch(home.title_back);
		assertEquals(Config.baseurl + "help.php?act=info&article_id=42", openedUrl(home));
		touch(home.top_right);
		assertEquals(Config.baseurl + "search.php", openedUrl(home));

		// The right button follows the page: settings from the user page, home from the login
		// page.
		MainActivity user = main(Config.baseurl + "user.php");
		touch(user.top_right);
		assertEquals(Config.baseurl + "user.php?act=set", openedUrl(user));

		MainActivity login = main("login.php");
		touch(login.top_right);
		assertEquals(Config.baseurl + "index.php", openedUrl(login));

		// Back from the recharge page opens the user page; from an ordinary page it closes the
		// screen.
		MainActivity recharge = main("user.php?act=recharge");
		touch(recharge.title_back);
		assertEquals(Config.baseurl + "user.php", openedUrl(recharge));

		MainActivity goods = main("goods.php?id=1");
		touch(goods.title_back);
		assertTrue(goods.isFinishing());
	}

	@Test
	public void linksOpenANewScreenOrLoadInPlace() {
		MainActivity below = main(null);
		MainActivity main = main(null);
		WebView view = main.fragments.get(0).webview;
		String goods = SHOP + "goods.php?id=7";
		// A goods link returns true and opens a new screen, leaving this WebView as it was.
		assertTrue(main.myWebClient.shouldOverrideUrlLoading(view, goods));
		assertEquals(goods, openedUrl(main));

		// A checkout step listed in Config.selfPages, and a page on another host, both load in the
		// same WebView, so no screen is started.
		main.myWebClient.shouldOverrideUrlLoading(view, SHOP + "flow.php?step=checkout");
		assertNull(openedUrl(main));
		assertEquals(SHOP + "flow.php?step=checkout", view.getUrl());
		main.myWebClient.shouldOverrideUrlLoading(view, "http://other.example.com/a");
		assertNull(openedUrl(main));
		assertEquals("http://other.example.com/a", view.getUrl());

		// A tab page link opens a new screen and, within 500 ms, closes the screen below it while
		// this one stays.
		main.myWebClient.shouldOverrideUrlLoading(view, SHOP + "category.php");
		assertEquals(SHOP + "category.php", openedUrl(main));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(below.isFinishing());
		assertFalse(main.isFinishing());

		// The Alipay web gateway opens in a new screen, and this one finishes.
		String wap = "https://wappaygw.alipay.com/pay?return_url=" + SHOP + "respond.php";
		main.myWebClient.shouldOverrideUrlLoading(view, wap);
		assertEquals(wap, openedUrl(main));
		assertTrue(main.isFinishing());
	}

	@Test
	public void refusedDomainsGetAnEmptyResponse() {
		MainActivity main = main(null);
		WebView view = main.fragments.get(0).webview;
		// A refused host gets a response with no body. Any other URL gets null, which lets the
		// WebView load it as usual.
		assertNull(main.myWebClient.shouldInterceptRequest(view, "http://" + Config.domainRefuse[0] + "/a.js").getData());
		assertNull(main.myWebClient.shouldInterceptRequest(view, SHOP + "index.php"));
	}

	@Test
	public void pageEventsShowProgressAndTitle() {
		MainActivity main = main(null);
		touch(main.bottom2);
		WebView view = main.fragments.get(1).webview;
		// A page start shows the progress dialog. category.php?id=2 no longer ends in a tab
		// suffix, so it brings the back arrow and hides the tabs.
		main.myWebClient.onPageStarted(view, Config.baseurl + "category.php?id=2", null);
		assertTrue(main.progressDialog.isShowing());
		assertEquals(View.VISIBLE, main.title_back.getVisibility());
		assertEquals(View.GONE, main.bottomContent.getVisibility());
		// Finishing a tab page hides the dialog and takes the title from navList; any other page
		// takes the WebView's own title.
		main.myWebClient.onPageFinished(view, Config.baseurl + "category.php");
		assertFalse(main.progressDialog.isShowing());
		assertEquals(Config.navList[1], main.title_text.getText().toString());
		main.myWebClient.onPageFinished(view, Config.baseurl + "goods.php?id=2");
		assertEquals(String.valueOf(view.getTitle() == null ? "" : view.getTitle()), main.title_text.getText().toString());
	}

	@Test
	public void backKeyAsksBeforeLeavingTheTabs() {
		MainActivity home = main(null);
		// On a tab page, back is consumed and only shows a warning; the screen stays.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(home.getString(R.string.out_app_tips), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());

		MainActivity goods = main("goods.php?id=1");
		// Elsewhere back closes the screen, except on recharge, which opens the user page.
		goods.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(goods.isFinishing());
		MainActivity recharge = main("user.php?act=recharge");
		recharge.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Config.baseurl + "user.php", openedUrl(recharge));
	}

	@Test
	public void noConnectionShowsTheTips() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network at creation, no tab is built and the offline tips replace the
		// page area.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<MainActivity> offline = screen(null);
		MainActivity main = offline.get();
		assertEquals(0, main.fragments.size());
		assertEquals(View.VISIBLE, main.noConnect.getVisibility());
		assertEquals(View.GONE, main.frame_layout.getVisibility());
		assertEquals(Config.noConnectTips, main.title_text.getText().toString());
		// With no tab, touching the user tab, coming back and the back key still work.
		touch(main.bottom5_bg);
		offline.pause().stop().restart();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void screensListHoldsTheOpenScreens() {
		MainActivity first = main("goods.php?id=1");
		MainActivity second = main("goods.php?id=2");
		ActivityController<MainActivity> third = screen(Config.baseurl + "goods.php?id=3");
		// Each goback(1) closes the most recent screen, so two calls finish the third and second
		// screens but not the first.
		SysApplication.getInstance().goback(1);
		assertTrue(third.get().isFinishing());
		SysApplication.getInstance().goback(1);
		assertTrue(second.isFinishing());
		assertFalse(first.isFinishing());

		// A screen that closed itself is no longer the top one.
		MainActivity top = main("goods.php?id=4");
		ActivityController<MainActivity> closed = screen(Config.baseurl + "goods.php?id=5");
		// This screen is finished and destroyed before exitTop runs, and the screen beneath it
		// must stay open afterwards.
		closed.get().finish();
		closed.pause().stop().destroy();
		SysApplication.getInstance().exitTop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(top.isFinishing());
	}

	@Test
	public void comingBackRefreshesTheCartNumberOrReloads() {
		ActivityController<MainActivity> user = screen(Config.baseurl + "user.php");
		// Coming back to the user page runs the cart number script in its WebView.
		user.pause().stop().restart();
		assertEquals("javascript:updateCartNumber()", user.get().fragments.get(4).webview.getUrl());

		ActivityController<MainActivity> home = screen(null);
		// The home load completes and the home tab colour is cleared first, so the check below can
		// tell whether the restart reloaded the page.
		shadowOf(home.get().fragments.get(0).webview).performSuccessfulPageLoadClientCallbacks();
		home.get().bottom1_text.setTextColor(0);
		home.pause().stop().restart();
		shadowOf(Looper.getMainLooper()).idle();
		// Only a reload's page start colours the home tab again.
		assertEquals(home.get().getResources().getColor(R.color.choosetext), home.get().bottom1_text.getCurrentTextColor());
	}

	@Test
	public void bridgeCallsActOnTheScreen() throws InterruptedException {
		MainActivity main = main(null);
		JavaScriptinterface js = bridge(main);
		// The bridge's effects on views appear only after the main looper is idled.
		js.showTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.fragments.get(2).isVisible());

		// The cart count and the top right text are also saved in settings; an unread count of
		// zero hides the badge again.
		js.setCartNumber("3");
		js.setNoReadNum("2");
		js.showXiaoQu("东区");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3", main.cart_number.getText().toString());
		assertEquals("3", js.getShare("cart_number"));
		assertEquals(View.VISIBLE, main.noreadnum.getVisibility());
		assertEquals("东区", main.top_right.getText().toString());
		assertEquals("show", js.getShare("top_right"));
		js.setNoReadNum("0");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, main.noreadnum.getVisibility());

		js.showToast("hi");
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
		js.showToastCenter("again");
		assertEquals("again", ShadowToast.getTextOfLatestToast());
		js.cancelToast();
		assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());

		// callphone starts ACTION_CALL with a tel: URI built from the number it is given.
		js.callphone("10086");
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());
		js.activityReload("goods.php?id=5");
		assertEquals(Config.baseurl + "goods.php?id=5", openedUrl(main));
		// goback called from another thread doesn't finish the screen at once; the finish runs
		// when the main looper idles.
		Thread bridgeThread = new Thread(js::goback);
		bridgeThread.start();
		bridgeThread.join();
		assertFalse(main.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
