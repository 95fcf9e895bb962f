/*
 * Checks the WeChat, QQ and Weibo sign-in and share calls made through MainActivity and its
 * JavaScript bridge. installApp decides whether each client app is present. The test then reads
 * the intent the app started and rebuilds the SDK request from its extras. For sign-in it hands a
 * result back, so the app either opens its androidlogin.php page or opens nothing.
 */
package com.garlelix.ddgl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garlelix.common.Config;
import com.garlelix.common.JavaScriptinterface;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class SignInShareTest extends AppTest {

	@Test
	public void weChatRequestsCarryTheDecodedMessageAndScene() throws Exception {
		installApp("com.tencent.mm", 1, null);
		MainActivity main = main(null);
		JavaScriptinterface js = bridge(main);
		// A first argument of 1 picks the Moments scene and 0 the chat scene; title and
		// description arrive URL-encoded and are checked in decoded form.
		js.wxshare(1, "%E5%A5%BD%E7%89%A9", "http://u/1", "%E4%BE%BF%E5%AE%9C%20%E5%A5%BD", "");
		SendMessageToWX.Req moments = new SendMessageToWX.Req(shadowOf(main).getNextStartedActivity().getExtras());
		assertEquals("好物", moments.message.title);
		assertEquals("便宜 好", moments.message.description);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
		assertTrue(moments.message.thumbData.length > 0);
		js.wxshare(0, "a", "http://u/2", "b", "");
		assertEquals(SendMessageToWX.Req.WXSceneSession,
				new SendMessageToWX.Req(shadowOf(main).getNextStartedActivity().getExtras()).scene);

		js.wxLogin();
		assertEquals("snsapi_userinfo", new SendAuth.Req(shadowOf(main).getNextStartedActivity().getExtras()).scope);
	}

	/**
	 * Pops the for-result intent that the last sign-in call started, checks its request code and
	 * answers it: a null result becomes RESULT_CANCELED with no data, anything else RESULT_OK.
	 */
	private IntentForResult signInReturns(MainActivity main, int requestCode, Intent result) {
		IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(requestCode, asked.requestCode);
		shadowOf(main).receiveResult(asked.intent, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
		return asked;
	}

	@Test
	public void qqSignInOpensTheLoginReturnOnlyWithALiveToken() {
		installApp("com.tencent.mobileqq", 1, null);
		MainActivity main = main(null);
		main.qqlogin();
		// 11101 is Tencent.REQUEST_LOGIN; a positive long expires_in makes handleResultData report
		// ret 0, the only case that opens the login page.
		signInReturns(main, 11101,
				new Intent().putExtra("openid", "O1").putExtra("access_token", "T1").putExtra("expires_in", 7776000L));
		assertEquals(Config.baseurl + "androidlogin.php?status=qq&openid=O1&accessToken=T1", openedUrl(main));

		main.qqlogin();
		// Without expires_in the ret is -1, and a null result is a cancel, so openedUrl stays null
		// after both.
		signInReturns(main, 11101, new Intent().putExtra("openid", "O1").putExtra("access_token", "T1"));
		main.qqlogin();
		signInReturns(main, 11101, null);
		assertNull(openedUrl(main));
	}

	@Test
	public void qqShareCarriesTheMessageOrSaysQQIsMissing() throws Exception {
		MainActivity main = main(null);
		bridge(main).qqshare("标题", "%E6%8F%8F%E8%BF%B0", "http://u/3", "http://u/3.png");
		assertEquals("分享失败：未安装QQ", ShadowToast.getTextOfLatestToast());

		installApp("com.tencent.mobileqq", 1, null);
		bridge(main).qqshare("标题", "%E6%8F%8F%E8%BF%B0", "http://u/3", "http://u/3.png");
		Intent share = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("标题", share.getStringExtra("title"));
		assertEquals("描述", share.getStringExtra("summary"));
		assertEquals("http://u/3", share.getStringExtra("targetUrl"));
		assertEquals("http://u/3.png", share.getStringExtra("imageUrl"));
	}

	@Test
	public void weiboSignInOpensTheLoginReturnOnlyWithALiveToken() {
		installApp("com.sina.weibo", 1, null);
		MainActivity main = main(null);
		bridge(main).weibologin();
		// 32973 is SsoHandler.REQUEST_CODE; expires_in is a string because Oauth2AccessToken reads
		// it with getString, and 3600 seconds keeps the token valid.
		signInReturns(main, 32973, new Intent().putExtra("uid", "U9").putExtra("userName", "li")
				.putExtra("access_token", "T9").putExtra("expires_in", "3600"));
		assertEquals(Config.baseurl + "androidlogin.php?status=sina&userName=li&uid=U9", openedUrl(main));
		assertTrue(main.isFinishing());

		MainActivity again = main(null);
		bridge(again).weibologin();
		// An expires_in of "0" sets the expiry to the current millisecond, which is not later than
		// now, so the session is invalid and no page opens.
		signInReturns(again, 32973, new Intent().putExtra("uid", "U9").putExtra("access_token", "T9").putExtra("expires_in", "0"));
		bridge(again).weibologin();
		signInReturns(again, 32973, null);
		assertNull(openedUrl(again));
		assertFalse(again.isFinishing());
	}

	@Test
	public void weiboShareSendsTheMessageTheAppSupports() throws Exception {
		MainActivity main = main(null);
		bridge(main).weiboshare("%E5%A5%BD", "");
		assertEquals("未安装", ShadowToast.getTextOfLatestToast());

		// versionCode is what getWeiboAppSupportAPI reports; at 10351 the text and the downloaded
		// image both arrive, while at 10350 with no image URL only the text does.
		installApp("com.sina.weibo", 10351, null);
		Files.write(new File(shopDir, "p.png").toPath(), Files.readAllBytes(new File("src/main/res/drawable/sharelogo.png").toPath()));
		bridge(main).weiboshare("%E5%A5%BD", shop.baseurl + "p.png");
		Intent multi = shadowOf(main).getNextStartedActivity();
		assertEquals("com.sina.weibo", multi.getPackage());
		assertEquals("好", multi.getStringExtra("text"));
		assertTrue(multi.hasExtra("image"));

		installApp("com.sina.weibo", 10350, null);
		bridge(main).weiboshare("%E5%A5%BD", "");
		Intent single = shadowOf(main).getNextStartedActivity();
		assertEquals("好", single.getStringExtra("text"));
		assertFalse(single.hasExtra("image"));
	}
}
