/*
 * Moves an on-screen cursor image over a drawing area in response to relative movement deltas, and
 * records each position as a trajectory point. The view is inflated once and kept across view
 * recreations. The area and cursor sizes are read once after a short delay, and moveCursor clamps
 * every position against them. Position updates may arrive off the UI thread, so they are handed
 * to one reusable Runnable that runs through the activity's runOnUiThread.
 */
package com.melvivan.utman.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvivan.utman.R;
import com.melvivan.utman.widget.TrajectoryRelativeLayout;

public class MouseTestFragment extends Fragment {
    private View rootView;
    private ImageView cursorView;
    private TrajectoryRelativeLayout trajectoryLayout;

    private int areaWidth;
    private int areaHeight;
    private int cursorWidth;
    private int cursorHeight;

    private int cursorX;
    private int cursorY;

    /**
     * One shared task is reused for every update, and setPosition overwrites its fields. When it
     * runs, it lays out the cursor at the last position set, which is not necessarily the position
     * from the call that posted it.
     */
    private CursorUpdateTask cursorTask = new CursorUpdateTask();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mouse_test_layout, container, false);
            bindViews(rootView);
            measureViews();
        }
        // A View can have only one parent, so the cached root is detached from its previous
        // container before it is returned. Returning it still attached would make the framework
        // throw when it adds the view again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void bindViews(View view) {
        cursorView = view.findViewById(R.id.img_cursor);
        trajectoryLayout = view.findViewById(R.id.trajectory_layout);
    }

    private void measureViews() {
        // The sizes are read 150 ms after posting, so the layout pass has had a chance to measure
        // both views. Until this runs, all four sizes are 0, and moveCursor clamps the cursor to
        // the origin.
        trajectoryLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 获取画布大小
                areaWidth = trajectoryLayout.getMeasuredWidth();
                areaHeight = trajectoryLayout.getMeasuredHeight();
                // 获取光标大小
                cursorWidth = cursorView.getMeasuredWidth();
                cursorHeight = cursorView.getMeasuredHeight();
            }
        }, 150);
    }

    public void moveCursor(int x, int y) {
        try {
            // Together these two lines move the cursor by 5 times x horizontally, so x=2 moves it
            // 10 px. The next line moves it by 5 times y vertically.
            cursorX += x;
            cursorX = cursorX + x * 4;
            cursorY = cursorY + y * 5;

            if (cursorX<0){
                cursorX=0;
            }
            // This keeps the cursor's full width inside the area. With an area 1080 wide and a
            // cursor 40 wide, cursorX is capped at 1040.
            if (cursorX>(areaWidth-cursorWidth)){
                cursorX=areaWidth-cursorWidth;
            }
            if (cursorY<0){
                cursorY=0;
            }
            if (cursorY>(areaHeight-cursorHeight)){
                cursorY=areaHeight-cursorHeight;
            }

            // Once the fragment is detached, getActivity() returns null. The resulting
            // NullPointerException is caught below and the update is dropped.
            getActivity().runOnUiThread(cursorTask.setPosition(cursorX, cursorY));
        } catch (NullPointerException e) {

        }
    }

    private class CursorUpdateTask implements Runnable {
        private int posX;
        private int posY;

        CursorUpdateTask setPosition(int x, int y) {
            posX = x;
            posY = y;
            return this;
        }

        @Override
        public void run() {
            // Places the cursor by calling layout() directly with its measured size, then appends
            // the same top-left point to the trajectory.
            cursorView.layout(posX, posY, posX + cursorWidth, posY + cursorHeight);
            trajectoryLayout.addTrajectoryPoint(posX, posY);
        }
    }
}
