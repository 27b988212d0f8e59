/*
 * Copies two string extras from the activity's intent into its mTitle and mUrl fields when ARouter
 * injects the target.
 */
package com.melvivan.utman.ui.activity;

import com.alibaba.android.arouter.facade.template.ISyringe;

/**
 * Fills WebActivity's @Autowired fields from the intent's extras.
 */
public class WebActivity$$ARouter$$Autowired implements ISyringe {

  @Override
  public void inject(Object target) {
    WebActivity substitute = (WebActivity)target;
    // With no extras bundle, or no such key, the field keeps the value it already had, because the
    // current value is also passed as getString's default.
    substitute.mTitle = substitute.getIntent().getExtras() == null ? substitute.mTitle : substitute.getIntent().getExtras().getString("web_extra_title", substitute.mTitle);
    substitute.mUrl = substitute.getIntent().getExtras() == null ? substitute.mUrl : substitute.getIntent().getExtras().getString("web_extra_url", substitute.mUrl);
  }
}
