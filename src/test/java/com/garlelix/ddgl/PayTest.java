/*
 * Payment flows driven through the page bridge against the test server. WeChat Pay is checked by
 * registering a WeChat package and reading the PayReq back from the intent the SDK starts. Alipay
 * is checked through the toasts that showResult raises.
 */
package com.garlelix.ddgl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.garlelix.alipay.Alipay;
import com.garlelix.common.Config;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import shopserver.ShopServer;

public class PayTest extends AppTest {

	@Test
	public void wxPayHandsWeChatTheServersPrepayFields() throws Exception {
		Bundle wechat = new Bundle();
		wechat.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
		// Registers the WeChat package with pay entry metadata, so installed() passes and the SDK
		// has an activity to start.
		installApp("com.tencent.mm", 1, wechat);
		MainActivity main = main(null);
		bridge(main).wxPay("T100", "0.01", "1");
		assertEquals("1", bridge(main).getShare("is_recharge"));
		final Intent[] sent = new Intent[1];
		// The intent is started from WxPay's worker thread, so the test polls for it.
		waitFor(() -> (sent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals("com.tencent.mm", sent[0].getComponent().getPackageName());
		PayReq req = new PayReq();
		req.fromBundle(sent[0].getExtras());
		assertEquals(ShopServer.WX_APP_ID, req.appId);
		assertEquals(ShopServer.WX_MCH_ID, req.partnerId);
		assertEquals("Sign=WXPay", req.packageValue);
		// The prepay id and sign come from the server and are checked only for shape: a wx prefix,
		// and 32 uppercase hex digits.
		assertTrue(req.prepayId.startsWith("wx") && req.sign.matches("[0-9A-F]{32}"));

		// With an empty fee the reply lacks the fields, so the JSONException path toasts and no
		// intent is started.
		bridge(main).wxPay("T101", "", "0");
		waitFor(() -> "支付失败，订单未能生成".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void wxPayWithoutWeChatSaysSo() {
		MainActivity main = main(null);
		bridge(main).wxPay("T100", "0.01", "0");
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aliPayShowsThePayTaskOutcome() throws Exception {
		MainActivity main = main(null);
		bridge(main).aliPay("T200", "0.01", "商品", "描述");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("支付失败："));
		// An empty fee gets no orderInfo, so the result map stays empty and the failure text has
		// no memo.
		bridge(main).aliPay("T201", "", "商品", "描述");
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		for (org.robolectric.shadows.ShadowLog.LogItem l : org.robolectric.shadows.ShadowLog.getLogs()) if (l.tag.startsWith("MicroMsg")) System.out.println("WX " + l.msg);
		Alipay alipay = new Alipay(main, "T200");
		// showResult is called directly to cover statuses that PayTask does not return in this
		// run.
		alipay.showResult(Collections.singletonMap("resultStatus", "8000"));
		assertEquals("支付结果确认中", ShadowToast.getTextOfLatestToast());
		alipay.showResult(Collections.singletonMap("resultStatus", "9000"));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Config.baseurl + "user.php", openedUrl(main));
	}
}
