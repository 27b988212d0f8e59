/*
 * Handles phone-number sign-in: it keeps the selected country calling code, requests a
 * verification code through SMSSDK for a valid number and tells the view's callback, and forwards
 * back navigation to that callback. onRegionSelected updates the code from a string-array
 * resource.
 */
package com.melvivan.utman.presenter;

import android.os.Bundle;

import cn.smssdk.SMSSDK;

import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.StringUtils;
import com.melvivan.utman.R;
import com.melvivan.utman.mvp.BasePresenter;
import com.melvivan.utman.contract.ActivityContract;

public class SmsSignInPresenter extends BasePresenter<ActivityContract.ActivityView, ActivityContract.ActivityModel> {

    /**
     * Supplied by the view; every call site checks it for null and skips the call when absent.
     */
    public interface SignInCallback {
        void onCodeSent(String countryCode, String phone);

        void goBack();
    }

    /**
     * Defaults to "86" and is always stored without a leading "+".
     */
    private String countryCode = "86";

    public SmsSignInPresenter(ActivityContract.ActivityView view, ActivityContract.ActivityModel model) {
        super(view, model);
    }

    /**
     * Invalid numbers only show a message. For valid ones, onCodeSent is called right after the
     * request is issued, without waiting for the SDK's result.
     */
    public void sendVerificationCode(String phoneNumber) {
        if (StringUtils.isPhoneNumber(phoneNumber)) {
            //Request short message
            SMSSDK.getVerificationCode(countryCode, phoneNumber, "YOUR_SMS_TEMPLATE_CODE", null);

            if (getView().getSignInCallback() != null) {
                getView().getSignInCallback().onCodeSent(countryCode, phoneNumber);
            }
        } else {
            getView().showMessage(R.string.user_sign_in_invalid_phone_number);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onRegionSelected(int position, long id) {
        String[] regionCodes = getView().getHostActivity().getResources().getStringArray(R.array.supported_region_tel_code);
        Logger.info("SmsSignIn", "jdoe, onItemSelected, pos:%d; id:%d; value:%s.", position, id, regionCodes.length > position ? regionCodes[position] : null);

        // A position past the end of the array falls back to "86"; a "+" prefix is stripped, so
        // "+44" becomes "44".
        countryCode = regionCodes.length > position ? regionCodes[position] : "86";
        if (countryCode.startsWith("+")) {
            countryCode = countryCode.substring(1);
        }
    }

    public void goBack() {
        if (getView().getSignInCallback() != null) {
            getView().getSignInCallback().goBack();
        }
    }
}
