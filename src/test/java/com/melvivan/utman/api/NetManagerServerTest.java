/*
 * Calls ApiService methods directly against a UtmanServer started for each test and blocks on each
 * Observable's first value to check the replies. setUp starts the server before NetManager builds
 * the service, and tearDown stops it. One test covers the game white list, notices, firmware
 * upgrade, history and key-map upload calls, using plain OkHttp requests to read what the server
 * stored or serves. The other runs the sign-in, password and social-binding calls in a fixed
 * order, each relying on the account state the earlier calls left. The SMS check is done by
 * posting to the server's sms endpoints through ServerConfig.toLocal URLs.
 */
package com.melvivan.utman.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvivan.base.beans.HjNetData;
import com.melvivan.base.beans.KeysMapUploadOssTokenBean;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.server.UtmanServer;
import com.melvivan.utman.beans.HistoryFwBean;
import com.melvivan.utman.beans.RegisterUserBean;
import com.melvivan.utman.beans.Upgrade;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * The ApiService calls the jobs make, through NetManager, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NetManagerServerTest {

    private UtmanServer server;
    private ApiService api;

    @Before
    public void setUp() throws IOException {
        server = UtmanServer.start();
        NetManager.getInstance().init(RuntimeEnvironment.getApplication());
        api = NetManager.getInstance().getApiService();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void mainScreenFirmwareAndKeyMapCalls() throws IOException {
        // blockingFirst waits for the first reply and rethrows any error, so a failed call fails
        // the test at that point.
        assertEquals("com.tencent.tmgp.sgame", api.getGameWhiteList().blockingFirst().getData().getWhiteList().get(0).getPkg());
        // The beta notice is for the dev host only.
        assertEquals(2, api.getNoticeList("0").blockingFirst().getData().getNoticeList().size());

        // Flavor 2 asks for the app too; the device's own version is no upgrade.
        List<Upgrade> upgrades = api.getUpgrade("1.0.8", 16, 2).blockingFirst().getData();
        // There are two entries here: the firmware upgrade first and the app upgrade second.
        assertEquals(2, upgrades.size());
        assertEquals("1.0.9", upgrades.get(0).getConfig().getVersion());
        assertEquals(2, upgrades.get(0).getConfig().getUrl().size());
        assertTrue(upgrades.get(1).isAppUpgrade());
        // Flavor 1 adds no app entry, so the empty list means there is no firmware entry either.
        assertTrue(api.getUpgrade("1.0.9", 16, 1).blockingFirst().getData().isEmpty());
        // The firmware_debug pref selects the dev host, which also has the beta.
        assertEquals("1.1.0", api.getUpgradeDevHost("1.0.8", 16, 1).blockingFirst().getData().get(0).getConfig().getVersion());

        List<HistoryFwBean> history = api.getUpgradeHistory(16, 1).blockingFirst().getData();
        assertEquals(2, history.size());
        // The dev host's history has one entry more than the two from the regular host.
        assertEquals(3, api.getUpgradeHistoryDevHost(16, 1).blockingFirst().getData().size());
        assertEquals("compat", api.getUpgradeHistoryAlt(16, 2).blockingFirst().getData().get(0).getTag());
        assertEquals("1.0.9", api.getUpgradeHistoryDevHostAlt(17, 1).blockingFirst().getData().get(0).getVersion());
        // The image named there is served.
        assertEquals(2048, fetch(history.get(1).getUrla()).bytes().length);

        // The upload is checked by reading the server's listing file for that package and version.
        // The listing must end with a line holding the name and the JSON exactly as uploaded.
        assertTrue(api.uploadPlay("Mine", "com.tencent.tmgp.sgame", 2, "{\"keys\":[]}", "1.78").blockingFirst().isOK());
        String listing = get("http://203.0.113.10:9080/touch/downloads/com.tencent.tmgp.sgame/1.78/a.d");
        assertTrue(listing, listing.endsWith("1/2/Mine/{\"keys\":[]}\n"));

        // Only the presence of an access key id is checked, not its value.
        KeysMapUploadOssTokenBean token = api.getOssConfigAuthorization("10001", "android", "games").blockingFirst().getData();
        assertEquals("http://oss.service.example", token.getOssConfig().getDomain());
        assertTrue(token.getCredentials().getAccessKeyId().length() > 0);
    }

    @Test
    public void signInCalls() throws IOException {
        RegisterUserBean user = api.mobileLoginWithPassword("13800000001", "utman123", "0", 0).blockingFirst().getData();
        // Status 5 is what the seeded account's correct password gets. The same value is expected
        // later after every successful password sign-in and after a repeated social sign-in.
        assertEquals(5, user.getStatus());
        assertEquals("Utman Tester", user.getUser().getUserName());

        // The app's password sign-in shows a refusal from the reply's status.
        HjNetData<RegisterUserBean> refused = api.mobileLoginWithPassword("13800000001", "wrong", "0", 0).blockingFirst();
        // A wrong password still delivers a reply, carrying status 1001 in its data rather than an
        // error, so blockingFirst does not throw.
        assertEquals(1001, refused.getData().getStatus());

        // A new phone: the SMS stand-in's code is checked, then the app signs in with "0".
        smsVerify("13900000002");
        RegisterUserBean newUser = api.mobileLogin("13900000002", "0", 0).blockingFirst().getData();
        // Status 7 is expected here for a phone with no account yet, and again below for a social
        // login that has no phone.
        assertEquals(7, newUser.getStatus());
        // resetPassword takes the new user's id. Both password calls expect 13, and only the
        // second password is then accepted for sign-in.
        assertEquals(13, api.resetPassword(newUser.getUser().getUserId(), "secret1", "13900000002", "0").blockingFirst().getData().getStatus());
        assertEquals(13, api.forgotPassword("13900000002", "secret2", "0").blockingFirst().getData().getStatus());
        assertEquals(5, api.mobileLoginWithPassword("13900000002", "secret2", "0", 0).blockingFirst().getData().getStatus());

        // A QQ account without a phone is bound to the phone's account.
        RegisterUserBean social = api.socialLogin(1, "qq-union-1", "Nick", "", 2, 0).blockingFirst().getData();
        assertEquals(7, social.getStatus());
        smsVerify("13800000001");
        // Binding to the seeded phone yields the seeded account's id, 10001, not the social user's
        // own id.
        assertEquals("10001", api.bindSocial(social.getUser().getUserId(), "qq-union-1", "13800000001", "0").blockingFirst().getData().getUser().getUserId());
        RegisterUserBean again = api.socialLogin(1, "qq-union-1", "Nick", "", 2, 0).blockingFirst().getData();
        // The same social login now gets status 5 and the seeded account.
        assertEquals(5, again.getStatus());
        assertEquals("10001", again.getUser().getUserId());
    }

    /** What the SMS stand-in does: the server sends a code, the user's code is checked. */
    private static void smsVerify(String mobile) throws IOException {
        String sent = post("sms/send", new FormBody.Builder().add("zone", "86").add("mobile", mobile).build());
        // The regex pulls the digits of the "code" field out of the raw reply. If the field is
        // missing, the whole reply is kept and the verify assertion fails.
        String code = sent.replaceAll(".*\"code\":\"(\\d+)\".*", "$1");
        // Success is recognised by a code field of 0 in the verify reply.
        assertTrue(post("sms/verify", new FormBody.Builder().add("zone", "86").add("mobile", mobile).add("code", code).build()).contains("\"code\":0"));
    }

    /**
     * Posts to API_ROOT plus the call name, rewritten by ServerConfig.toLocal, with a fresh client
     * for each call, and returns the body text.
     */
    private static String post(String call, FormBody body) throws IOException {
        return new OkHttpClient().newCall(new Request.Builder().url(ServerConfig.toLocal(ServerConfig.API_ROOT + call)).post(body).build())
                .execute().body().string();
    }

    private static String get(String url) throws IOException {
        return fetch(url).string();
    }

    /**
     * Returns the body unread, and callers read it only once, either as a string or as bytes.
     */
    private static ResponseBody fetch(String url) throws IOException {
        return new OkHttpClient().newCall(new Request.Builder().url(ServerConfig.toLocal(url)).build()).execute().body();
    }
}
