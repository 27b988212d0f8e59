/*
 * SMS sign-in entry screen that supplies HjMvpFragment with its layout, view setup and an
 * SmsSignInPresenter. User actions are forwarded to that presenter: a region choice, a request to
 * send a code, and a switch back to password sign-in. The presenter can reach the host activity
 * and the sign-in callback through the ActivityView methods. Sending a code first requires both an
 * available network and a reachable host, and showMessage marks the phone field as invalid.
 */
package com.melvivan.utman.ui.fragment;

import android.app.Activity;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Toast;

import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.NetworkUtils;
import com.melvivan.utman.R;
import com.melvivan.utman.contract.ActivityContract;
import com.melvivan.utman.mvp.PresenterLifecycle;
import com.melvivan.utman.mvp.model.NullSource;
import com.melvivan.utman.presenter.SmsSignInPresenter;
import com.melvivan.utman.base.HjMvpFragment;
import com.melvivan.utman.util.ToastUtils;
import com.melvivan.utman.ui.activity.LoginActivity;

public class SmsSignInFragment  extends HjMvpFragment implements ActivityContract.ActivityView {
    private AutoCompleteTextView phoneEdit;
    private AppCompatSpinner telCodeSpinner;
    private Button getSmsCodeButton;
    private Button switchToPasswordButton;
    /**
     * Supplied from outside and handed to the presenter through getSignInCallback. It stays null
     * until setSignInCallback is called.
     */
    private SmsSignInPresenter.SignInCallback signInCallback;

    @Override
    public Activity getHostActivity() {
        return super.getActivity();
    }

    @Override
    public PresenterLifecycle createPresenter() {
        // The casts of getPresenter() below rely on this method returning an SmsSignInPresenter.
        return newSignInPresenter();
    }

    public void setSignInCallback(SmsSignInPresenter.SignInCallback callback) {
        signInCallback = callback;
    }

    @Override
    public SmsSignInPresenter.SignInCallback getSignInCallback() {
        return signInCallback;
    }

    /**
     * A NullSource is passed in as the presenter's data source.
     */
    public SmsSignInPresenter newSignInPresenter() {
        return new SmsSignInPresenter(this, new NullSource());
    }


    /**
     * phoneEdit is assigned in initViews, so this must be called after the views are set up.
     */
    public void setPhoneAdapter(ArrayAdapter<String> adapter) {
        phoneEdit.setAdapter(adapter);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_sms_sign_in;
    }

    @Override
    protected void initViews() {
        telCodeSpinner = getRootView().findViewById(R.id.tel_code_spinner);
        phoneEdit = getRootView().findViewById(R.id.phone_num_edit);
        getSmsCodeButton = getRootView().findViewById(R.id.get_sms_code_button);
        switchToPasswordButton = getRootView().findViewById(R.id.switch_to_password_sign_in);

        telCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Each time a region is chosen, the spinner position and row id are forwarded to the
            // presenter.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                ((SmsSignInPresenter) getPresenter()).onRegionSelected(pos, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Logger.info("SmsSignIn", "onNothingSelected");
            }
        });

        getSmsCodeButton.setOnClickListener(v -> sendSmsCode(v));
        switchToPasswordButton.setOnClickListener(v -> onPasswordSignInClick(v));
    }

    /**
     * Both checks are logged. The presenter is asked to send a code only when the device reports
     * an available network and the host check succeeds; otherwise a toast reports the network
     * failure and nothing is sent.
     */
    private void sendSmsCode(View view) {
        String phone = phoneEdit.getText().toString();
        boolean netReachable = NetworkUtils.isNetworkAvailable(getContext());
        boolean r1 = NetworkUtils.isHostReachable("www.baidu.com");
        Logger.info("SmsSignIn", "to send sms verification code:%s(net:%b,%b).",
                phone, netReachable, r1);
        if (netReachable && r1) {
            ((SmsSignInPresenter) getPresenter()).sendVerificationCode(phone);
        } else {
            ToastUtils.show(getContext(),
                    getString(R.string.network_check_failed_desc), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Returning to password sign-in is left to the presenter's goBack.
     */
    private void onPasswordSignInClick(View view) {
        ((SmsSignInPresenter) getPresenter()).goBack();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the resource text as an error on the phone field, and also shows a fixed English toast
     * whatever the resource text says.
     */
    @Override
    public void showMessage(int errorMsgRes) {
        LoginActivity.setError(phoneEdit, getString(errorMsgRes));
        ToastUtils.show(getContext(), "Invalid phone number!", Toast.LENGTH_SHORT);
    }
}
