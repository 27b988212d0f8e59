// Stand-in for the unserved ShareSDK (MobTech): the WeChat platform; its user info also carries
// the account's unionid (its user id unless one is put).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }

    @Override
    protected HashMap<String, Object> userInfo() {
        HashMap<String, Object> info = super.userInfo();
        String unionId = getDb().get("unionid");
        info.put("unionid", unionId != null ? unionId : getDb().getUserId());
        return info;
    }
}
