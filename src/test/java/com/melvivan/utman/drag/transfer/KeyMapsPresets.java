package com.melvivan.utman.drag.transfer;

import android.content.Context;

import com.melvivan.utman.util.FileUtils;
import com.melvivan.utman.util.TouchParamsUtils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Puts the preset touch data shipped in assets/touchdata where the app keeps it (what
 * WaitingActivity's copy does at start), over a fresh touchdata folder.
 */
public final class KeyMapsPresets {
    public static final String GAME = "com.tencent.tmgp.sgame";

    private KeyMapsPresets() {
    }

    public static void install(Context context) throws Exception {
        FileUtils.deleteRecursively(TouchParamsUtils.getTouchDataDir());
        File dir = new File(TouchParamsUtils.getTouchDataDir(), GAME);
        dir.mkdirs();
        for (String name : context.getAssets().list("touchdata/" + GAME)) {
            try (InputStream in = context.getAssets().open("touchdata/" + GAME + "/" + name)) {
                Files.copy(in, new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
