/*
 * Waits on its own thread for SerProtocol's state to return to 0 after an inventory stop, polling
 * GetState with no sleep. After the timeout it stores "-32" as the result string and stops
 * watching. It never resets the state itself, so after a timeout the state is left as it was.
 */
package co.kr.veldazo.ser.protocol;

import android.os.SystemClock;

class InventoryStopResponseThread extends Thread {
	private static final String TAG = InventoryStopResponseThread.class.getSimpleName();
	private static final boolean debugEnabled = LogUtil.INVSRT;

	/**
	 * Default wait in milliseconds, also used when 0 is passed to the constructor or to
	 * setTimeout.
	 */
	public static final long RESPONSE_TIME_LIMIT = 200;

	// 타이머 계산을 위해 설정
	private long mTimeout;

	/**
	 * Volatile so that cancel() from another thread ends the polling loop.
	 */
	private volatile boolean mIsLoop;

	private SerProtocol mSerial;
	
	public InventoryStopResponseThread(SerProtocol serial, long timeout) {
		LogUtil.log(LogUtil.LV_D, debugEnabled, TAG, "InventoryStopResponseThread");
		if(serial == null) {
			LogUtil.log(LogUtil.LV_E, true, TAG, "serial is null");
		}
		mSerial = serial;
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
	
	/**
	 * Ends the loop at its next check without writing any result string.
	 */
	public void cancel() {
		mIsLoop = false;
	}

	// 일정 타임아웃 까지 상태확인하다가 일정 시간 계속 동작중이면 그만 체크
	@Override
	public void run() {
		LogUtil.log(LogUtil.LV_D, debugEnabled, TAG, "InventoryStopResponseThread::run...");
		if(mSerial == null) {
			LogUtil.log(LogUtil.LV_E, true, TAG, "mSerial is null");
			return;
		}
		
		mIsLoop = true;
		long nStartTick = SystemClock.elapsedRealtime();
		long nElapsed = 0;
		int nResult = -1;
		LogUtil.log(LogUtil.LV_D, debugEnabled, TAG, "Enter InventoryStopResponseThread loop");
		while (mIsLoop) {
			int state = mSerial.GetState();
			if (state == 0) {
				mIsLoop = false;
				break;
			} else {
				nElapsed = SystemClock.elapsedRealtime() - nStartTick;
				// The comparison is strictly greater, so with the default of 200 the state must
				// stay non-zero for at least 201 ms before "-32" is recorded.
				if(nElapsed > mTimeout) {
					nResult = -32;
					mSerial.setResultString(Integer.toString(nResult));
					mIsLoop = false;
					break;
				}
			}
		}
		LogUtil.log(LogUtil.LV_D, debugEnabled, TAG, "Escape InventoryStopResponseThread loop");
	}
}
