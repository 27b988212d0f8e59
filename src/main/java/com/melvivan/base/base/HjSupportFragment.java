/*
 * A Fragment base that hands each lifecycle, visibility, result and back-press callback to one
 * SupportFragmentDelegate from the Fragmentation library, so subclasses get the library's
 * behaviour by extending it. For onCreate, onActivityCreated, onSaveInstanceState,
 * onHiddenChanged, onAttach and setUserVisibleHint, the framework's super call runs first and the
 * delegate sees the settled state. For onPause, onResume, onDestroyView and onDestroy, the
 * delegate runs before super. The three navigation helpers drive the same delegate's fragment
 * stack.
 */
package com.melvivan.base.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.yokeyword.fragmentation.anim.FragmentAnimator;
import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportFragmentDelegate;

public class HjSupportFragment extends Fragment implements ISupportFragment {
    /**
     * Built with this fragment at construction, so it exists before any lifecycle call reaches it;
     * getSupportDelegate hands out this same instance.
     */
    final SupportFragmentDelegate supportDelegate = new SupportFragmentDelegate(this);

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        supportDelegate.onEnterAnimationEnd(savedInstanceState);
    }

    @Override
    public void onLazyInitView(Bundle newState) {
        supportDelegate.onLazyInitView(newState);
    }

    @Override
    public void onSupportVisible() {
        supportDelegate.onSupportVisible();
    }

    @Override
    public void onSupportInvisible() {
        supportDelegate.onSupportInvisible();
    }

    @Override
    public boolean isSupportVisible() {
        return supportDelegate.isSupportVisible();
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return supportDelegate.onCreateFragmentAnimator();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        supportDelegate.onFragmentResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewBundle(Bundle result) {
        supportDelegate.onNewBundle(result);
    }

    @Override
    public boolean onBackPressedSupport() {
        return supportDelegate.onBackPressedSupport();
    }


    /**
     * 设置前一个fragment
     */
    public void setSourceFragment(ISupportFragment fragment) {
        // Starts the given fragment through the delegate, on the stack above this one, which stays
        // underneath.
        supportDelegate.start(fragment);
    }

    /**
     * 设置回退以后result fragment
     */
    public void setResultFragment(ISupportFragment fragment) {
        // Starts the given fragment and pops this one, so going back later skips this fragment.
        supportDelegate.startWithPop(fragment);
    }

    /**
     * 退出当前fragment
     */
    public void popFragment() {
        // Pops the top fragment off the delegate's stack.
        supportDelegate.pop();
    }


    @Override
    public SupportFragmentDelegate getSupportDelegate() {
        return supportDelegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportDelegate.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        supportDelegate.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        supportDelegate.onResume();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        supportDelegate.onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        supportDelegate.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        supportDelegate.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        supportDelegate.onDestroy();
        super.onDestroy();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        supportDelegate.onHiddenChanged(hidden);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Uses the Activity overload of onAttach; the delegate gets the activity only after super
        // has attached the fragment.
        supportDelegate.onAttach(activity);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        supportDelegate.setUserVisibleHint(isVisibleToUser);
    }


}
