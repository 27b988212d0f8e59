// Stand-in for the unserved SMSSDK (MobTech): only the members the app calls. The code is "sent"
// and checked by the server stand-in (its sms/send and sms/verify calls, reached through
// ServerConfig); the outcome goes to the registered EventHandlers on a background thread, as
// RESULT_COMPLETE or RESULT_ERROR with the Throwable as data.
package cn.smssdk;

import android.content.Context;

import com.melvivan.base.utils.ServerConfig;

import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SMSSDK {
    public static final int RESULT_ERROR = 0;
    public static final int RESULT_COMPLETE = -1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final List<EventHandler> HANDLERS = new CopyOnWriteArrayList<>();
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static void initSDK(Context context) {
    }

    public static void registerEventHandler(EventHandler handler) {
        HANDLERS.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        HANDLERS.remove(handler);
    }

    /**
     * Has a code sent to the phone. The listener, when given, may veto the sending by returning
     * true.
     */
    public static void getVerificationCode(String country, String phone, String tempCode,
                                           OnSendMessageHandler listener) {
        if (listener != null && listener.onSendMessage(country, phone)) {
            return;
        }
        EXECUTOR.execute(() -> call(EVENT_GET_VERIFICATION_CODE, "sms/send",
                new FormBody.Builder().add("zone", country).add("mobile", phone).build()));
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        EXECUTOR.execute(() -> call(EVENT_SUBMIT_VERIFICATION_CODE, "sms/verify",
                new FormBody.Builder().add("zone", country).add("mobile", phone).add("code", code).build()));
    }

    private static void call(int event, String path, FormBody form) {
        Request request = new Request.Builder()
                .url(ServerConfig.toLocal(ServerConfig.API_ROOT + path))
                .post(form)
                .build();
        try (Response response = CLIENT.newCall(request).execute()) {
            JSONObject reply = new JSONObject(response.body().string());
            if (reply.optInt("code", -1) == 0) {
                afterEvent(event, RESULT_COMPLETE, reply.opt("data"));
            } else {
                afterEvent(event, RESULT_ERROR, new Throwable(reply.optString("message")));
            }
        } catch (IOException | org.json.JSONException e) {
            afterEvent(event, RESULT_ERROR, e);
        }
    }

    private static void afterEvent(int event, int result, Object data) {
        for (EventHandler handler : HANDLERS) {
            handler.afterEvent(event, result, data);
        }
    }
}
