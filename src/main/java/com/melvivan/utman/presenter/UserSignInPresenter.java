/*
 * Drives a multi-step sign-in screen by swapping fragments (password sign-in, SMS phone entry, SMS
 * code fill, password set) inside one container, submitting SMS codes through SMSSDK and, once a
 * code is verified, choosing the next network call or screen from mSignInUrl. The shared state is
 * set in a fixed order: the entry path sets mSignInUrl, onCodeSent sets REGION and PHONE before
 * the code-fill screen is built, and onThirdPartySignIn or an SMS sign-in result sets
 * mRegisterUser before bind or password-set requests read it. It also loads the phone numbers in
 * the device owner's profile through a loader and offers them as a dropdown to the current entry
 * fragment. onCreate registers the SMS event handler and onDestroy unregisters it.
 */
package com.melvivan.utman.presenter;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.melvivan.base.beans.HjNetData;
import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.R;
import com.melvivan.utman.api.NetManager;
import com.melvivan.utman.beans.RegisterUserBean;
import com.melvivan.utman.mvp.BasePresenter;
import com.melvivan.utman.contract.SigninContract;
import com.melvivan.utman.ui.activity.UserInfoActivity;
import com.melvivan.utman.ui.fragment.PasswordSetFragment;
import com.melvivan.utman.ui.fragment.PasswordSignInFragment;
import com.melvivan.utman.ui.fragment.SmsSignInFragment;
import com.melvivan.utman.ui.fragment.SmsVCodeFillFragment;
import com.melvivan.utman.util.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class UserSignInPresenter
       extends BasePresenter<SigninContract.SigninView, SigninContract.SigninModel>
       implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The fragment now shown; it is hidden on each switch, and verification and network results
     * write their status text into it when it is the code-fill fragment.
     */
    private Fragment mCurrentFragment;
    /**
     * Set through setRegion from onCodeSent; read when the code-fill fragment is built and when
     * the code is submitted.
     */
    private String REGION;
    /**
     * Set through setPhone from onCodeSent; sent as the phone number in the mobile login, social
     * bind and forgot-password requests.
     */
    private String PHONE;
    /**
     * Compared by value against the ServerConfig URLs to decide what a verified SMS code leads to;
     * switchToSmsSignIn, onForgotPassword and onThirdPartySignIn each set it.
     */
    private String mSignInUrl;
    /**
     * Set only in onThirdPartySignIn and read only by requestPhoneBind.
     */
    private String mPlatformUserId;

    /**
     * SMSSDK results reach afterEvent and are posted through this handler, so every view update
     * runs on the main looper.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * submitPassword and requestPhoneBind dereference getUser() on it, so one of the paths that
     * stores a bean must have run first.
     */
    private RegisterUserBean mRegisterUser;

    public UserSignInPresenter(SigninContract.SigninView view, SigninContract.SigninModel model) {
        super(view, model);
    }

    @Override
    public void onCreate(Bundle saveInstanceBundle) {
        // 注册一个事件回调，用于处理短信和语音验证
        SMSSDK.registerEventHandler(mSmsEventHandler);
        // Uses getView().getActivity(), so the view must already have its activity when onCreate
        // runs.
        initPhoneLoader();
        super.onCreate(saveInstanceBundle);
    }

    @Override
    public void onDestroy() {
        SMSSDK.unregisterEventHandler(mSmsEventHandler);
        super.onDestroy();
    }

    /**
     * 在presenter中进行登录流程中多个fragment间的切换。
     * @param fragment fragment tag
     */
    public void switchFragment(@NonNull String fragment) {

        // The tag passed in serves both as the fragment-manager tag and as the switch label below,
        // so callers must pass exactly one of the four tags.
        FragmentManager manager = getView().getActivity().getSupportFragmentManager();
        Fragment target = manager.findFragmentByTag(fragment);
        // A code-fill fragment that is not on screen is removed in its own commit and rebuilt, so
        // newInstance receives the current region and phone and its countdown starts again; if it
        // is already current it is left alone.
        if (target instanceof SmsVCodeFillFragment && target != mCurrentFragment) {
            // 重新进入验证码填入界面时，按当前地区/手机号重建该界面
            manager.beginTransaction().remove(target).commit();
            target = null;
        }
        // This transaction is used only on the creation path; the reuse path opens its own.
        FragmentTransaction ft = manager.beginTransaction();

        // Reuse needs both a tagged fragment and a current one; if target is already current,
        // nothing changes.
        if (target != null && mCurrentFragment != null) {
            if (target != mCurrentFragment) {
                FragmentTransaction stateNullFt = manager.beginTransaction();
                // A fragment found by tag but not attached is added to the container before being
                // shown.
                if (target.isAdded()) {
                    stateNullFt.hide(mCurrentFragment).show(target).commit();
                } else {
                    Logger.debug("UserLogin", "found by tag, but not added:%s.", fragment);
                    stateNullFt.add(R.id.user_sign_in_content, target, fragment)
                            .hide(mCurrentFragment)
                            .show(target)
                            .commit();
                }
                mCurrentFragment = target;
            }
        } else {
            // Each case builds a new fragment and wires its callbacks back into this presenter, so
            // the fragments move between screens only through switchFragment.
            switch (fragment) {
                case "password_sign_in":
                    PasswordSignInFragment signInFragment = new PasswordSignInFragment();
                    signInFragment.setListener(new PasswordSignInFragment.SignInListener() {
                        @Override
                        public void onSignInSuccess(RegisterUserBean bean) {
                            UserSignInPresenter.this.onSignInResult(bean);
                        }

                        @Override
                        public void onSwitchToSms() {
                            switchToSmsSignIn();
                        }

                        @Override
                        public void onForgotPassword() {
                            getView().setTitleDesc(R.string.user_forget_password_phone_num_fill);

                            // Set before switching, so the later SMS verification goes to the
                            // password-set screen, and submitPasswordSet then calls the
                            // forgot-password request.
                            mSignInUrl = ServerConfig.FORGOT_PASSWORD_URL;
                            switchFragment("SMS_sign_in");

                            getView().toggle3PartySignin(false);
                        }
                    });
                    target = signInFragment;
                    break;
                case "SMS_sign_in":
                    SmsSignInFragment smsSignInFragment = new SmsSignInFragment();
                    smsSignInFragment.setSignInCallback(new SmsSignInPresenter.SignInCallback() {
                        @Override
                        public void onCodeSent(String region, String phone) {
                            // Region and phone are stored before the switch because the
                            // SMS_code_fill case reads them through getRegion() and getPhone().
                            setRegion(region);
                            setPhone(phone);

                            getView().toggle3PartySignin(false);

                            // 切换到短信验证码填入界面，准备网路请求相关验证等动作
                            getView().setTitleDesc(R.string.user_sign_in_sms_vcode_input);
                            switchFragment("SMS_code_fill");
                        }

                        @Override
                        public void goBack() {
                            // 首先需要重设UI标题文本
                            getView().setTitleDesc(R.string.user_sign_in_via_sms_desc);
                            switchFragment("password_sign_in");
                        }
                    });
                    target = smsSignInFragment;
                    break;
                case "SMS_code_fill":
                    target = SmsVCodeFillFragment.newInstance(getRegion(), getPhone());
                    SmsVCodeFillFragment vcodeFragment = (SmsVCodeFillFragment) target;
                    vcodeFragment.setListener(new SmsVCodeFillFragment.VCodeFillListener() {
                        @Override
                        public void onCodeComplete(String vcode) {
                            submitSmsVCode(vcode);
                        }

                        @Override
                        public void onBack() {
                            switchToSmsSignIn();
                        }
                    });
                    // The countdown starts only when the fragment is created. Reusing an
                    // already-current code-fill fragment does not restart it.
                    vcodeFragment.startCountDown();
                    break;
                case "password_set":
                    PasswordSetFragment passwordSetFragment = new PasswordSetFragment();
                    passwordSetFragment.setListener(UserSignInPresenter.this::submitPasswordSet);
                    target = passwordSetFragment;
                    break;
                // An unknown tag returns before any transaction is committed, so the current
                // fragment stays on screen.
                default:
                    Logger.debug("UserLogin", "unknown fragment tag");
                    return;
            }

            if (target != null && target != mCurrentFragment) {
                if (mCurrentFragment != null) {
                    // When nothing is current yet, as on the first call, the new fragment is only
                    // added and shown.
                    ft.add(R.id.user_sign_in_content, target, fragment).hide(mCurrentFragment).show(target).commit();
                } else {
                    ft.add(R.id.user_sign_in_content, target, fragment).show(target).commit();
                }
                mCurrentFragment = target;
            }
        }
    }

    private void submitPasswordSet(String password) {
        // Progress is turned on here and turned off by the result or error handler of whichever
        // request runs.
        getView().showProgress(true);

        // Example: after onForgotPassword, mSignInUrl equals FORGOT_PASSWORD_URL, so
        // forgotPassword is called with PHONE; after SMS sign-in with status 7, the URL is
        // MOBILE_LOGIN_URL and resetPassword is called with mRegisterUser's id and mobile.
        if (TextUtils.equals(mSignInUrl, ServerConfig.FORGOT_PASSWORD_URL)) {
            requestPasswordReset(password);
        } else {
            submitPassword(password);
        }
    }

    private void submitPassword(final String password) {
        addDisposable(NetManager.getInstance().getApiService()
                .resetPassword(mRegisterUser.getUser().getUserId(), password,
                        mRegisterUser.getUser().getMobile(), String.valueOf(0))
                .map(UserSignInPresenter::parsePasswordSetResult)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPasswordSetResult, this::onPasswordSetError));
    }

    /**
     * Returns the payload cast to RegisterUserBean when the response reports OK, otherwise null;
     * the three other parse methods follow the same rule.
     */
    private static RegisterUserBean parsePasswordSetResult(HjNetData bean) {
        Logger.info("UserLogin", "password set, ret:%s", bean);
        if (bean.isOK()) {
            return (RegisterUserBean) bean.getData();
        }

        return null;
    }

    private void onPasswordSetResult(RegisterUserBean bean) {
        getView().showProgress(false);

        if (bean != null) {
            // Status 13 opens the user info screen with the stored mRegisterUser, not with the
            // returned bean; any other status is shown in a toast.
            if (bean.getStatus() == 13) {
                // password set success, sign in now.
                navigateToUserInfo(mRegisterUser);
            } else {
                ToastUtils.show(getView().getActivity(), "password set error:" + bean.getStatus(), Toast.LENGTH_SHORT);
            }
        }
    }

    private void onPasswordSetError(Throwable e) {
        Logger.info("UserLogin", "password set failed.", e);
        getView().showProgress(false);
        ToastUtils.show(getView().getActivity(), "password set error:" + e.getMessage(), Toast.LENGTH_SHORT);
    }

    private void requestPasswordReset(final String password) {
        addDisposable(NetManager.getInstance().getApiService()
                .forgotPassword(PHONE, password, String.valueOf(0))
                .map(UserSignInPresenter::parsePasswordResetResult)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPasswordResetResult, this::onPasswordResetError));
    }

    private static RegisterUserBean parsePasswordResetResult(HjNetData bean) {
        Logger.info("UserLogin", "request password reset, ret:%s.", bean);
        if (bean.isOK()) {
            return (RegisterUserBean) bean.getData();
        }

        return null;
    }

    private void onPasswordResetResult(RegisterUserBean bean) {
        getView().showProgress(false);

        if (bean != null) {
            // Status 13 sends the user back to the password sign-in screen with a new title; other
            // statuses are shown in a toast.
            if (bean.getStatus() == 13) {
                // Password reset success, switch to password sign in page, then.
                getView().setTitleDesc(R.string.user_sign_in_after_password_reset);
                switchFragment("password_sign_in");
            } else {
                ToastUtils.show(getView().getActivity(), "password reset error:" + bean.getStatus(), Toast.LENGTH_SHORT);
            }
        }
    }

    private void onPasswordResetError(Throwable e) {
        Logger.error("UserLogin", "password reset failed.", e);
        getView().showProgress(false);
        ToastUtils.show(getView().getActivity(), "password reset error:" + e.getMessage(), Toast.LENGTH_SHORT);
    }

    /**
     * The bean is stored whatever its status. Status 5 opens user info, statuses 1 and 7 start
     * phone binding, and any other status changes nothing on screen.
     */
    public void onThirdPartySignIn(RegisterUserBean bean, String platformID) {
        Logger.debug("UserLogin", "processRetForThirdPartySignIn, platform user id:%s; status:%d.",
                platformID, bean.getStatus());

        mRegisterUser = bean;
        switch (bean.getStatus()) {
            case 5:
                navigateToUserInfo(bean);
                break;
            case 1:
            case 7:
                // 需要走手机号绑定流程
                switchFragment("SMS_sign_in");
                // switchFragment does not read mSignInUrl, so setting it after the switch is
                // enough for the bind branch in onSmsEventSuccess.
                mSignInUrl = ServerConfig.SOCIAL_BIND_URL;
                mPlatformUserId = platformID;

                getView().toggle3PartySignin(false);
                getView().setTitleDesc(R.string.user_sing_in_phone_bond_desc);
                break;
        }
    }

    /**
     * Combines the stored user id, the platform id from onThirdPartySignIn and the phone from
     * onCodeSent; progress was turned on by submitSmsVCode.
     */
    private void requestPhoneBind() {
        addDisposable(NetManager.getInstance().getApiService()
                .bindSocial(mRegisterUser.getUser().getUserId(), mPlatformUserId, PHONE, String.valueOf(0))
                        .map(UserSignInPresenter::parsePhoneBindResult)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onPhoneBindResult, this::onPhoneBindError));
    }

    private static RegisterUserBean parsePhoneBindResult(HjNetData bean) {
        Logger.info("UserLogin", "requestPhoneBind:%s.", bean);
        if (bean.isOK()) {
            return (RegisterUserBean) bean.getData();
        }

        return null;
    }

    private void onPhoneBindResult(RegisterUserBean bean) {
        getView().showProgress(false);

        if (bean != null) {
            navigateToUserInfo(bean);
        }
    }

    private void onPhoneBindError(Throwable e) {
        Logger.warn("UserLogin", "request phone bind, eror:", e);
        getView().showProgress(false);

        // Failure text and countdown cancellation go only to a code-fill fragment; on any other
        // screen, only the progress indicator changes.
        if (mCurrentFragment instanceof SmsVCodeFillFragment) {
            SmsVCodeFillFragment sourceFragment = (SmsVCodeFillFragment) mCurrentFragment;
            sourceFragment.setSentDesc(getView().getActivity().getString(R.string.user_3rd_party_bind_error));
            sourceFragment.cancelCountDown(true);
        }
    }

    private void requestSmsVCodeSignIn() {
        addDisposable(NetManager.getInstance().getApiService()
                .mobileLogin(PHONE, String.valueOf(0), 0)
                .map(UserSignInPresenter::parseSmsSignInResult)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSmsSignInResult, this::onSmsSignInError));
    }

    private static RegisterUserBean parseSmsSignInResult(HjNetData bean) {
        Logger.info("UserLogin", "requestSmsVCodeSignIn:%s.", bean);
        if (bean.isOK()) {
            return (RegisterUserBean) bean.getData();
        }

        return null;
    }

    private void onSmsSignInResult(RegisterUserBean bean) {
        getView().showProgress(false);

        if (bean != null) {
            // Stored so that submitPassword can read the user id and mobile after the password-set
            // screen.
            mRegisterUser = bean;
            // Status 5 opens user info and status 7 opens the password-set screen; other statuses
            // only hide progress.
            if (bean.getStatus() == 5) {
                // 老用户使用短信验证码登录成功，直接跳转至用户信息面板
                navigateToUserInfo(bean);
            } else if (bean.getStatus() == 7) {
                // 新用户验证码正确，跳转设置密码页面
                getView().setTitleDesc(R.string.user_password_set_desc);
                switchFragment("password_set");
            }
        }
    }

    private void onSmsSignInError(Throwable e) {
        Logger.info("UserLogin", "request sms sign in failed.", e);
        getView().showProgress(false);

        if (mCurrentFragment instanceof SmsVCodeFillFragment) {
            SmsVCodeFillFragment sourceFragment = (SmsVCodeFillFragment) mCurrentFragment;
            sourceFragment.setSentDesc(getView().getActivity().getString(R.string.user_sign_in_error));
            sourceFragment.cancelCountDown(true);
        }
    }

    /**
     * Writes the success text into a code-fill fragment, if one is current, before opening
     * UserInfoActivity and finishing the view.
     */
    private void navigateToUserInfo(RegisterUserBean bean) {
        if (mCurrentFragment instanceof SmsVCodeFillFragment) {
            SmsVCodeFillFragment vcodeFragment = (SmsVCodeFillFragment) mCurrentFragment;
            vcodeFragment.setSentDesc(getView().getActivity().getString(R.string.user_sign_in_success_desc));
            vcodeFragment.cancelCountDown(false);
        }

        UserInfoActivity.start(getView().getActivity(), bean);
        getView().finish();
    }

    /**
     * 手机号输入完毕，点击发送短信，完成由SmsSignInFragment接手操作
     * @param region string
     */
    public void setRegion(String region) {
        this.REGION = region;
    }

    public void setPhone(String phone) {
        this.PHONE = phone;
    }

    /**
     * 短信验证码输入完毕，调用SMSSDK中的校验验证码接口提交验证码
     * (实际校验为该库相关服务端验证，验证成功会触发mSmsEventHandler回调)
     * @param smsVCode string
     */
    public void submitSmsVCode(String smsVCode) {
        Logger.info("UserLogin", "setSmsVCode, regison:%s; phone:%s; vcode:%s.",
                REGION, PHONE, "***");
        getView().showProgress(true);
        // Verification is asynchronous; the outcome arrives in mSmsEventHandler.afterEvent.
        SMSSDK.submitVerificationCode(REGION, PHONE, smsVCode);
    }

    public String getPhone() {
        return this.PHONE;
    }

    public String getRegion() {
        return this.REGION;
    }

    private void resetState() {
    }

    /**
     * 切换到短信验证码登录界面
     */
    public void switchToSmsSignIn() {
        // Selects mobile login as what a verified code leads to; unlike the bind and
        // forgot-password paths, this one turns third-party sign-in back on.
        mSignInUrl = ServerConfig.MOBILE_LOGIN_URL;
        getView().setTitleDesc(R.string.user_sign_in_via_sms_desc);
        switchFragment("SMS_sign_in");
        resetState();

        getView().toggle3PartySignin(true);
    }

    /**
     * The adapter is attached only if the current fragment is one of the two phone-entry
     * fragments; otherwise the numbers are dropped.
     */
    public void setPhoneOptions(List<String> phones) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getView().getActivity(),
                android.R.layout.simple_dropdown_item_1line, phones);

        if (mCurrentFragment instanceof PasswordSignInFragment) {
            PasswordSignInFragment fragment = (PasswordSignInFragment) mCurrentFragment;
            fragment.setPhoneAdapter(adapter);
        } else if (mCurrentFragment instanceof SmsSignInFragment) {
            SmsSignInFragment fragment = (SmsSignInFragment) mCurrentFragment;
            fragment.setPhoneAdapter(adapter);
        }
    }

    /* SMSSDK校验结果回调，UI相关处理转到mainThread */
    private EventHandler mSmsEventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            Logger.info("UserLogin", "afterEvent:%d,%d, data:%s; url:%s.",
                    event, result, data, mSignInUrl);

            // On any non-complete result, data is cast to Throwable and the error is shown;
            // complete results for other events are ignored.
            if (result != SMSSDK.RESULT_COMPLETE) {
                Throwable exception = (Throwable) data;
                mMainHandler.post(() -> onSmsEventError(exception));
                return;
            }

            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                mMainHandler.post(() -> onSmsEventSuccess());
            }
        }

        // Requires the code-fill fragment to be current. Login and bind leave progress on until
        // their network handler hides it, while forgot-password hides it and opens the
        // password-set screen.
        private void onSmsEventSuccess() {
            // UI相关处理需要在mainThread中处理
            if (mCurrentFragment instanceof SmsVCodeFillFragment) {
                SmsVCodeFillFragment sourceFragment = (SmsVCodeFillFragment) mCurrentFragment;
                sourceFragment.cancelCountDown(false);

                if (TextUtils.equals(mSignInUrl, ServerConfig.MOBILE_LOGIN_URL)) {
                    // 使用短信验证码登录，需要网络判定是否存在对应用户账户
                    requestSmsVCodeSignIn();
                    sourceFragment.setSentDesc(getView().getActivity().getString(R.string.sms_filled_progress_sign_in_requesting));
                } else if (TextUtils.equals(mSignInUrl, ServerConfig.SOCIAL_BIND_URL)) {
                    // 三方账号短信验证码绑定到手机，需要网络请求绑定
                    requestPhoneBind();
                    sourceFragment.setSentDesc(getView().getActivity().getString(R.string.sms_filled_progress_binding));
                } else if (TextUtils.equals(mSignInUrl, ServerConfig.FORGOT_PASSWORD_URL)) {
                    // 忘记密码，短信验证码验证成功后，跳转至密码设置页面
                    getView().setTitleDesc(R.string.user_password_set_desc);
                    getView().showProgress(false);
                    switchFragment("password_set");
                }
            } else {
                ToastUtils.show(getView().getActivity(), "vcode fill ui needed.", Toast.LENGTH_SHORT);
            }
        }

        private void onSmsEventError(Throwable exception) {
            getView().showProgress(false);
            ToastUtils.show(getView().getActivity(), "verify failed:" + exception.getMessage(), Toast.LENGTH_SHORT);
        }
    };

    /**
     * Used by the password sign-in fragment. Status 5 opens user info; any other status is
     * formatted into the failure string with MessageFormat and shown in a toast.
     */
    private void onSignInResult(RegisterUserBean bean) {
        if (bean.getStatus() == 5) {
            navigateToUserInfo(bean);
        } else {
            ToastUtils.show(getView().getActivity(),
                    MessageFormat.format(getView().getActivity().getString(R.string.user_sign_in_failed_desc), bean.getStatus()),
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * Loader id passed to the framework LoaderManager; onCreateLoader receives it as id.
     */
    private static final int PHONE_LOADER = 0;

    private void initPhoneLoader() {
        // Registers this presenter as the loader callbacks; the loader then calls onCreateLoader
        // and, once the query finishes, onLoadFinished.
        getView().getActivity().getLoaderManager().initLoader(PHONE_LOADER, null, this);
    }

    // columns requested from the ContentProvider.  The query projection
    private interface PhoneQuery {
        /**
         * Column order matters: onLoadFinished reads index 0, which is NUMBER.
         */
        final String[] PROJECTION = {
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.IS_PRIMARY
        };
    };

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Logger.info("UserLogin", "jdoe, onCreateLoader:%d.", id);
        // Queries the data rows of the device owner's profile (the profile URI with the data
        // directory appended), keeps only phone rows and sorts primary numbers first.
        return new CursorLoader(getView().getActivity(),
                ContactsContract.Profile.CONTENT_URI.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY),
                PhoneQuery.PROJECTION,
                // Select only phone numbers.
                ContactsContract.Contacts.Data.MIMETYPE + " = ?",
                new String[]{ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},

                // Show primary phone numbers first.
                ContactsContract.Contacts.Data.IS_PRIMARY + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        Logger.info("UserLogin", "jdoe, onLoadFinished, count:%d.", data.getCount());

        List<String> phones = new ArrayList<>();
        // With an empty cursor, moveToFirst fails and isAfterLast is already true, so an empty
        // list reaches setPhoneOptions.
        data.moveToFirst();
        while (!data.isAfterLast()) {
            // column 0 is the phone number of PhoneQuery.PROJECTION
            Logger.info("UserLogin", "onLoadFinished, item:%s.", data.getString(0));
            phones.add(data.getString(0));

            data.moveToNext();
        }

        setPhoneOptions(phones);
    }

    /**
     * Nothing to release, because only copied strings are handed on and no reference to the cursor
     * is kept.
     */
    @Override
    public void onLoaderReset(Loader loader) {

    }
}
