/*
 * Starts an Alipay payment off the main thread. The worker asks the shop server's ajax.php for a
 * signed order string built from the encoded trade number, subject, body and fee. It hands that
 * string to PayTask, then posts the result map back to the main looper for showResult. If the
 * request fails or the reply has no orderInfo, the map stays empty and showResult shows the bare
 * failure toast.
 */
package com.garlelix.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.garlelix.common.CommonFunction;
import com.garlelix.common.Config;
import com.garlelix.common.HttpRequest;
import com.garlelix.ddgl.MainActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

// Alipay: the shop server signs the order, the Alipay SDK's PayTask pays it.
public class Alipay {
	private Activity mContext;
	private String outTradeNo;
	/**
	 * Bound to the main looper so showResult touches views on the UI thread, although the payment
	 * itself runs on the worker thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public Alipay(Activity context, String out_trade_no) {
		mContext = context;
		outTradeNo = out_trade_no;
	}

	public void payAction(final String subject, final String body, final String total_fee) {
		new Thread(new Runnable() {
			public void run() {
				String reply = new HttpRequest().httpGet(Config.baseurl + "ajax.php?action=alipay&out_trade_no="
						+ HttpRequest.encode(outTradeNo) + "&subject=" + HttpRequest.encode(subject) + "&body="
						+ HttpRequest.encode(body) + "&total_fee=" + HttpRequest.encode(total_fee));
				// Starts empty so every failure still reaches showResult: an empty reply, a
				// missing orderInfo or an SDK error. There a null resultStatus and memo give the
				// plain failure text.
				Map<String, String> result = new HashMap<String, String>();
				try {
					String orderInfo = new JSONObject(reply).getString("orderInfo");
					result = new PayTask(mContext).payV2(orderInfo, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// result is reassigned inside the try, so a final copy is needed for the anonymous
				// Runnable to capture.
				final Map<String, String> outcome = result;
				handler.post(new Runnable() {
					public void run() {
						showResult(outcome);
					}
				});
			}
		}).start();
	}

	// PayTask's answer: 9000 paid, 8000 being confirmed, anything else failed, with its memo.
	public void showResult(Map<String, String> result) {
		String resultStatus = result.get("resultStatus");
		String memo = result.get("memo");
		CommonFunction common = new CommonFunction(mContext);
		if ("9000".equals(resultStatus)) {
			common.showToastCenter("支付成功");
			Intent intent = new Intent(mContext, MainActivity.class);
			intent.putExtra("url", Config.baseurl + "user.php");
			mContext.startActivity(intent);
		} else if ("8000".equals(resultStatus)) {
			common.showToastCenter("支付结果确认中");
		} else {
			common.showToastCenter(memo == null || memo.isEmpty() ? "支付失败" : "支付失败：" + memo);
		}
	}
}
