/*
 * Password sign-in screen: reads a phone number and a password, sends them to the login API
 * through NetManager, and reports a successful user to a SignInListener. The same listener also
 * receives requests to switch to SMS sign-in and to recover a forgotten password. Each request
 * runs on a new thread, and its result is observed on the main thread. Every subscription is held
 * in a CompositeDisposable that is disposed in onDestroy, so no result is delivered after
 * destruction.
 */
package com.melvivan.utman.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;

import com.melvivan.base.beans.HjNetData;
import com.melvivan.base.utils.Logger;
import com.melvivan.utman.R;
import com.melvivan.utman.beans.RegisterUserBean;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.api.NetManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class PasswordSignInFragment extends Fragment {
    private EditText passwordEdit;
    private AutoCompleteTextView phoneEdit;

    private SignInListener listener;

    /**
     * Created in onCreate and disposed in onDestroy. A disposed CompositeDisposable immediately
     * disposes anything added to it later, so sign-in calls made after destruction never deliver
     * results.
     */
    private CompositeDisposable disposables;

    public void setListener(SignInListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        disposables = new CompositeDisposable();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password_sign_in, container, false);
        view.findViewById(R.id.switch_to_sms_vcode_sign_in).setOnClickListener(v -> onSwitchToSmsClick(v));
        view.findViewById(R.id.forget_password_btn).setOnClickListener(v -> onForgetPasswordClick(v));
        view.findViewById(R.id.sigin_in_by_password).setOnClickListener(v -> onSignInClick(v));

        passwordEdit = view.findViewById(R.id.password_edit);
        phoneEdit = view.findViewById(R.id.phone_num_edit);

        ImageView visibleToggle = view.findViewById(R.id.password_chars_visible_toggle);
        // The lambda receives the same toggle view twice: once captured as an ImageView to change
        // its icon, and once as the clicked view to read and flip its selected state.
        visibleToggle.setOnClickListener(v -> togglePasswordVisible(visibleToggle, v));
        return view;
    }

    private void onSwitchToSmsClick(View view) {
        if (listener != null) {
            listener.onSwitchToSms();
        }
    }

    private void onForgetPasswordClick(View view) {
        if (listener != null) {
            listener.onForgotPassword();
        }
    }

    private void onSignInClick(View view) {
        doSignIn();
    }

    /**
     * The selected state means the password is masked. A selected toggle becomes unselected, shows
     * the plain text and uses the "display" icon. An unselected toggle becomes selected and masks
     * the text again.
     */
    private void togglePasswordVisible(ImageView imageView, View view) {
        if (view.isSelected()) {
            view.setSelected(false);
            imageView.setImageResource(R.drawable.ic_user_sys_password_display);
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            view.setSelected(true);
            imageView.setImageResource(R.drawable.ic_user_sys_password_hide);
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * phoneEdit is only assigned in onCreateView, so this must be called after onCreateView.
     */
    public void setPhoneAdapter(ArrayAdapter<String> adapter) {
        phoneEdit.setAdapter(adapter);
    }

    private void doSignIn() {
        String phone = phoneEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        // Failures from the request or from the mapping go to GlobalExceptionHelper as the error
        // consumer. Successful results reach onSignInSuccess on the main thread.
        disposables.add(NetManager.getInstance().getApiService().mobileLoginWithPassword(phone, password, String.valueOf(0), 0)
                .map(netData -> parseResult(netData))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<RegisterUserBean>) user -> onSignInSuccess(user), GlobalExceptionHelper.getInstance()));
    }

    /**
     * Static, so it holds no reference to the fragment. It logs the raw response and unwraps the
     * data as a RegisterUserBean only when isOK() is true; otherwise it returns null.
     */
    private static RegisterUserBean parseResult(HjNetData netData) {
        Logger.info("PasswordSignIn", "password sign in, server back:%s.", netData);
        if (netData.isOK()) {
            return (RegisterUserBean) netData.getData();
        }
        return null;
    }

    private void onSignInSuccess(RegisterUserBean user) {
        // Forwards the user only when it is non-null and a listener is set.
        if (user != null && listener != null) {
            listener.onSignInSuccess(user);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Disposing here cancels a sign-in request still in flight, so its callbacks cannot reach
        // this fragment after destruction.
        disposables.dispose();
        super.onDestroy();
    }

    public interface SignInListener {
        void onSwitchToSms();

        void onForgotPassword();

        void onSignInSuccess(RegisterUserBean user);
    }
}
