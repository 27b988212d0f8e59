/*
 * Registers the routes of the "ui" group with ARouter by filling a path-to-RouteMeta map with each
 * path's target class, route type, group name and declared parameter keys. ARouter passes its own
 * route map to loadInto, and later lookups read the entries written here.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.melvivan.utman.MainActivity;
import com.melvivan.utman.ui.activity.AboutActivity;
import com.melvivan.utman.ui.activity.ConnectQuestionActivity;
import com.melvivan.utman.ui.activity.ConnectingActivity;
import com.melvivan.utman.ui.activity.DeviceInfoActivity;
import com.melvivan.utman.ui.activity.LoadingActivity;
import com.melvivan.utman.ui.activity.LoginActivity;
import com.melvivan.utman.ui.activity.TutorialActivity;
import com.melvivan.utman.ui.activity.UserInfoActivity;
import com.melvivan.utman.ui.activity.WebActivity;
import com.melvivan.utman.ui.fragment.UpgradeDialog;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$ui implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Each key repeats the path argument passed to RouteMeta.build, so lookups by path match the
    // stored metadata. Since Map.put overwrites, a path that already has an entry is replaced by
    // the entry added here.
    atlas.put("/ui/activity/about", RouteMeta.build(RouteType.ACTIVITY, AboutActivity.class, "/ui/activity/about", "ui", null, -1, -2147483648));
    atlas.put("/ui/activity/connecting", RouteMeta.build(RouteType.ACTIVITY, ConnectingActivity.class, "/ui/activity/connecting", "ui", null, -1, -2147483648));
    atlas.put("/ui/activity/device_info", RouteMeta.build(RouteType.ACTIVITY, DeviceInfoActivity.class, "/ui/activity/device_info", "ui", null, -1, -2147483648));
    atlas.put("/ui/activity/loading", RouteMeta.build(RouteType.ACTIVITY, LoadingActivity.class, "/ui/activity/loading", "ui", null, -1, -2147483648));
    atlas.put("/ui/activity/login", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/ui/activity/login", "ui", null, -1, -2147483648));
    // The double-brace HashMap is an anonymous subclass that declares the parameter key
    // "question_extra_action" with the type code 8.
    atlas.put("/ui/activity/question", RouteMeta.build(RouteType.ACTIVITY, ConnectQuestionActivity.class, "/ui/activity/question", "ui", new java.util.HashMap<String, Integer>() {{put("question_extra_action", 8); }}, -1, -2147483648));
    atlas.put("/ui/activity/tutorial", RouteMeta.build(RouteType.ACTIVITY, TutorialActivity.class, "/ui/activity/tutorial", "ui", null, -1, -2147483648));
    atlas.put("/ui/activity/user_info", RouteMeta.build(RouteType.ACTIVITY, UserInfoActivity.class, "/ui/activity/user_info", "ui", null, -1, -2147483648));
    // Two parameter keys are declared here, both with the same type code.
    atlas.put("/ui/activity/web", RouteMeta.build(RouteType.ACTIVITY, WebActivity.class, "/ui/activity/web", "ui", new java.util.HashMap<String, Integer>() {{put("web_extra_url", 8); put("web_extra_title", 8); }}, -1, -2147483648));
    // This entry is the only one with the FRAGMENT type, even though the target class is a dialog.
    atlas.put("/ui/fragment/upgrade", RouteMeta.build(RouteType.FRAGMENT, UpgradeDialog.class, "/ui/fragment/upgrade", "ui", null, -1, -2147483648));
    // This route lies outside the "/ui/activity" and "/ui/fragment" prefixes but still belongs to
    // group "ui".
    atlas.put("/ui/main", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/ui/main", "ui", null, -1, -2147483648));
  }
}
