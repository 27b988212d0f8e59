/*
 * Shows a web page inside an AgentWeb view, taking the page address and toolbar title from ARouter
 * extras, with a bar of five image buttons for web navigation. initContentView injects the extras,
 * sets up the toolbar and registers this activity as click listener for each button. initOthers
 * then builds the AgentWeb instance and loads mUrl. The page client refreshes the back and forward
 * icons as pages load, and key presses and pause, resume and destroy are passed to AgentWeb so it
 * can handle the back key and its web view's lifecycle.
 */
package com.melvivan.utman.ui.activity;

import android.graphics.Bitmap;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import com.just.agentweb.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.melvivan.base.utils.Logger;
import com.melvivan.utman.R;
import com.melvivan.utman.base.HjBaseActivity;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;

@Route(path = "/ui/activity/web")
public class WebActivity extends HjBaseActivity implements View.OnClickListener{

    private static final String TAG = "WebActivity";
    /**
     * Filled from the extra of this name by the ARouter inject call; it stays null if the caller
     * passes no such extra.
     */
    @Autowired(name = "web_extra_title")
    String mTitle;
    @Autowired(name = "web_extra_url")
    String mUrl;
    @BindView(R.id.common_tool_bar)
    Toolbar mToolbar;
    @BindView(R.id.web_container)
    LinearLayout mWebContainer;
    @BindView(R.id.layout_progress)
    FrameLayout layout_progress;
    private AgentWeb agentWeb;
    private ImageView img_webback,img_webfoward,img_web_home,img_web_refresh,img_web_stop;

    @Override
    public int setContentViewRes() {
        return R.layout.activity_web;
    }

    @Override
    public void initContentView() {
        // Has to run before the logging and toolbar lines, because this call is what fills mTitle
        // and mUrl.
        ARouter.getInstance().inject(this);
        Logger.logFormat(TAG,"title:%s,url:%s",mTitle,mUrl);
        // Set before the toolbar becomes the action bar, which otherwise puts the window title
        // over it.
        mToolbar.setTitle(mTitle);
        setSupportActionBar(mToolbar);
        // The toolbar's navigation icon acts like the system back action.
        mToolbar.setNavigationOnClickListener(v -> onBackPressedSupport());
        // Each lookup also makes this activity the view's click listener, so a press on any of
        // these five ids lands in onClick.
        img_webback = findViewSetListener(R.id.img_webback);
        img_webfoward = findViewSetListener(R.id.img_webfoward);
        img_web_home = findViewSetListener(R.id.img_web_home);
        img_web_refresh = findViewSetListener(R.id.img_web_refresh);
        img_web_stop = findViewSetListener(R.id.img_web_stop);
    }

    @Override
    public void initOthers() {
        // mUrl is loaded at the end of this chain, so the injection in initContentView has to have
        // run before it. The web view fills layout_progress rather than mWebContainer.
        agentWeb = AgentWeb.with(this)//传入Activity or Fragment
                .setAgentWebParent(layout_progress, new LinearLayout.LayoutParams(-1, -1))//传入AgentWeb 的父控件 ，如果父控件为 RelativeLayout ， 那么第二参数需要传入 RelativeLayout.LayoutParams ,第一个参数和第二个参数应该对应。
                .useDefaultIndicator(-1, 3)//设置 进度条颜色 与 高度 ，-1 为默认颜色 ，高度为 3 ，单位为 dp。
                .setWebViewClient(new WebViewClient(){
                    // Called at both page start and page finish, because the page history can
                    // change at either point and the icons must follow it.
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        updateGuideImg(view);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        updateGuideImg(view);
                    }
                })
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)//严格模式
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)//参数1是错误显示的布局，参数2点击刷新控件ID -1表示点击整个布局都刷新
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)//不允许打开其他应用
                .interceptUnkownUrl() //拦截找不到相关页面的Scheme
                .createAgentWeb()//创建AgentWeb。
                .ready()//设置 WebSettings。
                .go(mUrl);

    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();

    }

    /**
     * Swaps each arrow between its normal and "unable" image according to the web view's current
     * history.
     */
    protected void updateGuideImg(WebView view) {
        img_webback.setImageResource(view.canGoBack() ? R.drawable.web_back : R.drawable.web_back_unable);
        img_webfoward.setImageResource(view.canGoForward() ? R.drawable.web_forward : R.drawable.web_forward_unable);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb sees the key first; when it reports the key as consumed, default handling is
        // skipped, otherwise the activity's own handling runs, which for back closes the activity.
        if (agentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void toBack(View v){
        finish();
    }

    @Override
    protected void onPause() {
        // The web view is paused before the activity's own pause work; onResume and onDestroy pass
        // on to AgentWeb the same way.
        agentWeb.getWebLifeCycle().onPause();
        super.onPause();

    }

    @Override
    protected void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    /**
     * The cast to T is unchecked, so a wrong target type fails with ClassCastException at the
     * caller's assignment; an id missing from the layout makes findViewById return null and
     * setOnClickListener throw.
     */
    protected <T extends View> T findViewSetListener(int id) {
        View view = findViewById(id);
        view.setOnClickListener(this);
        return (T) view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_webback:
                // Back goes through AgentWeb, while forward calls the underlying WebView directly.
                agentWeb.back();
                break;
            case R.id.img_webfoward:
                agentWeb.getWebCreator().getWebView().goForward();
                break;
            case R.id.img_web_home:
                // Home loads the address the activity was opened with, not the page currently
                // shown.
                agentWeb.getUrlLoader().loadUrl(mUrl);
                break;
            case R.id.img_web_refresh:
                agentWeb.getUrlLoader().reload();
                break;
            // The stop button closes the activity instead of stopping the page load.
            case R.id.img_web_stop:
                finish();
                break;

        }

    }
}
