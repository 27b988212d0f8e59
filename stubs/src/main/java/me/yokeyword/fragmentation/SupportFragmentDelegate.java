// Stand-in for the unserved Fragmentation library: the work behind an ISupportFragment. It tracks
// the fragment's visibility (lazy init on the first time it shows, onSupportVisible/Invisible),
// and starts and pops fragments in the fragment's container through the support FragmentManager.
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportFragmentDelegate {

    private final ISupportFragment supportFragment;
    private final Fragment fragment;
    private FragmentActivity activity;
    private boolean visible;
    private boolean lazyInited;
    private Bundle savedState;

    public SupportFragmentDelegate(ISupportFragment supportFragment) {
        this.supportFragment = supportFragment;
        this.fragment = (Fragment) supportFragment;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public void onAttach(Activity activity) {
        // The library throws unless the activity implements ISupportActivity; this stub accepts
        // any FragmentActivity and otherwise leaves activity, and so _mActivity, null.
        if (activity instanceof FragmentActivity) {
            this.activity = (FragmentActivity) activity;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        savedState = savedInstanceState;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        // The library waits for the enter transition to finish before onEnterAnimationEnd; this
        // stub calls it as soon as the activity is created.
        supportFragment.onEnterAnimationEnd(savedInstanceState);
    }

    public void onResume() {
        if (!fragment.isHidden() && fragment.getUserVisibleHint()) {
            dispatchVisible(true);
        }
    }

    public void onPause() {
        dispatchVisible(false);
    }

    public void onHiddenChanged(boolean hidden) {
        if (fragment.isResumed()) {
            dispatchVisible(!hidden);
        }
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (fragment.isResumed() && !fragment.isHidden()) {
            dispatchVisible(isVisibleToUser);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroyView() {
        visible = false;
    }

    public void onDestroy() {
    }

    private void dispatchVisible(boolean show) {
        if (show == visible) {
            return;
        }
        visible = show;
        if (show) {
            if (!lazyInited) {
                lazyInited = true;
                supportFragment.onLazyInitView(savedState);
            }
            supportFragment.onSupportVisible();
        } else {
            supportFragment.onSupportInvisible();
        }
    }

    public void onEnterAnimationEnd(Bundle savedInstanceState) {
    }

    public void onLazyInitView(Bundle savedInstanceState) {
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    public boolean isSupportVisible() {
        return visible;
    }

    public FragmentAnimator onCreateFragmentAnimator() {
        // The library hands back the activity's default animator; this one has every id 0, so a
        // fragment that does not override it starts with no transition.
        return new FragmentAnimator();
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    public void onNewBundle(Bundle args) {
    }

    /**
     * A fragment does not handle back itself unless it overrides onBackPressedSupport.
     */
    public boolean onBackPressedSupport() {
        return false;
    }

    /**
     * Shows toFragment in this fragment's container, above this one, on the back stack.
     */
    public void start(ISupportFragment toFragment) {
        FragmentManager manager = fragment.getFragmentManager();
        if (manager == null) {
            return;
        }
        Fragment to = (Fragment) toFragment;
        FragmentAnimator animator = toFragment.onCreateFragmentAnimator();
        FragmentTransaction transaction = manager.beginTransaction();
        if (animator != null) {
            transaction.setCustomAnimations(animator.enter, animator.exit, animator.popEnter, animator.popExit);
        }
        transaction.add(fragment.getId(), to, to.getClass().getName())
                .hide(fragment)
                .addToBackStack(to.getClass().getName())
                .commitAllowingStateLoss();
    }

    /**
     * Shows toFragment in this fragment's container in place of this one.
     */
    public void startWithPop(ISupportFragment toFragment) {
        FragmentManager manager = fragment.getFragmentManager();
        if (manager == null) {
            return;
        }
        Fragment to = (Fragment) toFragment;
        int containerId = fragment.getId();
        manager.popBackStackImmediate();
        manager.beginTransaction()
                .replace(containerId, to, to.getClass().getName())
                .addToBackStack(to.getClass().getName())
                .commitAllowingStateLoss();
    }

    /**
     * Takes the top fragment off the back stack.
     */
    public void pop() {
        FragmentManager manager = fragment.getFragmentManager();
        if (manager != null) {
            manager.popBackStack();
        }
    }
}
