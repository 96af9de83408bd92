/*
 * Watches SerProtocol's state on its own thread after a setting command, polling GetState until it
 * reads 0 or the timeout passes. On timeout it stores "-32" as the result string and forces the
 * state back to 0, so a response that never arrives cannot leave the protocol waiting. Callers
 * start it with start() and may call cancel() from another thread.
 */
package co.kr.veldazo.ser.protocol;

import android.os.SystemClock;

class IndySettingResponseThread extends Thread {
	private static final String TAG = IndySettingResponseThread.class.getSimpleName();
	private static final boolean debugEnabled = LogUtil.ISRT;

	/**
	 * Default wait in milliseconds, measured with elapsedRealtime, and used whenever a timeout of
	 * 0 is passed.
	 */
	protected static final long RESPONSE_TIME_LIMIT = 200;
	
	//record the time interval
	private long mTimeout;

	/**
	 * Volatile so that cancel() called from another thread is seen by the polling loop.
	 */
	private volatile boolean mIsLoop;

	private SerProtocol mSerial;

	public IndySettingResponseThread(SerProtocol serial, long timeout) {
		LogUtil.log(LogUtil.LV_D, debugEnabled, TAG, "IndySettingResponseThread");
		if(serial == null) {
			LogUtil.log(LogUtil.LV_E, true, TAG, "serial is null");
		}
		mSerial = serial;
		// Zero selects the 200 ms default. A negative value is stored as given, which makes the
		// first non-zero state read time out at once.
		if(timeout == 0) {
			mTimeout = RESPONSE_TIME_LIMIT;
		} else {
			mTimeout = timeout;
		}
	}
	
	public void setTimeout(long timeout) {
		LogUtil.log(LogUtil.LV_D, debugEnabled, TAG, "setTimeout");
		if(timeout == 0) {
			mTimeout = RESPONSE_TIME_LIMIT;
		} else {
			mTimeout = timeout;
		}
	}
	
	public void setTimeoutDefault() {
		LogUtil.log(LogUtil.LV_D, debugEnabled, TAG, "setTimeoutDefault");
		mTimeout = RESPONSE_TIME_LIMIT;
	}
	
	public void cancel() {
		LogUtil.log(LogUtil.LV_D, debugEnabled, TAG, "cancel");
		mIsLoop = false;
	}

	// wait until the state returns to none; on timeout report -32 and reset the state
	@Override
	public void run() {
		LogUtil.log(LogUtil.LV_D, debugEnabled, TAG, "IndySettingResponseThread::run...");
		if(mSerial == null) {
			LogUtil.log(LogUtil.LV_E, true, TAG, "mSerial is null");
			return;
		}
		
		mIsLoop = true;
		// check elapse time
		int nResult = -1;
		long nStartTick = SystemClock.elapsedRealtime();
		long nElapsed = 0;
		boolean isTimeout = false;
		LogUtil.log(LogUtil.LV_D, debugEnabled, TAG, "Enter IndySettingResponseThread loop");
		// Polls GetState back to back with no sleep. A 0 on the first read ends the loop at once
		// without writing any result.
		while (mIsLoop) {
			int state = mSerial.GetState();
			if (state == 0) {
				mIsLoop = false;
				break;
			} else {
				nElapsed = SystemClock.elapsedRealtime() - nStartTick;
				if(nElapsed > mTimeout) {
					nResult = -32;
					mSerial.setResultString(Integer.toString(nResult));
					isTimeout = true;
					mIsLoop = false;
					break;
				}
			}
		}
		if(isTimeout) {
			// The state is forced to 0 only after a timeout; a cancel() or a normal exit leaves it
			// as it is.
			mSerial.SetState(0, mSerial.GetState());
		}
		LogUtil.log(LogUtil.LV_D, debugEnabled, TAG, "Escape IndySettingResponseThread loop");
	}
}
