/*
 * Exposes methods through @JavascriptInterface to pages shown in a MainActivity WebView. These
 * methods link page actions to native tabs, navigation, toasts, payments, social login and
 * sharing, push alias setup, image download and a string store in SharedPreferences. Bridge calls
 * arrive off the UI thread, so methods that change views post their work through cart or
 * noreadnum. Posting through cart needs the three-argument constructor. getShare and setShare use
 * one preferences file named by FILENAME, and several other methods also write keys to it.
 * BaseUiListener receives QQ share results and AuthListener receives Weibo login results.
 */
package com.garlelix.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelix.alipay.Alipay;
import com.garlelix.ddgl.MainActivity;
import com.garlelix.ddgl.R;
import com.garlelix.push.PushSet;
import com.garlelix.wxpay.WxPay;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Every Context use in this class goes through mContext, never through this Activity instance.
 */
public class JavaScriptinterface extends Activity {
	public MainActivity mContext;
	public TextView cart;
	public BaseUiListener loginListener;
	public WebView webView;
	Tencent mTencent;             
	public static final String FILENAME = "gxrConfig";
	public Toast mToast;
	
	public JavaScriptinterface(MainActivity context, TextView cartNum, WebView webview) {
		mContext = context;
		cart = cartNum;
		webView = webview;
	}
	
	/**
	 * This constructor leaves cart and webView null, so methods that post through cart or use
	 * webView need the other constructor.
	 */
	@SuppressLint("Registered")
	public JavaScriptinterface(MainActivity context) {
		mContext = context;
	}
	
	/**
	 * index is passed unchanged to setTabSelection on the UI thread.
	 */
	@JavascriptInterface
	public void showTab(final int index) {
		cart.post(new Runnable() {
            public void run() {
            	mContext.setTabSelection(index);
            }
        });
	}
	
	/**
	 * Besides initialising push and setting the alias, the alias is saved under "alias" so
	 * getShare("alias") can return it later.
	 */
	@JavascriptInterface
	public void pushInit(final String alias) {
		cart.post(new Runnable() {
            public void run() {
            	Log.e("uid", "======"+alias+"======");
            	PushSet push = new PushSet(mContext);
    			push.init();
    			push.setAlias(alias);
    			setShare("alias", alias);
    			
            }
        });
	}
	
	/**
	 * Steps back through the WebView history while there is any. On the first page it finishes the
	 * activity with a slide-out animation.
	 */
	@JavascriptInterface
	public void goback() {
		cart.post(new Runnable() {
            public void run() {
				if(webView.canGoBack()) {
					webView.goBack();
				} else {
					mContext.finish();
					mContext.overridePendingTransition(R.anim.fade, R.anim.slide_right_out);
				}
            }
        });
	}
	
	/**
	 * Starts a MainActivity that loads Config.baseurl followed by pagename; for example,
	 * "cart.php" is appended directly to baseurl.
	 */
	@JavascriptInterface
	public void activityReload(String pagename) {
		Intent intent = new Intent(); 
		intent.putExtra("url",Config.baseurl+pagename);
		intent.setClass(mContext,MainActivity.class);
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.slide_right_in, R.anim.hold);
	}
	
	/**
	 * One Toast is reused, so repeated calls replace its text instead of stacking. Gravity is set
	 * only when the Toast is first made, so whichever of showToast and showToastCenter runs first
	 * fixes the position for both.
	 */
	@JavascriptInterface
	public void showToast(String toast) {
		if(mToast!=null) {
			mToast.setText(toast);
		} else {
			mToast = Toast.makeText(mContext, toast, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.BOTTOM | Gravity.RIGHT, 5, 5);
		}
		mToast.show();
	}
	
	@JavascriptInterface
	public void showToastCenter(String toast) {
		if(mToast!=null) {
			mToast.setText(toast);
		} else {
			mToast = Toast.makeText(mContext, toast, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		}
		mToast.show();
	}
	@JavascriptInterface
	public void cancelToast() {
		if(mToast!=null) {
			mToast.cancel();
		}
	}
	
	/**
	 * Ends the whole process at once, so activity lifecycle callbacks do not run.
	 */
	@JavascriptInterface
	public void ExitApp() {
		System.exit(0);
	}
	
	/**
	 * The count is saved under "cart_number" at once, while the label changes later on the UI
	 * thread.
	 */
	@JavascriptInterface
	public void setCartNumber(final String num) {
		this.setShare("cart_number", num);
		
		cart.post(new Runnable() {
            public void run() {
            	cart.setText(num);
            }
        });
	}
	
	/**
	 * Only the exact string "0" hides the badge; any other text, including "" or "00", is shown as
	 * it is.
	 */
	@JavascriptInterface
	public void setNoReadNum(final String num) {
		Log.e("num", "===="+num+"===");
		mContext.noreadnum.post(new Runnable() {
            public void run() {
            	if(!num.equals("0")){
            		mContext.noreadnum.setText(num);
            		mContext.noreadnum.setVisibility(View.VISIBLE);
            	} else {
            		mContext.noreadnum.setVisibility(View.GONE);
            		mContext.noreadnum.setText("0");
            	}
            	
            }
        });
	}
	
	/**
	 * Only the marker "show" is stored under "top_right", not the text, so only the visibility is
	 * kept.
	 */
	@JavascriptInterface
	public void showXiaoQu(final String xiaoqu) {
		cart.post(new Runnable() {
            public void run() {
            	mContext.top_right.setVisibility(View.VISIBLE);
            	mContext.top_right.setText(xiaoqu);
            	setShare("top_right", "show");
            }
        });
	}

	/**
	 * ACTION_CALL dials straight away without the dialer screen, so the call-phone permission must
	 * be granted.
	 */
	@JavascriptInterface
	public void callphone(String number) {
		Intent intent = new Intent();  
		intent.setAction(Intent.ACTION_CALL);   
		intent.setData(Uri.parse("tel:"+number));    
		mContext.startActivity(intent);
	}  
	
	/**
	 * title and des arrive URL-encoded and are decoded as UTF-8. flag, url and imgurl are passed
	 * through exactly as received.
	 */
	@JavascriptInterface
	public void wxshare(int flag, String title, String url, String des, String imgurl) throws Exception {
		WxShare wxshare = new WxShare(mContext);
		String decodedDes=URLDecoder.decode(des,"UTF-8");
		wxshare.wechatShare(flag, URLDecoder.decode(title, "UTF-8"), url, decodedDes, imgurl);
	}
	
	/**
	 * is_recharge is saved under "is_recharge" before payAction starts, so the value is already
	 * stored once the payment flow begins.
	 */
	@JavascriptInterface
	public void wxPay(String out_trade_no, String total_fee, String is_recharge) {
			WxPay wxpay = new WxPay(mContext);
			Log.e("out_trade_no", out_trade_no);
			Log.e("total_fee", total_fee);
			this.setShare("is_recharge", is_recharge);
			wxpay.payAction(out_trade_no, total_fee);
	}
	
	@JavascriptInterface
	public void aliPay(String out_trade_no, String total_fee, String subject, String des) {
		Alipay alipay = new Alipay(mContext, out_trade_no);
		alipay.payAction(subject, des, total_fee);
		Log.e("alipay", "alipay");
	}
	
	@JavascriptInterface
	public void downimage(String url) {
		new DownImage(mContext,url);
	}
	
	/**
	 * Only des is URL-decoded; title goes to QQ as received. The result comes back to a new
	 * BaseUiListener.
	 */
	@JavascriptInterface
	public void qqshare(String title,String des,String url,String img) throws UnsupportedEncodingException {
		mTencent = Tencent.createInstance(Config.QQ_APP_ID, mContext);
		Log.e("qqshare", "1");
		final Bundle params = new Bundle();
		String decodedDes=URLDecoder.decode(des,"UTF-8");
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", decodedDes);
		params.putString("targetUrl", url);
		params.putString("imageUrl", img);
		params.putString("appName", Config.index_text);
		mTencent.shareToQQ(mContext,params,new BaseUiListener());
	}
	
	@JavascriptInterface
	public void checkversion() {
		VersionUpdate version=new VersionUpdate(mContext);
		version.checkVersion(true);
	}

	/**
	 * A missing key returns "", so JavaScript cannot tell an absent entry from an empty one.
	 */
	@JavascriptInterface
	public String getShare(String name) {
		SharedPreferences share=mContext.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		String value=share.getString(name, "");
		return value;
	}
	
	/**
	 * commit writes synchronously and its boolean result is ignored. Every value is stored as a
	 * string.
	 */
	@JavascriptInterface
	public void setShare(String name,String value) {
		SharedPreferences share = mContext.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=share.edit();
		editor.putString(name, value);
		editor.commit();
	}
	
	@JavascriptInterface
	public void wxLogin() {
		WxShare wx=new WxShare(mContext);
		wx.wxLogin();
	}
	
	/**
	 * The AuthInfo and SsoHandler are kept on MainActivity rather than in local variables, so they
	 * outlive this call while authorization runs. The outcome arrives at AuthListener.
	 */
	@JavascriptInterface
	public void weibologin() {
		mContext.sina = new AuthInfo(mContext, Config.SINA_APP_ID, Config.SINA_APP_REDIRECT_URL, "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mContext.sinaHandler = new SsoHandler(mContext, mContext.sina);
		mContext.sinaHandler.authorize(new AuthListener()); 
	}
	
	/**
	 * Only the title is URL-decoded. sendMessage may download imgurl over the network on the
	 * bridge thread that called it.
	 */
	@JavascriptInterface
	public void weiboshare(String title, String imgurl) throws Exception {
		
		SinaShare sina = new SinaShare(mContext);
		sina.sendMessage(URLDecoder.decode(title, "UTF-8"), imgurl);

	}
	
	// Reports a QQ share's outcome to the user.
	class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			new CommonFunction(mContext).showToastCenter("分享成功");
		}

		@Override
		public void onError(UiError e) {
			// The SDK's errorMessage is appended after the fixed failure prefix.
			new CommonFunction(mContext).showToastCenter("分享失败：" + e.errorMessage);
		}

		@Override
		public void onCancel() {
			new CommonFunction(mContext).showToastCenter("分享取消");
		}
	}

	/**
	 * Handles Weibo SSO results. Only a valid token leads anywhere; cancel and exceptions do
	 * nothing.
	 */
	class AuthListener implements WeiboAuthListener {
	     
	    @Override
	    public void onComplete(Bundle values) {
	        // 从 Bundle 中解析 Token
	        Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
	 		// With a valid session it reopens MainActivity on the login URL, carrying a
	 		// percent-encoded userName and the uid. CLEAR_TOP clears activities above the target,
	 		// and then the current activity finishes.
	 		if (mAccessToken.isSessionValid()) {
	            String userName=values.getString("userName");
	            String uid=values.getString("uid"); 
	            
	            Intent intent = new Intent(); 
	    		intent.putExtra("url", Config.baseurl+"androidlogin.php?status=sina&userName="+Uri.encode(userName)+"&uid="+uid);
	    		intent.setClass(mContext,MainActivity.class);
	    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		mContext.startActivity(intent);
	    		mContext.finish();
	        }
	    }
	 
	    @Override
	    public void onCancel() { 
	    }
	 
	    @Override
	    public void onWeiboException(WeiboException e) {
	    	 
	    }
	 
	}

}
