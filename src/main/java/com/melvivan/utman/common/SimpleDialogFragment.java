/*
 * Reusable confirm/cancel dialog whose options travel in the fragment's arguments bundle.
 * Overloaded newInstance factories fill in defaults and all end in the nine-argument one.
 * onCreateDialog builds either a plain AlertDialog message or a custom layout with a checkbox row,
 * a Glide-loaded image, clickable spans and a countdown that keeps the negative button disabled.
 * Results go to a DialogResultListener: first the one given to setListener, then the parent
 * fragment, then the activity, though checkbox changes try the activity before the parent
 * fragment. FirmAlertDialogBuilder keeps touches outside from closing the dialog, and onResume
 * sizes the window from the screen size and an optional scale pair.
 */
package com.melvivan.utman.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.ScreenUtils;
import com.melvivan.utman.R;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.helper.GlideHelper;
import com.melvivan.utman.util.DeviceUtils;

import java.util.Locale;

public class SimpleDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    private static final String TAG = "SimpleDialogFragment";

    private static final String KEY_REQUEST_CODE = "KEY_REQUEST_CODE";
    private static final String KEY_TITLE = "key_title";
    private static final String KEY_MESSAGE = "KEY_MESSAGE";
    private static final String KEY_POSITIVE = "key_dialog_positive_btn";
    private static final String KEY_NEGATIVE = "key_dialog_negative_btn";
    private static final String KEY_CHECKBOX = "key_dialog_checkbox";
    private static final String KEY_MSG_IMG = "key_dialog_msg_drawable";
    private static final String KEY_TIMEOUT = "key_dialog_timeout_secs";
    private static final String KEY_SCALE = "key_dialog_out_scale";

    /**
     * Passed back in every callback so one host can tell its dialogs apart.
     */
    private int requestCode;
    private CharSequence message;
    private String title;

    private CharSequence positiveText;
    private CharSequence negativeText;
    private String checkboxText;
    // 弹框消息的drawable资源
    private int msgDrawableRes = -1;

    /**
     * Not stored in the bundle, so after recreation it is null and callbacks fall back to the
     * parent fragment or the activity.
     */
    private DialogResultListener listener;
    /**
     * Fractions of screen width and height. A component of 0.1 or less leaves that dimension
     * alone.
     */
    private float[] outScale;

    /**
     * Above 0 it disables the negative button and counts down this many seconds.
     */
    private int timeoutSecs;
    /**
     * Set only in the custom-layout branch. In the plain branch it stays null, so startCountdown
     * returns at once.
     */
    private Button negativeButton;
    private CountDownTimer countDownTimer;
    private TextView messageView;

    public static SimpleDialogFragment newInstance(int requestCode, String title, CharSequence message,
                                                   CharSequence positiveButton, CharSequence negativeButton) {
        // An empty checkbox text, which is what this overload passes, means no checkbox row.
        return newInstance(requestCode, title, message, positiveButton, negativeButton, "");
    }

    public static SimpleDialogFragment newInstance(int requestCode, String title, CharSequence message,
                                                   CharSequence positiveButton, CharSequence negativeButton, String checkbox) {
        // -1 means no message image and 0 means no countdown.
        return newInstance(requestCode, title, message, positiveButton, negativeButton, checkbox, -1, 0);
    }

    public static SimpleDialogFragment newInstance(int requestCode, String title, CharSequence message,
                                                   CharSequence positiveButton, CharSequence negativeButton, String checkbox, float[] scale) {
        return newInstance(requestCode, title, message, positiveButton, negativeButton, checkbox, -1, 0, scale);
    }

    /**
     * 创建可倒计时的对话框
     */
    public static SimpleDialogFragment newInstance(int requestCode, String title, CharSequence message,
                                                   CharSequence positiveButton, CharSequence negativeButton, String checkbox,
                                                   int msgDrawable, int timeoutSecs) {
        // A zero pair fails hasOutScale, so no custom scaling is applied.
        return newInstance(requestCode, title, message, positiveButton, negativeButton, checkbox,
                msgDrawable, timeoutSecs, new float[2]);
    }

    public static SimpleDialogFragment newInstance(int requestCode, String title, CharSequence message,
                                                   CharSequence positiveButton, CharSequence negativeButton, String checkbox,
                                                   int msgDrawable, int timeoutSecs, float[] scale) {
        // Every option goes into the arguments so it survives fragment recreation.
        SimpleDialogFragment fragment = new SimpleDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(KEY_REQUEST_CODE, requestCode);
        bundle.putString(KEY_TITLE, title);
        bundle.putCharSequence(KEY_MESSAGE, message);
        bundle.putCharSequence(KEY_POSITIVE, positiveButton);
        bundle.putCharSequence(KEY_NEGATIVE, negativeButton);
        bundle.putString(KEY_CHECKBOX, checkbox);
        bundle.putInt(KEY_MSG_IMG, msgDrawable);
        bundle.putInt(KEY_TIMEOUT, timeoutSecs);
        bundle.putFloatArray(KEY_SCALE, scale);
        fragment.setArguments(bundle);

        return fragment;
    }

    public SimpleDialogFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // A directly constructed fragment has no bundle. checkboxText then stays null, which takes
        // the custom-layout path in onCreateDialog.
        if (bundle != null) {
            requestCode = bundle.getInt(KEY_REQUEST_CODE);
            message = bundle.getCharSequence(KEY_MESSAGE);
            title = bundle.getString(KEY_TITLE);
            negativeText = bundle.getCharSequence(KEY_NEGATIVE);
            positiveText = bundle.getCharSequence(KEY_POSITIVE);
            checkboxText = bundle.getString(KEY_CHECKBOX);
            msgDrawableRes = bundle.getInt(KEY_MSG_IMG);
            timeoutSecs = bundle.getInt(KEY_TIMEOUT);
            outScale = bundle.getFloatArray(KEY_SCALE);
        }

        // A null message becomes "". Only plain Strings are trimmed, so "Hi\n\n" becomes "Hi",
        // while spannable messages keep their spans and any trailing newlines.
        if (message == null) {
            message = "";
        } else if (message instanceof String) {
            // 去掉最后的'\n'
            String text = ((String) message);
            while (text.endsWith("\n")) {
                text = text.substring(0, text.length() - 1);
            }
            message = text;
        }
    }

    /**
     * The listener lives only in this instance and takes priority over the parent fragment and the
     * activity.
     */
    public void setListener(DialogResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Falls back to the application context when the fragment has no context.
        FirmAlertDialogBuilder builder = new FirmAlertDialogBuilder(getContext() != null ?
                getContext() : HjApp.getInstance());

        Logger.d(TAG, "jsmith, onCreateDialog, spannable:%b.", message instanceof SafeSpannableStringBuilder);
        // The plain path needs the checkbox text to be exactly "", no image and a message that is
        // not a SafeSpannableStringBuilder. A null checkbox text therefore gives the custom
        // layout.
        if (TextUtils.equals(checkboxText, "") && msgDrawableRes == -1 && !(message instanceof SafeSpannableStringBuilder)) {
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }

            builder.setMessage(message);

            // An empty positive text falls back to the default confirm string.
            if (!TextUtils.isEmpty(positiveText)) {
                builder.setPositiveButton(positiveText, this);
            } else {
                builder.setPositiveButton(R.string.common_positive_text_confirm, this);
            }

            // null negative text gives the default cancel button, "" gives no negative button, and
            // any other text is used as the label.
            if (negativeText == null) {
                builder.setNegativeButton(R.string.common_negative_text_cancel, this);
            } else if (negativeText.length() != 0) { // if negative is empty, just ignore it.
                builder.setNegativeButton(negativeText, this);
            }
        } else {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.simple_checkbox_dialog, null);
            builder.setView(view);

            // Positive

            Button button = view.findViewById(R.id.sc_dialog_positive);
            // Custom-layout buttons call onPositiveClick and onNegativeClick directly, not
            // onClick(DialogInterface, int).
            button.setOnClickListener(vv -> onPositiveClick(vv));
            // When the positive text is empty, the label from the layout stays.
            if (!TextUtils.isEmpty(positiveText)) {
                button.setText(positiveText);
            }

            // Negative

            negativeButton = view.findViewById(R.id.sc_dialog_negative);
            negativeButton.setOnClickListener(c -> onNegativeClick(c));
            if (negativeText != null && negativeText.length() > 0) {
                negativeButton.setText(negativeText);
            }
            // The countdown starts here and again in onResume. startCountdown cancels any earlier
            // timer first, so only one runs.
            if (timeoutSecs > 0) {
                startCountdown(negativeButton, negativeText, timeoutSecs);
            }

            // null shows the button with the layout's label, "" hides it, and any other text shows
            // it.
            negativeButton.setVisibility((negativeText == null || negativeText.length() > 0) ? View.VISIBLE : View.GONE);

            CheckBox checkBox = view.findViewById(R.id.sc_dialog_checkbox);
            // The row is shown for any value other than "", including null, in which case the
            // extra text keeps the layout's default.
            if (!"".equals(checkboxText)) {
                view.findViewById(R.id.sc_dialog_checkbox_line).setVisibility(View.VISIBLE);

                if (checkboxText != null) {
                    TextView checkboxTv = view.findViewById(R.id.sc_dialog_extra);
                    checkboxTv.setText(checkboxText);
                }

                // The change listener is attached only when the row is shown.
                checkBox.setOnCheckedChangeListener((compoundButton, checked) -> onCheckedChanged(compoundButton, checked));
            } else {
                view.findViewById(R.id.sc_dialog_checkbox_line).setVisibility(View.GONE);
            }


            TextView tvTitle = view.findViewById(R.id.sc_dialog_title);
            messageView = view.findViewById(R.id.sc_dialog_message);
            ImageView messageImage = view.findViewById(R.id.sc_dialog_msg_image);
            if (msgDrawableRes != -1) {
                messageImage.setVisibility(View.VISIBLE);
                GlideHelper.withView(messageImage).load(msgDrawableRes).into(messageImage);
            } else {
                messageImage.setVisibility(View.GONE);
            }

            // Unlike the plain path, the title is set even when it is null or empty, which leaves
            // an empty title view.
            tvTitle.setText(title);
            messageView.setText(message);

            if (message instanceof SafeSpannableStringBuilder) {
                // 可点击
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        // True only when the negative text is "", meaning no negative button. For example, null
        // gives false, "" gives true and "No" gives false.
        boolean cancelable = negativeText == null || negativeText.length() != 0 ? false : true;
        return builder.createDialog(cancelable);
    }

    /**
     * Click from the custom positive button. dismissAllowingStateLoss avoids the exception a plain
     * dismiss throws after the state is saved.
     */
    private void onPositiveClick(View view) {
        Fragment fragment = getParentFragment();

        if (listener != null) {
            listener.onConfirm(requestCode);
        } else if (fragment != null && fragment instanceof DialogResultListener) {
            ((DialogResultListener) getParentFragment()).onConfirm(requestCode);
        } else if (getActivity() instanceof DialogResultListener) {
            ((DialogResultListener) getActivity()).onConfirm(requestCode);
        }

        dismissAllowingStateLoss();
    }

    /**
     * Mirrors onPositiveClick and reports onCancel with the same listener lookup order.
     */
    private void onNegativeClick(View view) {
        Fragment fragment = getParentFragment();

        if (listener != null) {
            listener.onCancel(requestCode);
        } else if (fragment != null && fragment instanceof DialogResultListener) {
            ((DialogResultListener) getParentFragment()).onCancel(requestCode);
        } else if (getActivity() instanceof DialogResultListener) {
            ((DialogResultListener) getActivity()).onCancel(requestCode);
        }

        dismissAllowingStateLoss();
    }

    /**
     * Checkbox changes do not dismiss the dialog. The activity is asked before the parent
     * fragment.
     */
    private void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (listener != null) {
            listener.onChecked(requestCode, checked);
        } else if (getActivity() instanceof DialogResultListener) {
            ((DialogResultListener) getActivity()).onChecked(requestCode, checked);
        } else if (getParentFragment() instanceof DialogResultListener) {
            ((DialogResultListener) getParentFragment()).onChecked(requestCode, checked);
        }
    }

    /**
     * 开始倒计时
     */
    public void startCountdown(final TextView button, final CharSequence text, int timeoutSecs) {
        // Returns when there is no button, as in the plain layout, or when the time is not
        // positive.
        if (button == null || timeoutSecs <= 0) {
            return;
        }

        // Cancels any earlier timer so two timers never write to the same button.
        cancelCountdown();

        button.setEnabled(false);
        if (getContext() != null) {
            button.setTextColor(ContextCompat.getColor(getContext(), R.color.gray0));
        }
        // The label shows the text with the seconds left. For example, "Cancel" with 5 becomes
        // "Cancel(5s)".
        button.setText(String.format(Locale.getDefault(), "%s(%ds)", text, timeoutSecs));
        // Runs timeoutSecs × 1000 ms with a tick every second. Tick labels use millisUntilFinished
        // / 1000, so 4999 ms shows as 4s.
        countDownTimer = new CountDownTimer(timeoutSecs * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (button != null) {
                    button.setText(String.format(Locale.getDefault(), "%s(%ds)", text, millisUntilFinished / 1000));
                }
            }

            @Override
            public void onFinish() {
                // Re-enables the button and restores the accent colour and plain text. It uses the
                // application context when the fragment is detached.
                if (button != null) {
                    button.setEnabled(true);
                    Context context = null;
                    if (getContext() != null) {
                        context = getContext();
                    } else {
                        context = HjApp.getInstance();
                    }

                    if (context != null) {
                        button.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                    }
                    button.setText(text);
                }
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onResume() {
        // onPause cancels the timer, so each resume restarts the wait at the full timeoutSecs.
        if (timeoutSecs > 0) {
            startCountdown(negativeButton, negativeText, timeoutSecs);
        }

        super.onResume();
        Window window = getDialog().getWindow();
        if (null != window) {
            WindowManager.LayoutParams params = window.getAttributes();
            // size[0] and size[1] are used as screen width and height.
            int[] size = ScreenUtils.getScreenSize(getContext(), false);

            Logger.d(TAG, "onResume, phone:%b; dialog width:%d; screen:%d,%d.",
                    getContext() != null ? DeviceUtils.isPhone(getContext()) : "null",
                    params.width, size[0], size[1]);
            // Scaling applies only without a message image. For example, {0.8, 0} on a
            // 1080-pixel-wide screen sets the width to 864 and leaves the height as it was.
            if (msgDrawableRes == -1 && hasOutScale()) {
                if (outScale[0] > 0.1f) {
                    params.width = (int) (size[0] * outScale[0]);
                }
                if (outScale[1] > 0.1f) {
                    params.height = (int) (size[1] * outScale[1]);
                }

                window.setAttributes(params);
            } else if (params.width > size[0]
                    || (getContext() != null && !DeviceUtils.isPhone(getContext()))) {
                // 按比例调节对话框大小
                params.width = (int) (size[0] * 0.9f);
                window.setAttributes(params);
            }
        }
    }

    @Override
    public void onPause() {
        // Stops the ticks while the fragment is not visible.
        cancelCountdown();
        super.onPause();
    }

    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private boolean hasOutScale() {
        // Requires exactly two entries with at least one above 0.1.
        return outScale != null && outScale.length == 2 && (outScale[0] > 0.1f || outScale[1] > 0.1f);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        Fragment fragment = getParentFragment();

        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (listener != null) {
                listener.onConfirm(requestCode);
            } else if (fragment != null && fragment instanceof DialogResultListener) {
                ((DialogResultListener) getParentFragment()).onConfirm(requestCode);
            } else if (getActivity() instanceof DialogResultListener) {
                ((DialogResultListener) getActivity()).onConfirm(requestCode);
            }
            dismissAllowingStateLoss();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            if (listener != null) {
                listener.onCancel(requestCode);
            } else if (fragment != null && fragment instanceof DialogResultListener) {
                ((DialogResultListener) getParentFragment()).onCancel(requestCode);
            } else if (getActivity() instanceof DialogResultListener) {
                ((DialogResultListener) getActivity()).onCancel(requestCode);
            }
            dismissAllowingStateLoss();
        }
    }

    /**
     * Passing the wrapped text as the message makes onCreateDialog use the custom layout with
     * clickable links.
     */
    public static SafeSpannableStringBuilder wrapSpannable(CharSequence text) {
        return new SafeSpannableStringBuilder(text);
    }

    public static boolean isValidSpanRange(CharSequence text, int start, int end) {
        // Valid when 0 ≤ start < end ≤ length. For a 5-character text, (0,5) passes, while (2,2)
        // and (3,6) fail.
        return text != null && start < end && text.length() >= end && start >= 0;
    }

    public interface DialogResultListener {
        void onConfirm(int requestCode);

        void onCancel(int requestCode);

        void onChecked(int requestCode, boolean checked);
    }


    /**
     * 对SpannableStringBuilder的封装：span的范围无效（如end大于文本长度）时，就直接忽略它。
     */
    public static class SafeSpannableStringBuilder extends SpannableStringBuilder {

        /**
         * Ranges are measured against this original text, not the builder's current contents.
         */
        private CharSequence text;

        public SafeSpannableStringBuilder(CharSequence text) {
            super(text);
            this.text = text;
        }

        @Override
        public void setSpan(Object what, int start, int end, int flags) {

            Logger.d(TAG, "jsmith, setSpan, valid:%b.", isValidSpanRange(text, start, end));
            // An invalid range is dropped silently, where SpannableStringBuilder would throw
            // IndexOutOfBoundsException.
            if (isValidSpanRange(text, start, end)) {
                super.setSpan(what, start, end, flags);
            }
        }

    }


    /**
     * Passing it to setListener stops callbacks from falling back to the parent fragment or the
     * activity.
     */
    public static class NoOpDialogListener implements DialogResultListener {
        @Override
        public void onConfirm(int requestCode) {

        }

        @Override
        public void onCancel(int requestCode) {

        }

        @Override
        public void onChecked(int requestCode, boolean checked) {

        }
    }
}
