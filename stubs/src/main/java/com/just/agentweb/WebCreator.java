// Stand-in for the unserved AgentWeb library: gives the platform WebView AgentWeb shows.
package com.just.agentweb;

import android.webkit.WebView;

public interface WebCreator {
    WebView getWebView();
}
