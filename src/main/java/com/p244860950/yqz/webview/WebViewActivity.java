/*
 * Hosts a full-screen web page whose URL, title and origin flag come from the launching Intent.
 * initView builds the toolbar and WebView settings, and initData installs the page and browser
 * callbacks before loading the URL. The back key and the toolbar left button share one rule: step
 * back through page history, or close the screen once history is used up or the starting URL is
 * showing. When skip_from_welcome_ad is 1, closing first opens TestBottomTabBaseActivity.
 * Lifecycle methods pause, resume and switch JavaScript off and on, and onDestroy clears and tears
 * down the WebView.
 */
package com.p244860950.yqz.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.yqz.R;
import com.p244860950.yqz.bottomtab.TestBottomTabBaseActivity;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 基本的WebView，包括一个进度条
 */
public class WebViewActivity extends BaseActivity {
    private WebView webView;
    private LinearLayout mToolBarExitBtn;
    private LinearLayout mToolBarLeftBtn;
    private TextView mToolBarTitle;
    private String mTitle;
    private int mWebViewType; // 0表示网站的title为标题头,1表示自己定义的webView
    /**
     * Starting URL, kept so the back handling can tell when the page has returned to where it
     * began.
     */
    private String mWebUrl;
    private WebSettings ws;
    private ProgressBar myProgressBar;
    /**
     * Read from the Intent with default 0; only the value 1 makes closing this screen open
     * TestBottomTabBaseActivity first.
     */
    private int skipFrom;

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_web_view);
        mToolBarExitBtn = findViewById(R.id.toolbar_exit_btn);
        webView = findViewById(R.id.webView);
        myProgressBar = findViewById(R.id.myProgressBar);
        mToolBarTitle = findViewById(R.id.toolbar_title);
        mToolBarLeftBtn = findViewById(R.id.toolbar_left_btn);
        mToolBarLeftBtn.setOnClickListener(toolBarClickListener);
        mToolBarExitBtn.setOnClickListener(toolBarClickListener);
        mToolBarLeftBtn.setVisibility(View.VISIBLE);
        // 设置webView的标题
        mTitle = getIntent().getStringExtra("title");
        // A title longer than 10 characters keeps its first 9 plus "...": a 12-character title
        // becomes 9 characters and the ellipsis, 12 in all.
        if (!TextUtils.isEmpty(mTitle) && mTitle.length() > 10){
            mTitle = mTitle.substring(0,9) + "...";
        }
        mToolBarTitle.setText(mTitle);
        skipFrom = getIntent().getIntExtra("skip_from_welcome_ad",0);
        // 设置webView参数
        ws = webView.getSettings();
        ws.setJavaScriptEnabled(true); //设置js可用
        ws.setJavaScriptCanOpenWindowsAutomatically(true);//支持js自动打开窗口
        ws.setBuiltInZoomControls(false); // 如果为true,支持缩放
        ws.setSupportZoom(false);  // 设置可否支持缩放
        ws.setUseWideViewPort(true);        //将图片调整到适合WebView的大小
        ws.setLoadWithOverviewMode(true);    // 缩放至屏幕的大小
        // Pages are never served from the WebView cache; each load fetches fresh content.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    protected void initData() throws Exception {
        mWebUrl = getIntent().getStringExtra("url");
        mWebViewType = getIntent().getIntExtra("wv_type",-1); // 为0时用网站的标题为webView的标题，否则用自己定义的标题
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                return super.shouldOverrideUrlLoading(webView, s);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            // Any link navigation shows the exit button so the user can close from a deeper page;
            // the load itself still goes ahead by the default handling.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                mToolBarExitBtn.setVisibility(View.VISIBLE);
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any SSL error cancels that load instead of proceeding.
                sslErrorHandler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){

            // 获得网页的标题
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                // Only in mode 0 does the page title replace the Intent title, truncated by the
                // same 10-character rule; an empty title leaves the toolbar unchanged.
                if (mWebViewType == 0 && !TextUtils.isEmpty(s)){
                    if (s.length() > 10){
                        s = s.substring(0,9)+"...";
                    }
                    mToolBarTitle.setText(s);
                }
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
                // The alert becomes a toast, and confirm() releases the page's script waiting on
                // the alert; returning true stops the WebView from showing its own dialog.
                showToast(message);
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView webView, String s, String s1, JsResult jsResult) {
                return super.onJsConfirm(webView, s, s1, jsResult);
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
                // At 100 the bar is hidden; any lower value shows it again, so a new navigation
                // brings it back.
                if (i==100){
                    myProgressBar.setVisibility(View.GONE);
                }else {
                    myProgressBar.setVisibility(View.VISIBLE);
                    myProgressBar.setProgress(i);
                }
            }
        });
        // Loading comes after both clients are set so the first page's title and progress
        // callbacks are received.
        webView.loadUrl(mWebUrl);
    }

    /**
     * 监听toolBar的点击事件
     */
    View.OnClickListener toolBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.toolbar_left_btn:
                    // With history left, the exit button is shown; if the current URL still equals
                    // the starting URL the screen closes instead of going back.
                    if (webView.canGoBack()) {
                        mToolBarExitBtn.setVisibility(View.VISIBLE);
                        if (webView.getUrl().equals(mWebUrl)) {
                            if (skipFrom == 1){
                                Intent intent = new Intent(WebViewActivity.this,TestBottomTabBaseActivity.class);
                                startActivity(intent);
                            }
                            finish();
                        }else {
                            webView.goBack();
                        }
                    }else {
                        if (skipFrom == 1){
                            Intent intent = new Intent(WebViewActivity.this,TestBottomTabBaseActivity.class);
                            startActivity(intent);
                        }
                        finish();
                    }
                    break;
                // Closes at once, ignoring history and skipFrom.
                case R.id.toolbar_exit_btn:
                    finish();
                    break;
            }
        }
    };

    /**
     * 实现网页的回退能力
     */
    @Override
    public void onBackPressed() {
        // Same rules as the toolbar left button, but closing goes through super.onBackPressed.
        if (webView.canGoBack()) {
            mToolBarExitBtn.setVisibility(View.VISIBLE);
            if (webView.getUrl().equals(mWebUrl)) {
                if (skipFrom == 1){
                    Intent intent = new Intent(WebViewActivity.this,TestBottomTabBaseActivity.class);
                    startActivity(intent);
                }
                super.onBackPressed();
            }else {
                webView.goBack();
            }
        }else {
            if (skipFrom == 1){
                Intent intent = new Intent(WebViewActivity.this,TestBottomTabBaseActivity.class);
                startActivity(intent);
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // JavaScript is switched back on here because onStop switched it off.
        if (ws != null) {
            ws.setJavaScriptEnabled(true);
        }
        // Timer and WebView resume mirror the pause in onPause.
        webView.resumeTimers();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.pauseTimers();
        webView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Scripts stay off while the screen is not visible.
        ws.setJavaScriptEnabled(false);
    }

    @Override
    protected void onDestroy() {
        if (webView!=null) {
            // The page is replaced by an empty document and cache, history and form data cleared
            // before the view is detached from its parent and destroyed; setting the field to null
            // makes the guard skip any repeat.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
