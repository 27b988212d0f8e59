package com.melvivan.utman.drag;

import android.content.Context;

import com.melvivan.utman.util.KeyMapWindowHelper;

import java.lang.reflect.Field;

/** Drops the editor's singletons between tests, so each test starts from its own application. */
final class EditorSingletons {
    private EditorSingletons() {
    }

    static void reset() throws Exception {
        clear("com.melvivan.utman.drag.rules.FloatBall", "instance");
        clear("com.melvivan.utman.drag.DragViewManager", "instance");
        clear("com.melvivan.utman.drag.bus.MessageBus", "instance");
        clear("com.melvivan.utman.drag.adapter.InputEventDispatcher", "instance");
        clear("com.melvivan.utman.drag.rules.IdleTimer", "instance");
        clear("com.melvivan.utman.drag.adapter.SettingViewManager", "instance");
        clear("com.melvivan.utman.util.PreferenceHelper", "instance");
        clear("com.melvivan.utman.util.KeyMapWindowHelper", "instance");
    }

    /** Sets whether the editor's next session is its first one, which shows the guide. */
    static void firstSession(Context context, boolean first) {
        KeyMapWindowHelper.init(context);
        KeyMapWindowHelper.getInstance().put("key_show_drag_guide", first);
    }

    private static void clear(String cls, String field) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
