/*
 * A WebView whose client and download listener forward everything to one Listener. Nothing is
 * reported, and JavaScript stays off, until setListener is called. onDestroy detaches the view and
 * destroys it at the end of its life.
 */
package com.lorritix.autoapp.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView that reports its page loads, errors and downloads to one Listener. Links that are not
 * http(s) pages (mailto:, tel:, market: ...) are not loaded here but passed to
 * onExternalPageRequest.
 */
public class AdvancedWebView extends WebView {

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength,
                                 String contentDisposition, String userAgent);

        void onExternalPageRequest(String url);
    }

    public AdvancedWebView(Context context) {
        super(context);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call replaces the client and download listener, so only the last Listener gets events;
     * listener must not be null because every callback dereferences it.
     */
    public void setListener(Activity activity, final Listener listener) {
        // JavaScript is turned on only here.
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                listener.onPageStarted(url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                listener.onPageFinished(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                listener.onPageError(errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // True for http: and https: URLs; returning false lets the WebView load them
                // itself.
                if (URLUtil.isNetworkUrl(url)) {
                    return false;
                }
                // Returning true keeps the WebView from loading a link such as "tel:123"; the
                // listener decides what to do with it.
                listener.onExternalPageRequest(url);
                return true;
            }
        });
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
                                        long contentLength) {
                // The file name comes from Content-Disposition or else from the URL; a URL ending
                // in /files/report.pdf with no disposition gives report.pdf. The arguments are
                // reordered to match Listener.
                listener.onDownloadRequested(url, URLUtil.guessFileName(url, contentDisposition, mimeType), mimeType,
                        contentLength, contentDisposition, userAgent);
            }
        });
    }

    /**
     * Stops loading and frees the view; call from the activity's onDestroy.
     */
    public void onDestroy() {
        // Loading stops before the view is detached from a ViewGroup parent; destroy runs last,
        // and the view must not be used after it.
        stopLoading();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        destroy();
    }
}
