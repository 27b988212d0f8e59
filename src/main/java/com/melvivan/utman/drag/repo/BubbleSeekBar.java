/*
 * Maps a float range onto the platform SeekBar's integer progress. With sections the integer runs
 * 0..sectionCount and each unit is (max - min) / sectionCount; without them each unit is 1 and the
 * integer max is the rounded span. The bar listens to itself and turns each platform callback into
 * calls on the float-aware listener. ConfigBuilder copies the current settings, lets callers
 * change them, and build applies the range before the progress so the progress is clamped against
 * the new range.
 */
package com.melvivan.utman.drag.repo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The seek bar of the key panels (the app vendored woxingxiao's BubbleSeekBar here, which is not
 * served): written from its callers on top of the platform SeekBar. A float range min..max,
 * optionally cut into sectionCount steps, set through getConfigBuilder(); the listener is told
 * of every change, of the finger going down and of it going up.
 */
public class BubbleSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    private float min, max;
    private int sectionCount;
    private OnProgressChangedListener listener;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        min = 0;
        max = 100;
        applyRange();
        // The bar is its own platform listener; setting another through setOnSeekBarChangeListener
        // would stop the float callbacks.
        super.setOnSeekBarChangeListener(this);
    }

    public ConfigBuilder getConfigBuilder() {
        return new ConfigBuilder(this);
    }

    private void applyRange() {
        // Example: min 0, max 100, no sections gives integer max 100; min 0, max 0.4 rounds to 0
        // and is lifted to 1 so the track keeps a range.
        super.setMax(sectionCount > 0 ? sectionCount : Math.max(1, Math.round(max - min)));
    }

    private float step() {
        // Example: min 10, max 30, 4 sections gives step 5, so integer progress 3 reads as 25.
        return sectionCount > 0 ? (max - min) / sectionCount : 1f;
    }

    public float getProgressFloat() {
        return min + super.getProgress() * step();
    }

    public void setProgress(float progress) {
        // With no usable range the call does nothing.
        if (max <= min) return;
        // Example: range 10..30 with 4 sections, setProgress(27) stays 27 after clamping, (27 -
        // 10) / 5 = 3.4 rounds to 3, read back as 25.
        float clamped = Math.max(min, Math.min(max, progress));
        super.setProgress(Math.round((clamped - min) / step()));
    }

    @Override
    public synchronized void setProgress(int progress) {
        // An int is taken as a value in the float range and clamped; if the platform calls this
        // before the constructor sets min and max, both are still 0, so the value passes straight
        // through.
        if (max <= min) super.setProgress(progress);
        else setProgress((float) progress);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    /** Keeps the bubble in place while a scrolling parent moves: nothing to do without a bubble. */
    public void a() {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both values come from the current position, not the callback's argument; with sections
        // the int is the rounded float, e.g. 25.0 gives 25.
        if (listener != null) listener.onProgressChanged(Math.round(getProgressFloat()), getProgressFloat());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null) listener.onStartTrackingTouch(Math.round(getProgressFloat()), getProgressFloat());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener == null) return;
        int progress = Math.round(getProgressFloat());
        listener.onStopTrackingTouch(progress, getProgressFloat());
        // On release the listener gets three calls in this order: stop tracking, action up, then
        // finally, all with the same values.
        listener.onProgressActionUp(progress, getProgressFloat());
        listener.onProgressFinally(progress, getProgressFloat());
    }

    public static class ConfigBuilder {
        private final BubbleSeekBar bar;
        private float min, max, progress;
        private int sectionCount;

        ConfigBuilder(BubbleSeekBar bar) {
            this.bar = bar;
            // Starts from the bar's current settings, so a build that only sets progress keeps the
            // range.
            min = bar.min;
            max = bar.max;
            sectionCount = bar.sectionCount;
            progress = bar.getProgressFloat();
        }

        public ConfigBuilder min(float min) {
            this.min = min;
            return this;
        }

        public ConfigBuilder max(float max) {
            this.max = max;
            return this;
        }

        public ConfigBuilder progress(float progress) {
            this.progress = progress;
            return this;
        }

        public ConfigBuilder sectionCount(int sectionCount) {
            this.sectionCount = sectionCount;
            return this;
        }

        public void build() {
            bar.min = min;
            bar.max = max;
            bar.sectionCount = sectionCount;
            // Range goes first so the new progress is clamped and scaled against the new min, max
            // and steps.
            bar.applyRange();
            bar.setProgress(progress);
        }
    }

    /** Progress callbacks; implement the ones needed. */
    public interface OnProgressChangedListener {
        /**
         * Each default is empty, so an implementation overrides only the calls it uses.
         */
        default void onProgressChanged(int progress, float progressFloat) {}

        default void onProgressActionUp(int progress, float progressFloat) {}

        default void onProgressFinally(int progress, float progressFloat) {}

        default void onStartTrackingTouch(int progress, float progressFloat) {}

        default void onStopTrackingTouch(int progress, float progressFloat) {}
    }

    /**
     * A concrete no-op listener, usable as a base that overrides only some calls.
     */
    public static class SimpleOnProgressChangedListener implements OnProgressChangedListener {
    }
}
