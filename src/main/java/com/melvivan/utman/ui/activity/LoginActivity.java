/*
 * Shows the sign-in screen as the view half of an MVP pair with UserSignInPresenter. Layout, views
 * and presenter come from the overridden hooks, and initOthers asks the presenter for SMS sign-in,
 * then fills the title and the agreement footer. The presenter drives the screen back through the
 * SigninView methods: it toggles the third-party sign-in fragment, sets the title text and shows
 * or hides progress. Leaving goes through a confirm dialog whose result comes back through the
 * DialogResultListener callbacks, keyed by REQ_EXIT_SIGN_IN, and a confirm with that code finishes
 * the activity.
 */
package com.melvivan.utman.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.melvivan.utman.R;
import com.melvivan.utman.base.HjMvpActivity;
import com.melvivan.utman.common.SimpleDialogFragment;
import com.melvivan.utman.contract.SigninContract;
import com.melvivan.utman.mvp.model.PlaceholderSource;
import com.melvivan.utman.presenter.UserSignInPresenter;
import com.melvivan.utman.ui.fragment.ThirdPartySignInFragment;

@Route(path = "/ui/activity/login")
public class LoginActivity extends HjMvpActivity<UserSignInPresenter> implements SigninContract.SigninView, SimpleDialogFragment.DialogResultListener {
    /**
     * Request code for the exit dialog; its string form is also the dialog's fragment tag, which
     * lets exitConfirm find and remove an earlier copy.
     */
    private static final int REQ_EXIT_SIGN_IN = 111;

    private View mProgressView;
    private Toolbar mToolbar;
    private TextView mDescTitleTV;
    private TextView mFootTV;

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }
    @Override public void initOthers() {
        getPresenter().switchToSmsSignIn();
        initData();
    }

    @Override public void initContentView() {
        mToolbar = findViewById(R.id.common_tool_bar);
        mToolbar.setTitle(null);
        // The toolbar's back arrow asks for confirmation instead of finishing straight away.
        mToolbar.setNavigationOnClickListener(view -> exitConfirm());

        mProgressView = findViewById(R.id.login_progress);
        mDescTitleTV = findViewById(R.id.operation_desc_title);
        mFootTV = findViewById(R.id.user_sign_in_foot);
    }

    private void exitConfirm() {
        // Removes any exit dialog still attached, so repeated taps never stack copies; this
        // removal allows state loss, so it happens even when the next check returns.
        clearFragmentByTag(String.valueOf(REQ_EXIT_SIGN_IN));
        // Showing a DialogFragment commits a transaction, which throws IllegalStateException once
        // state is saved, so the dialog is skipped then.
        if (getSupportFragmentManager().isStateSaved() )
            return;
        SimpleDialogFragment.newInstance(REQ_EXIT_SIGN_IN,
                                         null,
                                         getString(R.string.user_sign_in_abort_confirm),
                                         null, null)
                            .show(getSupportFragmentManager(), String.valueOf(REQ_EXIT_SIGN_IN));
    }

    /**
     * Removes the fragment with the given tag if one exists, committing with state loss allowed;
     * when no fragment has that tag, nothing happens.
     */
    public void clearFragmentByTag(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override public int setContentViewRes() {
        return R.layout.activity_login;
    }

    @Override public UserSignInPresenter setPresenter() {
        return new UserSignInPresenter(this, new PlaceholderSource());
    }

    /**
     * A true value shows the third-party fragment and false hides it. On the first true call the
     * fragment is created with a callback that forwards the chosen type and platform to the
     * presenter, and it is added under the tag "3party_signin"; later calls find it by that tag
     * and only show or hide it.
     */
    @Override public void toggle3PartySignin(boolean gone) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("3party_signin");
        FragmentTransaction transcation = getSupportFragmentManager().beginTransaction();
        if (fragment == null) {
            if (!gone) {
                // No fragment exists yet, so there is nothing to hide: the empty transaction is
                // committed and the call returns.
                transcation.commit();
                return;
            }

            fragment = new ThirdPartySignInFragment();
            ((ThirdPartySignInFragment)fragment).setCallback((type, platform)
                                                     -> getPresenter().onThirdPartySignIn(type, platform));
        }
        if (gone) {
            // A fragment that is already added is only shown, because a fragment can be added to
            // the manager once.
            if (fragment.isAdded())
                transcation.show(fragment)
                        .commitAllowingStateLoss();
            else
                transcation.add(R.id.user_sign_in_by_3party, fragment, "3party_signin")
                        .show(fragment)
                        .commitAllowingStateLoss();
        } else {
            transcation.hide(fragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override public void setTitleDesc(int stringId) {
        mDescTitleTV.setText(stringId);
    }

    private void initData() {
        //初始化标题栏
        setTitleDesc(R.string.user_sign_in_via_sms_desc);
        //初始化协议
        String userAgree = getString(R.string.user_sign_in_foot_desc);
        // Colours the footer blue from character 8 to the end, so the string must be at least 8
        // characters long or setSpan throws. For a 20-character string, characters 8 through 19
        // turn blue, and EXCLUSIVE_INCLUSIVE also colours text later inserted at the end.
        SpannableStringBuilder userAgreeStrBuilder = new SpannableStringBuilder(userAgree);
        //部分字体颜色
        userAgreeStrBuilder.setSpan(new ForegroundColorSpan(Color.BLUE),
                                    8, userAgree.length(),
                                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mFootTV.setText(userAgreeStrBuilder);
    }

    /**
     * Cancelling the exit dialog leaves the user on the sign-in screen.
     */
    @Override public void onCancel(int requestCode) {
    }

    @Override public void onConfirm(int requestCode) {
        if (requestCode == REQ_EXIT_SIGN_IN)
            finish();
    }

    @Override public void onChecked(int requestCode, boolean state) {
    }

    /**
     * Shows errString as the view's error, coloured red across its whole length; null clears the
     * error instead.
     */
    public static void setError(TextView view, String errString) {
        if (errString == null)
            view.setError(null);
        else {
            ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(errString);
            ssbuilder.setSpan(fgcspan, 0, errString.length(), 0);
            view.setError(ssbuilder);
        }
    }

    /**
     * Keeps the enabled state and the background drawable in step, using the enabled or disabled
     * blue fill.
     */
    public static void enableSignInBtn(Button btn, boolean enabled) {
        btn.setEnabled(enabled);
        btn.setBackgroundResource(enabled ? R.drawable.rect_fill_bg_blue_enabled
                                                    : R.drawable.rect_fill_bg_blue_disabled);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    @Override public void showProgress(final boolean show) {
        // From API 13 the progress view fades to full or zero alpha over the platform's short
        // animation time, and its visibility is set only when the fade ends; older versions just
        // switch visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }

    /**
     * Returns this activity for callers that hold only the SigninView.
     */
    @Override public FragmentActivity getActivity() {
        return this;
    }
}
