/*
 * Shows a web page in an AdvancedWebView, with the top-bar title and the URL taken from the
 * "title" and "url" extras. The page-load callbacks share one progress dialog. onPageStarted
 * builds it on first use and shows it, and onPageFinished or onPageError dismisses it. The back
 * button and the hardware back key both finish with RESULT_OK, and onDestroy releases the web view
 * before dismissing any dialog.
 */
package com.lorritix.autoapp.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.lorritix.autoapp.R;
import com.lorritix.autoapp.ui.view.AdvancedWebView;

public class NewsDetailActivity extends ECSuperActivity implements AdvancedWebView.Listener,View.OnClickListener {
    private AdvancedWebView mWebView;
    private ACProgressFlower dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These empty defaults remain only when there is no intent. A missing extra still yields
        // null.
        String title = "";
        String sUrl = "";
        if(getIntent() != null){
            title = getIntent().getStringExtra("title");
            sUrl = getIntent().getStringExtra("url");
        }
        getTopBarView().setTopBarToStatus(1,R.drawable.topbar_back_bt,-1,title,this);
        mWebView = (AdvancedWebView)findViewById(R.id.webview);
        mWebView.setListener(this, this);
        mWebView.loadUrl(sUrl);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_news_detail;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_left:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                setResult(RESULT_OK);
                finish();
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // Built once and then reused for every later page load in this web view.
        if(dialog == null)
            dialog = new ACProgressFlower.Builder(this)
                    .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                    .themeColor(Color.WHITE)
                    .fadeColor(Color.DKGRAY).build();
        dialog.show();
    }

    @Override
    public void onPageFinished(String url) {
        // Assumes onPageStarted has already created the dialog for this load.
        dialog.dismiss();
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        dialog.dismiss();
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    @Override
    protected void onDestroy() {
        // The web view is torn down before the dialog and before super.onDestroy.
        mWebView.onDestroy();
        if(dialog != null)
            dialog.dismiss();
        super.onDestroy();
    }
}
