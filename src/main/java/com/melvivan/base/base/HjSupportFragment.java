package com.melvivan.base.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.yokeyword.fragmentation.anim.FragmentAnimator;
import me.yokeyword.fragmentation.d;
import me.yokeyword.fragmentation.f;

public class HjSupportFragment extends Fragment implements d {
    final f supportDelegate = new f(this);

    @Override
    public void a(Bundle savedInstanceState) {
        supportDelegate.d(savedInstanceState);
    }

    @Override
    public void b(Bundle newState) {
        supportDelegate.e(newState);
    }

    @Override
    public void e_() {
        supportDelegate.e();
    }

    @Override
    public void c() {
        supportDelegate.e();
    }

    @Override
    public boolean d() {
        return supportDelegate.g();
    }

    @Override
    public FragmentAnimator e() {
        return supportDelegate.h();
    }

    @Override
    public void a(int requestCode, int resultCode, Bundle data) {
        supportDelegate.a(requestCode, resultCode, data);
    }

    @Override
    public void c(Bundle result) {
        supportDelegate.f(result);
    }

    @Override
    public boolean f() {
        return supportDelegate.j();
    }


    /**
     * 设置前一个fragment
     */
    public void setSourceFragment(d fragment) {
        supportDelegate.a(fragment);
    }

    /**
     * 设置回退以后result fragment
     */
    public void setResultFragment(d fragment) {
        supportDelegate.b(fragment);
    }

    /**
     * 退出当前fragment
     */
    public void popFragment() {
        supportDelegate.k();
    }


    @Override
    public f d_() {
        return supportDelegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportDelegate.a(savedInstanceState);
    }

    @Override
    public void onPause() {
        supportDelegate.b();
        super.onPause();
    }

    @Override
    public void onResume() {
        supportDelegate.a();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        supportDelegate.c();
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        supportDelegate.c(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        supportDelegate.b(outState);
    }

    @Override
    public void onDestroy() {
        supportDelegate.d();
        super.onDestroy();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        supportDelegate.a(hidden);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        supportDelegate.a(activity);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        supportDelegate.b(isVisibleToUser);
    }


}
