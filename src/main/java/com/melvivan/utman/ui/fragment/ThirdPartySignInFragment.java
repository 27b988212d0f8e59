/*
 * Signs the user in through QQ or WeChat with ShareSDK, then registers that identity with the app
 * server. A tapped grid label is mapped back to a platform, any earlier authorization is cleared
 * and user info is requested. A completed request goes to onPlatformAuthorized, which reads the
 * PlatformDb, settles the union id and sends socialLogin through RxJava. The reply is unwrapped
 * and handed, with unionId, to the host's ServerCallback, while pending requests live in a
 * CompositeDisposable that is disposed in onDestroy.
 */
package com.melvivan.utman.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.melvivan.base.beans.HjNetData;
import com.melvivan.base.utils.Logger;
import com.melvivan.utman.R;
import com.melvivan.utman.adapter.SimpleTextRvAdapter;
import com.melvivan.utman.beans.RegisterUserBean;
import com.melvivan.utman.api.NetManager;
import com.melvivan.utman.util.ToastUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class ThirdPartySignInFragment extends Fragment {

    private static final String TAG = "ThirdPartySignIn";

    /**
     * Called only when the server accepts the login; server rejections and network errors never
     * reach it.
     */
    public interface ServerCallback{
        void onServerCallback(RegisterUserBean userBean, String unionId);
    }

    private RecyclerView recyclerView;
    private SimpleTextRvAdapter adapter;
    /**
     * QQ sits at position 0 and WeChat at 1, the order onPlatformSelected relies on when it
     * indexes this list with the click position.
     */
    private ArrayList<SimpleTextRvAdapter.Item> items = new ArrayList<>();
    private CompositeDisposable disposables;
    /**
     * Key sent to socialLogin and passed to the callback: the PlatformDb user id, replaced by the
     * result's unionid for WeChat.
     */
    private String unionId;
    private ServerCallback callback;

    public void setCallback(ServerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disposables = new CompositeDisposable();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in_3party, container, false);
        recyclerView = view.findViewById(R.id.login_3rd_part_list);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        initPlatformList();
        return view;
    }

    private void initPlatformList() {
        items.add(new SimpleTextRvAdapter.Item(getString(R.string.login_party_qq), R.drawable.ssdk_oks_classic_qq, 1));
        items.add(new SimpleTextRvAdapter.Item(getString(R.string.login_party_wechat), R.drawable.ssdk_oks_classic_wechat, 1));
        adapter = new SimpleTextRvAdapter(getContext(), items, 4, 4,
                getResources().getDimensionPixelOffset(R.dimen.user_sign_in_light_text),
                getResources().getDimensionPixelSize(R.dimen.login_party_img_size), 1);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(position -> onPlatformSelected(position));
    }

    private void onPlatformSelected(int position) {
        SimpleTextRvAdapter.Item item = items.get(position);
        String text = item.getText();
        Logger.debug(TAG, "platform select:%s.", text);
        loginByPlatform(text);
    }

    /**
     * name is a display label matched against the localized strings; any other label, or a null
     * platform from ShareSDK, ends in the "not supported" toast.
     */
    private void loginByPlatform(String name) {
        Platform platform = null;
        if(name.equals(getString(R.string.login_party_wechat))){
            platform = ShareSDK.getPlatform(Wechat.NAME);
        } else if(name.equals(getString(R.string.login_party_qq))){
            platform = ShareSDK.getPlatform(QQ.NAME);
        }
        Logger.debug(TAG, "loginFrom3rd, platform:%s.", platform);
        if(platform != null){
            Logger.debug(TAG, "loginFrom3rd, client valid:%b; auth valid:%b.",
                    platform.isClientValid(), platform.isAuthValid());
            // Clears a stored authorization so every tap asks the user to authorize again.
            if(platform.isAuthValid()){
                platform.removeAccount(true);
            }
            platform.SSOSetting(false);
            platform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                    Logger.debug(TAG, "onComplete:%s, %d, %s",
                            platform.getName(), action, Arrays.toString(result.keySet().toArray()));
                    // Only action code 8 goes on to registration; other completed actions are only
                    // logged.
                    if (action == 8) {
                        onPlatformAuthorized(platform, result);
                    }
                }

                @Override
                public void onError(Platform platform, int action, Throwable throwable) {
                    Logger.debug(TAG, "onError:%s, %d, %s.",
                            platform.getName(), action, throwable.getMessage());
                    //no longer auth user
                    platform.removeAccount(true);
                    // The account is cleared for any failure, but only action code 8 shows the
                    // not-installed message with the platform name.
                    if (action == 8) {
                        ToastUtils.show(getContext(),
                                getString(R.string.user_sign_in_3rdparty_not_installed, platform.getName()),
                                Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onCancel(Platform platform, int action) {
                    Logger.debug(TAG, "onCancel:%s; %d.", platform.getName(), action);
                }
            });
            platform.showUser(null);
        } else{
            ToastUtils.showRes(getContext(), R.string.login_platform_not_support, Toast.LENGTH_SHORT);
        }
    }

    private void onPlatformAuthorized(Platform platform, HashMap<String, Object> userinfo) {
        PlatformDb db = platform.getDb();
        Logger.debug(TAG, "user info, id:%s; name:%s; gender:%s; avatar:%s.",
                db.getUserId(), db.getUserName(), db.getUserGender(), db.getUserIcon());
        unionId = db.getUserId();
        boolean isQQ = platform instanceof QQ;
        if(isQQ) {
            // The token goes into the query string; the reply is only logged and unionId is not
            // read from it, so QQ keeps the PlatformDb user id. The call is asynchronous, and
            // socialLogin below does not wait for it.
            String url = "https://graph.qq.com/oauth2.0/me?access_token=" + db.getToken() + "&unionid=1";
            OkHttpUtils.get(url).execute(new StringCallback(){
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    Logger.debug(TAG, "qq, request unionId, onSuccess:%s.", s);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    Logger.debug(TAG, "qq, request unionId, onError:%d.", response != null ? response.code() : -1);
                    super.onError(call, response, e);
                }
            });
        } else if(platform instanceof Wechat && userinfo != null){
            // A missing "unionid" key leaves unionId null, and that null is still sent.
            unionId = (String) userinfo.get("unionid");
            Logger.debug(TAG, "wechat, unionId:%s.", unionId);
        }
        if(isQQ || platform instanceof Wechat){
            // WeChat is sent as type 2, QQ as type 1.
            int loginType = (platform instanceof Wechat) ? 2 : 1;
            // The nickname comes from the result map when there is one, else from the stored user
            // name.
            String userName = userinfo != null ? (String) userinfo.get("nickname") : db.getUserName();
            // Only an exact "m" gives 1; "f", an empty string or null all give 2.
            int userGender = TextUtils.equals(db.getUserGender(), "m") ? 1 : 2;

            // The request runs on a new thread and its result comes back on the main thread, where
            // toasts are shown; keeping the Disposable lets onDestroy drop a late reply.
            disposables.add(NetManager.getInstance().getApiService()
                    .socialLogin(loginType, unionId, userName, db.getUserIcon(), userGender, 0)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(data -> onRegisterResult(platform, parseRegisterResponse(data)),
                            throwable -> logSignInError(throwable)));
        }
    }

    /**
     * Null stands for a server-side rejection and makes onRegisterResult show an error toast; the
     * cast expects getData to hold a RegisterUserBean.
     */
    private static RegisterUserBean parseRegisterResponse(HjNetData hjNetData){
        Logger.debug(TAG, "third party sign in, ret:%s.", hjNetData);
        if(hjNetData.isOK()){
            return (RegisterUserBean) hjNetData.getData();
        } else{
            return null;
        }
    }

    private void onRegisterResult(Platform platform, RegisterUserBean registerUserBean) {
        // Without a callback, a successful registration has no further effect.
        if(registerUserBean != null) {
            if(callback != null) {
                callback.onServerCallback(registerUserBean, unionId);
            }
        } else{
            ToastUtils.show(getContext(), platform.getName() + "sign in, server error.", Toast.LENGTH_SHORT);
        }
    }

    private static void logSignInError(Throwable throwable) {
        Logger.error(TAG, "request sign in failed.", throwable);
    }

    @Override
    public void onDestroy() {
        // Disposing before super.onDestroy stops pending replies from reaching a destroyed
        // fragment.
        disposables.dispose();
        super.onDestroy();
    }
}
