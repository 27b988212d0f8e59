/*
 * Shows a test screen that mirrors input from the selected device: a key panel in the upper holder
 * and, by device type, a mouse panel or a rocker/touch panel in the lower one. Between onStart and
 * onStop it connects to the device service, marks the device with type 1, and once connected
 * registers testCallBack; onStop undoes these steps and sets the type back to 0. Each callback
 * method posts its work through mHandler onto the main thread, where it finds the panel by holder
 * id, forwards the event if the panel has the matching type, and writes the raw values to a text
 * view.
 */
package com.melvivan.utman.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.DeviceActionCallback;
import com.melvivan.utman.R;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceService;
import com.melvivan.utman.hjdevice.HjDeviceManager;
import com.melvivan.utman.hjdevice.eventargs.KeyEventArgs;
import com.melvivan.utman.hjdevice.eventargs.MotionEventArgs;
import com.melvivan.utman.ui.fragment.HjDevKeyTestFragment;
import com.melvivan.utman.ui.fragment.MouseTestFragment;
import com.melvivan.utman.ui.fragment.RockerAndTouchTestFragment;

import java.util.Locale;

public class HjDevTestActivity extends AppCompatActivity
        implements HjDeviceManager.ServiceListener {
    private static final String TAG = HjDevTestActivity.class.getSimpleName();

    /**
     * Intent extra holding the device type; a missing extra reads as 2, which selects the
     * rocker/touch panel.
     */
    private static final String EXTRA_DEV_TYPE = "hj_dev_type";
    /**
     * Created while the activity is constructed on the main thread, so it posts callback work to
     * the main looper where views and fragments may be touched.
     */
    private Handler mHandler = new Handler();

    private TextView mDevDataTV;

    /**
     * Last rocker position (motion type 1), used to skip redrawing an unchanged point.
     */
    private int mMotionLeftX = 0, mMotionLeftY = 0;
    /**
     * Last touch position (motion type 2), used the same way as the rocker fields.
     */
    private int mMotionRightX = 0, mMotionRightY = 0;
    private int mMotionX = 0, mMotionY = 0;

    public static void startActivity(Context context, int type) {
        Intent intent = new Intent(context, HjDevTestActivity.class);
        intent.putExtra(EXTRA_DEV_TYPE, type);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Turned on before the layout is inflated so vector drawables in it load through the
        // compat path.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_hj_dev_test);
        super.onCreate(savedInstanceState);

        Toolbar toolbar = findViewById(R.id.common_tool_bar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.activity_hj_dev_test_title);
        toolbar.setNavigationOnClickListener(view -> finish());

        initViews();
        // On recreation the fragment manager restores the panels itself; adding them again would
        // put a second pair in the holders.
        if (savedInstanceState == null) {
            initData();
        }
    }

    private void initViews() {
        mDevDataTV = findViewById(R.id.dev_test_data);
    }

    private void initData() {
        int devType = getIntent().getIntExtra(EXTRA_DEV_TYPE, 2);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // the lower panel depends on the device type: mouse test or rocker/touch test
        switch (devType) {
            // Types 1, 3 and 6 get the mouse panel; 2, 4 and 8 get the rocker/touch panel with the
            // type passed as its argument; any other type adds no panels and commits nothing.
            case 1:
            case 3:
                HjDevKeyTestFragment keyFragment = new HjDevKeyTestFragment();
                MouseTestFragment mouseFragment = new MouseTestFragment();
                transaction.add(R.id.dev_test_fragment_holder1, keyFragment).add(R.id.dev_test_fragment_holder2, mouseFragment).commit();
                break;
            case 2:
            case 4:
            case 8:
                HjDevKeyTestFragment keyFragment2 = new HjDevKeyTestFragment();
                Fragment touchFragment = new RockerAndTouchTestFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("arg_dev_type", devType);
                touchFragment.setArguments(bundle);
                transaction.add(R.id.dev_test_fragment_holder1, keyFragment2).add(R.id.dev_test_fragment_holder2, touchFragment).commit();
                break;
            case 6:
                HjDevKeyTestFragment keyFragment3 = new HjDevKeyTestFragment();
                MouseTestFragment mouseFragment2 = new MouseTestFragment();
                transaction.add(R.id.dev_test_fragment_holder1, keyFragment3).add(R.id.dev_test_fragment_holder2, mouseFragment2).commit();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item calls onBackPressed, and the item is still passed on to super afterwards.
        if (item.getItemId() == android.R.id.home) {
            Logger.log(TAG, "R.andorid.id.home is selected.");
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showKeyData(String data) {
        mDevDataTV.setText(data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The callback is not registered here but in onServiceConnected, once the connection is
        // up.
        HjDeviceManager.getInstance().connectService(this, HJDeviceService.class);
        HjDeviceManager.getInstance().setDeviceType(HjDeviceManager.getInstance().getSelectedHJDevice(), 1);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The callback is removed before disconnecting, and the device type set in onStart is
        // reset to 0.
        HjDeviceManager.getInstance().unregisterActionCallback(testCallBack);
        HjDeviceManager.getInstance().disconnect(this);
        HjDeviceManager.getInstance().setDeviceType(HjDeviceManager.getInstance().getSelectedHJDevice(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onServiceConnected() {
        // Registering only after the connection succeeds means no events arrive before the service
        // is bound.
        HjDeviceManager.getInstance().registerActionCallback(testCallBack);
    }

    @Override
    public void onServiceDisconnected() {

    }

    /**
     * Receives device input; every method hands its work to mHandler, and the last two events are
     * ignored.
     */
    public DeviceActionCallback testCallBack = new DeviceActionCallback.Stub() {
        @Override
        public void onKey(HJDevice dev, KeyEventArgs args) {
            mHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            Logger.log(TAG, "keycode:" + args.getKeyCode() + " action:" + args.getAction());
                            // Key events go only to a key panel in the upper holder; the text view
                            // is updated either way.
                            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.dev_test_fragment_holder1);
                            if (fragment instanceof HjDevKeyTestFragment) {
                                ((HjDevKeyTestFragment)fragment).addKey(args.getKeyCode(), args.getAction());
                            }
                            // A fixed locale keeps the number formatting the same whatever the
                            // device language.
                            showKeyData(String.format(Locale.CHINA, " keycode:%d; action:%d;", args.getKeyCode(), args.getAction()));
                        }
                    }
            );
        }

        @Override
        public void onMotion(HJDevice dev, MotionEventArgs args) {
            mHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Skips an event whose point equals both the stored rocker and touch
                            // points, e.g. both stored at (10,20) and an event at (10,20); the
                            // text view is not updated then either.
                            if (mMotionLeftX == args.getX() && mMotionLeftY == args.getY() && mMotionRightX == args.getX() && mMotionRightY == args.getY()) {
                                return;
                            }

                            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.dev_test_fragment_holder2);
                            if (fragment instanceof RockerAndTouchTestFragment) {
                                RockerAndTouchTestFragment touchFragment = (RockerAndTouchTestFragment) fragment;
                                // Type 1 moves the rocker and type 2 the touch point; other types
                                // only update the text.
                                if (1 == args.getType()) {
                                    if (mMotionLeftX != args.getX() || mMotionLeftY != args.getY()) {
                                        touchFragment.drawRocker(args.getX(), args.getY());
                                    }
                                    // Positions are stored only while the lower holder has the
                                    // rocker/touch panel, so with the mouse panel the skip check
                                    // keeps comparing against the initial zeros.
                                    mMotionLeftX = args.getX();
                                    mMotionLeftY = args.getY();

                                } else if (2 == args.getType()) {
                                    if (mMotionRightX != args.getX() || mMotionRightY != args.getY()) {
                                        touchFragment.drawTouch(args.getX(), args.getY());
                                    }

                                    mMotionRightX = args.getX();
                                    mMotionRightY = args.getY();
                                }
                            }
                            showKeyData(String.format(Locale.CHINA, " x:%s;y:%s;", args.getX(), args.getY()));
                        }
                    }
            );
        }

        @Override
        public void onAbsPad(HJDevice dev, float x, float y) {
            mHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.dev_test_fragment_holder2);
                            if (fragment instanceof RockerAndTouchTestFragment) {
                                ((RockerAndTouchTestFragment) fragment).drawTouch((int)(x * 127.0F), (int)(y * 127.0F));
                            }
                            showKeyData("X:"+(x*127.0F)+"  Y:"+(y*127.0F));
                        }
                    }
            );
        }

        @Override
        public void onMouse(HJDevice dev, int x, int y) {
            mHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.dev_test_fragment_holder2);
                            // Mouse values go to the panel unscaled, and only when the lower
                            // holder has the mouse panel.
                            if (fragment instanceof MouseTestFragment) {
                                ((MouseTestFragment)fragment).moveCursor(x, y);
                            }
                            showKeyData(String.format(Locale.CHINA, " x:%d; y:%d; ", x, y));
                        }
                    }
            );
        }

        @Override
        public void onMousez(HJDevice dev, int z) {

        }

        @Override
        public void onPadActionChange(HJDevice dev, int action) {

        }
    };
}
