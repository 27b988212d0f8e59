/*
 * Collects a new password twice, checks the first entry with StringUtils.isValidPassword and
 * checks that both entries match, then hands the password to a listener. Both validation errors
 * are shown on the second field through LoginActivity.setError. Nothing is sent while either check
 * fails.
 */
package com.melvivan.utman.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melvivan.base.utils.StringUtils;
import com.melvivan.utman.R;
import com.melvivan.utman.ui.activity.LoginActivity;

public class PasswordSetFragment extends Fragment {
    private PasswordSetListener listener;

    private EditText password1Edit;
    private EditText password2Edit;

    public void setListener(PasswordSetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password_set, container, false);
        password1Edit = view.findViewById(R.id.password_edit1);
        password2Edit = view.findViewById(R.id.password_edit2);

        view.findViewById(R.id.password_set_complete_btn).setOnClickListener(v -> validateAndSubmit(v));
        return view;
    }

    /**
     * The checks run in order: first the format of the first entry, then equality of the two
     * entries. The first failure shows its error and returns. TextUtils.equals compares content,
     * so two identically typed entries pass this step.
     */
    private void validateAndSubmit(View view) {
        String password1 = password1Edit.getText().toString();
        if (!StringUtils.isValidPassword(password1)) {
            LoginActivity.setError(password2Edit, getString(R.string.user_sys_valid_password_desc));
            return;
        }

        String password2 = password2Edit.getText().toString();
        if (!TextUtils.equals(password1, password2)) {
            LoginActivity.setError(password2Edit, "第2次密码与第1次不同");
            return;
        }
        // Without a registered listener, a password that passes both checks is discarded.
        if (listener != null) {
            listener.onPasswordSet(password1);
        }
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
     * The callback receives the password only after both checks have passed.
     */
    public interface PasswordSetListener {
        void onPasswordSet(String password);
    }
}
