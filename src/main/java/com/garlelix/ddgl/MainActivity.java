/*
 * Shows the site's mobile pages in WebView-backed TabFragments inside a single activity class.
 * Depending on the "url" extra, an instance holds either the five bottom-tab pages or one page.
 * Moving to another page usually starts a new instance of this same activity, so the activity back
 * stack serves as page history. MyWebViewClient sends every link through shouldOverrideUrlLoading
 * and updates the title bar, back arrow and progress dialog as pages start and finish.
 * Connectivity is checked before the fragments are built, on every touch and at every page start.
 * onActivityResult returns file-chooser, QQ login and Sina auth results.
 */
package com.garlelix.ddgl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlelix.common.CommonFunction;
import com.garlelix.common.Config;
import com.garlelix.common.CustomProgressDialog;
import com.garlelix.common.SysApplication;
import com.garlelix.common.UploadFile;
import com.garlelix.common.VersionUpdate;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps its page list and current tab, and reads the visible page's URL to decide
 * what the title buttons and the back key do.
 */
@SuppressLint("JavascriptInterface")
@SuppressWarnings({ "deprecation", "unused" })
public class MainActivity extends FragmentActivity {

	// 用于展示内容的Fragment
	public List<TabFragment> fragments = new ArrayList<TabFragment>();
	/**
	 * 用于对Fragment进行管理
	 */
	FragmentManager fragmentManager;
	public FrameLayout frame_layout; // fragment_content的layout
	// Time of the last back press on the five-tab home; a second press less than 2000 ms later
	// exits the app.
	private long exitTime = 0;
	public LinearLayout bottomContent;
	CustomProgressDialog progressDialog;

	/**
	 * 底部五个导航的layout
	 */
	public LinearLayout bottom1;
	public LinearLayout bottom2;
	public LinearLayout bottom3;
	public LinearLayout bottom4;
	public LinearLayout bottom5;
	// Every handler reads the visible page through fragments.get(currentTab), so this must stay a
	// valid index into fragments.
	public int currentTab; // 当前显示哪一个tab
	VersionUpdate version;
	// Pending file-chooser callback; a result with request code 1 answers it once and clears it,
	// and is ignored while it is null.
	public ValueCallback<Uri> valueCallback;
	CommonFunction common;
	public int pageLoad;

	/**
	 * 底部导航的图标和文字
	 */
	public TextView bottom1_text;
	public TextView bottom2_text;
	public TextView bottom3_text;
	public TextView bottom4_text;
	public TextView bottom5_text;
	public TextView bottom1_bg;
	public TextView bottom2_bg;
	public TextView bottom3_bg;
	public TextView bottom4_bg;
	public TextView bottom5_bg;
	public TextView title_index;
	public TextView title_text;
	public ImageView title_back;
	public LinearLayout noConnect;
	public RelativeLayout titleContent;
	public TextView top_right;
	// Its callbacks read and change this activity's title bar, progress dialog and offline view.
	public MyWebViewClient myWebClient;

	// Holds cameraFilePath, which onActivityResult uses when an OK result arrives with no intent.
	public UploadFile upload;

	public AuthInfo sina = null;
	// Once non-null, every activity result is also passed to it, whatever the request code.
	public SsoHandler sinaHandler = null;
	// Created on each qqlogin call.
	Tencent mTencent;

	public TextView cart_number = null;
	public TextView noreadnum = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Binds every view field; showNoConnect, CommonFunction and setTabSelection all use them,
		// so this must run before any of them.
		getViewDom();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);// 透明导航栏
		common = new CommonFunction(this, frame_layout, bottomContent);
		currentTab = 0;
		pageLoad = 0;
		// Registered so SysApplication's exit and exitTop can reach this instance; onDestroy
		// removes it again.
		SysApplication.getInstance().addActivity(this); // 放到栈里面

		// When offline no fragment is created, so fragments stays empty and later readers check
		// isEmpty before reading the current page.
		if (showNoConnect()) {
			String intenturl = getIntent().getStringExtra("url");
			if (intenturl != null) {
				// showTab gives the tab index that setTabSelection shows below; checkBottom
				// decides whether the URL is a bottom-tab page that needs the full tab set.
				this.currentTab = common.showTab(intenturl);
				Log.e("intenturl", intenturl + "===" + this.currentTab);
				if (common.checkBottom(intenturl)) {
					fragments.add(TabFragment.newInstance(Config.baseurl + "index.php"));
					fragments.add(TabFragment.newInstance(Config.baseurl + "category.php"));
					fragments.add(TabFragment.newInstance(Config.baseurl + "tips.php"));
					fragments.add(TabFragment.newInstance(Config.baseurl + "show.php"));
					// A URL containing "status" takes the user tab's slot, so the
					// androidlogin.php?status=qq address built by BaseUi loads there instead of
					// user.php.
					if (intenturl.indexOf("status") > -1) {
						fragments.add(TabFragment.newInstance(intenturl));
					} else {
						fragments.add(TabFragment.newInstance(Config.baseurl + "user.php"));
					}
					// A message URL adds a sixth fragment, so fragments.size() is 6 and onKeyDown
					// handles this instance as a single page rather than the five-tab home.
					if (intenturl.indexOf("user.php?act=msg") > -1) {
						fragments.add(TabFragment.newInstance(intenturl));
					}
				} else {
					// Any other page gets one fragment at index 0, loading the address
					// common.getUrl returns for the extra.
					fragments.add(TabFragment.newInstance(common.getUrl(intenturl))); // 只添加一个Fragment
				}
			} else {
				fragments.add(TabFragment.newInstance(Config.baseurl + "index.php")); // 添加五个Fragment
				fragments.add(TabFragment.newInstance(Config.baseurl + "category.php"));
				fragments.add(TabFragment.newInstance(Config.baseurl + "tips.php"));
				fragments.add(TabFragment.newInstance(Config.baseurl + "show.php"));
				fragments.add(TabFragment.newInstance(Config.baseurl + "user.php"));
			}
		}
		// Assigned after the fragments are built but before setTabSelection, which opens the first
		// transaction with it.
		fragmentManager = getSupportFragmentManager();
		progressDialog = new CustomProgressDialog(MainActivity.this, "加载中...");

		setTabSelection(currentTab);
		bindClick();
		myWebClient = new MyWebViewClient();
		upload = new UploadFile(this);

		// The version check runs only while the stored "enter" flag is "yes" and then sets it to
		// "no", so later instances skip it.
		if (common.getShare("enter").equals("yes")) {
			version = new VersionUpdate(MainActivity.this);
			version.checkVersion(false);
			common.setShare("enter", "no");
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE //状态栏和标题栏是否需要整体往上调整
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);   //状态软键盘栏是否隐藏
	}

	/**
	 * 用于隐藏所有的Fragment
	 * 
	 * @param transaction
	 */
	public void hideFragments(FragmentTransaction transaction) {
		// Null slots are skipped; setTabSelection then shows only the selected fragment in the
		// same transaction.
		for (int i = 0; i < fragments.size(); i++) {
			if (fragments.get(i) != null) {
				transaction.hide(fragments.get(i));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 1 is the file-chooser result that answers valueCallback.
		if (requestCode == 1) {
			if (valueCallback == null) {
				return;
			}

			// Data is taken only from an OK result with an intent; a cancel gives the chooser
			// null.
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			// An OK result with no intent at all counts as a camera capture saved at
			// upload.cameraFilePath; if that file is missing, the callback still gets null.
			if ((result == null) && (intent == null) && (resultCode == RESULT_OK)) {
				File cameraFile = new File(upload.cameraFilePath);
				if (cameraFile.exists()) {
					result = Uri.fromFile(cameraFile);
					// Broadcast to the media scanner that we have a new photo
					// so it will be added into the gallery for the user.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
				}
			}

			// Always answered and then cleared, so one callback is never answered twice.
			valueCallback.onReceiveValue(result);
			valueCallback = null;
		}

		/**
		 * qq登录回调
		 */
		if (requestCode == Tencent.REQUEST_LOGIN) {
			// loginListener is set in qqlogin before the login screen opens.
			Tencent.handleResultData(intent, loginListener);
		}
		/**
		 * sina的回调
		 */
		if (sinaHandler != null) {
			// Not limited to one request code: once the handler exists, every result also reaches
			// it.
			sinaHandler.authorizeCallBack(requestCode, resultCode, intent);
		}
	}

	// 点击底部分类跳转
	public void setTabSelection(int index) {
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);

		// A fragment is added to frame_layout only the first time it is selected; after that it is
		// only shown or hidden, so the page it holds is kept.
		for (int i = 0; i < fragments.size(); i++) {
			TabFragment fragment = fragments.get(i);
			if (index == i) {
				if (!fragment.isAdded()) {
					transaction.add(R.id.frame_layout, fragment);
				}
				transaction.show(fragment);
			} else {
				transaction.hide(fragment);
			}
		}
		transaction.commit();

		// Resets all tab labels, icons and title buttons first, so the switch below only
		// highlights the chosen tab and adds its own buttons.
		setBottomTextColor(getResources().getColor(R.color.textcolor));
		title_back.setVisibility(View.GONE);
		top_right.setVisibility(View.GONE);
		titleContent.setVisibility(View.VISIBLE);
		switch (index) {
		case 0:
			bottom1_text.setTextColor(getResources().getColor(R.color.choosetext));
			bottom1_bg.setBackgroundResource(R.drawable.bottom1_hover);
			// Only a multi-fragment instance gets the index_right and search title buttons on tab
			// 0 and hides titleContent; a single-page instance keeps the plain title.
			if (fragments.size() > 1) {
				title_text.setText(R.string.app_name);
				title_back.setBackgroundResource(R.drawable.index_right);
				title_back.setVisibility(View.VISIBLE);
				top_right.setVisibility(View.VISIBLE);
				top_right.setBackgroundResource(R.drawable.index_search);
				titleContent.setVisibility(View.GONE);
			}
			break;
		case 1:
			bottom2_text.setTextColor(getResources().getColor(R.color.choosetext));
			bottom2_bg.setBackgroundResource(R.drawable.bottom2_hover);
			// Config.navList is indexed by tab, so it needs at least five entries.
			title_text.setText(Config.navList[1]);
			break;
		case 2:
			bottom3_text.setTextColor(getResources().getColor(R.color.choosetext));
			bottom3_bg.setBackgroundResource(R.drawable.bottom3_hover);
			title_text.setText(Config.navList[2]);
			break;
		case 3:
			bottom4_text.setTextColor(getResources().getColor(R.color.choosetext));
			bottom4_bg.setBackgroundResource(R.drawable.bottom4_hover);
			title_text.setText(Config.navList[3]);
			break;
		case 4:
			bottom5_text.setTextColor(getResources().getColor(R.color.choosetext));
			bottom5_bg.setBackgroundResource(R.drawable.bottom5_hover);
			title_text.setText(Config.navList[4]);
			// On the user tab top_right is the settings button; BottomListener opens
			// user.php?act=set for it.
			top_right.setVisibility(View.VISIBLE);
			top_right.setBackgroundResource(R.drawable.set);
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu has no items.
		return true;
	}

	// findViewById searches the layout set by setContentView, so this must run after it.
	public void getViewDom() {
		bottom1 = (LinearLayout) findViewById(R.id.bottom1);
		bottom2 = (LinearLayout) findViewById(R.id.bottom2);
		bottom3 = (LinearLayout) findViewById(R.id.bottom3);
		bottom4 = (LinearLayout) findViewById(R.id.bottom4);
		bottom5 = (LinearLayout) findViewById(R.id.bottom5);

		bottom1_text = (TextView) findViewById(R.id.bottom1_text);
		bottom2_text = (TextView) findViewById(R.id.bottom2_text);
		bottom3_text = (TextView) findViewById(R.id.bottom3_text);
		bottom4_text = (TextView) findViewById(R.id.bottom4_text);
		bottom5_text = (TextView) findViewById(R.id.bottom5_text);

		bottom1_bg = (TextView) findViewById(R.id.bottom1_bg);
		bottom2_bg = (TextView) findViewById(R.id.bottom2_bg);
		bottom3_bg = (TextView) findViewById(R.id.bottom3_bg);
		bottom4_bg = (TextView) findViewById(R.id.bottom4_bg);
		bottom5_bg = (TextView) findViewById(R.id.bottom5_bg);

		title_text = (TextView) findViewById(R.id.title_text);
		title_index = (TextView) findViewById(R.id.title_index);
		title_back = (ImageView) findViewById(R.id.title_back);
		top_right = (TextView) findViewById(R.id.top_right);
		titleContent = (RelativeLayout) findViewById(R.id.titleContent);

		noConnect = (LinearLayout) findViewById(R.id.noConnect);
		noreadnum = (TextView) findViewById(R.id.noreadnum);
		cart_number = (TextView) findViewById(R.id.cart_number);
		bottomContent = (LinearLayout) findViewById(R.id.bottomContent);
		frame_layout = (FrameLayout) findViewById(R.id.frame_layout);

	}

	// The listeners keep no state and act only on view.getId(), so every view gets the same
	// behaviour.
	public void bindClick() {
		bottom1.setOnTouchListener(new BottomListener());
		bottom2.setOnTouchListener(new BottomListener());
		bottom3.setOnTouchListener(new BottomListener());
		bottom4.setOnTouchListener(new BottomListener());
		bottom5.setOnTouchListener(new BottomListener());
		bottom1_bg.setOnTouchListener(new BottomListener());
		bottom2_bg.setOnTouchListener(new BottomListener());
		bottom3_bg.setOnTouchListener(new BottomListener());
		bottom4_bg.setOnTouchListener(new BottomListener());
		bottom5_bg.setOnTouchListener(new BottomListener());
		title_back.setOnTouchListener(new BottomListener());
		top_right.setOnTouchListener(new BottomListener());
	}

	// 底部五个图标及标题栏按钮的监听器
	public class BottomListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {

			// All work happens on ACTION_DOWN; returning false leaves the rest of the touch to the
			// view's own handling.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {// 手指按下
				// Refreshes the offline overlay, but the tap still goes ahead.
				showNoConnect();
				switch (view.getId()) {

				case R.id.title_back: // 返回
					String showUrl = fragments.get(currentTab).webview.getUrl();
					// On the home page title_back shows the index_right image set in
					// setTabSelection and opens the help article page instead of going back.
					if (showUrl.indexOf("mobile/index.php") > -1) {
						String goUrl = "help.php?act=info&article_id=42";
						goNextPage(goUrl);
					} else if (showUrl.indexOf("user.php?act=recharge") > -1) {
						goNextPage("user.php");
					}else if (showUrl.indexOf("user.php?act=msg") > 0 && showUrl.indexOf("user.php?act=msglist") < 1) {
						goNextPage("user.php");
					}
					 else {
						// Any other page closes this instance, showing the previous one in the
						// stack.
						finish();
						overridePendingTransition(R.anim.fade, R.anim.slide_right_out);
					}
					break;
				case R.id.top_right:
					top_right.setVisibility(View.VISIBLE);
					String url = fragments.get(currentTab).webview.getUrl();
					// Search and settings act only in a multi-fragment instance; the cart page
					// toggles its edit controls through page JavaScript, and the login page opens
					// a new home instance.
					if (fragments.size() > 1 && url.indexOf("mobile/index.php") > -1) {// 首页搜索
						goNextPage("search.php");
					} else if (fragments.size() > 1 && url.indexOf("mobile/user.php") > -1) {// 个人中心设置。
						goNextPage("user.php?act=set");
					} else if (url.indexOf("mobile/cart.php") > -1) {
						fragments.get(currentTab).webview.loadUrl("javascript:$('.rHandle').toggle();"); // 购物车编辑
					} else if (url.indexOf("login.php")>0) { //登录页，回到首页
						Intent intent = new Intent();
						intent.putExtra("url", Config.baseurl+"index.php");
						intent.setClass(MainActivity.this, MainActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.fade, R.anim.slide_right_out);
					}				
					break;

				case R.id.bottom1:
				case R.id.bottom1_bg:
					currentTab = 0;
					setTabSelection(0);
					// setTabSelection sets this only for a multi-fragment instance; this line
					// shows top_right on tab 0 in every case.
					top_right.setVisibility(View.VISIBLE);
					break;
				case R.id.bottom2:
				case R.id.bottom2_bg:
					currentTab = 1;
					setTabSelection(1);
					break;
				case R.id.bottom3:
				case R.id.bottom3_bg:
					currentTab = 2;
					setTabSelection(2);
					break;
				case R.id.bottom4:
				case R.id.bottom4_bg:
					currentTab = 3;
					setTabSelection(3);
					break;
				case R.id.bottom5:
				case R.id.bottom5_bg:
					currentTab = 4;
					setTabSelection(4);
					// Calls the page's updateCartNumber only when there are fragments and the
					// tab's webview field is already set.
					if (!fragments.isEmpty() && fragments.get(currentTab).webview != null) {
						fragments.get(currentTab).webview.loadUrl("javascript:updateCartNumber()");
					}
					break;

				}

			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				// Reports the release as a click, so click listeners and accessibility services
				// still see it.
				view.performClick();
			}
			return false;
		}
	}

	// 打开新页面
	public void goNextPage(String pageName) {
		// Every forward move is a new MainActivity with the full address in "url"; its onCreate
		// picks five tabs or one page from it.
		Intent intent = new Intent();
		intent.putExtra("url", Config.baseurl + pageName);
		intent.setClass(MainActivity.this, MainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.hold);
	}

	// 重置底部导航的文字颜色和图标
	public void setBottomTextColor(int color) {
		bottom1_text.setTextColor(color);
		bottom2_text.setTextColor(color);
		bottom3_text.setTextColor(color);
		bottom4_text.setTextColor(color);
		bottom5_text.setTextColor(color);
		bottom1_bg.setBackgroundResource(R.drawable.bottom1);
		bottom2_bg.setBackgroundResource(R.drawable.bottom2);
		bottom3_bg.setBackgroundResource(R.drawable.bottom3);
		bottom4_bg.setBackgroundResource(R.drawable.bottom4);
		bottom5_bg.setBackgroundResource(R.drawable.bottom5);
	}

	/**
	 * 判断当前网络连接状态
	 * 
	 * @return
	 */
	public boolean isConnect() {
		// Any exception from the connectivity lookup is swallowed and counts as offline.
		try {
			ConnectivityManager connectivity = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					// Reports online only when the network is both isConnected and in state
					// CONNECTED.
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						// 当前网络是连接的
						return true;
					}
				}
			}
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * 是否显示无网络连接提示
	 */
	public boolean showNoConnect() {

		// When offline, hides the page area, shows the noConnect view and sets
		// Config.noConnectTips as the title; the return value tells callers whether to go on
		// loading.
		boolean isConnect = isConnect();
		if (!isConnect) {
			frame_layout.setVisibility(View.GONE);
			noConnect.setVisibility(View.VISIBLE);
			title_text.setText(Config.noConnectTips);
		} else {
			frame_layout.setVisibility(View.VISIBLE);
			noConnect.setVisibility(View.GONE);
		}
		return isConnect;
	}

	// 页面跳转处理
	public void urlBottomSet(String url, String step) {
		Log.e("urlbottom",url);

		// 底部导航页面
		if (!(url.indexOf("mobile/index.php") > -1)) {// 非首页都显示返回按钮。

			boolean noshow = false;
			// A URL containing any noshowBackPage entry after its first character hides the arrow
			// image, unless it is a user.php?act=, tips or show detail, or message page; for
			// example mobile/tips.php?act=info keeps the arrow.
			for (int i = 0; i < Config.noshowBackPage.length; i++) {
				if (url.indexOf(Config.noshowBackPage[i]) > 0) {
					noshow = true;
					if (url.indexOf("mobile/user.php?act=") > -1) {
						noshow = false;
					}else if (url.indexOf("mobile/tips.php?act=info") > -1){
						noshow = false;
					}else if (url.indexOf("mobile/show.php?act=info") > -1){
						noshow = false;
					}
					 else if (url.indexOf("user.php?act=msg") > -1) { // 消息详细页显示后退按钮
						noshow = false;
					} 
				}
			}

			// Only the background is cleared; the button stays visible and still responds to
			// touches.
			if (noshow) {
				title_back.setBackgroundResource(0);
			} else {
				title_back.setBackgroundResource(R.drawable.jiantou);
			}
			title_back.setVisibility(View.VISIBLE);
		} else {
			bottom1_text.setTextColor(getResources().getColor(R.color.choosetext));
			bottom1_bg.setBackgroundResource(R.drawable.bottom1_hover);
		}
		// This check reads the webview's own URL, not the url argument.
		if (fragments.get(currentTab).webview.getUrl().indexOf("cart.php") > 0) { // 此为购物车页
			top_right.setVisibility(View.VISIBLE);
			top_right.setBackgroundResource(R.drawable.cart_edit);
		}
		common.checkBottom(url); // 是否显示底部切换
	}

	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Every branch returns true, so the WebView never follows a link on its own; each URL
			// is loaded directly, opened in a new instance, or dropped while offline.
			if (isConnect()) {
				// view.getUrl() is the page the link was tapped on; links between cart pages load
				// in place.
				if (view.getUrl().indexOf("cart.php") > 0 && url.indexOf("cart.php") > 0) { // 购物车页内跳转
					noConnect.setVisibility(View.GONE);
					view.loadUrl(url);
				} else if ((!common.targetSelf(url)) && (url.indexOf("examplemall") >= 0)
						|| (url.indexOf("www.partner-site.example") >= 1)) {
					Intent intent = new Intent();
					intent.putExtra("url", url);
					intent.setClass(MainActivity.this, MainActivity.class);
					startActivity(intent);

					// For the wappaygw URL this instance also finishes, so back does not return to
					// the page that opened it.
					if(url.indexOf("wappaygw.alipay.com")>0){ //支付宝支付页面
						finish();					
					}

					overridePendingTransition(R.anim.slide_right_in, R.anim.hold);
					// When checkTop accepts the URL, SysApplication.exitTop runs after the new
					// instance has started.
					if (common.checkTop(url)) {
						SysApplication.getInstance().exitTop();
					}
				} else {
					noConnect.setVisibility(View.GONE);
					view.loadUrl(url); // 在当前页面跳转
				}

			} else {
				// While offline the link is consumed without loading, and only the overlay is
				// shown.
				showNoConnect();
			}

			return true;
		}

		@Override
		@SuppressLint("NewApi")
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// 屏蔽列表中的域名，返回空响应
			for(int i=0;i<Config.domainRefuse.length;i++){
				if(url.contains(Config.domainRefuse[i])){
					return new WebResourceResponse(null, null, null);
				}
			}
			
			return null;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The dialog opens only when online, but the 500 ms loadEnd is posted either way, so
			// the dialog never stays open longer than that even if onPageFinished comes late.
			boolean isConnect = showNoConnect();
			if (isConnect) {
				loadStart();
				urlBottomSet(url, "pageStarted");
			}
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadEnd();
				}
			}, 500);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Bottom-tab pages keep the title set by setTabSelection; every other page shows its
			// document title.
			if (!common.checkBottom(url)) {
				title_text.setText(view.getTitle());
			}
			loadEnd();
		}
	}

	public void loadStart() {
		// Null-checked, because a page callback could come before onCreate has created the dialog.
		if (progressDialog != null) {
			progressDialog.show();
		}
	}

	public void loadEnd() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back is always consumed, with flag set to true; every other key goes to the default
		// handler.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Exactly five fragments marks the five-tab home. Presses at 0 ms and 1500 ms exit the
			// app; presses at 0 ms and 2500 ms only show the toast again.
			if (fragments.size() == 5) {
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					common.showToastCenter(getResources().getString(R.string.out_app_tips));
					exitTime = System.currentTimeMillis();
				} else {
					SysApplication.getInstance().exit();
				}
			} else {
				// An offline instance has no fragments, so the empty URL falls through to
				// finish().
				String url = fragments.isEmpty() ? "" : fragments.get(currentTab).webview.getUrl(); // 无网络时没有页面
				if (url.indexOf("user.php?act=recharge") > 0) {
					goNextPage("user.php");					
				}else if (url.indexOf("user.php?act=msg") > 0 && url.indexOf("user.php?act=msglist") < 1) {
					goNextPage("user.php");
				}else if (url.indexOf("login.php")>0) { //登录页，回到首页
					Intent intent = new Intent();
					intent.putExtra("url", Config.baseurl+"index.php");
					intent.setClass(MainActivity.this, MainActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.fade, R.anim.slide_right_out);
				} else {
					finish();
					overridePendingTransition(R.anim.fade, R.anim.slide_right_out);
				}

			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * qq登录
	 */
	public IUiListener loginListener;

	@JavascriptInterface
	public void qqlogin() {
		// Page JavaScript can call this method; each call creates a new client and listener, and
		// onActivityResult routes the result to loginListener.
		mTencent = Tencent.createInstance(Config.QQ_APP_ID, MainActivity.this);
		loginListener = new BaseUi();
		mTencent.login(this, "all", loginListener);
	}

	// Only onComplete acts; errors, cancels and doComplete do nothing.
	public class BaseUi implements IUiListener {

		protected void doComplete(JSONObject values) throws JSONException {

		}

		public void onError(UiError e) {

		}

		public void onCancel() {

		}

		@Override
		public void onComplete(Object response) {
			try {
				JSONObject jo = (JSONObject) response;
				int ret = jo.getInt("ret");
				// ret 0 means success; the openid and access token are placed in the
				// androidlogin.php?status=qq URL that the new instance loads.
				if (ret == 0) {
					String openID = jo.getString("openid"); // QQ openid用于登陆
					String accessToken = jo.getString("access_token");
					Intent intent = new Intent();
					String localurl = Config.baseurl + "androidlogin.php?status=qq&openid=" + openID + "&accessToken="
							+ accessToken;
					intent.putExtra("url", localurl);
					intent.setClass(MainActivity.this, MainActivity.class);
					// CLEAR_TOP finishes the MainActivity instances stacked above an existing one,
					// so the pages the login started from leave the back history.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}

			} catch (Exception e) {
			}

		}
	}

	@Override
	protected void onDestroy() {
		// Keeps SysApplication's list in step with addActivity in onCreate.
		SysApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// When this instance comes back into view, user pages refresh the cart count through page
		// JavaScript. The listed pages reload through setWebview with the part after
		// Config.baseurl, so baseurl followed by X passes X.
		String webUrl = fragments.isEmpty() ? "" : fragments.get(currentTab).webview.getUrl(); // 无网络时没有页面
		if (webUrl.indexOf("user.php") > -1) {
			fragments.get(currentTab).webview.loadUrl("javascript:updateCartNumber()");
		} else if ((webUrl.indexOf("mobile/index.php") > -1) || (webUrl.indexOf("mobile/winner.php") > -1)
				|| (webUrl.indexOf("mobile/goods.php") > -1) || (webUrl.indexOf("user.php?act=db") > -1)) {
			String filename = webUrl.replace(Config.baseurl, "");
			fragments.get(currentTab).setWebview(filename);
		}
	}
}
