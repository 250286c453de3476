/*
 * Shows the page from the intent's "url" in a WebView, with a toolbar title taken from the
 * intent's "title" and shortened to nine characters plus "..." when it is longer than ten. The
 * toolbar's left button and the system back key share one rule. If the WebView has history and the
 * current page is not the starting URL, it goes back. Otherwise it finishes, first starting
 * TestBottomTabBaseActivity when "skip_from_welcome_ad" is 1. Lifecycle methods pause and resume
 * the WebView, toggle JavaScript, and tear the view down on destroy.
 */
package com.p244860950.yqz.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseWelcomeActivity;
import com.p244860950.yqz.R;
import com.p244860950.yqz.bottomtab.TestBottomTabBaseActivity;

public class WebComViewActivity extends BaseWelcomeActivity {

    private WebView webView;//网络加载逻辑
    private WebSettings webSettings;

    private ProgressBar myProgressBar;

    private TextView mToolBarTitle;
    /**
     * mToolBarExitBtn finishes at once and is made visible after an in-page navigation or a back
     * press that had history.
     */
    private LinearLayout mToolBarExitBtn, mToolBarLeftBtn;

    private String  mWebUrl, mTitle;
    /**
     * Read from "wv_type", defaulting to -1; only the value 0 lets the page's own title replace
     * the toolbar title.
     */
    private int mWebViewType;

    private int skipFrom;
    @Override
    protected void initView() throws Exception {

        setContentView(R.layout.activity_web_comm_view);

        mToolBarExitBtn = findViewById(R.id.toolbar_exit_btn);
        webView = findViewById(R.id.webView);
        myProgressBar = findViewById(R.id.myProgressBar);
        mToolBarTitle = findViewById(R.id.toolbar_title);
        mToolBarLeftBtn = findViewById(R.id.toolbar_left_btn);

        mToolBarLeftBtn.setOnClickListener(toolbarClickListener);
        mToolBarExitBtn.setOnClickListener(toolbarClickListener);
        mToolBarLeftBtn.setVisibility(View.VISIBLE);

        mTitle = getIntent().getStringExtra("title");
        if(!TextUtils.isEmpty(mTitle)){
            // For example, a 12-character title becomes its first 9 characters plus "...", while a
            // title of exactly 10 characters is kept whole.
            if (mTitle.length() > 10) {
                mTitle = mTitle.substring(0, 9) + "...";
            }
        }

        mToolBarTitle.setText(mTitle);
        skipFrom = getIntent().getIntExtra("skip_from_welcome_ad",0);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Pages are always fetched from the network rather than from the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    protected void initData() throws Exception {

        mWebUrl = getIntent().getStringExtra("url");
        mWebViewType = getIntent().getIntExtra("wv_type",-1);
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Shows the exit button on each link-driven navigation, and still returns the default
            // result, so the WebView loads the URL itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                mToolBarExitBtn.setVisibility(View.VISIBLE);
                return super.shouldOverrideUrlLoading(view, request);
            }

            // Cancelling stops the load whenever certificate validation fails, so such pages are
            // never shown.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不继续加载
                handler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Uses the same ten-character truncation as initView.
                if(mWebViewType == 0){
                    if(!TextUtils.isEmpty(title)){
                        String t = title;
                        if(title.length() > 10){
                            t = title.substring(0,9) + "...";
                        }
                        mToolBarTitle.setText(t);
                    }
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar hides at 100 and reappears with the new value for any lower progress, so
                // each new page load shows it again.
                if (newProgress == 100) {
                    myProgressBar.setVisibility(View.GONE);
                } else {
                    myProgressBar.setVisibility(View.VISIBLE);
                    myProgressBar.setProgress(newProgress);
                }
            }
        });
        webView.loadUrl(mWebUrl);
    }

    View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_exit_btn:
                    finish();
                    break;

                case R.id.toolbar_left_btn:
                    if (webView.canGoBack()) {//很多个子页
                        mToolBarExitBtn.setVisibility(View.VISIBLE);
                        // Even with history, returning to the starting URL closes the screen
                        // instead of stepping back further.
                        if (webView.getUrl().equals(mWebUrl)) {
                            if(skipFrom == 1){
                                Intent intent = new Intent(WebComViewActivity.this,TestBottomTabBaseActivity.class);
                                startActivity(intent);
                            }
                            finish();
                        } else {
                            webView.goBack();
                        }
                    } else {
                        if(skipFrom == 1){
                            Intent intent = new Intent(WebComViewActivity.this,TestBottomTabBaseActivity.class);
                            startActivity(intent);
                        }
                        finish();
                    }
                    break;
            }
        }
    };


    @Override
    public void onBackPressed() {
        // Same rule as the toolbar's left button, but finishes through super.onBackPressed().
        if (webView.canGoBack()) {
            mToolBarExitBtn.setVisibility(View.VISIBLE);
            if (webView.getUrl().equals(mWebUrl)) {
                if(skipFrom == 1){
                    startActivity(new Intent(WebComViewActivity.this, TestBottomTabBaseActivity.class));
                }
                super.onBackPressed();
            } else {
                webView.goBack();
            }
        } else {
            if(skipFrom == 1){
                startActivity(new Intent(WebComViewActivity.this, TestBottomTabBaseActivity.class));
            }
            super.onBackPressed();
        }
    }

    // 恢复时重新启用js，并调用webView.onResume()
    @Override
    protected void onResume() {
        super.onResume();
        if(webSettings != null){
            // Restores the JavaScript that onStop turns off.
            webSettings.setJavaScriptEnabled(true);  //支持js
        }
        webView.resumeTimers();  //激活WebView为活跃状态，能正常执行网页的响应
        webView.onResume();
    }

    // 暂停时调用pauseTimers()和webView.onPause()，让WebView停止活动
    @Override
    protected void onPause() {
        super.onPause();
        // pauseTimers() pauses JavaScript timers for all WebViews in the process, which
        // resumeTimers() in onResume undoes.
        webView.pauseTimers();
        webView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        webSettings.setJavaScriptEnabled(false);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Loads a blank page before clearing cache, history and form data, then detaches the
            // view from its parent before destroy() so the destroyed WebView is no longer attached
            // to the layout.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
            ((ViewGroup)webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
