package com.melvivan.utman.hjdevice.oad;

import android.os.SystemClock;

/**
 * Progress of one update: bytes written to the device, bytes it confirmed, and the state. The
 * state is a percentage (0 to 100) while sending, or one of the negative PROGRESS_ values of
 * {@link BaseDeviceService}. Every change that moves the percentage or the state is reported to
 * the owner, which broadcasts it.
 */
public class OadProgress {

    /**
     * Told of every reported change.
     */
    public interface Listener {
        void onProgressUpdated(OadProgress progress);
    }

    private final Listener listener;

    private int state;
    private int totalBytes;
    private int bytesSent;
    private int bytesConfirmed;
    private int currentPart = 1;
    private int partsTotal = 1;

    private long timeStart;
    private long lastProgressTime;
    private int initialBytesSent;
    private int lastBytesSent;
    private float speed;

    public OadProgress(Listener listener) {
        this.listener = listener;
    }

    public void init(int totalBytes, int currentPart, int partsTotal) {
        this.totalBytes = totalBytes;
        this.currentPart = currentPart;
        this.partsTotal = partsTotal;
        bytesSent = 0;
        bytesConfirmed = 0;
        timeStart = 0;
        speed = 0;
        state = 0;
    }

    /**
     * Sets a negative PROGRESS_ state, or a percentage.
     */
    public synchronized void setState(int state) {
        this.state = state;
        listener.onProgressUpdated(this);
    }

    /**
     * Bytes written so far; moves the percentage. Reported only when the percentage changes.
     */
    public void setBytesSent(int bytesSent) {
        int percent;
        synchronized (this) {
            long now = SystemClock.elapsedRealtime();
            if (timeStart == 0) {
                timeStart = now;
                lastProgressTime = now;
                initialBytesSent = bytesSent;
                lastBytesSent = bytesSent;
            }
            long interval = now - lastProgressTime;
            if (interval > 0) {
                speed = (float) (bytesSent - lastBytesSent) / interval;
                lastProgressTime = now;
                lastBytesSent = bytesSent;
            }
            this.bytesSent = bytesSent;
            percent = totalBytes > 0 ? (int) Math.min(100L, 100L * bytesSent / totalBytes) : 0;
            if (percent == state) {
                return;
            }
            state = percent;
        }
        listener.onProgressUpdated(this);
    }

    /**
     * Bytes the device has confirmed (it asked for the block after them).
     */
    public synchronized void setBytesConfirmed(int bytesConfirmed) {
        this.bytesConfirmed = bytesConfirmed;
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized int getCurrentBytes() {
        return bytesSent;
    }

    public synchronized int getBytesConfirmed() {
        return bytesConfirmed;
    }

    public synchronized int getTotalBytes() {
        return totalBytes;
    }

    public int getCurrentPart() {
        return currentPart;
    }

    public int getPartsTotal() {
        return partsTotal;
    }

    /**
     * Bytes per millisecond between the last two reports.
     */
    public synchronized float getSpeed() {
        return speed;
    }

    /**
     * Bytes per millisecond since the first bytes were sent.
     */
    public synchronized float getAverageSpeed() {
        long elapsed = SystemClock.elapsedRealtime() - timeStart;
        return timeStart != 0 && elapsed > 0 ? (float) (bytesSent - initialBytesSent) / elapsed : 0f;
    }
}
