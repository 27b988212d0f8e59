/*
 * Shows where a verification code was sent, collects the code, and runs a 60-second countdown on
 * the button. The region code and phone number arrive as arguments from newInstance. A completed
 * code goes to the listener's onCodeComplete, and a click on the countdown button goes to onBack.
 * The timer writes to the button every second, so it must run only while the view exists: it is
 * started in onCreateView and cancelled in onDestroyView.
 */
package com.melvivan.utman.ui.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melvivan.utman.R;
import com.melvivan.utman.widget.VerificationCodeInputView;

import java.text.MessageFormat;

public class SmsVCodeFillFragment  extends Fragment {
    private String regionCode;
    private String phoneNumber;
    private VCodeFillListener listener;
    private TextView sentDescView;
    private VerificationCodeInputView codeInputView;
    private Button countDownButton;

    /**
     * Restores the button's default label and sets whether it can be clicked.
     */
    private void setResendEnabled(boolean enabled) {
        countDownButton.setText(R.string.user_register_login_sms_get_btn);
        countDownButton.setEnabled(enabled);
    }

    /**
     * Runs 60000 ms in 1000 ms steps. onTick receives the remaining milliseconds, so 59500 shows
     * 59 seconds. Each tick keeps the button disabled until onFinish enables it.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long leftTime) {
            countDownButton.setText(MessageFormat.format(
                    getString(R.string.re_gen_vcode_desc), leftTime / 1000));
            countDownButton.setEnabled(false);
        }

        @Override
        public void onFinish() {
            setResendEnabled(true);
        }
    };

    public static SmsVCodeFillFragment newInstance(String regionCode, String phoneNumber) {
        SmsVCodeFillFragment fragment = new SmsVCodeFillFragment();
        Bundle args = new Bundle();
        args.putString("com.melvivan.UserSignIn.extra_region_code", regionCode);
        args.putString("com.melvivan.UserSignIn.extra_phone_number", phoneNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(VCodeFillListener listener) {
        this.listener = listener;
    }

    /**
     * Stops the timer and always leaves the button disabled with its default label.
     */
    public void cancelCountDown(boolean resetText) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        setResendEnabled(false);
    }

    public void setSentDesc(String desc) {
        if (sentDescView != null) {
            sentDescView.setText(desc);
        }
    }

    /**
     * Restarting the countdown also clears any code already typed into the input view.
     */
    public void startCountDown() {
        if (countDownTimer != null) {
            countDownTimer.start();
        }

        if (codeInputView != null) {
            codeInputView.clear();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both fields stay null.
        if (getArguments() != null) {
            phoneNumber = getArguments().getString("com.melvivan.UserSignIn.extra_phone_number");
            regionCode = getArguments().getString("com.melvivan.UserSignIn.extra_region_code");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sms_vcode_fill_in, container, false);
        sentDescView = rootView.findViewById(R.id.sms_vcode_sent_desc);
        // regionCode and phoneNumber fill arguments 0 and 1 of the resource pattern.
        sentDescView.setText(MessageFormat.format(
                getString(R.string.sms_vcode_sent_desc), regionCode, phoneNumber));
        codeInputView = rootView.findViewById(R.id.sms_vcode_filler);
        codeInputView.setOnFillCompleteListener(code -> onCodeFilled(code));
        countDownButton = rootView.findViewById(R.id.count_down_back);
        // The button that shows the countdown also acts as the back button. Ticks keep it
        // disabled, so the back action can only be clicked after onFinish enables it.
        countDownButton.setOnClickListener(v -> onBackClick(v));
        countDownTimer.start();
        return rootView;
    }

    private void onCodeFilled(String code) {
        if (listener != null) {
            listener.onCodeComplete(code);
        }
    }

    private void onBackClick(View view) {
        // With no listener the click does nothing, and the timer is not touched.
        if (listener != null) {
            cancelCountDown(false);
            listener.onBack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The timer is cancelled before the views go away, so no tick writes to a button that no
        // longer exists.
        countDownTimer.cancel();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public interface VCodeFillListener {
        void onCodeComplete(String code);

        void onBack();
    }
}
