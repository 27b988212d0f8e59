package com.melvivan.utman.ui.activity;

import com.alibaba.android.arouter.facade.template.ISyringe;

/**
 * Fills ConnectQuestionActivity's @Autowired field from the intent's extras (what ARouter's
 * processor writes).
 */
public class ConnectQuestionActivity$$ARouter$$Autowired implements ISyringe {

  @Override
  public void inject(Object target) {
    ConnectQuestionActivity substitute = (ConnectQuestionActivity)target;
    substitute.mAction = substitute.getIntent().getExtras() == null ? substitute.mAction : substitute.getIntent().getExtras().getString("question_extra_action", substitute.mAction);
  }
}
