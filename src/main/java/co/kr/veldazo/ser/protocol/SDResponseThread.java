package co.kr.veldazo.ser.protocol;

import android.os.SystemClock;

/**
 *	Inventory instruction 타입의 경우, Inventory 완료 명령을 기다리기 위해서 데이터 송신 후 일정시간 RFID 응답을 대기합니다.

 * @class SDResponseThread
 */
class SDResponseThread extends Thread {
	private static final String TAG = SDResponseThread.class.getSimpleName();
	private static final boolean D = false;

	/**
	 * Default wait in milliseconds, used whenever a timeout of 0 is passed in.
	 */
	public static final long RESPONSE_TIME_LIMIT = 200;
	private volatile boolean mIsLoop;
	private long mTimeout;
	private SerProtocol mSerial;
	
	/**
	 * 생성자
	 * 
	 * @param serial
	 *            SerProtocol Object
	 * @param time
	 *            = 0이면 200msec, != 0이면 time msec
	 */
	public SDResponseThread(SerProtocol serial, long time) {
		LogUtil.log(3, D, TAG, "SDResponseThread");

		/*
		 * Check Null
		 */
		if (serial == null)
			LogUtil.log(0, true, TAG, "serial is null");
		mSerial = serial;

		// Only 0 maps to the default. A negative value is stored as given, so the first check in
		// run() times out unless GetState() already returns 0.
		if (time == 0)
			mTimeout = RESPONSE_TIME_LIMIT;
		else
			mTimeout = time;
	}

	/**
	 * Thread에서 명령 응답을 얼마나 기다릴지를 설정
	 * 
	 * @param time
	 *            = 0이면 200msec, != 0이면 time msec
	 */
	public void setTimeout(long time) {
		LogUtil.log(3, D, TAG, "setTimeout");

		if (time == 0)
			mTimeout = RESPONSE_TIME_LIMIT;
		else
			mTimeout = time;
	}

	/**
	 * Thread에서 명령 응답을 얼마나 기다릴지를 기본값(200msec)으로 설정
	 */
	public void setTimeoutDefault() {
		LogUtil.log(3, D, TAG, "setTimeoutDefault");
		mTimeout = RESPONSE_TIME_LIMIT;
	}
	
	/**
	 * Thread 취소
	 */
	public void cancel() {
		mIsLoop = false;
	}

	@Override
	public void run() {
		LogUtil.log(3, D, TAG, "SDResponseThread::run...");

		if (mSerial == null) {
			LogUtil.log(0, true, TAG, "mSerial is null");
			return;
		}

		boolean isTimeout = false;
		long nElapsed = 0;
		long nStartTick = 0;
		int nResult = -1;

		// run() sets the flag to true itself, so a cancel() call made before the thread starts
		// does not stop the loop.
		mIsLoop = true;

		nStartTick = SystemClock.elapsedRealtime();

		LogUtil.log(3, D, TAG, "Enter SDResponseThread loop");
		// This loop polls with no sleep until GetState() returns 0 or the timeout passes. Stopping
		// through cancel() leaves the result string and the state untouched.
		while (mIsLoop) {

			// 상태확인
			if (0 == mSerial.GetState()) {
				mIsLoop = false;
				break;
			}

			// timeout
			nElapsed = SystemClock.elapsedRealtime() - nStartTick;
			// The test is strictly greater, so with a 200 ms timeout the loop ends once at least
			// 201 ms have passed on the elapsedRealtime clock.
			if (nElapsed > mTimeout) {
				nResult = -32;
				mSerial.setResultString(Integer.toString(nResult));
				isTimeout = true;
				mIsLoop = false;
				break;
			}
		}//while(mIsLoop)

		if (isTimeout == true) {
			// Only the timeout path forces the state to 0. The second argument hands over the
			// state as it stood at that moment.
			mSerial.SetState(0, mSerial.GetState());
		}
		LogUtil.log(3, D, TAG, "Escape SDResponseThread loop");
	}
}
