/*
 * Static settings read across the app: the shop's base URL, the social SDK app ids, fixed
 * interface strings, and the URL fragments that CommonFunction and the web client match pages
 * against.
 */
package com.garlelix.common;

public class Config {
	// The shop's mobile site; not final, so a run here can point it at the stand-in on loopback.
	public static String baseurl = "http://www.examplemall.com/mobile/";

	public static final String WX_APP_ID = "wx0000000000000000";
	public static final String QQ_APP_ID = "100000000";
	public static final String SINA_APP_ID = "1000000000";
	public static final String SINA_APP_REDIRECT_URL = "http://www.examplemall.com/mobile/";

	public static final String index_text = "多多购乐";
	public static final String dialog_title = "版本更新";
	public static final String noConnectTips = "网络连接失败，请检查网络设置";
	/**
	 * Index i names tab i, in the same order as tabPages.
	 */
	public static final String[] navList = { "首页", "分类", "攻略", "晒单", "我的" };

	// The five tab pages, in tab order.
	public static final String[] tabPages = { "mobile/index.php", "mobile/category.php", "mobile/tips.php",
			"mobile/show.php", "mobile/user.php" };
	/**
	 * Matched anywhere in a URL; showTab sends such pages to the user tab, index 4.
	 */
	public static final String loginReturn = "androidlogin.php?status=";
	/**
	 * Matched anywhere in a URL; showTab gives it index 5, one past the five tabs.
	 */
	public static final String msgPage = "user.php?act=msg";
	// Pages whose title bar shows no back arrow.
	public static final String[] noshowBackPage = tabPages;
	// Shop pages that load in the screen that links to them (the checkout steps).
	public static final String[] selfPages = { "flow.php" };
	// Requests to these hosts get an empty response.
	public static final String[] domainRefuse = { "ads.example.net", "track.example.org" };
}
