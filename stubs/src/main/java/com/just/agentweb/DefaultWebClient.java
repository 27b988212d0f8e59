// Stand-in for the unserved AgentWeb library: the WebViewClient AgentWeb starts with. It keeps
// http(s) pages in the WebView, swallows other schemes when told to, and reports a failed main
// page.
package com.just.agentweb;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class DefaultWebClient extends WebViewClient {

    public enum OpenOtherPageWays {
        DERECT, ASK, DISALLOW
    }

    private final boolean blockOtherSchemes;
    private final Runnable onMainFrameError;
    private final WebViewClient pageClient;

    DefaultWebClient(boolean blockOtherSchemes, Runnable onMainFrameError, WebViewClient pageClient) {
        this.blockOtherSchemes = blockOtherSchemes;
        this.onMainFrameError = onMainFrameError;
        this.pageClient = pageClient;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (pageClient != null) {
            pageClient.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (pageClient != null) {
            pageClient.onPageFinished(view, url);
        }
    }

    /**
     * The library's client hands non-web schemes to other apps, either directly or after asking.
     * This stub only blocks them or leaves them to the WebView.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean web = url.startsWith("http://") || url.startsWith("https://");
        return !web && blockOtherSchemes;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) {
            onMainFrameError.run();
        }
    }
}
