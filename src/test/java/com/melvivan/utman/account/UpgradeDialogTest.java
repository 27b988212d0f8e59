package com.melvivan.utman.account;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.alibaba.android.arouter.launcher.ARouter;
import com.melvivan.server.UtmanServer;
import com.melvivan.utman.api.NetManager;
import com.melvivan.utman.app.RouteHost;
import com.melvivan.utman.beans.Upgrade;
import com.melvivan.utman.manager.UpgradeHolder;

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
 * The app upgrade prompt shows the server's newer version.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogTest {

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
    public void upgradePromptShowsTheNewerVersion() {
        List<Upgrade> upgrades = NetManager.getInstance().getApiService()
                .getUpgrade("1.0.8", 16, 2).blockingFirst().getData();
        Upgrade appUpgrade = null;
        for (Upgrade upgrade : upgrades) {
            if (upgrade.isAppUpgrade()) {
                appUpgrade = upgrade;
            }
        }
        UpgradeHolder.getInstance().setOtherUpgrade(appUpgrade);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // As the main screen's prompt does.
        Object fragment = ARouter.getInstance().build("/ui/fragment/upgrade").navigation(host);
        ((DialogFragment) fragment).show(host.getSupportFragmentManager(), "MainPresenter_app");
        Waits.until("the prompt", () -> ShadowDialog.getLatestDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String title = ((android.widget.TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
        assertTrue(title, title.contains(appUpgrade.getConfig().getVersion()));
    }
}
