package com.seltaren.eezytrace.app.helper;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.seltaren.eezytrace.app.adapter.RecordsOnGoingAdapter;
import com.seltaren.eezytrace.beans.RecordOnGoingBean;

/**
 * Repeating timer that calls onTick every interval with the time left. It does not stop at zero:
 * millisLeft goes negative, and only cancel() ends it.
 */
public class CountTimerOnGoingRecord {
    /**
     * The interval in millis that the user receives callbacks
     */
    private final long mCountdownInterval;

    private final long mMillisInFuture;

    private long mStopTimeInFuture;

    private static final int MSG = 1;

    private boolean mCancelled = false;

    private CountTimerListener mListener;

    private RecordsOnGoingAdapter.ViewHolder mHolder;

    private RecordOnGoingBean mRecord;

    public CountTimerOnGoingRecord(long millisInFuture, long countDownInterval, CountTimerListener listener,
                                   RecordOnGoingBean record, RecordsOnGoingAdapter.ViewHolder holder) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
        mListener = listener;
        mRecord = record;
        mHolder = holder;
    }

    /**
     * Cancels the countdown.
     */
    public final synchronized void cancel() {
        mCancelled = true;
        // Drops any pending tick. mCancelled covers a message that is already being dispatched.
        mHandler.removeMessages(MSG);
    }

    /**
     * Start the countdown.
     */
    public final synchronized CountTimerOnGoingRecord start() {
        mCancelled = false;
        // elapsedRealtime keeps the deadline unaffected by wall-clock changes.
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        // The first tick fires immediately, not after one interval.
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        return this;
    }

    public interface CountTimerListener {

        public void onTick(long millisUntilFinished, RecordsOnGoingAdapter.ViewHolder holder, RecordOnGoingBean record);

    }

    /**
     * A Handler without a Looper argument binds to the constructing thread, so the object must be
     * created on a Looper thread. Ticks run there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Shares the lock with start and cancel, so a cancel waits for the tick and then
            // removes the message just queued.
            synchronized (CountTimerOnGoingRecord.this) {
                if (mCancelled) {
                    return;
                }

                final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();

                // the Below code helps to cover any drift that is caused
                // by execution of the onTick() code.
                // IMPORTANT - It can miss callbacks if the onTick()
                // code will take more time than the interval ....

                long lastTickStart = SystemClock.elapsedRealtime();
                mListener.onTick(millisLeft, mHolder, mRecord);

                // take the time spent in the onTick() call and adjust it accordingly.
                long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();

                // special case: user's onTick took more than interval to complete, skip to the next interval
                while (delay < 0) delay += mCountdownInterval;

                // For example, with a 1000 ms interval and a 2500 ms onTick, the delay goes -1500,
                // then -500, then 500.
                sendMessageDelayed(obtainMessage(MSG), delay);
            }
        }
    };
}
