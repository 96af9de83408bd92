/*
 * Central logging switch: callers pass a per-class flag, and log prints to logcat at the given
 * level. When mIsWriteToFile is true, log also appends a timestamped line to a file on external
 * storage. Because ALL_DEBUG_SWITCH is false, every flag below evaluates to false, so only calls
 * that pass true directly produce output.
 */
package co.kr.veldazo.ser.protocol;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

class LogUtil {
	private static final String TAG = LogUtil.class.getSimpleName();

	// Log 저장을 위한 경로 정보 (storage/emulated/0/...)
	private static String mLogDir = "/BB/SLED";
	private static String mLogFileName = "/SledLog.txt";

	/**
	 * Each flag below is ANDed with this, so turning a class's logging on needs both this and that
	 * flag's own literal set to true.
	 */
	private static final boolean ALL_DEBUG_SWITCH = false;

	protected static final boolean R = false && ALL_DEBUG_SWITCH;
	protected static final boolean S = false && ALL_DEBUG_SWITCH;

	protected static final boolean SRT = false && ALL_DEBUG_SWITCH;
	protected static final boolean SDRT = false && ALL_DEBUG_SWITCH;
	protected static final boolean INVSRT = false && ALL_DEBUG_SWITCH;
	protected static final boolean ISRT = false && ALL_DEBUG_SWITCH;

	protected static final boolean SER = false && ALL_DEBUG_SWITCH;
	protected static final boolean FW = false && ALL_DEBUG_SWITCH;
	protected static final boolean U = false && ALL_DEBUG_SWITCH;
	protected static final boolean MC = false && ALL_DEBUG_SWITCH;
	protected static final boolean MV = false && ALL_DEBUG_SWITCH;

	protected static final boolean SET = false && ALL_DEBUG_SWITCH;
	protected static final boolean O = false && ALL_DEBUG_SWITCH;
	protected static final boolean SP = false && ALL_DEBUG_SWITCH;

	protected static final boolean SH = false && ALL_DEBUG_SWITCH;
	protected static final boolean BC = false && ALL_DEBUG_SWITCH;
	protected static final boolean CI = false && ALL_DEBUG_SWITCH;
	
	// Log 파일 작성 여부 설정
	private static boolean mIsWriteToFile = false;

	protected static final int LV_E = 0;
	protected static final int LV_W = 1;
	protected static final int LV_I = 2;
	protected static final int LV_D = 3;

	// enabled가 true일 때만 level에 맞춰 tag, msg 로그 출력
	public static void log(int level, boolean enabled, String tag, String msg) {
		// A level outside 0 to 3 prints nothing to logcat. With file writing on, it is still
		// written with an empty level tag, for example "[Tag][] msg".
		if (enabled) {
			// 로그 출력
			switch(level) {
				case LV_E:
					Log.e(tag, msg);
					break;
				case LV_W:
					Log.w(tag, msg);
					break;
				case LV_I:
					Log.i(tag, msg);
					break;
				case LV_D:
					Log.d(tag, msg);
					break;
			}

			// 로그 작성
			if (mIsWriteToFile) {
				String lv = "";
				switch(level) {
					case LV_E:
						lv = "E";
						break;
					case LV_W:
						lv = "W";
						break;
					case LV_I:
						lv = "I";
						break;
					case LV_D:
						lv = "D";
						break;
				}
				writeToFile("[" + tag + "]" + "[" + lv + "]" + " " + msg);
			}
		}
	}

	private static void writeToFile(String msg) {
		try {
			// The file is reopened in append mode on every call, and the directory is created on
			// first use. Any failure, such as storage being unavailable, is only logged.
			String sdCard = Environment.getExternalStorageDirectory().getPath();
			File dir = new File(sdCard + mLogDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, mLogFileName);
			BufferedWriter bWriter = new BufferedWriter(new FileWriter(file, true), 8192);
			PrintWriter pWriter = new PrintWriter(bWriter);
			pWriter.println(new Date().toString() + " : " + msg);
			pWriter.flush();
			pWriter.close();
		} catch (Exception e) {
			log(LV_E, true, TAG, "Exception = " + e.toString());
		}
	}
}
