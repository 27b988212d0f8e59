/*
 * Holds the route path strings for screens and a fragment, together with the extra keys passed to
 * some of those screens; all members are static constants and the class cannot be instantiated.
 */
package com.melvivan.utman.constant;

public class ARouteMap {

    // 主程序窗口
    public static final String ATY_MAIN = "/ui/main";

    // 活动
    public static final String ATY_WEB = "/ui/activity/web";
    /**
     * Extra keys for the title and URL handed to the web route.
     */
    public static final String ATY_WEB_EXTRA_TITLE = "web_extra_title";
    public static final String ATY_WEB_EXTRA_URL = "web_extra_url";

    public static final String ATY_LOADING = "/ui/activity/loading";
    /**
     * Extra keys for the loading route: a game name and its package name.
     */
    public static final String ATY_LOADING_EXTRA_NAME = "loading_game_name";
    public static final String ATY_LOADING_EXTRA_PKGNAME = "loading_game_pkg_name";

    public static final String ATY_UPGRADE = "/ui/activity/upgrade";
    public static final String ATY_TUTORIAL = "/ui/activity/tutorial";
    public static final String ATY_ABOUT = "/ui/activity/about";
    public static final String ATY_QUESTION = "/ui/activity/question";
    public static final String ATY_DEVICE_INFO = "/ui/activity/device_info";
    public static final String ATY_CONFIG = "/ui/activity/config";
    public static final String ATY_CONNECTING= "/ui/activity/connecting";

    public static final String ATY_QUESTION_EXTRA_ACTION = "question_extra_action";

    // 登录
    public static final String ACTIVITY_LOGIN = "/ui/activity/login";
    public static final String ACTIVITY_USER_INFO = "/ui/activity/user_info";

    //碎片
    public static final String FRAGMENT_UPGRADE = "/ui/fragment/upgrade";

    /**
     * Throws even when invoked through reflection, so the class serves only as a holder of
     * constants.
     */
    private ARouteMap() {
        throw new RuntimeException("ARouteMap can not construct");
    }
}
