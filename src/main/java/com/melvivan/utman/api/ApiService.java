package com.melvivan.utman.api;

import c.c.c_2;
import c.c.e;
import c.c.o;

import com.melvivan.base.beans.HjNetData;
import com.melvivan.base.beans.KeysMapUploadOssTokenBean;
import com.melvivan.utman.beans.GameWhiteList;
import com.melvivan.utman.beans.HistoryFwBean;
import com.melvivan.utman.beans.NetResult;
import com.melvivan.utman.beans.NoticeList;
import com.melvivan.utman.beans.RegisterUserBean;
import com.melvivan.utman.beans.Upgrade;

import io.reactivex.e_2;

import java.util.ArrayList;
import java.util.List;

public interface ApiService {

    @o(a = "news/android/game-white-list")
    e_2<HjNetData<GameWhiteList>> getGameWhiteList();

    @e
    @o(a = "version/upgrade/history")
    e_2<HjNetData<ArrayList<HistoryFwBean>>> getUpgradeHistory(@c_2(a = "subtype") int subtype, @c_2(a = "type") int type);

    @e
    @o(a = "https://dev-api.service.example/user/social/login")
    e_2<HjNetData<RegisterUserBean>> socialLogin(@c_2(a = "registerType") int registerType, @c_2(a = "unionId") String unionId, @c_2(a = "nickName") String nickName, @c_2(a = "avatarURL") String avatarURL, @c_2(a = "gender") int gender, @c_2(a = "type") int type);

    @e
    @o(a = "news/android/get-notice-list")
    e_2<HjNetData<NoticeList>> getNoticeList(@c_2(a = "model") String model);

    @e
    @o(a = "version/upgrade/get")
    e_2<HjNetData<List<Upgrade>>> getUpgrade(@c_2(a = "devver") String devver, @c_2(a = "dev") int dev, @c_2(a = "flavor") int flavor);

    @e
    @o(a = "https://dev-api.service.example/user/mobile/login")
    e_2<HjNetData<RegisterUserBean>> mobileLogin(@c_2(a = "mobile") String mobile, @c_2(a = "capcha") String capcha, @c_2(a = "type") int type);

    @e
    @o(a = "version/play/upload")
    e_2<HjNetData<NetResult>> uploadPlay(@c_2(a = "title") String title, @c_2(a = "package") String packageName, @c_2(a = "device") int deviceId, @c_2(a = "config") String configData, @c_2(a = "ratio") String ratio);

    @e
    @o(a = "auth/get-oss-config-authorization")
    e_2<HjNetData<KeysMapUploadOssTokenBean>> getOssConfigAuthorization(@c_2(a = "userId") String userId, @c_2(a = "platform") String platform, @c_2(a = "category") String category);

    @e
    @o(a = "https://dev-api.service.example/user/mobile/login")
    e_2<HjNetData<RegisterUserBean>> mobileLoginWithPassword(@c_2(a = "mobile") String mobile, @c_2(a = "password") String password, @c_2(a = "capcha") String capcha, @c_2(a = "type") int type);

    @e
    @o(a = "https://dev-api.service.example/user/social/bind")
    e_2<HjNetData<RegisterUserBean>> bindSocial(@c_2(a = "userId") String userId, @c_2(a = "unionId") String unionId, @c_2(a = "mobile") String mobile, @c_2(a = "capcha") String capcha);

    @e
    @o(a = "http://dev-api.service.example/version/upgrade/history")
    e_2<HjNetData<ArrayList<HistoryFwBean>>> getUpgradeHistoryDevHost(@c_2(a = "subtype") int subtype, @c_2(a = "type") int type);

    @e
    @o(a = "http://dev-api.service.example/version/upgrade/get")
    e_2<HjNetData<List<Upgrade>>> getUpgradeDevHost(@c_2(a = "devver") String devver, @c_2(a = "dev") int dev, @c_2(a = "flavor") int flavor);

    @e
    @o(a = "https://dev-api.service.example/user/mobile/forgot")
    e_2<HjNetData<RegisterUserBean>> forgotPassword(@c_2(a = "mobile") String mobile, @c_2(a = "password") String password, @c_2(a = "capcha") String capcha);

    @e
    @o(a = "https://dev-api.service.example/user/mobile/reset")
    e_2<HjNetData<RegisterUserBean>> resetPassword(@c_2(a = "userId") String userId, @c_2(a = "password") String password, @c_2(a = "unionId") String unionId, @c_2(a = "capcha") String capcha);

    @e
    @o(a = "version/upgrade/history")
    e_2<HjNetData<ArrayList<HistoryFwBean>>> getUpgradeHistoryAlt(@c_2(a = "subtype") int subtype, @c_2(a = "type") int type);

    @e
    @o(a = "http://dev-api.service.example/version/upgrade/history")
    e_2<HjNetData<ArrayList<HistoryFwBean>>> getUpgradeHistoryDevHostAlt(@c_2(a = "subtype") int subtype, @c_2(a = "type") int type);


}
