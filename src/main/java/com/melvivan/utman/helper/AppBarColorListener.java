/*
 * Drives the device image and header colors from the app bar's collapse offset. Each offset change
 * maps to a fraction from 0 (expanded) to 1 (fully collapsed), which shrinks the image's visible
 * lift height and blends two color pairs.
 */
package com.melvivan.utman.helper;

import android.animation.ArgbEvaluator;
import android.graphics.Color;
import android.support.design.widget.AppBarLayout;
import android.view.View;

import com.melvivan.utman.widget.DeviceImageView;

/**
 * 矫正顶部header运动到游戏中可见状态的颜色
 *
 */
public class AppBarColorListener implements AppBarLayout.OnOffsetChangedListener {
    private DeviceImageView deviceImage;
    /**
     * Captured once in the constructor, so each callback scales from the original height rather
     * than compounding earlier changes.
     */
    private final int liftHeight;
    private ArgbEvaluator evaluator;
    private final int startColor;
    private final int endColor;
    private View headerView;
    private final int backgroundColor;
    private final int targetColor;

    public AppBarColorListener(DeviceImageView deviceImage, View headerView) {
        this.deviceImage = deviceImage;
        liftHeight = deviceImage.getLiftHeight(); //显示在外面的高度
        evaluator = new ArgbEvaluator();
        startColor = deviceImage.getStartColor(); // 顶部的颜色
        endColor = deviceImage.getEndColor();   //底部过渡的颜色
        this.headerView = headerView;
        backgroundColor = Color.parseColor("#f4f4f4");
        targetColor = Color.WHITE;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // The offset runs from 0 down to minus the total scroll range, so abs gives the fraction.
        // For example, offset -150 with range 300 gives 0.5, which halves the lift height.
        float fraction = Math.abs((float) i / appBarLayout.getTotalScrollRange());

        deviceImage.setLiftHeight((int) (liftHeight * (1.0f - fraction)), false);
        // At fraction 0 the image end color is its original end color and the header is #f4f4f4;
        // at 1 they reach the start color and white.
        int destColor = (int) evaluator.evaluate(fraction, endColor, startColor);
        deviceImage.setEndColor(destColor);
        destColor = (int) evaluator.evaluate(fraction, backgroundColor, targetColor);
        headerView.setBackgroundColor(destColor);
    }
}
