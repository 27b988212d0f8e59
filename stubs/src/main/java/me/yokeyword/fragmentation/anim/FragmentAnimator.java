// Stand-in for the unserved Fragmentation library: the transition animations of a fragment
// (resource ids, 0 = none), handed to the support FragmentTransaction.
package me.yokeyword.fragmentation.anim;

public class FragmentAnimator {

    public int enter;
    public int exit;
    public int popEnter;
    public int popExit;

    public FragmentAnimator() {
    }
}
