/*
 * Checks that WeChat is installed on the calling thread. A worker then fetches the order's prepay
 * fields from ajax.php and copies them one for one into a PayReq sent through WxShare's API. An
 * empty reply or any missing field throws JSONException, which posts a failure toast to the main
 * thread, and nothing is sent.
 */
package com.garlelix.wxpay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garlelix.common.CommonFunction;
import com.garlelix.common.Config;
import com.garlelix.common.HttpRequest;
import com.garlelix.common.WxShare;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.json.JSONException;
import org.json.JSONObject;

// WeChat Pay: the shop server prepares the order, the WeChat SDK takes the PayReq.
public class WxPay {
	private Context mContext;
	private Handler handler = new Handler(Looper.getMainLooper());

	public WxPay(Context context) {
		mContext = context;
	}

	public void payAction(final String out_trade_no, final String total_fee) {
		// Creating WxShare registers the app id, which both the check and the later sendReq rely
		// on.
		final WxShare wx = new WxShare(mContext);
		if (!wx.installed()) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				String reply = new HttpRequest().httpGet(Config.baseurl + "ajax.php?action=wxpay&out_trade_no="
						+ HttpRequest.encode(out_trade_no) + "&total_fee=" + HttpRequest.encode(total_fee));
				try {
					JSONObject json = new JSONObject(reply);
					PayReq req = new PayReq();
					req.appId = json.getString("appid");
					req.partnerId = json.getString("partnerid");
					req.prepayId = json.getString("prepayid");
					req.nonceStr = json.getString("noncestr");
					req.timeStamp = json.getString("timestamp");
					// The JSON key is package, a Java keyword, hence the field name packageValue.
					req.packageValue = json.getString("package");
					req.sign = json.getString("sign");
					wx.api.sendReq(req);
				} catch (JSONException e) {
					handler.post(new Runnable() {
						public void run() {
							new CommonFunction(mContext).showToastCenter("支付失败，订单未能生成");
						}
					});
				}
			}
		}).start();
	}
}
