package com.taobao.alijk.reslocator;

import android.os.Bundle;
import android.taobao.windvane.webview.WVWebView;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taobao.alijk.base.DdtBaseActivity;
import com.taobao.selvodor.fd.intelligent.care.R;

/**
 * The web page screen: shows the page at the URL extra, with its title in the action bar, in a
 * WindVane web view so the page reaches the plugins the app registered. Links to the app's own
 * pages open those screens, for a signed-in user.
 */
public class WebPageActivity extends DdtBaseActivity {
    public static final String EXTRA_URL = "url";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        mWebView = new WVWebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                if (link != null && link.startsWith("selvodor:")) {
                    Util.openSelvodor(WebPageActivity.this, link, true);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String link) {
                dismissLoading();
                if (!TextUtils.isEmpty(view.getTitle())) {
                    showActionBar(view.getTitle());
                }
            }
        });
        setContentView(mWebView);
        showActionBar(getString(R.string.framework_web_page));
        showLoading();
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
