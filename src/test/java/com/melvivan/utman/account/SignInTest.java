/*
 * Drives the login screen through each sign-in route against a local UtmanServer started fresh for
 * every test, then checks that the user-info screen shows the expected account and that the
 * session preferences hold what they should. setUp starts the server before NetManager builds its
 * ApiService, registers ProfileProvider under the contacts authority and hooks smsInbox into
 * SMSSDK, so every verification code sent lands in sentCode; tearDown undoes these in reverse.
 * Screens are opened through openLogin, which records each controller in screens so tearDown can
 * destroy it. Asynchronous steps are polled with Waits.until, and openUserInfo takes the next
 * started activity from the login's shadow and builds it by hand.
 */
package com.melvivan.utman.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melvivan.base.utils.AesUtils;
import com.melvivan.server.UtmanServer;
import com.melvivan.utman.R;
import com.melvivan.utman.Waits;
import com.melvivan.utman.api.ApiService;
import com.melvivan.utman.api.NetManager;
import com.melvivan.utman.beans.RegisterUserBean;
import com.melvivan.utman.ui.activity.LoginActivity;
import com.melvivan.utman.ui.activity.UserInfoActivity;
import com.melvivan.utman.util.PreferenceHelper;
import com.melvivan.utman.widget.UserInfoItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

/**
 * Sign-in by password, by SMS code and by WeChat, setting a password and signing out, against
 * the server stand-in (its seeded user 13800000001 / utman123).
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Used by the tests that sign into the existing account, whose displayed name is expected to
     * be "Utman Tester".
     */
    private static final String PHONE = "13800000001";

    private UtmanServer server;
    private Application app;
    private ApiService api;
    /**
     * Holds every login controller opened by openLogin so that tearDown can destroy it.
     * leavingDuringTheCountdownDoesNotCrash takes its own controller out first, so that controller
     * is not destroyed twice.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Holds the latest code seen by smsInbox and stays null until SMSSDK reports one, which is
     * what askCode and the WeChat test wait on. JUnit builds a new test object for each test, so
     * no code carries over between tests.
     */
    private final AtomicReference<String> sentCode = new AtomicReference<>();
    /**
     * Registered in setUp, it copies the code out of each successful get-code event. Other events
     * and failed results are ignored, and optString turns a missing code field into an empty
     * string.
     */
    private final EventHandler smsInbox = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE && result == SMSSDK.RESULT_COMPLETE) {
                sentCode.set(((JSONObject) data).optString("code"));
            }
        }
    };

    @Before
    public void setUp() throws IOException {
        // The server is started before NetManager.init, so the api built next talks to a running
        // server.
        server = UtmanServer.start();
        app = RuntimeEnvironment.getApplication();
        NetManager.getInstance().init(app);
        api = NetManager.getInstance().getApiService();
        // Registering ProfileProvider under the contacts authority makes queries to that authority
        // reach it for the rest of the test.
        Robolectric.setupContentProvider(ProfileProvider.class, ContactsContract.AUTHORITY);
        SMSSDK.registerEventHandler(smsInbox);
    }

    @After
    public void tearDown() {
        // Destroying the sign-in screen lets go of its SMS event handler.
        for (ActivityController<?> screen : screens) {
            screen.destroy();
        }
        // The handler is unregistered only after every screen is destroyed, and the server is
        // stopped last, which mirrors setUp in reverse.
        SMSSDK.unregisterEventHandler(smsInbox);
        server.stop();
    }

    @Test
    public void passwordSignInReachesUserInfo() {
        LoginActivity login = openLogin();
        Fragment passwordPage = switchToPassword(login);
        signInByPassword(passwordPage, PHONE, "utman123");

        // openUserInfo fails unless the login started UserInfoActivity with a user bean attached.
        UserInfoActivity info = openUserInfo(login);
        assertEquals("Utman Tester", ((UserInfoItem) info.findViewById(R.id.user_name)).getValue().toString());
        // A successful sign-in finishes the login screen.
        assertTrue(login.isFinishing());
        // The session is kept, the tokens AES-encrypted.
        RegisterUserBean bean = info.getIntent().getParcelableExtra(UserInfoActivity.EXTRA_USER_BEAN);
        PreferenceHelper prefs = PreferenceHelper.getInstance(app);
        assertEquals(PHONE, prefs.get(UserInfoActivity.SPKEY_USER_ID, ""));
        String stored = (String) prefs.get(UserInfoActivity.SPKEY_TOKEN, "");
        // The stored token must differ from the plain one and match encrypt's output, so changing
        // the key or IV on either side breaks this check.
        assertNotEquals(bean.getTokenInfo().getAccessToken(), stored);
        assertEquals(encrypt(bean.getTokenInfo().getAccessToken()), stored);
    }

    @Test
    public void wrongPasswordShowsTheRefusal() {
        LoginActivity login = openLogin();
        signInByPassword(switchToPassword(login), PHONE, "wrong1");

        // A refusal shows a toast instead of starting a screen. The toast text is passed as the
        // assertion message, so an unexpected toast appears in the failure.
        Waits.until("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Sign-in refused"));
        // getNextStartedActivity returns null when nothing was started.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void smsSignInWithTheSentCode() {
        LoginActivity login = openLogin();
        // The QQ/WeChat list shows once.
        assertEquals(1, ((ViewGroup) login.findViewById(R.id.user_sign_in_by_3party)).getChildCount());
        fillSmsCode(login, PHONE);

        UserInfoActivity info = openUserInfo(login);
        assertEquals("Utman Tester", ((UserInfoItem) info.findViewById(R.id.user_name)).getValue().toString());
    }

    @Test
    public void newPhoneSetsItsPassword() {
        // The server has no account for this number, so the SMS sign-in leads on to the
        // password_set page.
        String phone = "13900000077";
        LoginActivity login = openLogin();
        fillSmsCode(login, phone);

        // A new user: the password page comes next.
        Waits.until("the password page", () -> login.getSupportFragmentManager().findFragmentByTag("password_set") != null);
        Fragment setPage = login.getSupportFragmentManager().findFragmentByTag("password_set");
        ((EditText) setPage.getView().findViewById(R.id.password_edit1)).setText("abc123");
        ((EditText) setPage.getView().findViewById(R.id.password_edit2)).setText("abc123");
        setPage.getView().findViewById(R.id.password_set_complete_btn).performClick();

        openUserInfo(login);
        // Status 5 is what the seeded account's correct password gets, so this shows the server
        // now holds the password typed on the page.
        assertEquals(5, api.mobileLoginWithPassword(phone, "abc123", "0", 0).blockingFirst().getData().getStatus());
    }

    @Test
    public void weChatSignInOfABoundAccount() throws Exception {
        // Seeds the WeChat platform's local store with an open id, union id, nickname and gender
        // for the sign-in to use.
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.getDb().putUserId("wx-open-1");
        wechat.getDb().put("unionid", "wx-union-1");
        wechat.getDb().put("nickname", "Wei");
        wechat.getDb().put("gender", "m");
        // The WeChat account was bound to the seeded phone before.
        String userId = api.socialLogin(2, "wx-union-1", "Wei", "", 1, 0).blockingFirst().getData().getUser().getUserId();
        // Asks SMSSDK for a code directly, without the login screen. smsInbox captures the code so
        // that bindSocial can use it.
        SMSSDK.getVerificationCode("86", PHONE, null, null);
        Waits.until("the code", () -> sentCode.get() != null);
        api.bindSocial(userId, "wx-union-1", PHONE, sentCode.get()).blockingFirst();

        LoginActivity login = openLogin();
        RecyclerView platforms = login.getSupportFragmentManager().findFragmentByTag("3party_signin")
                .getView().findViewById(R.id.login_3rd_part_list);
        // Taps adapter position 1, the row these tests use for WeChat. The row must already be
        // laid out, or findViewHolderForAdapterPosition returns null.
        platforms.findViewHolderForAdapterPosition(1).itemView.performClick();

        UserInfoActivity info = openUserInfo(login);
        assertEquals("Utman Tester", ((UserInfoItem) info.findViewById(R.id.user_name)).getValue().toString());
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        LoginActivity login = openLogin();
        askCode(login, PHONE);
        // Picks a code that is sure to differ from the one sent: "0000", or "1111" if "0000" was
        // the code sent.
        String wrong = sentCode.get().equals("0000") ? "1111" : "0000";
        ((EditText) login.getSupportFragmentManager().findFragmentByTag("SMS_code_fill").getView()
                .findViewById(R.id.sms_vcode_filler)).setText(wrong);

        // No button is pressed; setting the text alone starts verification, just as in
        // fillSmsCode.
        Waits.until("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("verify failed"));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void leavingDuringTheCountdownDoesNotCrash() {
        LoginActivity login = openLogin();
        askCode(login, PHONE);

        // The controller is removed from screens before it is torn down, so tearDown does not
        // destroy it a second time.
        screens.remove(screens.size() - 1).pause().stop().destroy();
        // Three seconds of fake time run any callbacks scheduled for that span after the activity
        // is gone. The test passes if none of them throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(login.isDestroyed());
    }

    @Test
    public void invalidPhoneNumberGetsNoCode() {
        LoginActivity login = openLogin();
        Fragment smsPage = login.getSupportFragmentManager().findFragmentByTag("SMS_sign_in");
        TextView phone = smsPage.getView().findViewById(R.id.phone_num_edit);
        // A ten-digit number starting with 2, unlike the eleven-digit numbers the other tests use.
        phone.setText("2380000000");
        smsPage.getView().findViewById(R.id.get_sms_code_button).performClick();
        // Runs pending main-thread work, so any page change would already have happened before the
        // code page's absence is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.user_sign_in_invalid_phone_number), phone.getError().toString());
        assertEquals(null, login.getSupportFragmentManager().findFragmentByTag("SMS_code_fill"));
    }

    @Test
    public void newWeChatAccountBindsAPhone() {
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.getDb().putUserId("wx-open-2");
        wechat.getDb().put("unionid", "wx-union-2");
        wechat.getDb().put("nickname", "Lan");
        wechat.getDb().put("gender", "f");
        LoginActivity login = openLogin();
        RecyclerView platforms = login.getSupportFragmentManager().findFragmentByTag("3party_signin")
                .getView().findViewById(R.id.login_3rd_part_list);
        platforms.findViewHolderForAdapterPosition(1).itemView.performClick();

        // No phone yet: the SMS page binds one.
        TextView title = login.findViewById(R.id.operation_desc_title);
        // The title changing to the bind description marks the switch to phone binding. Waiting
        // for it keeps fillSmsCode from typing into the previous page.
        Waits.until("the bind page", () -> app.getString(R.string.user_sing_in_phone_bond_desc).contentEquals(title.getText()));
        fillSmsCode(login, "13900000088");

        UserInfoActivity info = openUserInfo(login);
        // The name and gender come from the WeChat data seeded above, with "f" shown as the female
        // label.
        assertEquals("Lan", ((UserInfoItem) info.findViewById(R.id.user_name)).getValue().toString());
        assertEquals(app.getString(R.string.user_info_value_female),
                ((UserInfoItem) info.findViewById(R.id.user_gender)).getValue().toString());
        // signed in as the bound account
        assertEquals("13900000088", PreferenceHelper.getInstance(app).get(UserInfoActivity.SPKEY_USER_ID, ""));
    }

    @Test
    public void signOutClearsTheSession() {
        // Signs in through the api to get a bean, without going through the login screen.
        RegisterUserBean bean = api.mobileLoginWithPassword(PHONE, "utman123", "0", 0).blockingFirst().getData();
        // Built with the bean extra the way openUserInfo receives it. This controller is not added
        // to screens.
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(app, UserInfoActivity.class).putExtra(UserInfoActivity.EXTRA_USER_BEAN, bean)).setup().get();
        PreferenceHelper prefs = PreferenceHelper.getInstance(app);
        // Checks the precondition that the session is present before sign-out.
        assertEquals(PHONE, prefs.get(UserInfoActivity.SPKEY_USER_ID, ""));

        info.findViewById(R.id.sign_out_btn).performClick();

        Waits.until("sign-out", info::isFinishing);
        assertEquals("", prefs.get(UserInfoActivity.SPKEY_USER_ID, ""));
        assertEquals("", prefs.get(UserInfoActivity.SPKEY_REFRESH_TOKEN, ""));
        // Each get passes a default, so these checks pass whether the keys were cleared to empty
        // or removed.
        assertEquals(0L, prefs.get(UserInfoActivity.SPKEY_EXPIRE_TIME, 0L));
    }

    /**
     * Builds and fully starts a LoginActivity and records its controller for tearDown. It then
     * drains the main looper, so fragments added during start are attached before tests look them
     * up by tag.
     */
    private LoginActivity openLogin() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        screens.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Clicks the switch on the SMS_sign_in page and returns the password_sign_in fragment, which
     * is null if the switch did not take effect.
     */
    private static Fragment switchToPassword(LoginActivity login) {
        login.getSupportFragmentManager().findFragmentByTag("SMS_sign_in").getView()
                .findViewById(R.id.switch_to_password_sign_in).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return login.getSupportFragmentManager().findFragmentByTag("password_sign_in");
    }

    /**
     * Fills both fields and clicks sign in without waiting. Callers then wait for the toast or the
     * next activity.
     */
    private static void signInByPassword(Fragment page, String phone, String password) {
        ((TextView) page.getView().findViewById(R.id.phone_num_edit)).setText(phone);
        ((TextView) page.getView().findViewById(R.id.password_edit)).setText(password);
        page.getView().findViewById(R.id.sigin_in_by_password).performClick();
    }

    /** Asks for a code on the SMS page and waits for the code page. */
    private void askCode(LoginActivity login, String phone) {
        Fragment smsPage = login.getSupportFragmentManager().findFragmentByTag("SMS_sign_in");
        ((TextView) smsPage.getView().findViewById(R.id.phone_num_edit)).setText(phone);
        smsPage.getView().findViewById(R.id.get_sms_code_button).performClick();
        // Both conditions are needed: a code can arrive before the code page is shown, and
        // fillSmsCode types into that page.
        Waits.until("the code page", () -> sentCode.get() != null
                && login.getSupportFragmentManager().findFragmentByTag("SMS_code_fill") != null);
    }

    /** Asks for a code on the SMS page and types in the one the server sent. */
    private void fillSmsCode(LoginActivity login, String phone) {
        askCode(login, phone);
        Fragment codePage = login.getSupportFragmentManager().findFragmentByTag("SMS_code_fill");
        ((EditText) codePage.getView().findViewById(R.id.sms_vcode_filler)).setText(sentCode.get());
    }

    /**
     * Waits until the login has started something and consumes that intent. It then checks that
     * the intent targets UserInfoActivity with a user bean, and starts that screen from the same
     * intent so the screen sees the bean.
     */
    private static UserInfoActivity openUserInfo(LoginActivity login) {
        // peek leaves the intent queued, so the getNextStartedActivity call below still returns
        // it.
        Waits.until("user info", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getParcelableExtra(UserInfoActivity.EXTRA_USER_BEAN));
        return Robolectric.buildActivity(UserInfoActivity.class, next).setup().get();
    }

    /**
     * Recomputes the stored form of a token with AesUtils and the key and IV strings given here.
     * Any failure becomes an AssertionError, so callers need no throws clause.
     */
    private static String encrypt(String token) {
        try {
            return AesUtils.encryptAes("YOUR_AES_KEY_16B", "YOUR_AES_IV_16BY", token);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
