/*
 * Shows the app's version name under a toolbar whose navigation button closes the screen.
 * HjBaseActivity calls three hooks: setContentViewRes supplies the layout, initContentView sets up
 * the toolbar, and initOthers fills in the version text.
 */
package com.melvivan.utman.ui.activity;

import android.content.pm.PackageManager;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.melvivan.utman.R;
import com.melvivan.utman.base.HjBaseActivity;

/**
 * About the app: its version.
 */
@Route(path = "/ui/activity/about")
public class AboutActivity extends HjBaseActivity {

    @Override
    public int setContentViewRes() {
        return R.layout.activity_about;
    }

    @Override
    public void initContentView() {
        Toolbar toolbar = findViewById(R.id.common_tool_bar);
        toolbar.setTitle(R.string.about_title);
        // Navigation only finishes this activity, which returns to whatever screen started it.
        toolbar.setNavigationOnClickListener(view -> finish());
    }

    @Override
    public void initOthers() {
        String version;
        try {
            // Flag 0 asks for the basic PackageInfo, which already includes versionName.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package should not fail; if it does, the format string gets
            // an empty version rather than the screen crashing.
            version = "";
        }
        TextView versionView = findViewById(R.id.about_app_version);
        versionView.setText(getString(R.string.about_app_version, version));
    }
}
