/*
 * Opens the URL passed in the "default_url" extra in a WebView and appends the app's package and
 * version name to the user agent. Links that are not http(s) are turned into intents and launched,
 * or else opened as a market search for their package. The back key and the exit button step back
 * through the page history, and finish the activity at the first entry. bindWidgetEevent uses
 * btnExit and webView, so it depends on bindWidget having run first.
 */
package com.garmetro.jsypj.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.garmetro.jsypj.R;
import com.garmetro.jsypj.base.BaseActivity;
import com.garmetro.jsypj.base.util.AppConfig;
import com.garmetro.jsypj.base.util.AppUtil;
import com.garmetro.jsypj.base.util.LogUtil;

import java.net.URISyntaxException;

public class LinkWebviewActivity extends BaseActivity {

	private WebView webView;
	private ImageView btnExit;

	/**
	 * Intent extra key that holds the URL to open.
	 */
	static final String STRING_DEFAULT_URL = "default_url";

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void bindWidget() {
		setContentView(R.layout.activity_link_webview);

		webView = (WebView) findViewById(R.id.wvLink);
		btnExit = (ImageView) findViewById(R.id.btnExit);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);// 是否自动加载图片
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSaveFormData(true);
		webSettings.setSavePassword(true);
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setNeedInitialFocus(false);
		try {
			webSettings.setAllowContentAccess(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		webView.setLongClickable(true);
		webView.setScrollbarFadingEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setDrawingCacheEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true means the WebView does not load the URL itself.
				boolean isLoaded = true;
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					// 非网页链接：交给对应应用处理，未安装时跳转应用市场
					Intent intent = null;
					try {
						// Parses "intent:" style and other URLs. If parsing fails, returns false
						// so the WebView handles the URL.
						intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					} catch (URISyntaxException ex) {
						return false;
					}
					// When no activity can take the intent: if it names a package, a market search
					// for that package opens; if not, returns false.
					if (getPackageManager().resolveActivity(intent, 0) == null) {
						String packagename = intent.getPackage();
						if (packagename != null) {
							Intent markeintent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://search?q=pname:"
											+ packagename));
							markeintent
									.addCategory(Intent.CATEGORY_BROWSABLE);
							try {
								startActivity(markeintent);
							} catch (ActivityNotFoundException ex) {
								// 没有应用市场：留在当前页面
							}
						} else {
							isLoaded = false;
						}
					} else {
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						// Clearing the component and selector means the intent is resolved by its
						// data and the browsable category, not by a target named in the URL.
						intent.setComponent(null);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
							intent.setSelector(null);
						}
						try {
							// A request code of -1 means no result is expected back.
							startActivityIfNeeded(intent, -1);
						} catch (ActivityNotFoundException ex) {
						}
					}
				} else {
					// Web links load in this same WebView, and the method returns true.
					view.loadUrl(url);
				}
				return isLoaded;
			}
		});

		// 浏览器规范
		String appVersionName = AppConfig.APPVERSION;

		PackageInfo packageInfo = AppUtil.getPackageInfo(this);

		if (packageInfo != null) {
			// Uses the installed version name, or AppConfig.APPVERSION when package info is null.
			appVersionName = packageInfo.versionName;
		}

		String packageName = "com.garmetro.jsypj";
		String useragent = " Garmetro/RBBrowser/1.0.1/" + packageName + "/"
				+ appVersionName;
		WebSettings settings = webView.getSettings();

		settings.setUserAgentString(settings.getUserAgentString() + " "
				+ useragent);

		String url = getIntent().getStringExtra(STRING_DEFAULT_URL);
		webView.loadUrl(url);

		// The extras are cleared once the URL has been read.
		getIntent().getExtras().clear();
		
		StatService.bindJSInterface(this, webView);
	}

	@Override
	public void bindWidgetEevent() {

		btnExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WebBackForwardList rtn = webView.copyBackForwardList();
				LogUtil.d("rtn.getCurrentIndex()=", rtn.getCurrentIndex() + "");
				// Index 0 is the first page, so the activity finishes with a right slide.
				// Otherwise the WebView goes back one page.
				if (rtn.getCurrentIndex() == 0) {
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				} else {
					webView.goBack();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// Passing true also clears the disk cache. The view is then destroyed and the field
			// set to null.
			webView.clearCache(true);
			webView.clearHistory();
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is handled like the exit button and always consumed. Other keys go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			WebBackForwardList rtn = webView.copyBackForwardList();
			LogUtil.d("rtn.getCurrentIndex()=", rtn.getCurrentIndex() + "");
			if (rtn.getCurrentIndex() == 0) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else {
				webView.goBack();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
