// Stand-in for the unserved AgentWeb library: the page client an app hands to the builder. AgentWeb
// keeps its own DefaultWebClient on the WebView and passes page starts and finishes on to it.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
