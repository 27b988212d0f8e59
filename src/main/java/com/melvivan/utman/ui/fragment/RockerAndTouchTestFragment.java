/*
 * Shows two trace views, one for rocker coordinates and one for touch coordinates, which callers
 * feed through drawRocker and drawTouch; a button clears both. The device type from the arguments
 * selects the touch view's round and point modes. The inflated view is cached across view
 * recreations.
 */
package com.melvivan.utman.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvivan.utman.R;
import com.melvivan.utman.widget.StickTraceView;

public class RockerAndTouchTestFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private StickTraceView touchTraceView;
    private StickTraceView rockerTraceView;
    private int devType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set. When "arg_dev_type" is absent, getInt returns 0, which
        // matches no case in bindViews.
        devType = getArguments().getInt("arg_dev_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.rocker_and_touch_test_layout, container, false);
            bindViews(rootView);
            reset();
        }
        // A view can have only one parent, so the cached root is removed from its old container
        // before it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void bindViews(View view) {
        touchTraceView = view.findViewById(R.id.rocker_or_touch_layout);
        rockerTraceView = view.findViewById(R.id.rocker_test_layout);
        view.findViewById(R.id.clear_rocker_data).setOnClickListener(this);

        // Types 2 and 8 share mode 1, and type 4 uses mode 2. Any other type leaves the touch
        // view's own defaults in place.
        switch (devType) {
            case 2:
            case 8:
                touchTraceView.setRound_type(1);
                touchTraceView.setPoint_type(1);
                break;

            case 4:
                touchTraceView.setRound_type(2);
                touchTraceView.setPoint_type(2);
                break;
        }
    }

    private void reset() {

    }

    /**
     * The null check lets callers send points before the view exists; such points are dropped.
     * drawTouch below behaves the same way.
     */
    public void drawRocker(int x, int y) {
        if (rockerTraceView != null) {
            rockerTraceView.addPoint(x, y);
        }
    }

    public void drawTouch(int x, int y) {
        if (touchTraceView != null) {
            touchTraceView.addPoint(x, y);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_rocker_data:
                touchTraceView.clear();
                rockerTraceView.clear();
                break;
        }
    }
}
