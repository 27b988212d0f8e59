/*
 * A Robolectric test that fetches the notice list from a server started for the test, binds the
 * second notice into a marquee item and taps it. It then waits for the WebActivity start and
 * builds that activity from the intent. It checks that the WebView loaded the notice's URL and
 * that the toolbar shows the notice's title. findWebView searches the progress layout's view tree
 * for the WebView.
 */
package com.melvivan.utman.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melvivan.server.UtmanServer;
import com.melvivan.utman.R;
import com.melvivan.utman.Waits;
import com.melvivan.utman.adapter.NoticeMarqueeAdapter;
import com.melvivan.utman.api.NetManager;
import com.melvivan.utman.app.RouteHost;
import com.melvivan.utman.beans.NoticeList;
import com.melvivan.utman.ui.activity.WebActivity;
import com.stx.xmarqueeview.XMarqueeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * A notice of the server's opens its page in WebActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticePageTest {

    private UtmanServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = UtmanServer.start();
        app = RuntimeEnvironment.getApplication();
        NetManager.getInstance().init(app);
        RouteHost.install(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void noticeOpensItsPage() {
        List<NoticeList.NoticeListBean> notices = NetManager.getInstance().getApiService()
                .getNoticeList("0").blockingFirst().getData().getNoticeList();
        // Index 1 needs at least two notices from the server and must match the position bound
        // below.
        NoticeList.NoticeListBean notice = notices.get(1);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NoticeMarqueeAdapter adapter = new NoticeMarqueeAdapter(notices);
        XMarqueeView marquee = new XMarqueeView(host);
        View item = adapter.onCreateView(marquee);
        // Binding position 1 ties the item to the notice chosen above.
        adapter.onBindView(marquee, item, 1);

        item.performClick();

        // The start may come back through the main looper, so the looper is run until one is
        // recorded.
        Waits.until("the web page", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView webView = findWebView(web.findViewById(R.id.layout_progress));
        // Compares against the last URL that the Robolectric shadow recorded as loaded.
        assertEquals(notice.getUrl(), shadowOf(webView).getLastLoadedUrl());
        assertEquals(notice.getTitle(), ((Toolbar) web.findViewById(R.id.common_tool_bar)).getTitle());
    }

    /**
     * Depth-first search that returns the first WebView found, the view itself included, or null
     * when the tree has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
