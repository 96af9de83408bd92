/*
 * Tracks the outcome of one radio operation: a read counter, a count of successful access packets,
 * three error codes, the last tag data string and a stopwatch. Default zeroes the counters and
 * codes, clears the tag data and restarts the stopwatch. The constructor runs Default, so timing
 * starts at creation. Callers update fields through setters and increment methods, poll
 * WatchElapsed with a timeout to decide when to stop, and use NothingHappened to see whether any
 * packet or error arrived.
 */
package co.kr.veldazo.ser.protocol;

import android.os.SystemClock;
import android.util.Log;

class Operations {
    private static final String TAG = Operations.class.getSimpleName();
    private static final boolean D = false;

    /**
     * Counters and error codes reset to zero, and NothingHappened treats zero in each of its four
     * fields as no activity.
     */
    private static final int DEFAULT_VALUE = 0;

    private int mTotalReadCounts;
    private int mTagErrorCode;
    private int mProtErrorCode;

    private int mSuccesfulAccessPackets;

    private int mBackScatteredError;

    private String mTagData;

    /**
     * Stopwatch origin in milliseconds from SystemClock.elapsedRealtime. That clock counts since
     * boot and is not affected by changes to the wall clock.
     */
    private long mStart_tick;

    protected Operations() {
        LogUtil.log(Log.DEBUG, D, TAG, "Operations");

        Default();
    }

    protected void Default() {
        LogUtil.log(Log.DEBUG, D, TAG, "Default");

        mTotalReadCounts = DEFAULT_VALUE;
        mTagErrorCode = DEFAULT_VALUE;
        mProtErrorCode = DEFAULT_VALUE;
        mSuccesfulAccessPackets = DEFAULT_VALUE;
        mBackScatteredError = DEFAULT_VALUE;
        mTagData = null;

        // Restarting the watch here means any reset also restarts the timeout window that
        // WatchElapsed measures.
        WatchStart();
    }

    protected int getTotalReadCount() {
        LogUtil.log(Log.DEBUG, D, TAG, "getTotalReadCount");
        return mTotalReadCounts;
    }

    protected int getTagErrorCode() {
        LogUtil.log(Log.DEBUG, D, TAG, "getTagErrorCode");

        return mTagErrorCode;
    }

    protected int getProErrorCode() {
        LogUtil.log(Log.DEBUG, D, TAG, "getProErrorCode");

        return mProtErrorCode;
    }

    protected int getBackScatteredError() {
        LogUtil.log(Log.DEBUG, D, TAG, "getBackScatteredError");

        return mBackScatteredError;
    }

    protected int getSuccesfulAccessPackets() {
        LogUtil.log(Log.DEBUG, D, TAG, "getSuccesfulAccessPackets");

        return mSuccesfulAccessPackets;
    }

    protected String getTagData() {
        LogUtil.log(Log.DEBUG, D, TAG, "getTagData");

        return mTagData;
    }

    protected void setTotalReadCount(int value) {
        LogUtil.log(Log.DEBUG, D, TAG, "setTotalReadCount");

        mTotalReadCounts = value;
    }

    protected void setTagErrorCode(int value) {
        LogUtil.log(Log.DEBUG, D, TAG, "setTagErrorCode");

        mTagErrorCode = value;
    }

    protected void setProErrorCode(int value) {
        LogUtil.log(Log.DEBUG, D, TAG, "setProErrorCode");

        mProtErrorCode = value;
    }

    protected void setBackScatteredError(int value) {
        LogUtil.log(Log.DEBUG, D, TAG, "setBackScatteredError");

        mBackScatteredError = value;
    }

    protected void setSuccesfulAccessPackets(int value) {
        LogUtil.log(Log.DEBUG, D, TAG, "setSuccesfulAccessPackets");

        mSuccesfulAccessPackets = value;
    }

    protected void setTagData(String value) {
        LogUtil.log(Log.DEBUG, D, TAG, "setTagData");

        mTagData = value;
    }

    protected void incTotalReadCount() {
        LogUtil.log(Log.DEBUG, D, TAG, "incTotalReadCount");

        mTotalReadCounts++;
    }

    protected void incSuccesfulAccessPackets() {
        LogUtil.log(Log.DEBUG, D, TAG, "incSuccesfulAccessPackets");

        mSuccesfulAccessPackets++;
    }

    protected void WatchStart() {
        LogUtil.log(Log.DEBUG, D, TAG, "WatchStart");

        mStart_tick = SystemClock.elapsedRealtime();
    }

    protected long WatchElapsed() {
        LogUtil.log(Log.DEBUG, D, TAG, "WatchElapsed");

        // Milliseconds since the last WatchStart. The result is never negative because
        // elapsedRealtime does not go backwards.
        return (SystemClock.elapsedRealtime() - mStart_tick);
    }

    // True once a positive timeout (ms) has passed since WatchStart().
    protected boolean WatchElapsed(int nTimeout, boolean bReport) {
        LogUtil.log(Log.DEBUG, D, TAG, "WatchElapsed");

        boolean bResult = false;

        // A timeout of zero or less disables the check, so the result is always false. The
        // comparison is strict: with nTimeout 500, 500 ms elapsed gives false and 501 ms gives
        // true.
        if ((nTimeout > 0) && (WatchElapsed() > nTimeout)) {
            bResult = true;

        }

        return bResult;
    }

    protected boolean NothingHappened() {
        LogUtil.log(Log.DEBUG, D, TAG, "NothingHappened");

        boolean bResult = false;

        // The total read count and the tag data are not part of this test. Reads counted without
        // any access packet or error code still report that nothing happened.
        if ((mSuccesfulAccessPackets == 0)
                && (mTagErrorCode == 0)
                && (mProtErrorCode == 0)
                && (mBackScatteredError == 0)
                ) {
            bResult = true;
        }

        return bResult;
    }

}
