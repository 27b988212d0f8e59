/*
 * Robolectric tests that run the app's routed About screen and upgrade prompt against a server
 * started for each test. The About test follows the route, takes the started intent and builds the
 * activity from it to read its version text. The upgrade test fetches the upgrade list, stores the
 * app's entry in UpgradeHolder, shows the routed dialog fragment and checks the dialog title.
 */
package com.melvivan.utman.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.melvivan.server.UtmanServer;
import com.melvivan.utman.R;
import com.melvivan.utman.Waits;
import com.melvivan.utman.api.NetManager;
import com.melvivan.utman.app.RouteHost;
import com.melvivan.utman.beans.Upgrade;
import com.melvivan.utman.manager.UpgradeHolder;
import com.melvivan.utman.ui.activity.AboutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * About shows the app's version; the app upgrade prompt shows the server's newer version.
 */
@RunWith(RobolectricTestRunner.class)
public class AppVersionTest {

    private UtmanServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test, stopped in tearDown, so the tests share no server state.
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
    public void aboutShowsTheAppsVersion() {
        // As the main screen's menu does.
        ARouter.getInstance().build("/ui/activity/about").navigation();
        // The route may start the activity through other work, so the main looper is run until an
        // activity start is recorded.
        Waits.until("about", () -> shadowOf(app).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the recorded start, unlike the peek used while waiting.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("Version 0.0.2.701_01e77cf", ((TextView) about.findViewById(R.id.about_app_version)).getText().toString());
    }

    @Test
    public void upgradePromptShowsTheNewerVersion() {
        // blockingFirst waits on this thread for the call's first result.
        List<Upgrade> upgrades = NetManager.getInstance().getApiService()
                .getUpgrade("1.0.8", 16, 2).blockingFirst().getData();
        Upgrade appUpgrade = null;
        // The loop keeps the last app upgrade in the list; if there is none, appUpgrade stays null
        // and the test fails at the final check.
        for (Upgrade upgrade : upgrades) {
            if (upgrade.isAppUpgrade()) {
                appUpgrade = upgrade;
            }
        }
        // The title check below relies on the prompt showing this entry's version.
        UpgradeHolder.getInstance().setOtherUpgrade(appUpgrade);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // As the main screen's prompt does.
        Object fragment = ARouter.getInstance().build("/ui/fragment/upgrade").navigation(host);
        ((DialogFragment) fragment).show(host.getSupportFragmentManager(), "MainPresenter_app");
        // show commits a fragment transaction, so the dialog appears only after the main looper
        // runs.
        Waits.until("the prompt", () -> ShadowDialog.getLatestDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The AlertDialog's title view is found by the appcompat id.
        String title = ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
        assertTrue(title, title.contains(appUpgrade.getConfig().getVersion()));
    }
}
