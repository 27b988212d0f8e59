/*
 * Shows the signed-in user's avatar, name and gender, and offers sign-out. initData takes the data
 * from one of three sources: a RegisterUserBean parcel, a JSON string of one, or, when neither is
 * given, values saved earlier in preferences. The first two cases also store the tokens and user
 * fields under the SPKEY_ keys through saveUserInfo. The sign-out button removes those same keys
 * before closing the screen.
 */
package com.melvivan.utman.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.Button;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.melvivan.base.utils.AesUtils;
import com.melvivan.base.utils.Logger;
import com.melvivan.utman.R;
import com.melvivan.utman.beans.RegisterUserBean;
import com.melvivan.utman.util.DeferredHolder;
import com.melvivan.utman.util.PreferenceHelper;
import com.melvivan.utman.widget.UserInfoItem;

@Route(path = "/ui/activity/user_info")
public class UserInfoActivity extends AppCompatActivity {
    /**
     * Preference keys: saveUserInfo writes all eight and sign-out removes all eight.
     */
    public static final String SPKEY_REG_TYPE = "user_sign_in_reg";
    public static final String SPKEY_USER_GENDER = "user_sign_in_gender";
    public static final String SPKEY_TOKEN = "server_user_token";
    public static final String SPKEY_REFRESH_TOKEN = "server_user_refresh_token";
    public static final String SPKEY_EXPIRE_TIME = "server_user_token_expire_time";
    public static final String SPKEY_USER_NAME = "user_sign_in_name";
    public static final String SPKEY_USER_AVATAR = "user_sign_in_avatar";
    public static final String SPKEY_USER_ID = "user_sign_in_id";

    public static final String EXTRA_REG_TYPE = "register_type";
    public static final String EXTRA_DATA = "data";
    private static final String TAG = UserInfoActivity.class.getSimpleName();
    public static final String EXTRA_USER_BEAN = "com.melvivan.user.ServerBean";
    private UserInfoItem mUserPortrait;
    private UserInfoItem mUserGender;
    private UserInfoItem mUserName;
    private Button mSignOutBtn;

    private RegisterUserBean mUserBean;


    /**
     * Passes the user data as a JSON string, with the registration type as a byte extra.
     */
    public static void start(Context context,
                             String data,
                             byte registerType) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra(EXTRA_DATA, data);
        intent.putExtra(EXTRA_REG_TYPE, registerType);
        context.startActivity(intent);
    }

    /**
     * Passes a parcelled bean and puts no registration type, so initData falls back to 4.
     */
    public static void start(Context context, RegisterUserBean userBean) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra(EXTRA_USER_BEAN, userBean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parcelled bean is read before the views are built, so initData can tell this case
        // from the others.
        mUserBean = getIntent().getParcelableExtra(EXTRA_USER_BEAN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        Toolbar toolbar = findViewById(R.id.common_tool_bar);
        toolbar.setTitle(R.string.user_info_titlebar);
        toolbar.setNavigationOnClickListener(view -> finish());

        initViews();
        initData();
    }

    private void initViews() {
        mUserPortrait = findViewById(R.id.user_portrait);
        mUserName = findViewById(R.id.user_name);
        mUserGender = findViewById(R.id.user_gender);
        mSignOutBtn = findViewById(R.id.sign_out_btn);
        // Removes every key that saveUserInfo writes, through the deferred manager. On success the
        // screen finishes; a failure is only logged and the screen stays open.
        mSignOutBtn.setOnClickListener(view -> {
            DeferredHolder.getDeferredManager()
                          .when(() -> {
                              PreferenceHelper.getInstance(UserInfoActivity.this).remove(UserInfoActivity.SPKEY_EXPIRE_TIME);
                              PreferenceHelper.getInstance(UserInfoActivity.this).remove(UserInfoActivity.SPKEY_USER_ID);
                              PreferenceHelper.getInstance(UserInfoActivity.this).remove(UserInfoActivity.SPKEY_REFRESH_TOKEN);
                              PreferenceHelper.getInstance(UserInfoActivity.this).remove(UserInfoActivity.SPKEY_TOKEN);
                              PreferenceHelper.getInstance(UserInfoActivity.this).remove(UserInfoActivity.SPKEY_USER_NAME);
                              PreferenceHelper.getInstance(UserInfoActivity.this).remove(UserInfoActivity.SPKEY_USER_AVATAR);
                              PreferenceHelper.getInstance(UserInfoActivity.this).remove(UserInfoActivity.SPKEY_USER_GENDER);
                              PreferenceHelper.getInstance(UserInfoActivity.this).remove(UserInfoActivity.SPKEY_REG_TYPE);
                          })
                          .done(result -> UserInfoActivity.this.finish())
                          .fail(error -> Logger.log(TAG, "clear user data error", error));

        });
    }

    private void initData() {
        if (null == getIntent()) {
            Logger.warn(TAG, "initData, intent is null!");
            return;
        }
        String regdata = getIntent().getStringExtra(EXTRA_DATA);
        // With neither a JSON string nor a bean, the screen shows what was saved earlier. Gender
        // defaults to 1: a value of 1 shows male and any other value shows female. A missing
        // avatar parses an empty string into the URI.
        if (TextUtils.isEmpty(regdata) && mUserBean == null) {
            PreferenceHelper helper = PreferenceHelper.getInstance(this);
            mUserName.setValue((String) helper.get(UserInfoActivity.SPKEY_USER_NAME, ""));
            int sex = (int) helper.get(UserInfoActivity.SPKEY_USER_GENDER, 1);
            mUserGender.setValue(sex == 1 ? R.string.user_info_value_male
                                          : R.string.user_info_value_female);
            mUserPortrait.setImage(Uri.parse((String) helper.get(UserInfoActivity.SPKEY_USER_AVATAR, "")),
                                          R.mipmap.ic_launcher,
                                          R.mipmap.ic_launcher);
        } else {
            // A bean from the parcel takes priority over the JSON string when both are present.
            if (mUserBean == null) {
                Gson g = new Gson();
                mUserBean = g.fromJson(regdata, RegisterUserBean.class);
            }
            RegisterUserBean.UserInfo user = mUserBean.getUser();
            // Defaults to 4 when no type extra was sent; saveUserInfo uses this value to pick
            // which id is stored.
            byte regtype = getIntent().getByteExtra(EXTRA_REG_TYPE, (byte) 4);
            Logger.log(TAG,
                     "user(%d), avatar:%s; name:%s; gender:%d; id:%s.",
                     regtype,
                     user.getAvatarURL(),
                     user.getUserName(),
                     user.getGender(),
                     user.getUserId());
            //显示用户信息
            mUserPortrait.setImage(Uri.parse(user.getAvatarURL()),
                                          R.mipmap.ic_launcher,
                                          R.mipmap.ic_launcher);
            mUserName.setValue(user.getUserName());
            mUserGender.setValue(user.getGender() == 1 ? R.string.user_info_value_male
                                                                : R.string.user_info_value_female);
            //保存用户信息
            saveUserInfo(mUserBean.getTokenInfo(), user, regtype);
        }
    }

    /**
     * Stores the token data and user fields, which later launches with no extras read back. Both
     * tokens are AES-encrypted with the same key and IV before they are stored. The stored id is
     * the mobile number when regtype is 4 and the user id otherwise; for example, a start with
     * only a bean gives 4, so the mobile number is stored. Gender and regtype are widened to int
     * before storing.
     */
    private void saveUserInfo(RegisterUserBean.Token tokenInfo,
                              RegisterUserBean.UserInfo user,
                              byte regtype) {
        PreferenceHelper helper = PreferenceHelper.getInstance(this);
        String ptoken, rtoken;
        try {
            ptoken = AesUtils.encryptAes("YOUR_AES_KEY_16B",
                                         "YOUR_AES_IV_16BY",
                                         tokenInfo.getAccessToken());
            rtoken = AesUtils.encryptAes("YOUR_AES_KEY_16B",
                                         "YOUR_AES_IV_16BY",
                                         tokenInfo.getRefreshToken());
        } catch (Exception e) {
            Logger.warn(TAG, "encypt token failed.");
            ptoken = tokenInfo.getAccessToken();
            rtoken = tokenInfo.getRefreshToken();
        }
        helper.put(SPKEY_TOKEN, ptoken);
        helper.put(SPKEY_REFRESH_TOKEN, rtoken);
        helper.put(SPKEY_EXPIRE_TIME, tokenInfo.getExpireTime());
        helper.put(SPKEY_USER_ID,
                 regtype == 4 ? user.getMobile() : user.getUserId());
        helper.put(SPKEY_USER_GENDER, (int) user.getGender());
        helper.put(SPKEY_USER_NAME, user.getUserName());
        helper.put(SPKEY_USER_AVATAR, user.getAvatarURL());
        helper.put(SPKEY_REG_TYPE, (int) regtype);
    }
}
