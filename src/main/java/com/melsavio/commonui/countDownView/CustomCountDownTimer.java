package com.melsavio.commonui.countDownView;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Counts down using a Handler on elapsedRealtime, so changes to the wall clock do not shift the
 * stop time. Every state change holds this instance's lock.
 */
public abstract class CustomCountDownTimer {

    /**
     * Elapsed-realtime millis when the countdown should stop.
     */
    private long stopTimeMillis;

    /**
     * The interval in millis that the user receives callbacks
     */
    private final long countdownInterval;
    private final long millisInFuture;

    private static final int MSG_TICK = 1;
    private boolean cancelled = false;

    private long remainingMillis;
    private boolean paused = false;


    /**
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                          is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public CustomCountDownTimer(long millisInFuture, long countDownInterval) {
        // intervals longer than a second get a small extra margin on the total duration
        long adjustInterval = countDownInterval > 1000 ? 15 : 0;
        // The margin applies only to intervals above one second. For example, (30000, 2000) runs
        // 30015 ms, while (30000, 1000) stays at 30000.
        this.millisInFuture = millisInFuture + adjustInterval;
        this.countdownInterval = countDownInterval;
    }

    /**
     * Cancel the countdown.
     */
    public final void cancel() {
        synchronized (CustomCountDownTimer.this) {
            cancelled = true;
            mHandler.removeMessages(MSG_TICK);
        }
    }

    /**
     * Start the countdown.
     */
    public final void start() {
        synchronized (CustomCountDownTimer.this) {
            startTimer(millisInFuture);
        }
    }

    /**
     * Pause the countdown.
     */
    public final void pause() {
        synchronized (CustomCountDownTimer.this) {
            if (!cancelled) {
                mHandler.removeMessages(MSG_TICK);

                paused = true;
                // This can be zero or negative if paused at or after the stop time. resume() then
                // calls onFinish() at once without a tick.
                remainingMillis = stopTimeMillis - SystemClock.elapsedRealtime();
            }
        }
    }

    /**
     * Resume the countdown.
     */
    public final void resume() {
        synchronized (CustomCountDownTimer.this) {
            if (!cancelled && paused) {
                paused = false;
                startTimer(remainingMillis);
            }
        }
    }

    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();

    private CustomCountDownTimer startTimer(long length) {
        synchronized (this) {
            cancelled = false;
            paused = false;
            mHandler.removeMessages(MSG_TICK);
            // A non-positive length finishes synchronously on the caller's thread and never ticks.
            if (length <= 0) {
                onFinish();
            } else {
                stopTimeMillis = SystemClock.elapsedRealtime() + length;
                // The first tick is queued with no delay, so onTick fires right after start.
                mHandler.sendMessage(mHandler.obtainMessage(MSG_TICK));
            }
            return this;
        }
    }

    // handles counting down
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            synchronized (CustomCountDownTimer.this) {
                // This drops a tick that was already being handled when cancel() or pause()
                // removed the queued messages.
                if (cancelled || paused) {
                    return;
                }

                final long millisLeft = stopTimeMillis - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    onFinish();
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + countdownInterval - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to complete, skip to next interval
                    while (delay < 0) delay += countdownInterval;

                    sendMessageDelayed(obtainMessage(MSG_TICK), delay);
                }
            }
        }
    };
}
