/*
 * A dialog fragment that offers an app upgrade, built from the configuration that
 * UpgradeHolder.getOtherUpgrade returns. Its title shows the configured version. The positive
 * button passes the configured URL list to download, which opens the first entry in an external
 * viewer. When the upgrade is forced, the dialog cannot be cancelled and has no "later" button.
 */
package com.melvivan.utman.ui.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.melvivan.utman.R;
import com.melvivan.utman.beans.Upgrade;
import com.melvivan.utman.manager.UpgradeHolder;

import java.util.List;

/**
 * The app upgrade prompt: the server's newer version of the app (UpgradeHolder's other upgrade);
 * downloading opens its first URL. A forced upgrade can't be put off.
 */
@Route(path = "/ui/fragment/upgrade")
public class UpgradeDialog extends AppCompatDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Upgrade.ConfigBean config = UpgradeHolder.getInstance().getOtherUpgrade().getConfig();
        boolean force = config.isForceUpgrade();
        // A non-cancelable dialog ignores both the back key and touches outside it.
        setCancelable(!force);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.upgrade_app_title, config.getVersion()))
                .setPositiveButton(R.string.upgrade_app_download, (dialog, which) -> download(config.getUrl()));
        // A forced upgrade gets only the download button, so the user can't put it off.
        if (!force) {
            builder.setNegativeButton(R.string.upgrade_app_later, null);
        }
        return builder.create();
    }

    private void download(List<String> urls) {
        // A null or empty URL list does nothing, and no error is shown.
        if (urls == null || urls.isEmpty()) {
            return;
        }
        try {
            // ACTION_VIEW hands the URL to whichever installed app handles it, usually a browser.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urls.get(0))));
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
