/*
 * Declares the Retrofit endpoints the app calls, each a POST whose JSON reply is wrapped in
 * HjNetData and delivered as an RxJava Observable. NetManager.init turns the interface into a live
 * client bound to ServerConfig.API_ROOT. Relative paths resolve against that root, while methods
 * whose annotation holds a full URL ignore it. Form-encoded methods send each @Field parameter as
 * a name=value pair under the quoted key, not under the Java parameter name.
 */
package com.melvivan.utman.api;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import com.melvivan.base.beans.HjNetData;
import com.melvivan.base.beans.KeysMapUploadOssTokenBean;
import com.melvivan.utman.beans.GameWhiteList;
import com.melvivan.utman.beans.HistoryFwBean;
import com.melvivan.utman.beans.NetResult;
import com.melvivan.utman.beans.NoticeList;
import com.melvivan.utman.beans.RegisterUserBean;
import com.melvivan.utman.beans.Upgrade;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public interface ApiService {

    @POST("news/android/game-white-list")
    Observable<HjNetData<GameWhiteList>> getGameWhiteList();

    @FormUrlEncoded
    @POST("version/upgrade/history")
    Observable<HjNetData<ArrayList<HistoryFwBean>>> getUpgradeHistory(@Field("subtype") int subtype, @Field("type") int type);

    /**
     * A full URL in the annotation replaces the base root, so this call reaches the same place
     * whatever ServerConfig.API_ROOT holds.
     */
    @FormUrlEncoded
    @POST("https://dev-api.service.example/user/social/login")
    Observable<HjNetData<RegisterUserBean>> socialLogin(@Field("registerType") int registerType, @Field("unionId") String unionId, @Field("nickName") String nickName, @Field("avatarURL") String avatarURL, @Field("gender") int gender, @Field("type") int type);

    @FormUrlEncoded
    @POST("news/android/get-notice-list")
    Observable<HjNetData<NoticeList>> getNoticeList(@Field("model") String model);

    @FormUrlEncoded
    @POST("version/upgrade/get")
    Observable<HjNetData<List<Upgrade>>> getUpgrade(@Field("devver") String devver, @Field("dev") int dev, @Field("flavor") int flavor);

    @FormUrlEncoded
    @POST("https://dev-api.service.example/user/mobile/login")
    Observable<HjNetData<RegisterUserBean>> mobileLogin(@Field("mobile") String mobile, @Field("capcha") String capcha, @Field("type") int type);

    /**
     * The Java parameter packageName goes out under the form key package, and deviceId under
     * device.
     */
    @FormUrlEncoded
    @POST("version/play/upload")
    Observable<HjNetData<NetResult>> uploadPlay(@Field("title") String title, @Field("package") String packageName, @Field("device") int deviceId, @Field("config") String configData, @Field("ratio") String ratio);

    @FormUrlEncoded
    @POST("auth/get-oss-config-authorization")
    Observable<HjNetData<KeysMapUploadOssTokenBean>> getOssConfigAuthorization(@Field("userId") String userId, @Field("platform") String platform, @Field("category") String category);

    /**
     * Posts to the same path as mobileLogin but adds a password field, and both decode into
     * RegisterUserBean.
     */
    @FormUrlEncoded
    @POST("https://dev-api.service.example/user/mobile/login")
    Observable<HjNetData<RegisterUserBean>> mobileLoginWithPassword(@Field("mobile") String mobile, @Field("password") String password, @Field("capcha") String capcha, @Field("type") int type);

    @FormUrlEncoded
    @POST("https://dev-api.service.example/user/social/bind")
    Observable<HjNetData<RegisterUserBean>> bindSocial(@Field("userId") String userId, @Field("unionId") String unionId, @Field("mobile") String mobile, @Field("capcha") String capcha);

    /**
     * Same form and reply type as getUpgradeHistory, but pinned to a fixed full URL instead of the
     * configured root.
     */
    @FormUrlEncoded
    @POST("http://dev-api.service.example/version/upgrade/history")
    Observable<HjNetData<ArrayList<HistoryFwBean>>> getUpgradeHistoryDevHost(@Field("subtype") int subtype, @Field("type") int type);

    @FormUrlEncoded
    @POST("http://dev-api.service.example/version/upgrade/get")
    Observable<HjNetData<List<Upgrade>>> getUpgradeDevHost(@Field("devver") String devver, @Field("dev") int dev, @Field("flavor") int flavor);

    @FormUrlEncoded
    @POST("https://dev-api.service.example/user/mobile/forgot")
    Observable<HjNetData<RegisterUserBean>> forgotPassword(@Field("mobile") String mobile, @Field("password") String password, @Field("capcha") String capcha);

    @FormUrlEncoded
    @POST("https://dev-api.service.example/user/mobile/reset")
    Observable<HjNetData<RegisterUserBean>> resetPassword(@Field("userId") String userId, @Field("password") String password, @Field("unionId") String unionId, @Field("capcha") String capcha);

    /**
     * Identical in path, fields and reply type to getUpgradeHistory; the two differ only in name.
     */
    @FormUrlEncoded
    @POST("version/upgrade/history")
    Observable<HjNetData<ArrayList<HistoryFwBean>>> getUpgradeHistoryAlt(@Field("subtype") int subtype, @Field("type") int type);

    @FormUrlEncoded
    @POST("http://dev-api.service.example/version/upgrade/history")
    Observable<HjNetData<ArrayList<HistoryFwBean>>> getUpgradeHistoryDevHostAlt(@Field("subtype") int subtype, @Field("type") int type);


}
