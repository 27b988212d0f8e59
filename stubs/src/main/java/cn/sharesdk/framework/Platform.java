// Stand-in for the unserved ShareSDK (MobTech): a sign-in platform. showUser authorizes the
// account held in its PlatformDb and reports it to the listener on the main thread, as
// ACTION_USER_INFOR with the user's fields, or as an error when no account is there.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean authorized;
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isClientValid() {
        return !TextUtils.isEmpty(db.getUserId());
    }

    public boolean isAuthValid() {
        return authorized;
    }

    public void removeAccount(boolean removeCookie) {
        authorized = false;
    }

    public void SSOSetting(boolean disabled) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (!isClientValid()) {
                listener.onError(this, ACTION_USER_INFOR, new Throwable(name + " client is not available"));
                return;
            }
            authorized = true;
            listener.onComplete(this, ACTION_USER_INFOR, userInfo());
        });
    }

    /**
     * The user's fields as the platform's user-info reply names them.
     */
    protected HashMap<String, Object> userInfo() {
        HashMap<String, Object> info = new HashMap<>();
        info.put("nickname", db.getUserName());
        info.put("gender", db.getUserGender());
        info.put("figureurl", db.getUserIcon());
        return info;
    }
}
