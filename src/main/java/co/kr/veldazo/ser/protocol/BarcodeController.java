/*
 * Controls a barcode scanner service entirely through broadcast intents and reports its results to
 * SerProtocol. Each request carries a sequence code in EXTRA_INT_DATA3 (100 open, 200 close, 300
 * default profile, 400/500 trigger). Replies come back through mReceiver, which matches the code
 * to update the stored handle and mCurrentStatus. Decoded data, read timeouts, errors and hardware
 * scan-key presses are forwarded to SerProtocol as BCMsg messages. Nothing is received until
 * registerReceiver has been called, and reInit leaves the receiver unregistered.
 */
package co.kr.veldazo.ser.protocol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

// Barcode Open, Close 기능
class BarcodeController {
    private static final String TAG = BarcodeController.class.getSimpleName();
    /**
     * Taken from LogUtil.BC, so every debug log in this class is suppressed while it is false;
     * error and warning calls pass true and always log.
     */
    private static final boolean debugEnabled = LogUtil.BC;

    // Barcode 상태 변경 시 Callback 결과가 다를 수 있으므로 변경된 상태에 대한 설정 값
    private static final String STATUS_OPEN = "STATUS_OPEN";
    private static final String STATUS_CLOSE = "STATUS_CLOSE";
    private static final String STATUS_TRIGGER_ON = "STATUS_TRIGGER_ON";

    /**
     * Used both to send every request and to register mReceiver, so a registration always belongs
     * to the context held at that moment.
     */
    private Context mContext;

    // 바코드 장치 Open 상태확인
    private boolean mIsOpened;

    // Barcode 장치 Handle 값 저장
    private int mBarcodeHandle;

    // Barcode Register 된 상태
    private boolean mIsRegisterReceiver;

    // Input lib 호출 시 요청값 전달을 위해
    private SerProtocol mSerial;

    // Barcode 장치 상태 확인을 위해
    private String mCurrentStatus;

    /**
     * Does not register the receiver, so callers must also call registerReceiver before any reply,
     * scan data or key event is handled. The handle stays 0 until a callback supplies one.
     */
    BarcodeController(Context ctx, SerProtocol serial) {
        LogUtil.log(LogUtil.LV_D, debugEnabled, TAG, "BarcodeController");
        mContext = ctx;
        mSerial = serial;
        mIsOpened = false;
    }

    /**
     * Unregisters through the old context before replacing it, because unregistering later through
     * the new context would not match the old registration. mIsOpened and the stored handle carry
     * over unchanged.
     */
    protected void reInit(Context ctx, SerProtocol serial) {
        LogUtil.log(LogUtil.LV_D, debugEnabled, TAG, "reInit");
        unregisterReceiver();
        mContext = ctx;
        mSerial = serial;
    }

    /**
     * The handle is attached only after an earlier open, so a first open asks the service for a
     * new one. mIsOpened is set at once, before any reply arrives.
     */
    protected void openBarcode() {
        LogUtil.log(LogUtil.LV_D, debugEnabled, TAG, "openBarcode");
        Intent intent = new Intent();
        intent.setAction("kr.co.bluebird.android.bbapi.action.BARCODE_OPEN");
        if (mIsOpened) {
            intent.putExtra("EXTRA_HANDLE", mBarcodeHandle);
        }
        intent.putExtra("EXTRA_INT_DATA3", 100);
        mContext.sendBroadcast(intent);
        mIsOpened = true;
    }

    /**
     * The close request goes out only while open and with a context, but mIsOpened is cleared
     * either way, so two calls in a row send one broadcast.
     */
    protected void closeBarcode() {
        LogUtil.log(LogUtil.LV_D, debugEnabled, TAG, "closeBarcode");
        if (mContext != null && mIsOpened) {
            Intent intent = new Intent();
            intent.setAction("kr.co.bluebird.android.bbapi.action.BARCODE_CLOSE");
            intent.putExtra("EXTRA_HANDLE", mBarcodeHandle);
            intent.putExtra("EXTRA_INT_DATA3", 200);
            mContext.sendBroadcast(intent);
        }
        mIsOpened = false;
    }

    // Barcode 상태 리턴
    protected String getBarcodeCurrentState() {
        LogUtil.log(LogUtil.LV_D, debugEnabled, TAG, "getBarcodeCurrentState");
        // Null until the first matching callback arrives; open and close calls never set it
        // themselves.
        return mCurrentStatus;
    }

    // Default Profile Setting
    protected void setBarcodeDefault() {
        // Sequence 300 starts a chain in mReceiver: completion sends a status query tagged 301,
        // and a non-zero status answer closes the scanner automatically.
        LogUtil.log(LogUtil.LV_D, debugEnabled, TAG, "setBarcodeDefault");
        Intent intent = new Intent();
        intent.setAction("kr.co.bluebird.android.bbapi.action.BARCODE_SET_DEFAULT_PROFILE");
        intent.putExtra("EXTRA_HANDLE", mBarcodeHandle);
        intent.putExtra("EXTRA_INT_DATA3", 300);
        mContext.sendBroadcast(intent);
    }

    /**
     * Sends a trigger press (EXTRA_INT_DATA2 = 1) and then reports the press to SerProtocol
     * without waiting for a reply; triggerRelease mirrors this with 0 and sequence 500.
     */
    protected void triggerPress() {
        LogUtil.log(LogUtil.LV_D, debugEnabled, TAG, "triggerPress");
        Intent intent = new Intent();
        intent.setAction("kr.co.bluebird.android.bbapi.action.BARCODE_SET_TRIGGER");
        intent.putExtra("EXTRA_HANDLE", mBarcodeHandle);
        intent.putExtra("EXTRA_INT_DATA2", 1);
        intent.putExtra("EXTRA_INT_DATA3", 400);
        mContext.sendBroadcast(intent);
        sendTriggerPress();
    }

    /**
     * Sends SerProtocol the same message the receiver sends for a hardware KEY_SCAN_PRESS, so both
     * paths look alike to it.
     */
    protected void sendTriggerPress() {
    	LogUtil.log(LogUtil.LV_D, debugEnabled, TAG, "sendTriggerPress");
        mSerial.sendMessage(SDConsts.Msg.BCMsg, SDConsts.BCCmdMsg.BARCODE_TRIGGER_PRESSED, 0, null);
    }

    protected void triggerRelease() {
        LogUtil.log(LogUtil.LV_D, debugEnabled, TAG, "triggerRelease");
    	Intent intent = new Intent();
        intent.setAction("kr.co.bluebird.android.bbapi.action.BARCODE_SET_TRIGGER");
        intent.putExtra("EXTRA_HANDLE", mBarcodeHandle);
        intent.putExtra("EXTRA_INT_DATA2", 0);
        intent.putExtra("EXTRA_INT_DATA3", 500);
        mContext.sendBroadcast(intent);
        sendTriggerRelease();
    }

    protected void sendTriggerRelease() {
    	LogUtil.log(LogUtil.LV_D, debugEnabled, TAG, "sendTriggerRelease");
        mSerial.sendMessage(SDConsts.Msg.BCMsg, SDConsts.BCCmdMsg.BARCODE_TRIGGER_RELEASED, 0, null);
    }

    /**
     * Any earlier registration is removed first, so the receiver is never registered twice. With a
     * null context nothing is registered and the flag stays false.
     */
    protected void registerReceiver() {
        LogUtil.log(LogUtil.LV_D, debugEnabled, TAG, "registerReceiver");
        if (mIsRegisterReceiver) {
            unregisterReceiver();
        }
        if (mContext != null) {
	        IntentFilter filter = new IntentFilter();
	        filter.addAction("kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_DECODING_DATA");
	        filter.addAction("kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_REQUEST_SUCCESS");
	        filter.addAction("kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_REQUEST_FAILED");
	        filter.addAction("kr.co.bluebird.android.bbapi.action.BARCODE_DEFAULT_PROFILE_SETTING_COMPLETE");
	        filter.addAction("kr.co.bluebird.android.action.BARCODE_CALLBACK_GET_STATUS");
	        filter.addAction("kr.co.bluebird.android.bbapi.action.BLCONNECTOR_CALLBACK_START");
	        filter.addAction("kr.co.bluebird.android.barcodeservice.KEY_SCAN_PRESS");
	        filter.addAction("kr.co.bluebird.android.barcodeservice.KEY_SCAN_RELEASE");
	        mContext.registerReceiver(mReceiver, filter);
	        mIsRegisterReceiver = true;
        }
    }

    /**
     * Returns early when the flag says nothing is registered. An IllegalArgumentException from the
     * platform is logged and swallowed, and the flag is cleared in every case.
     */
    protected void unregisterReceiver() {
        LogUtil.log(LogUtil.LV_D, debugEnabled, TAG, "unregisterReceiver");
        if (!mIsRegisterReceiver) {
            return;
        }
        if (mContext != null && mReceiver != null) {
            try {
                mContext.unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException ie) {
                LogUtil.log(LogUtil.LV_E, true, TAG, "Receiver is not registered");
            }
        }
        mIsRegisterReceiver = false;
    }

    /**
     * Keeps no state of its own; it writes mBarcodeHandle, mCurrentStatus and mIsOpened of the
     * enclosing controller.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.log(LogUtil.LV_D, debugEnabled, TAG, "onReceive action = " + action);

            // 실제 사용한 Barcode Open, Close, Trigger 구별을 위한 값
            int seq = intent.getIntExtra("EXTRA_INT_DATA3", 0);

            // 스캔한 데이터는 일단 문자열로 보내고 실제 json 파싱하지 않음
            if (action.equals("kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_DECODING_DATA")) {
                // Bytes are turned into a String with the platform default charset, followed by
                // SYM_PREFIX_IN_BARCODE and the symbology number (-1 when absent). For example,
                // data "ABC" with symbology 5 gives "ABC" + prefix + "5".
                byte[] decodingData = intent.getByteArrayExtra("EXTRA_BARCODE_DECODING_DATA");
                int nSymbology = intent.getIntExtra("EXTRA_INT_DATA2", -1);
                if (mSerial != null) {
	                mSerial.sendMessage(SDConsts.Msg.BCMsg, SDConsts.BCCmdMsg.BARCODE_READ, 0, new String(decodingData) + SDConsts.SYM_PREFIX_IN_BARCODE + nSymbology);
	            }

            // Barcode Open과 Close 요청에 대한 결과
            } else if (action.equals("kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_REQUEST_SUCCESS")) {
                // Every success stores the returned handle, including replies to trigger or
                // profile requests. The status changes only for sequences 100 and 200.
                mBarcodeHandle = intent.getIntExtra("EXTRA_HANDLE", 0);
                if (seq == 100) {
                    mCurrentStatus = STATUS_OPEN;
                } else if (seq == 200) {
                    mCurrentStatus = STATUS_CLOSE;
                }

            // 요청 실패에 대한 결과
            } else if (action.equals("kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_REQUEST_FAILED")) {
                int errorCode = intent.getIntExtra("EXTRA_INT_DATA2", 0);
                int responseCode = intent.getIntExtra("EXTRA_INT_DATA3", 0);

                // 스캔한 데이터 없음 타임아웃
                if(errorCode == -6) {
                    if (mSerial != null) {
                        // 실패사유 전달 - 연결된 디바이스는 스캔한 데이터 없음 타임아웃이 적용
                        mSerial.sendMessage(SDConsts.Msg.BCMsg, SDConsts.BCCmdMsg.BARCODE_READ, SDConsts.BCResult.ACCESS_TIMEOUT, null);
                    }

                // Not Supported
                } else if(errorCode == -2) {
                    LogUtil.log(LogUtil.LV_W, true, TAG, "Barcode Error Not Supported");

                // 이미 Close 되어 있음
                } else if(errorCode == -7) {
                    mCurrentStatus = STATUS_CLOSE;

                // Open API를 사용하고 닫은적이 없어 이미 오픈 되어 있을 경우 Close API를 통해 오픈과 클로즈를 받는다
                } else if(errorCode == -8) {
                    // Handled like a success: the handle carried by the failure is kept, so later
                    // requests address the scanner that is already open.
                    mBarcodeHandle = intent.getIntExtra("EXTRA_HANDLE", 0);
                    if (seq == 100) {
                        mCurrentStatus = STATUS_OPEN;
                    } else if (seq == 200) {
                        mCurrentStatus = STATUS_CLOSE;
                    }

                // 내부 Exception 발생
                } else if(errorCode == -5) {
                    if (mSerial != null) {
		                // The internal-exception code is passed on as a BARCODE_ERROR with
		                // BCResult.LOW_BATTERY, and SerProtocol then pauses barcode handling.
		                mSerial.sendMessage(SDConsts.Msg.BCMsg, SDConsts.BCCmdMsg.BARCODE_ERROR, SDConsts.BCResult.LOW_BATTERY, null);
		                mSerial.pauseBarcode();
		            }

                } else {
                    LogUtil.log(LogUtil.LV_W, true, TAG, "Barcode Unhandled result");
                }

            // 상태 체크
            } else if (action.equals("kr.co.bluebird.android.action.BARCODE_CALLBACK_GET_STATUS")) {
                // Only the reply to the status query sent after the default profile (sequence 301)
                // is acted on; other status replies are ignored.
                int state = intent.getIntExtra("EXTRA_INT_DATA2", 0);

                if (seq == 301) {
                    // 바코드 스캔 여부에 따른 상태 값 확인
                    if (state != 0) {
                        mCurrentStatus = STATUS_TRIGGER_ON;

                        // 스캔시 자동으로 Close 동작 수행
                        intent.setAction("kr.co.bluebird.android.bbapi.action.BARCODE_CLOSE");
                        // The received intent is reused as the close request, so its other extras
                        // go along with it. mIsOpened is cleared without waiting for the close
                        // reply.
                        intent.putExtra("EXTRA_HANDLE", mBarcodeHandle);
                        intent.putExtra("EXTRA_INT_DATA3", 200);
                        mContext.sendBroadcast(intent);
                        mIsOpened = false;
                    }
                }

            // Setting 완료
            } else if (action.equals("kr.co.bluebird.android.bbapi.action.BARCODE_DEFAULT_PROFILE_SETTING_COMPLETE")) {
                // Only completion of this controller's own profile request (sequence 300) starts
                // the status query, again by reusing the received intent.
                if (seq == 300) {
                    intent.setAction("kr.co.bluebird.android.action.BARCODE_GET_STATUS");
                    intent.putExtra("EXTRA_HANDLE", mBarcodeHandle);
                    intent.putExtra("EXTRA_INT_DATA3", 301);
                    mContext.sendBroadcast(intent);
                }
            } else if (action.equals("kr.co.bluebird.android.barcodeservice.KEY_SCAN_PRESS")) {
                if (mSerial != null) {
	                mSerial.sendMessage(SDConsts.Msg.BCMsg, SDConsts.BCCmdMsg.BARCODE_TRIGGER_PRESSED, 0, null);
	            }
            } else if (action.equals("kr.co.bluebird.android.barcodeservice.KEY_SCAN_RELEASE")) {
                if (mSerial != null) {
	                mSerial.sendMessage(SDConsts.Msg.BCMsg, SDConsts.BCCmdMsg.BARCODE_TRIGGER_RELEASED, 0, null);
	            }
            } else if (action.equals("kr.co.bluebird.android.bbapi.action.BLCONNECTOR_CALLBACK_START")) {
                // On the service start callback the scanner is reopened through mSerial.mBc rather
                // than through this instance directly.
                if (mSerial != null && mSerial.mBc != null) {
                    mSerial.mBc.openBarcode();
                }
            }
        }
    };
}
