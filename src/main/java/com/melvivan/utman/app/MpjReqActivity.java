package com.melvivan.utman.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

/**
 * A window-less activity that asks the user for the media projection (screen capture) grant, which
 * some systems require from an activity before the floating window may be shown, hands the result
 * to the listener if one is given, and finishes.
 */
public class MpjReqActivity extends Activity {

    private static final int REQ_MEDIA_PROJECTION = 1;

    private static ResultListener sListener;

    public interface ResultListener {
        void onResult(int resultCode, Intent data);
    }

    public static void start(Context context, ResultListener listener) {
        sListener = listener;
        Intent intent = new Intent(context, MpjReqActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (manager == null) {
            finish();
            return;
        }
        startActivityForResult(manager.createScreenCaptureIntent(), REQ_MEDIA_PROJECTION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_MEDIA_PROJECTION) {
            ResultListener listener = sListener;
            sListener = null;
            if (listener != null) {
                listener.onResult(resultCode, data);
            }
            finish();
        }
    }
}
