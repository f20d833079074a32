/*
 * Displays the page named by the url extra in a WebView with JavaScript enabled, under a title bar
 * that shows the title extra.
 */
package com.android.opo.login;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.ui.TitleBar1Controler;

/**
 * 网页：extras "title"为标题，"url"为地址
 */
public class WebActivity extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_activity);
		setTitle(getIntent().getStringExtra("title"));
		new TitleBar1Controler(this);
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页打开
		webView.setWebViewClient(new WebViewClient());
		// If the intent has no url extra, null is passed to loadUrl.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
