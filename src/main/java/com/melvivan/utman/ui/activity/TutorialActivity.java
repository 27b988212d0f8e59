/*
 * Shows a tutorial screen. initOthers opens the floating tips window if it isn't showing, asks
 * TutorialUtils for the tutorial fragment and loads it into the container. initContentView sets up
 * the toolbar, whose back arrow goes through onBackPressedSupport.
 */
package com.melvivan.utman.ui.activity;

import android.support.v7.widget.Toolbar;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.melvivan.base.utils.RxBus;
import com.melvivan.utman.R;
import com.melvivan.utman.base.HjBaseActivity;
import com.melvivan.utman.beans.BusEvent;
import com.melvivan.utman.util.TutorialUtils;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportHelper;

@Route(path = "/ui/activity/tutorial")
public class TutorialActivity extends HjBaseActivity{

    @BindView(R.id.common_tool_bar)
    Toolbar mToolbar;

    @Override
    public void initOthers() {


        if(!TutorialUtils.FloatTipsWindow.getInstance().isShowing())
            TutorialUtils.FloatTipsWindow.getInstance().initView(TutorialActivity.this);

        ISupportFragment fragment = TutorialUtils.getTutorialFragment(this);
        // With no tutorial fragment, a BusEvent(2) is posted on RxBus and the activity closes at
        // once.
        if(fragment == null){
            RxBus.getInstance().post(new BusEvent(2));
            finish();
            return;
        }
        ISupportFragment temp = SupportHelper.findFragment(getSupportFragmentManager(), fragment.getClass());
        // Loads the fragment only when none of its class is already in the fragment manager, so
        // one restored with the activity isn't loaded twice.
        if(temp == null){
            loadRootFragment(R.id.tutorial_fl_container, fragment);
        }

    }

    @Override
    public int setContentViewRes() {
        return R.layout.activity_tutorial;
    }

    @Override
    public void initContentView() {
        mToolbar.setTitle(R.string.tutorial_title);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(view -> onBackPressedSupport());
    }


}
