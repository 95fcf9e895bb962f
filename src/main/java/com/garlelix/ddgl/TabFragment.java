/*
 * Each tab holds one WebView, built the first time its view is requested and kept in the webview
 * field. Later onCreateView calls return that same view with its page intact. The WebView shares
 * the activity's web client, upload chrome client and cart number view. Page scripts see the
 * activity itself as activity, next to the android bridge.
 */
package com.garlelix.ddgl;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garlelix.common.Config;
import com.garlelix.common.JavaScriptinterface;

// One tab of MainActivity: a WebView on one page of the shop.
public class TabFragment extends Fragment {
	public WebView webview;

	public static TabFragment newInstance(String url) {
		TabFragment fragment = new TabFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (webview == null) {
			MainActivity activity = (MainActivity) getActivity();
			webview = new WebView(activity);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.setWebViewClient(activity.myWebClient);
			webview.setWebChromeClient(activity.upload);
			webview.addJavascriptInterface(new JavaScriptinterface(activity, activity.cart_number, webview), "android");
			webview.addJavascriptInterface(activity, "activity");
			webview.loadUrl(getArguments().getString("url"));
		}
		return webview;
	}

	public void setWebview(String page) {
		// page is relative to Config.baseurl, unlike newInstance, which takes a full URL.
		webview.loadUrl(Config.baseurl + page);
	}
}
