package co.kr.veldazo.ser.protocol;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.mypidion.custommanager.ICustomService;

/**
 * Singleton front end to SerProtocol. Public calls validate their arguments first, so -3 takes
 * precedence over every state error. The common guards then run in this order: serial blocked
 * (-4), reader or serial missing (-7), another command running (-4), not connected (-5). Some
 * calls skip some of the guards. String-returning calls report these codes as decimal text, for
 * example "-5".
 */
public class Reader {
	private final static String TAG = Reader.class.getSimpleName();
	private final static boolean D = false;

	private Context mContext;
	private Handler mHandler;

	private boolean mIsReaderAvailable = false;
	private static Reader sInstance = null;
	private SerProtocol mSerial;
	private int mCompanyId;

	/**
	* Get the reader singleton. If the reader already exists, a running inventory is stopped
	* and the reader is re-initialized with the given context and handler.
	*
	* @param context - the parent context object
	* @param handler - the handler which receives the callback messages
	*
	* @return the reader, or null if context or handler is null
	*/	
	public synchronized static Reader getReader(Context context, Handler handler) {
		int retValue = -1;
		LogUtil.log(3, D, TAG, "getReader");
		if(context != null && handler != null)
		{
			if(sInstance == null)
			{
				sInstance = new Reader(context, handler);
			}
			else
			{
				// The static method lock only serialises getReader calls. The instance lock is
				// also held while a running inventory is stopped and the context and handler are
				// swapped.
				synchronized(sInstance)
				{
					if(sInstance.mSerial != null)
					{
						retValue = sInstance.mSerial.GetState();
						if(retValue == Constants.RS_INVENTORY)
						{
							// A running inventory is stopped before reInit replaces the handler.
							sInstance.RF_StopInventory();
						}
					}
					// Context and handler from the earlier caller are replaced. mSerial is
					// reinitialised only when its sled is available.
					sInstance.reInit(context, handler);
				}
			}
			return sInstance;
		}
		else
		{
			// On null arguments the existing instance is left as it was, and the caller gets null.
			LogUtil.log(0, true, TAG, "getReader argument Error");
			return null;
		} 
	}
	/**
	* Get RFID reader's dutycycle value in milliseconds
	*
	* @return milliseconds or a negative error code
	*/	
	public int RF_GetDutyCycle() {

		LogUtil.log(3, D, TAG, "RF_GetDutyCycle");
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(!isSDConnected()) return -5;

		// An empty reply maps to -1.
		String dwell = mSerial.indyGetSetting('0');
		if(dwell == "") return -1;
		return Utils.StrToInt(dwell);
	}
	/**
	* Set RFID reader's dutycycle value in milliseconds.
	*
	* @param millisec - The milliseconds of inventory dutycyle. range is 0~1000
	* 
	* @return 0 on success or a negative error code
	*/	
	public int RF_SetDutyCycle(int millisec) {

		LogUtil.log(3, D, TAG, "RF_SetDutyCycle");
		// Values from 0 to 1000 are accepted. The range is checked before any serial state.
		if(millisec > SDConsts.RFDutyCycle.MAX_DUTY || millisec < SDConsts.RFDutyCycle.MIN_DUTY)
		{
			LogUtil.log(0, true, TAG, "Dutycycle range = SDConsts.RFDutyCycle.MIN_DUTY ~ SDConsts.RFDutyCycle.MAX_DUTY millisecond");
			return -3;
		}
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(!isSDConnected()) return -5;

		return mSerial.indySetSetting('0', Integer.toString(millisec));
	}
	/**
	* Get RFID reader's power value.
	*
	* @return power value or a negative error code
	*/	
	public int RF_GetRadioPowerState() {

		LogUtil.log(3, D, TAG, "RF_GetRadioPowerState");
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		// Unlike the calls built on indyGetSetting and indySetSetting, the register and OEM reads
		// and writes also require that no other command is running.
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		return mSerial.indyGetRegSetting('p');
	}
	/**
	* Set RFID reader's power value. Range is 5dBm ~ 30dBm (only integer dBm)
	*
	* @param RFPower - The power of RFID reader. range is 5dBm ~ 30dBm
	* 
	* @return 0 on success or a negative error code
	*/	
	public int RF_SetRadioPowerState(int RFPower) {

		LogUtil.log(3, D, TAG, "RF_SetRadioPowerState");
		if(RFPower > SDConsts.RFPower.MAX_POWER || RFPower < SDConsts.RFPower.MIN_POWER)
		{
			LogUtil.log(0, true, TAG, "RadioPower range = SDConsts.RFPower.MIN_POWER ~ SDConsts.RFPower.MAX_POWER");
			return -3;
		}
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		// The value is sent multiplied by ten: 30 dBm goes out as "300", 5 dBm as "50".
		return mSerial.indySetRegSetting('p', Integer.toString(RFPower*10), null ,null ,"0");
	}
	/**
	* Get RFID reader's RF mode
	*
	* @return RF Mode Type {@link SDConsts.RFMode} or a negative error code
	*/	
	public int RF_GetRFMode() {

		LogUtil.log(3, D, TAG, "RF_GetRFMode");
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		return mSerial.indyGetOemSetting('L');
	}
	/**
	* Set RFID reader's RF mode
	*
	* @param RFMode - RF mode type. {@link SDConsts.RFMode}
	*
	* @return 0 on success or a negative error code
	*/	
	public int RF_SetRFMode(int RFMode) {

		LogUtil.log(3, D, TAG, "RF_SetRFMode");
		if(RFMode > SDConsts.RFMode.DSB_ASK_2 || RFMode < SDConsts.RFMode.DSB_ASK_1)
		{
			LogUtil.log(0, true, TAG, "RFmode range = SDConsts.RFMode.DSB_ASK_1 ~ SDConsts.RFMode.DSB_ASK_2");
			return -3;
		}
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		// The current mode is read first. If it already matches, the call returns 0 without
		// writing.
		int curRFMode = mSerial.indyGetOemSetting('L');
		if(curRFMode == RFMode) return 0;
		return mSerial.indySetOemSetting('L', Integer.toString(RFMode));
	}
	/**
	* Get RFID reader's singulation value
	*
	* @return singulation value {@link SDConsts.RFSingulation} or a negative error code
	*/	
	public int RF_GetSingulationControl() {

		LogUtil.log(3, D, TAG, "RF_GetSingulationControl");
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		return mSerial.indyGetRegSetting('q');
	}
	
	public int RF_GetMinSingulationControl() {

		LogUtil.log(3, D, TAG, "RF_GetSingulationControl");
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		return mSerial.indyGetRegSetting('M');
	}
	
	public int RF_GetMaxSingulationControl() {

		LogUtil.log(3, D, TAG, "RF_GetSingulationControl");
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		return mSerial.indyGetRegSetting('N');
	}
	
	/**
	* Set RFID reader's singulation value
	*
	* @param RFSingulation - singulation value, between minSingulation and maxSingulation (0~15)
	* @param minSingulation - minimum singulation value (0~15)
	* @param maxSingulation - maximum singulation value (0~15), 0 is treated as 15
	*
	* @return 0 on success or a negative error code
	*/	
	public int RF_SetSingulationControl(int RFSingulation, int minSingulation, int maxSingulation) {

		LogUtil.log(3, D, TAG, "RF_SetSingulationControl");
		
		// A maximum of 0 is replaced before validation. For example, (5, 0, 0) is accepted as
		// value 5 in the range 0..15.
		if(maxSingulation == 0)
			maxSingulation = SDConsts.RFSingulation.MAX_SINGULATION;
		
		// The accepted combination is 0 <= min <= value <= max <= 15. (4, 2, 8) passes. (9, 2, 8)
		// and (4, 9, 8) return -3.
		if(RFSingulation < minSingulation || RFSingulation > maxSingulation || RFSingulation < SDConsts.RFSingulation.MIN_SINGULATION || RFSingulation > SDConsts.RFSingulation.MAX_SINGULATION
				|| minSingulation > maxSingulation || minSingulation > SDConsts.RFSingulation.MAX_SINGULATION || minSingulation < SDConsts.RFSingulation.MIN_SINGULATION || maxSingulation > SDConsts.RFSingulation.MAX_SINGULATION || maxSingulation < SDConsts.RFSingulation.MIN_SINGULATION)
		{
			LogUtil.log(0, true, TAG, "RFSingulation range = SDConsts.RFSingulation.MIN_SINGULATION ~ SDConsts.RFSingulation.MAX_SINGULATION");
			return -3;
		}
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		return mSerial.indySetRegSetting('q', Integer.toString(RFSingulation), Integer.toString(minSingulation), Integer.toString(maxSingulation), "0");
	}

	/**
	* Reset configuration to factory defaults.
	*
	* @return 0 on success or a negative error code
	*/	
	public int RF_ResetConfigToFactoryDefaults() {

		LogUtil.log(3, D, TAG, "RF_ResetConfigToFactoryDefaults");
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		if(mSerial.setSettingsDefault()) return 0;

		return -1;
	}
	/**
	* Get RFID reader's RF region.
	*
	* @return RF region {@link SDConsts.RFRegion} or a negative error code
	*/	
	public int RF_GetRegion() {

		LogUtil.log(3, D, TAG, "RF_GetRegion");
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		return mSerial.indyGetOemSetting('f');
	}
	/**
	* Set RFID reader's RF region for specific country. The region must be supported by the module model.
	*
	* @param RFRegion - Region Type {@link SDConsts.RFRegion}
	*
	* @return 0 on success or a negative error code
	*/	
	public int RF_SetRegion(int RFRegion) {
		String serialStr;
		int regionType = -1;
		int ret = -1;
		LogUtil.log(3, D, TAG, "RF_SetRegion");

		if((RFRegion > SDConsts.RFRegion.ALGERIA) || (RFRegion < SDConsts.RFRegion.KOREA))
		{
			LogUtil.log(0, true, TAG, "RFRegion range = SDConsts.RFRegion.KOREA ~ SDConsts.RFRegion.ALGERIA");
			return -3;
		}
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		// Command 9 is the same one SD_GetSerialNumber sends, so the model is recognised from
		// markers in the serial number text.
		regionType = mSerial.getModuleRegionType(RFRegion);
		serialStr =  processSDCmdString(Constants.SDCmd.GET_SERIAL_NUMBER);

		// A null reply skips every model check and the write still goes ahead. A failed read also
		// passes all checks, because it is mapped to "Error" or "Timeout error", which contain no
		// marker.
		if(serialStr != null) {
			// Each model marker in the serial number permits exactly one module region type. A
			// mismatch returns -1 before anything is written.
			if(serialStr.contains("RFR900J1") && regionType != SerProtocol.MODULE_TYPE_JP_1)
			{
				LogUtil.log(0, true, TAG, "This RFR900 can't change to other region except JAPAN_1.");
				return -1;
			}
			if(serialStr.contains("RFR900J2") && regionType != SerProtocol.MODULE_TYPE_JP_2)
			{
				LogUtil.log(0, true, TAG, "This RFR900 can't change to other region except JAPAN_2.");
				return -1;
			}
			if(serialStr.contains("RFR900W") && regionType != SerProtocol.MODULE_TYPE_EU)
			{
				LogUtil.log(0, true, TAG, "Not supported region.");
				return -1;
			}
			if(serialStr.contains("RFR900C") && regionType != SerProtocol.MODULE_TYPE_CH)
			{
				LogUtil.log(0, true, TAG, "This RFR900 can't change to other region except CHINA.");
				return -1;
			}
			if(serialStr.contains("RFR900N") && regionType != SerProtocol.MODULE_TYPE_FCC)
			{
				LogUtil.log(0, true, TAG, "Not supported region.");
				return -1;
			}
		}

		// CHINA, JAPAN_1, JAPAN_2 are always written
		if(RFRegion == SDConsts.RFRegion.CHINA || RFRegion == SDConsts.RFRegion.JAPAN_1 || RFRegion == SDConsts.RFRegion.JAPAN_2){
			ret=  mSerial.indySetOemSetting('f', Integer.toString(RFRegion));
		}else{
			// For the other regions an unchanged value is not rewritten. The handler still
			// receives messages 21 and 22, and the call returns 0.
			int curRegion = mSerial.indyGetOemSetting('f');
			if(curRegion == RFRegion)
			{
				mSerial.sendMessage(SDConsts.Msg.RFMsg, SDConsts.RFCmdMsg.REGION_CHANGE_START, 0, null);
				mSerial.sendMessage(SDConsts.Msg.RFMsg, SDConsts.RFCmdMsg.REGION_CHANGE_END, 0, null);
				return 0;
			}
			ret = mSerial.indySetOemSetting('f', Integer.toString(RFRegion));	
		}
		return ret;
	}
	/**
	* Get RFID reader's available RF Regions.
	*
	* @return returns available RF Regions and int codes. <br>
	* <pre><code>Example: 'RFRegion:CHINA=7;'
<br>
<b>String[] parts = str.split("[:=;]");</b>
<br>
parts.length = 3 <br>
parts[0] = "RFRegion" <br>
parts[1] = "CHINA" <br>
parts[2] = "7"</code></pre>
	*/	
	public String RF_GetAvailableRegionAtThisDevice() {
		// Each NAME=code pair carries a code that RF_SetRegion accepts. On a failed guard the
		// result is a bare error number, so check for the "RFRegion:" prefix before splitting.
		String serialStr = "";
		LogUtil.log(3, D, TAG, "RF_GetAvailableRegionAtThisDevice");

		if(checkSerialBlockState()) return Integer.toString(-4);
		if(!checkCondition()) return Integer.toString(-7);
		if(checkCmdRunningState()) return Integer.toString(-4);
		if(!isSDConnected()) return Integer.toString(-5);

		serialStr =  processSDCmdString(Constants.SDCmd.GET_SERIAL_NUMBER);
		//determine model
		if(serialStr != null) {
			if(serialStr.contains("RFR900J1"))
			{
				return "RFRegion:JAPAN_1=13;";
			}
			else if(serialStr.contains("RFR900J2"))
			{
				return "RFRegion:JAPAN_2=14;";
			}
			//W model
			else if(serialStr.contains("RFR900W"))
			{
				return "RFRegion:ETSI=1;INDIA=9;IRAN=11;JORDAN=15;PAKISTAN=19;MOROCCO=17;RUSSIA=29;";
			}
			//C model
			else if(serialStr.contains("RFR900C"))
			{
				return "RFRegion:CHINA=7;";
			}
			//N model
			else if(serialStr.contains("RFR900N"))
			{
				return "RFRegion:KOREA=0;FCC=2;AUSTRALIA=3;BANGLADESH=4;BRAZIL=5;BRUNEI=6;HONGKONG=8;INDONESIA=10;ISRAEL=12;MALAYSIA=16;NEW_ZEALAND=18;PERU=20;PHILIPPINES=21;SINGAPORE=22;SOUTH_AFRICA=23;TAIWAN=24;THAILAND=25;URUGUAY=26;VENEZUELA=27;VIETNAM=28;ALGERIA=30;";
			}
		}
		// Returned for an unrecognised model and for a null serial number reply.
		return "RFRegion:UNKNOWN=-1;";
	}
	
	/**
	 * Picks the default region from the model marker: 1 for one marker, 2 for another. Any other
	 * model, including the "RFR900J" family, returns -1 without writing. An unchanged region is
	 * handled as in RF_SetRegion.
	 */
	@Deprecated
	private int RF_SetRegionAuto() {

		LogUtil.log(3, D, TAG, "RF_SetRegionAuto");
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		String serialStr ="";
		int defaultRegion = -1;
		serialStr =  processSDCmdString(Constants.SDCmd.GET_SERIAL_NUMBER);
		if(serialStr == null) return -1;
		//determine model	
		if(serialStr.contains("RFR900W"))
		{
			defaultRegion = SDConsts.RFRegion.ETSI;
		}
		else if(serialStr.contains("RFR900N"))
		{
			defaultRegion = SDConsts.RFRegion.FCC;
		}
		else if(serialStr.contains("RFR900J"))
		{
			// japan models are not supported
			defaultRegion = -1;
		}
		if(defaultRegion <= -1)
		{
			return -1;
		}
		int curRegion = mSerial.indyGetOemSetting('f');
		if(curRegion == defaultRegion)
		{
			mSerial.sendMessage(SDConsts.Msg.RFMsg, SDConsts.RFCmdMsg.REGION_CHANGE_START, 0, null);
			mSerial.sendMessage(SDConsts.Msg.RFMsg, SDConsts.RFCmdMsg.REGION_CHANGE_END, 0, null);
			return 0;
		}

		return mSerial.indySetOemSetting('f', Integer.toString(defaultRegion));
	}
	
	/**
	* Get RFID reader's lib version.
	*
	* @return RFID lib version or "Error"
	*/	
	public String RF_GetLibVersion() {

		LogUtil.log(3, D, TAG, "RF_GetLibVersion");
		if(checkSerialBlockState()) return "Error";
		if(!checkCondition()) return "Error";
		if(!isSDConnected()) return "Error";

		return mSerial.indyGetSetting('k');
	}
	/**
	* Open RFID reader and create own protocol handler.
	*
	* @return true if reader is open, false if opening the reader fails.
	*/	
	public boolean RF_Open() {

		LogUtil.log(3, D, TAG, "RF_Open");

		// The company ID is set before anything else, even if the open later fails. This overload
		// always uses the "default" client ID.
		mCompanyId = ClientId.getClientID(ClientId.KEY_DEFAULT);

		// This block is skipped when mHandler is null, as it is after RF_Close. getReader sets the
		// handler again. SerProtocol is created only once and reused by later opens.
		if(mContext != null && mHandler != null)
		{
			if(mSerial == null)
			{
				mSerial = new SerProtocol(mContext, mHandler);
			}
			else
			{
				mSerial.reInit(mContext, mHandler);
			}
		}

		if(mSerial != null)
		{
			return mSerial.openSled();
		}

		return false;
	}
	/**
	* Open RFID reader with setting company ID and create own protocol handler. 
	*
	* @param clientId - company Id
	*
	* @return true if reader is open, false if opening the reader fails.
	*/	
	public boolean RF_Open(String clientId) {

		LogUtil.log(3, D, TAG, "RF_Open");

		mCompanyId = ClientId.getClientID(clientId);

		if(mContext != null && mHandler != null)
		{
			if(mSerial == null)
			{
				mSerial = new SerProtocol(mContext, mHandler);
			}
			else
			{
				mSerial.reInit(mContext, mHandler);
			}
		}

		if(mSerial != null)
		{
			return mSerial.openSled();
		}
		return false;
	}
	/**
	* Close RFID reader and remove own protocol handler.
	*
	* @return true if reader is closed, false if reader or serial is not available.
	*/	
	public boolean RF_Close() {

		LogUtil.log(3, D, TAG, "RF_Close");

		if(!isReaderAvailable()) return false;
		if(!isSerialAvailable()) return false;

		// The disconnect runs before the serial port is closed, and its result is ignored. mSerial
		// itself is kept, so a later RF_Open reuses it.
		SD_Disconnect();
		mSerial.closeSerial();

		if(mHandler != null) mHandler = null;
		return true;
	}
	/**
	* Get RFID reader's Rssi tracking state
	*
	* @return Rssi tracking state {@link SDConsts.RFRssi} or a negative error code
	*/	
	public int RF_GetRssiTrackingState() {

		LogUtil.log(3, D, TAG, "RF_GetRssiTrackingState");
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(!isSDConnected()) return -5;

		String toggle =mSerial.indyGetSetting('i');
		// A null or empty reply maps to -1. Otherwise the text is parsed as an integer.
		if(toggle == null || toggle == "") return -1;

		return Utils.StrToInt(toggle);
	}
	/**
	* Set RFID reader's Rssi tracking state.
	*
	* @param RFRssi - {@link SDConsts.RFRssi}
	*
	* @return 0 on success or a negative error code
	*/	
	public int RF_SetRssiTrackingState(int RFRssi) {

		LogUtil.log(3, D, TAG, "RF_SetRssiTrackingState");
		if(RFRssi > SDConsts.RFRssi.ON || RFRssi < SDConsts.RFRssi.OFF)
		{
			LogUtil.log(0, true, TAG, "RFRssi range = SDConsts.RFRssi.ON or SDConsts.RFRssi.OFF");
			return -3;
		}
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(!isSDConnected()) return -5;

		return mSerial.indySetSetting('i', Integer.toString(RFRssi));
	}
	/**
	* Get RFID reader's session
	*
	* @return RFSession - {@link SDConsts.RFSession} or a negative error code
	*/	
	public int RF_GetSession() {

		LogUtil.log(3, D, TAG, "RF_GetSession");
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(!isSDConnected()) return -5;

		String session = mSerial.indyGetSetting('S');
		if(session == "") return -1;

		return Utils.StrToInt(session);
	}
	/**
	* Set RFID reader's session
	*
	* @param RFSession - {@link SDConsts.RFSession}
	*
	* @return 0 on success or a negative error code
	*/	
	public int RF_SetSession(int RFSession) {		

		LogUtil.log(3, D, TAG, "RF_SetSession");
		if(RFSession > SDConsts.RFSession.SESSION_S3 || RFSession < SDConsts.RFSession.SESSION_S0)
		{
			LogUtil.log(0, true, TAG, "RFSession range = SDConsts.RFSession.SESSION_S0 ~ SDConsts.RFSession.SESSION_S3");
			return -3;
		}
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(!isSDConnected()) return -5;

		return mSerial.indySetSetting('S', Integer.toString(RFSession));
	}
	/**
	* Get RFID reader's toggle flag 
	*
	* @return toggle - {@link SDConsts.RFToggle} or a negative error code
	*/	
	public int RF_GetToggle() {

		LogUtil.log(3, D, TAG, "RF_GetToggle");
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		return mSerial.indyGetRegSetting('T');
	}
	/**
	* Set RFID reader's toggle flag
	*
	* @param RFToggle - {@link SDConsts.RFToggle}
	*
	* @return 0 on success or a negative error code
	*/	
	public int RF_SetToggle(int RFToggle) {

		LogUtil.log(3, D, TAG, "RF_SetToggle");
		if(RFToggle > SDConsts.RFToggle.ON || RFToggle < SDConsts.RFToggle.OFF)
		{
			LogUtil.log(0, true, TAG, "RFToggle range = SDConsts.RFToggle.ON or SDConsts.RFToggle.OFF");
			return -3;
		}
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		return mSerial.indySetRegSetting('T', Integer.toString(RFToggle), null ,null ,"0");
	}
	/**
	* Remove the selection criteria of RFID tags
	*
	* @return 0 on success or a negative error code
	*/	
	public int RF_RemoveSelection() {

		LogUtil.log(3, D, TAG, "RF_RemoveSelection");
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;


		return mSerial.indySetRegSetting('n', "0", null ,"0" ,"0");
	}
	/**
	* Set selection criteria to pre-select specific tags. 1 to 8 criteria may be set.
	*
	* @param selectionCriteria - {@link SelectionCriterias}
	*
	* @return 0 on success or a negative error code
	*/	
	public int RF_SetSelection(SelectionCriterias selectionCriteria) {

		LogUtil.log(3, D, TAG, "RF_SetSelection");
		// Accepts from 1 to 8 criteria. A null object returns -3 before any serial state is read.
		if(selectionCriteria == null || selectionCriteria.getCriteria().size() < SelectionCriterias.CRITERIA_MIN_COUNT || selectionCriteria.getCriteria().size() > SelectionCriterias.CRITERIA_MAX_COUNT)
		{
			LogUtil.log(0, true, TAG, "selectionCriteria is null or selectionCriteria's size < SelectionCriterias.CRITERIA_MIN_COUNT or size > SelectionCriterias.CRITERIA_MAX_COUNT");
			return -3;
		}
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		// Criteria are written with 's' but read back in RF_GetSelection with 'O'.
		return mSerial.indySetRegSelSetting('s', selectionCriteria);
	}
	/**
	* Get the selection criteria set by the user.
	*
	* @return SelectionCriterias object on success, null on failure
	*/	
	public SelectionCriterias RF_GetSelection() {

		LogUtil.log(3, D, TAG, "RF_GetSelection");
		if(checkSerialBlockState()) return null;
		if(!checkCondition()) return null;
		if(checkCmdRunningState()) return null;
		if(!isSDConnected()) return null;

		return mSerial.indyGetRegSelSetting('O');
	}
	/**
	* Reboot the RFID module.
	*
	* @return 0 on success or a negative error code
	*/	
	public int RF_ModuleReboot() {

		LogUtil.log(3, D, TAG, "RF_ModuleReboot");
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		// The reboot is sent through the register read path, and its result is returned as is.
		return mSerial.indyGetRegSetting('R');
	}
	/**
	* Get RFID reader's dwell time
	*
	* @return dwell time in milliseconds or a negative error code
	*/	
	public int RF_GetDwelltime() {

		LogUtil.log(3, D, TAG, "RF_GetDwelltime");
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		return mSerial.indyGetRegSetting('j');
	}
	/**
	* Set RFID reader's dwell time
	*
	* @param RFDwell - dwell time in milliseconds, range is 100~400
	*
	* @return 0 on success or a negative error code
	*/	
	public int RF_SetDwelltime(int RFDwell) {

		LogUtil.log(3, D, TAG, "RF_GetDwelltime");
		if(RFDwell > SDConsts.RFDwell.MAX_DWELL || RFDwell < SDConsts.RFDwell.MIN_DWELL)
		{
			LogUtil.log(0, true, TAG, "RFDwell range = SDConsts.RFDwell.MIN_DWELL ~ SDConsts.RFDwell.MAX_DWELL");
			return -3;
		}
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		return mSerial.indySetRegSetting('j', Integer.toString(RFDwell), null ,null ,"0");
	}
	/**
	* Get RFID Firmware version
	*
	* @return RFID Firmware version or "Error"
	*/	
	public String RF_GetRFIDVersion() {

		LogUtil.log(3, D, TAG, "RF_GetRFIDVersion");
		if(checkSerialBlockState()) return "Error";
		if(!checkCondition()) return "Error";
		if(checkCmdRunningState()) return "Error";
		if(!isSDConnected()) return "Error";

		// The numeric version is turned into text, so a negative error from the register read
		// comes back as that number rather than "Error".
		return Integer.toString(mSerial.indyGetRegSetting('K'));
	}
	/**
	* RFID Firmware update. The reader must be connected and charging.
	*
	* @param filepath - binary file path
	*
	* @return 0 on success or a negative error code
	*/	
	public int RF_UpdateRFIDFirmware(String filepath) {

		LogUtil.log(3, D, TAG, "RF_UpdateRFIDFirmware");
		if(filepath == null) return -3;

		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;
		// Only a charge state of exactly 1 allows the update. Any error code from the charge query
		// also returns -14. The query repeats the same guards.
		if(SD_GetChargeState() != SDConsts.SDChargeState.ON) return -14;

		return mSerial.indyUpdateFW(filepath);
	}
	/**
	* Get RFID reader's inventory session target
	*
	* @return RF Inventory Session Target {@link SDConsts.RFInvSessionTarget} or a negative error code
	*/	
	public int RF_GetInventorySessionTarget() {

		LogUtil.log(3, D, TAG, "RF_GetInventorySessionTarget");
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(!isSDConnected()) return -5;

		String toggle =mSerial.indyGetSetting('m');

		if(toggle == "") return -1;

		return Utils.StrToInt(toggle);
	}
	/**
	* Set RFID reader's inventory session target
	*
	* @param RFInvSessionTarget - {@link SDConsts.RFInvSessionTarget}
	*
	* @return 0 on success or a negative error code
	*/	
	public int RF_SetInventorySessionTarget(int RFInvSessionTarget) {

		LogUtil.log(3, D, TAG, "RF_SetInventorySessionTarget");
		if(RFInvSessionTarget > SDConsts.RFInvSessionTarget.TARGET_B || RFInvSessionTarget < SDConsts.RFInvSessionTarget.TARGET_A)
		{
			LogUtil.log(0, true, TAG, "RFInvSessionTarget range = SDConsts.RFInvSessionTarget.TARGET_A ~ SDConsts.RFInvSessionTarget.TARGET_B");
			return -3;
		}
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(!isSDConnected()) return -5;

		return mSerial.indySetSetting('m', Integer.toString(RFInvSessionTarget));
	}
	/**
	* Start tag inventory. Results are delivered by callback messages.
	*
	* @param turboMode - true : Use turbo inventory mode. false : Disable turbo inventory mode.
	* @param enableSelection - true : Use preselected inventory mode. false : Disable preselected inventory mode
	* @param ignorePC - true : ignore pc, else use pc
	*
	* @return 0 on success or a negative error code
	*/	
	public int RF_PerformInventory(boolean turboMode, boolean enableSelection, boolean ignorePC) {

		LogUtil.log(3, D, TAG, "RF_PerformInventory");

		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;
		// Trigger mode 0 is RFID. Any other value, including an error code, returns -6.
		if(!isRFIDMode()) return -6;

		// refuse inventory on low battery
		int battLevel = processSDCmd(Constants.SDCmd.GET_BATTERY_STATUS);
		if(battLevel <= SDConsts.LOW_BATTERY_PERCENT) return -12;

		// Each tag operation passes its own command letter when applying or clearing the
		// preselection. A false result aborts the operation with -1.
		if(!mSerial.enableSelection(enableSelection, 'I')) return -1;

		return mSerial.indyInventory(turboMode, ignorePC);
	}
	/**
	* Stop tag inventory.
	*
	* @return 0 on success or a negative error code
	*/	
	public int RF_StopInventory() {

		LogUtil.log(3, D, TAG, "RF_StopInventory");

		// Only availability is checked here, not the busy or connection state.
		// checkCmdRunningState treats every nonzero state as busy, including the running-inventory
		// state 16, so a stop request would be refused.
		if(!isReaderAvailable()) return -1;
		if(!isSerialAvailable()) return -1;

		return mSerial.indyStop();
	}
	/**
	* Write tag data in block format 
	*
	* @param RFMemType - MemType {@link SDConsts.RFMemType}
	* @param offset - offset of start word address
	* @param data - data string
	* @param accessPassword - access password, 8 characters
	*
	* @return 0 on success or a negative error code
	*/	
	public int RF_BlockWrite(int RFMemType, int offset, String data, String accessPassword) {

		LogUtil.log(3, D, TAG, "RF_BlockWrite");
		if(checkMemType(RFMemType) == -3) return -3;
		if(checkAccessPassword(accessPassword) == -3) return -3;

		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		return mSerial.indyBlockWrite(RFMemType, offset, data, accessPassword);
	}
	/**
	* Block permalock command
	*
	* @param blockPtr - start of permalock mask
	* @param blockRange - range of the mask
	* @param action - read permalock bits or permanently lock blocks
	* @param accessPassword - access password, 8 characters
	*
	* @return 0 on success or a negative error code
	*/	
	public int RF_BlockPermalock(int blockPtr, int blockRange, int action, String accessPassword) {

		LogUtil.log(3, D, TAG, "RF_BlockPermalock");
		// Only the password is validated. Block pointer, range and action go to the module
		// unchecked.
		if(checkAccessPassword(accessPassword) == -3) return -3;

		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		return mSerial.indyBlockPermaLock(blockPtr, blockRange, action, accessPassword);
	}
	/**
	* Erase tag data in block format.
	*
	* @param RFMemType - MemType {@link SDConsts.RFMemType}
	* @param offset - offset of start word address
	* @param count - word count to erase
	* @param accessPassword - access password, 8 characters
	*
	* @return 0 on success or a negative error code
	*/
	public int RF_BlockErase(int RFMemType, int offset, int count, String accessPassword) {

		LogUtil.log(3, D, TAG, "RF_BlockErase");
		if(checkMemType(RFMemType) == -3) return -3;
		if(checkAccessPassword(accessPassword) == -3) return -3;

		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		return mSerial.indyBlockErase(RFMemType, offset, count, accessPassword);
	}
	/**
	* Disables a tag; selection criteria is applicable.
	*
	* @param killPassword - kill password, 8 characters
	* @param accessPassword - access password, 8 characters
	* @param enableSelection - true : Use preselected inventory mode. false : Disable preselected inventory mode
	*
	* @return 0 on success or a negative error code
	*/	
	public int RF_KILL(String killPassword, String accessPassword, boolean enableSelection) {

		LogUtil.log(3, D, TAG, "RF_KILL");
		if(checkKillPassword(killPassword) == -3) return -3;
		if(checkAccessPassword(accessPassword) == -3) return -3;

		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		if(!mSerial.enableSelection(enableSelection, 'E'))
		{
			LogUtil.log(0, true, TAG, "Please, Set selection");
			return -1;
		}

		return mSerial.indyKill(killPassword, accessPassword);
	}
	/**
	* Lock/Unlock the mem bank and access.
	*
	* @param lockMask - lock mask, 4 characters
	* @param action - action, 4 characters
	* @param accessPassword - access password, 8 characters
	* @param enableSelection - true : Use preselected inventory mode. false : Disable preselected inventory mode
	*
	* @return 0 on success or a negative error code
	*/	
	public int RF_LOCK(String lockMask, String action, String accessPassword, boolean enableSelection) {

		LogUtil.log(3, D, TAG, "RF_LOCK");
		// The lock mask and the action must each be exactly 4 characters.
		if(lockMask == null || lockMask.length() != SDConsts.LOCK_MASK_LENGTH)
		{
			LogUtil.log(0, true, TAG, "Mask error. Correct length = SDConsts.LOCK_MASK_LENGTH");
			return -3;
		}
		if(action == null || action.length() != SDConsts.LOCK_ACTION_LENGTH)
		{
			LogUtil.log(0, true, TAG, "Action error. Correct length = SDConsts.LOCK_ACTION_LENGTH");
			return -3;
		}

		if(checkAccessPassword(accessPassword) == -3) return -3;

		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		if(!mSerial.enableSelection(enableSelection, 'F')) return -1;

		return mSerial.indyLock(lockMask, action, accessPassword);	
	}
	/**
	* Read the specified mem bank.
	*
	* @param RFMemType - MemType {@link SDConsts.RFMemType}
	* @param startlocation - offset of start word address
	* @param length - word count to read
	* @param accessPassword - access password, 8 characters
	* @param enableSelection - true : Use preselected inventory mode. false : Disable preselected inventory mode
	*
	* @return 0 on success or a negative error code
	*/	
	public int RF_READ(int RFMemType, int startlocation, int length, String accessPassword, boolean enableSelection) {

		LogUtil.log(3, D, TAG, "RF_READ");
		if(checkMemType(RFMemType) == -3) return -3;
		if(checkAccessPassword(accessPassword) == -3) return -3;

		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		if(!mSerial.enableSelection(enableSelection, 'g')) return -1;

		return mSerial.indyRead(RFMemType, startlocation, length, accessPassword);
	}
	/**
	* Write the specified data.
	*
	* @param RFMemType - MemType {@link SDConsts.RFMemType}
	* @param startlocation - offset of start word address
	* @param data - data string
	* @param accessPassword - access password, 8 characters
	* @param enableSelection - true : Use preselected inventory mode. false : Disable preselected inventory mode
	*
	* @return 0 on success or a negative error code
	*/	
	public int RF_WRITE(int RFMemType, int startlocation, String data, String accessPassword, boolean enableSelection) {

		LogUtil.log(3, D, TAG, "RF_WRITE");
		if(checkMemType(RFMemType) == -3) return -3;
		if(checkAccessPassword(accessPassword) == -3) return -3;

		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		if(!mSerial.enableSelection(enableSelection, 'G')) return -1;

		return mSerial.indyWrite(RFMemType, startlocation, data, accessPassword, 'G');
	}
	/**
	* Write a new access password.
	*
	* @param data - new access password string
	* @param accessPassword - current access password, 8 characters
	* @param enableSelection - true : Use preselected inventory mode. false : Disable preselected inventory mode
	*
	* @return 0 on success or a negative error code
	*/	
	public int RF_WriteAccessPassword(String data, String accessPassword, boolean enableSelection) {
		LogUtil.log(3, D, TAG, "RF_WriteAccessPassword");
		if(checkAccessPassword(accessPassword) == -3) return -3;

		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		// Only the current password is checked. The new password in data is passed on without a
		// length check.
		if(!mSerial.enableSelection(enableSelection, 'h')) return -1;

		// reserved memory bank, word 2
		return mSerial.indyWrite(SDConsts.RFMemType.RESERVED, 2, data, accessPassword, 'h');
	}
	/**
	* Write a new kill password.
	*
	* @param data - new kill password string
	* @param accessPassword - current access password, 8 characters
	* @param enableSelection - true : Use preselected inventory mode. false : Disable preselected inventory mode
	*
	* @return 0 on success or a negative error code
	*/	
	public int RF_WriteKillPassword(String data, String accessPassword, boolean enableSelection) {
		LogUtil.log(3, D, TAG, "RF_WriteKillPassword");
		if(checkAccessPassword(accessPassword) == -3) return -3;

		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		if(!mSerial.enableSelection(enableSelection, 'H')) return -1;

		// reserved memory bank, word 0
		return mSerial.indyWrite(SDConsts.RFMemType.RESERVED, 0, data, accessPassword, 'H');
	}
	/**
	* Write the specified data to the EPC memory bank at the given offset.
	*
	* @param startlocation - start word address
	* @param data - new data string
	* @param accessPassword - current access password, 8 characters
	* @param enableSelection - true : Use preselected inventory mode. false : Disable preselected inventory mode
	*
	* @return 0 on success or a negative error code
	*/	
	public int RF_WriteTagID(int startlocation, String data, String accessPassword, boolean enableSelection) {
		LogUtil.log(3, D, TAG, "RF_WriteTagID");
		if(checkAccessPassword(accessPassword) == -3) return -3;

		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		if(!mSerial.enableSelection(enableSelection, 'J')) return -1;

		return mSerial.indyWrite(SDConsts.RFMemType.EPC, startlocation, data, accessPassword, 'J');
	}
	/**
	* Get SLED firmware version.
	*
	* @return SLED firmware version string
	*/	
	public String SD_GetVersion() {

		LogUtil.log(3, D, TAG, "SD_GetVersion");
		// Guard failures come back as "-4" or "-7", but not being connected comes back as "Error".
		if(checkSerialBlockState()) return Integer.toString(-4);
		if(!checkCondition()) return Integer.toString(-7);
		if(checkCmdRunningState()) return Integer.toString(-4);
		if(!isSDConnected()) return "Error";

		return processSDCmdString(Constants.SDCmd.GET_VERSION);

	}
	/**
	* Get SLED boot loader version.
	*
	* @return SLED boot loader version string, or "Not Supported API" if the firmware is too old
	*/	
	public String SD_GetBootLoaderVersion() {

		LogUtil.log(3, D, TAG, "SD_GetBootLoaderVersion");
		if(checkSerialBlockState()) return Integer.toString(-4);
		if(!checkCondition()) return Integer.toString(-7);
		if(checkCmdRunningState()) return Integer.toString(-4);
		if(!isSDConnected()) return "Error";
		// checkSupportVersion sends the version command a second time. The firmware date number
		// must be at least 20160608, or the call is refused.
		if(!checkSupportVersion(VerInfo.SLED_VERSION_3)) return "Not Supported API";

		return processSDCmdString(Constants.SDCmd.GET_BOOTLOADER_VERSION);
	}
	/**
	* Get Bluetooth module firmware version.
	*
	* @return Bluetooth firmware version string, or "Not Supported API" if the firmware is too old
	*/	
	public String SD_GetBTVersion() {

		LogUtil.log(3, D, TAG, "SD_GetBTVersion");
		if(checkSerialBlockState()) return Integer.toString(-4);
		if(!checkCondition()) return Integer.toString(-7);
		if(checkCmdRunningState()) return Integer.toString(-4);
		if(!isSDConnected()) return "Error";
		if(!checkSupportVersion(VerInfo.SLED_VERSION_END)) return "Not Supported API";

		return processSDCmdString(Constants.SDCmd.GET_BT_FW_VERSION);
	}


	/**
	* Get battery status
	*
	* @return {@link SDConsts.SDBatteryState} or a negative error code
	*/	
	public int SD_GetBatteryStatus() {

		LogUtil.log(3, D, TAG, "SD_GetBatteryStatus");
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		return processSDCmd(Constants.SDCmd.GET_BATTERY_STATUS);
	}
	/**
	* Get SLED's trigger mode
	*
	* @return {@link SDConsts.SDTriggerMode} or a negative error code
	*/	
	public int SD_GetTriggerMode() {

		LogUtil.log(3, D, TAG, "SD_GetTriggerMode");
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		return processSDCmd(Constants.SDCmd.GET_TRIGGER_MODE);
	}
	/**
	* Set the trigger mode of SLED
	*
	* @param SDTriggerMode - {@link SDConsts.SDTriggerMode}
	*
	* @return 0 on success or a negative error code
	*/	
	public int SD_SetTriggerMode(int SDTriggerMode) {

		LogUtil.log(3, D, TAG, "SD_SetTriggerMode");
		if(SDTriggerMode > SDConsts.SDTriggerMode.BARCODE || SDTriggerMode < SDConsts.SDTriggerMode.RFID)
		{
			LogUtil.log(0, true, TAG, "SDTriggerMode range = SDConsts.SDTriggerMode.RFID ~ SDConsts.SDTriggerMode.BARCODE");
			return -3;
		}

		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		return processSDCmd(Constants.SDCmd.SET_TRIGGER_MODE, Utils.getByteFromInteger(SDTriggerMode));


	}
	/**
	* Request connection to SLED. The result is delivered by callback message.
	*
	* @return 0 on success or a negative error code
	*/	
	public int SD_Connect() {

		LogUtil.log(3, D, TAG, "SD_Connect");
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(mSerial.GetState() == Constants.RS_SD_CONNECT)
		{
			LogUtil.log(1, true, TAG, "Wait now is connecting... ");
			return -8;
		}
		if(checkCmdRunningState()) return -4;

		// A result of 1 means already connected and returns -10. A result of 0 starts a connect.
		// Anything else, such as -4 or -7 from the query, is reported as -32.
		int connectState = SD_GetConnectState();
		if(connectState == SDConsts.SDConnectState.CONNECTED) return -10;
		else if(connectState == SDConsts.SDConnectState.DISCONNECTED)
		{
			// clear state left from a previous connection
			mSerial.clearThreadCollection();
			return mSerial.processSDCmd(Constants.SDCmd.CONNECT);
		}
		return -32;
	}
	/**
	* Request disconnection from SLED. The result is delivered by callback message.
	*
	* @return 0 on success or a negative error code
	*/	
	public int SD_Disconnect() {

		LogUtil.log(3, D, TAG, "SD_Disconnect");
		// Disconnect skips the block and busy checks, so it can run while a command is in
		// progress, and so does its connect-state query. The state is read once and reused. A
		// disconnect already in progress returns -8.
		if(!checkCondition()) return -7;

		int state = mSerial.GetState();

		if(state == Constants.RS_SD_DISCONNECT)
		{
			LogUtil.log(1, true, TAG, "Wait now is disconnecting... ");
			return -8;
		}
		if(state == Constants.RS_INVENTORY)	RF_StopInventory();

		int connectState = mSerial.processSDCmd(Constants.SDCmd.GET_CONNECT_STATE);
		if(connectState == SDConsts.SDConnectState.CONNECTED)
		{
			return mSerial.processSDCmd(Constants.SDCmd.DISCONNECT);
		}
		else if(connectState == SDConsts.SDConnectState.DISCONNECTED)
		{
			return -9;
		}
		return -32;
	}
	/**
	* Set the buzzer level of SLED
	*
	* @param SDBuzzerLevel - {@link SDConsts.SDBuzzerLevel}
	*
	* @return 0 on success or a negative error code
	*/	
	public int SD_SetBuzzerLevel(int SDBuzzerLevel) {

		LogUtil.log(3, D, TAG, "SD_SetBuzzerLevel int");
		if(SDBuzzerLevel > SDConsts.SDBuzzerLevel.HIGH || SDBuzzerLevel < SDConsts.SDBuzzerLevel.LOW)
		{
			LogUtil.log(0, true, TAG, "SDBuzzerLevel range = SDConsts.SDBuzzerLevel.LOW ~ SDConsts.SDBuzzerLevel.HIGH");
			return -3;
		}
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		return processSDCmd(Constants.SDCmd.SET_BUZZER_LEVEL, Utils.getByteFromInteger(SDBuzzerLevel));
	}
	/**
	* Get the buzzer level of SLED
	*
	* @return current {@link SDConsts.SDBuzzerLevel} or a negative error code
	*/	
	public int SD_GetBuzzerLevel() {

		LogUtil.log(3, D, TAG, "SD_GetBuzzerLevel");
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		return processSDCmd(Constants.SDCmd.GET_BUZZER_LEVEL);
	}
	/**
	* Set the SLED auto sleep timeout
	*
	* @param SDSleepTimeout - {@link SDConsts.SDSleepTimeout}
	*
	* @return 0 on success or a negative error code
	*/	
	public int SD_SetAutoSleepTimeout(int SDSleepTimeout) {

		LogUtil.log(3, D, TAG, "SD_SetAutoSleepTimeout int");
		if(SDSleepTimeout > SDConsts.SDSleepTimeout.MIN_10 || SDSleepTimeout < SDConsts.SDSleepTimeout.NO_SLEEP)
		{
			LogUtil.log(0, true, TAG, "SDSleepTimeout range = SDConsts.SDSleepTimeout.NO_SLEEP ~ SDConsts.SDSleepTimeout.MIN_10");
			return -3;
		}
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		return processSDCmd(Constants.SDCmd.SET_AUTO_SLEEP_TIMEOUT, Utils.getByteFromInteger(SDSleepTimeout));
	}
	/**
	* Get device auto sleep timeout
	*
	* @return sleep timeout {@link SDConsts.SDSleepTimeout} or a negative error code
	*/	
	public int SD_GetAutoSleepTimeout() {

		LogUtil.log(3, D, TAG, "SD_GetAutoSleepTimeout");
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		return processSDCmd(Constants.SDCmd.GET_AUTO_SLEEP_TIMEOUT);
	}
	/**
	* Get the device connect state.
	*
	* @return device state {@link SDConsts.SDConnectState} or a negative error code
	*/	
	public int SD_GetConnectState() {

		LogUtil.log(3, D, TAG, "SD_GetConnectState");
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;

		return processSDCmd(Constants.SDCmd.GET_CONNECT_STATE);
	}
	/**
	* Enable or mute the SLED beep
	*
	* @param SDBuzzerMute - {@link SDConsts.SDBuzzerState}
	*
	* @return 0 on success or a negative error code
	*/
	public int SD_SetBuzzerEnable(int SDBuzzerMute) {

		LogUtil.log(3, D, TAG, "SD_SetBuzzerEnable");
		if(SDBuzzerMute > SDConsts.SDBuzzerState.NOISY || SDBuzzerMute < SDConsts.SDBuzzerState.MUTE)
		{
			LogUtil.log(0, true, TAG, "SDBuzzerState range = SDConsts.SDBuzzerState.MUTE or SDConsts.SDBuzzerState.NOISY");
			return -3;
		}
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		// The 0 or 1 value is cast directly to a byte, unlike the other setters, which go through
		// getByteFromInteger.
		return processSDCmd(Constants.SDCmd.SET_BUZZER_MUTE, (byte)SDBuzzerMute);
	}
	/**
	* Get SLED device beep enable state
	*
	* @return state {@link SDConsts.SDBuzzerState} or a negative error code
	*/	
	public int SD_GetBuzzerState() {

		LogUtil.log(3, D, TAG, "SD_GetBuzzerState");
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		return processSDCmd(Constants.SDCmd.GET_BUZZER_MUTE);
	}
	/**
	* Wake up SLED. A wakeup callback message is sent after a delay.
	*
	* @return result of the wakeup request, or a negative error code
	*/	
	public int SD_Wakeup() {

		LogUtil.log(3, D, TAG, "SD_Wakeup");
		if(!checkCondition()) return -7;
		int result = -1;
		int timeDelay = 850;
		if(mSerial != null)
		{
			// Only reader and serial availability are checked, so wakeup can be sent while the
			// sled is asleep or disconnected. Message 47 is posted 850 ms after the wakeup
			// request.
			result = mSerial.wakeupSerial();
			mSerial.sendDelayedMessage(SDConsts.Msg.SDMsg, SDConsts.SDCmdMsg.SLED_WAKEUP, 0, null, timeDelay);
		}

		return result;
	}
	/**
	* Get charging state
	*
	* @return charging state or a negative error code
	*/	
	public int SD_GetChargeState() {

		LogUtil.log(3, D, TAG, "SD_GetChargeState");
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		return processSDCmd(Constants.SDCmd.GET_CHARGE_STATE);
	}

	/**
	* Get SLED serial number
	*
	* @return SLED serial number string
	*/	
	public String SD_GetSerialNumber() {

		LogUtil.log(3, D, TAG, "SD_GetSerialNumber");
		if(checkSerialBlockState()) return Integer.toString(-4);
		if(!checkCondition()) return Integer.toString(-7);
		if(checkCmdRunningState()) return Integer.toString(-4);
		if(!isSDConnected()) return "Error";

		return processSDCmdString(Constants.SDCmd.GET_SERIAL_NUMBER);
	}

	/**
	* Update SLED firmware. The reader must be connected and charging.
	*
	* @param filepath - SLED firmware file path
	*
	* @return 0 on success or a negative error code
	*/	
	public int SD_UpdateSLEDFirmware(String filepath) {

		LogUtil.log(3, D, TAG, "SD_UpdateSLEDFirmware");

		if(filepath == null) return -3;

		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;
		if(SD_GetChargeState() != SDConsts.SDChargeState.ON) return -14;

		return mSerial.sledUpdateFW(filepath, false, false);

	}
	@Deprecated
	private int SD_UpdateSLEDBootloader(String filepath)
	{
		LogUtil.log(3, D, TAG, "SD_UpdateSLEDBootloader");

		if(filepath == null) return -3;

		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;
		if(SD_GetChargeState() != SDConsts.SDChargeState.ON) return -14;

		return mSerial.sledUpdateFW(filepath, false, true);
	}
	/**
	* Smart update SLED firmware. The reader must be connected and charging.
	*
	* @param filepath - SLED firmware file path
	*
	* @return 0 on success or a negative error code
	*/	
	public int SD_SmartUpdateSLEDFirmware(String filepath)
	{
		LogUtil.log(3, D, TAG, "SD_SmartUpdateSLEDFirmware");

		if(filepath == null) return -3;

		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;
		if(SD_GetChargeState() != SDConsts.SDChargeState.ON) return -14;
		// Smart update additionally needs a firmware date number of at least 20160523, or it
		// returns -36.
		if(!checkSupportVersion(VerInfo.SLED_VERSION_2)) return -36;


		return mSerial.sledUpdateFW(filepath, true, false);
	}
	/**
	* Enable Mode key.
	*
	* @param SDModeKeyState - {@link SDConsts.SDModeKeyState}
	*
	* @return 0 on success or a negative error code
	*/	
	public int SD_SetModeKeyEnable(int SDModeKeyState)
	{
		LogUtil.log(3, D, TAG, "SD_SetModeKeyEnable");
		if(SDModeKeyState > SDConsts.SDModeKeyState.ENABLE || SDModeKeyState < SDConsts.SDModeKeyState.DISABLE)
		{
			LogUtil.log(0, true, TAG, "SDModeKeyState range = SDConsts.SDModeKeyState.DISABLE ~ SDConsts.SDModeKeyState.ENABLE");
			return -3;
		}
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		return processSDCmd(Constants.SDCmd.SET_MODE_KEY_ENABLE, Utils.getByteFromInteger(SDModeKeyState));
	}
	/**
	* Get Mode key status.(Enable/disable)
	*
	* @return mode key status {@link SDConsts.SDModeKeyState} or a negative error code
	*/	
	public int SD_GetModeKeyEnableState()
	{
		LogUtil.log(3, D, TAG, "SD_GetModeKeyEnableState");

		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		return processSDCmd(Constants.SDCmd.GET_MODE_KEY_ENABLE_STATE);
	}
	/**
	* Enable trigger key
	*
	* @param SDTriggerKeyState - {@link SDConsts.SDTriggerKeyState}
	*
	* @return 0 on success or a negative error code
	*/	
	public int SD_SetTriggerKeyEnable(int SDTriggerKeyState)
	{
		LogUtil.log(3, D, TAG, "SD_SetTriggerKeyEnable");
		if(SDTriggerKeyState > SDConsts.SDTriggerKeyState.ENABLE || SDTriggerKeyState < SDConsts.SDTriggerKeyState.DISABLE)
		{
			LogUtil.log(0, true, TAG, "SDTriggerKeyState range = SDConsts.SDTriggerKeyState.DISABLE ~ SDConsts.SDTriggerKeyState.ENABLE");
			return -3;
		}
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		return processSDCmd(Constants.SDCmd.SET_TRIGGER_KEY_ENABLE, Utils.getByteFromInteger(SDTriggerKeyState));
	}
	/**
	* Get trigger key state
	*
	* @return trigger key status {@link SDConsts.SDTriggerKeyState} or a negative error code
	*/	
	public int SD_GetTriggerKeyEnableState()
	{
		LogUtil.log(3, D, TAG, "SD_GetTriggerKeyEnableState");

		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		return processSDCmd(Constants.SDCmd.GET_TRIGGER_KEY_ENABLE_STATE);
	}

	/**
	* Reset SLED configuration to its original values. 
	*
	* @return 0 on success or a negative error code
	*/	
	public int SD_ResetConfiguration()
	{
		LogUtil.log(3, D, TAG, "SD_ResetConfiguration");

		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;
		if(!checkSupportVersion(VerInfo.SLED_VERSION_3)) return -36;

		return processSDCmd(Constants.SDCmd.SLED_RESET_DEFAULT);
	}
	/**
	* Press or release the barcode scanner trigger. 
	*
	* @param isPress - true to press the trigger, false to release it.
	*
	* @return 0 on success or a negative error code
	*/	
	public int BC_SetTriggerState(boolean isPress) {

		LogUtil.log(3, D, TAG, "BC_SetTriggerState");
		// The phone's own battery level is checked before any serial state. At or below 4 the
		// scanner is paused and -12 is returned.
		if(checkBatteryLevel() <= SDConsts.BARCODE_LOW_BATTERY_PERCENT)
		{
			if(mSerial != null) mSerial.pauseBarcode();
			return -12;
		}
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		// When not connected, the trigger-mode check is skipped and the press or release is sent
		// anyway. When connected, the call is refused only if the trigger mode is not 1 and the
		// mode key is enabled.
		if(isSDConnected())
		{
			if(SD_GetTriggerMode() != SDConsts.SDTriggerMode.BARCODE)
			{
				// only refused while the mode key is enabled
				if(SD_GetModeKeyEnableState() == SDConsts.SDModeKeyState.ENABLE)
				{
					return -6;
				}
			}
		}
		if(isPress)
		{
			return mSerial.barcodePressed()?0:-35;
		}
		else
		{
			return mSerial.barcodeReleased()?0:-35;
		}
	}
	/**
	* Pause the barcode scanner. 
	*
	* @return 0 on success or a negative error code
	*/	
	public int BC_PauseBarcode() {
		LogUtil.log(3, D, TAG, "BC_PauseBarcode");
		if(checkBatteryLevel() <= SDConsts.BARCODE_LOW_BATTERY_PERCENT)
		{
			if(mSerial != null) mSerial.pauseBarcode();
			return -12;
		}
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;

		return mSerial.pauseBarcode()?0:-34;
	}
	/**
	* Resume the barcode scanner. 
	*
	* @return 0 on success or a negative error code
	*/	
	public int BC_ResumeBarcode()
	{
		LogUtil.log(3, D, TAG, "BC_ResumeBarcode");

		if(checkBatteryLevel() <= SDConsts.BARCODE_LOW_BATTERY_PERCENT)
		{
			if(mSerial != null) mSerial.pauseBarcode();
			return -12;
		}
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;

		return mSerial.resumeBarcode()?0:-33;
	}
	/**
	* Get the barcode scanner state. 
	*
	* @return 
<br> STATE_ON : 0
<br> STATE_OFF : 1
<br> STATE_ERROR : 2
	*/	
	public int BC_GetBarcodeState()
	{
		LogUtil.log(3, D, TAG, "BC_GetBarcodeState");
		// On low battery this reports 1 (off) instead of an error code.
		if(checkBatteryLevel() <= SDConsts.BARCODE_LOW_BATTERY_PERCENT)
		{
			if(mSerial != null) mSerial.pauseBarcode();
			return SDConsts.BCState.PAUSED;
		}
		if(mSerial != null)
		{
			// The reported state depends only on whether mSerial holds a scanner object.
			if(mSerial.mBc != null)
			{
				return SDConsts.BCState.ACTIVE;
			}
			else
				return SDConsts.BCState.PAUSED;
		}
		return SDConsts.BCState.NOT_ACTIVE;
	}
	/**
	* Configure the barcode scanner key format.
	*
	* @param format - Barcode key's {@link SDConsts.BCKeyFormat}
	*
	* @return 0 on success, -1 if the custom service is not available, or a negative error code
	*/	
	public int BC_SetBarcodeKeyFormat(int format)
	{
		LogUtil.log(3, D, TAG, "BC_SetBarcodeKeyFormat");

		if(format > SDConsts.BCKeyFormat.SCAN_SCAN || format < SDConsts.BCKeyFormat.PTT_SCAN)
		{
			LogUtil.log(0, true, TAG, "BC_SetBarcodeKeyFormat range = SDConsts.BCKeyFormat.PTT_SCAN ~ SDConsts.BCKeyFormat.SCAN_SCAN");
			return -3;
		}

		try
		{
			// No custom service, or a remote failure, returns -1. A missing interface class, or
			// any other exception, returns -36.
			ICustomService cs = ICustomService.Stub.asInterface(ServiceManager.getService("customservice"));
			if(cs == null) return -1;
			try
			{
				cs.setBBProperty("persist.bluebird.key_custom", Integer.toString(format));
			}
			catch (RemoteException e)
			{
				return -1;
			}
		}
		catch (Exception e)
		{
			LogUtil.log(0, true, TAG, "This API is not supported in this device.");
			return -36;
		}
		catch (NoClassDefFoundError ncdfe)
		{
			LogUtil.log(0, true, TAG, "This API is not supported in this device.");
			return -36;
		}

		return 0;
	}
	/**
	* Get the barcode scanner key format.
	*
	* @return Barcode key format {@link SDConsts.BCKeyFormat}, 0 if not set, or a negative error code
	*/	
	public int BC_GetBarcodeKeyFormat()
	{
		LogUtil.log(3, D, TAG, "BC_GetBarcodeKeyFormat");

		try
		{
			ICustomService cs = ICustomService.Stub.asInterface(ServiceManager.getService("customservice"));
			if(cs == null) return 0;
			String prop = null;
			try
			{
				prop = cs.getBBProperty("persist.bluebird.key_custom");
			}
			catch (RemoteException e)
			{
				return 0;
			}
			// An unset property reads as 0. A value that is not a number throws
			// NumberFormatException, which the outer handler turns into -36.
			if(prop == null || prop.equals("")) return 0;
			else return Integer.parseInt(prop);
		}
		catch (Exception e)
		{
			LogUtil.log(0, true, TAG, "This API is not supported in this device.");
			return -36;
		}
		catch (NoClassDefFoundError ncdfe)
		{
			LogUtil.log(0, true, TAG, "This API is not supported in this device.");
			return -36;
		}
	}


	/**
	 * A null argument leaves the old context and handler in place but marks the reader
	 * unavailable. getReader never passes null here.
	 */
	private void reInit(Context context, Handler handler)
	{
		LogUtil.log(3, D, TAG, "reInit");
		if(context != null && handler != null)
		{
			mContext = context;
			mHandler = handler;
			mIsReaderAvailable = true;
			if(mSerial != null && mSerial.isSledAvailable()) mSerial.reInit(mContext, mHandler);
		}
		else
		{
			LogUtil.log(0, true, TAG, "Error, Create Reader Failed. context or handler is null");

			mIsReaderAvailable = false;
		}
	}
	/**
	 * Only context and handler are stored. The serial protocol object is created later, by
	 * RF_Open.
	 */
	private Reader(Context context, Handler handler){
		LogUtil.log(3, D, TAG, "Reader");
		if(context != null && handler != null)
		{
			mContext = context;
			mHandler = handler;
			mIsReaderAvailable = true;
		}
		else
		{
			LogUtil.log(0, true, TAG, "Error, Create Reader Failed. context or handler is null");

			mIsReaderAvailable = false;
		}
	}
	private boolean isReaderAvailable()
	{
		LogUtil.log(3, D, TAG, "isReaderAvailable");
		if(!mIsReaderAvailable)
			LogUtil.log(0, true, TAG, "Reader is not available. Retry GetReader.");

		return this.mIsReaderAvailable;
	}
	private boolean isSerialAvailable()
	{
		LogUtil.log(3, D, TAG, "isSerialAvailable");
		if(mSerial == null)
		{
			LogUtil.log(0, true, TAG, "Serial is not exist");

			return false;
		}
		return true;
	}

	private boolean isSDConnected()
	{
		LogUtil.log(3, D, TAG, "isSDConnected");
		// Only connect state 1 counts as connected. Error codes count as not connected.
		int value = SD_GetConnectState();
		if(value == SDConsts.SDConnectState.CONNECTED)
		{
			return true;
		}
		return false;
	}
	private boolean isRFIDMode()
	{
		LogUtil.log(3, D, TAG, "isRFIDMode");
		int value = SD_GetTriggerMode();
		if(value == SDConsts.SDTriggerMode.RFID)
		{
			return true;
		}
		return false;
	}

	private boolean checkCondition()
	{
		LogUtil.log(3, D, TAG, "checkCondition");
		if(!isReaderAvailable()) return false;
		if(!isSerialAvailable()) return false;
		return true;
	}
	/**
	 * A missing mSerial counts as busy. Any state other than 0 also counts as busy, including
	 * connecting, disconnecting and inventory running.
	 */
	private boolean checkCmdRunningState()
	{
		if(mSerial != null )
		{
			// 0 : idle
			if(mSerial.GetState() != 0)
			{
				LogUtil.log(0, true, TAG, "Can't process command. Other command is processing.");

				return true;
			}
		}
		else return true;

		return false;
	}
	/**
	 * A missing mSerial is not blocked, so the callers' next guard, checkCondition, reports it as
	 * -7.
	 */
	private boolean checkSerialBlockState()
	{
		if(mSerial != null && mSerial.getSerialBlockState()){
			LogUtil.log(0, true, TAG, "Can't process command. blocked. Other command is processing.");
			return true;
		}
		return false;
	}
	private int checkKillPassword(String killPassword)
	{
		LogUtil.log(3, D, TAG, "checkKillPassword");
		// The kill password must be exactly 8 characters. A null password fails the same way.
		if(killPassword == null || killPassword.length() != SDConsts.KILL_PASSWORD_LENGTH)
		{
			LogUtil.log(0, true, TAG, "killPassword length error. Correct length = SDConsts.KILL_PASSWORD_LENGTH");
			return -3;
		}
		return 0;
	}
	private int checkAccessPassword(String accessPassword)
	{
		LogUtil.log(3, D, TAG, "checkAccessPassword");
		if(accessPassword == null || accessPassword.length() != SDConsts.ACCESS_PASSWORD_LENGTH)
		{
			LogUtil.log(0, true, TAG, "accessPassword length error. Correct length = SDConsts.ACCESS_PASSWORD_LENGTH");
			return -3;
		}
		return 0;
	}
	private int checkMemType(int RFMemType)
	{
		LogUtil.log(3, D, TAG, "checkMemType");
		// Memory types from 0 to 3 are accepted.
		if(RFMemType > SDConsts.RFMemType.USER || RFMemType < SDConsts.RFMemType.RESERVED)
		{
			LogUtil.log(0, true, TAG, "RFMemType range = SDConsts.RFMemType.RESERVED ~ SDConsts.RFMemType.USER");
			return -3;
		}
		return 0;
	}

	private int processSDCmd(byte cmd)
	{
		LogUtil.log(3, D, TAG, "processSDCmd 1");
		return mSerial.processSDCmd(cmd);
	}
	private String processSDCmdString(byte cmd)
	{
		LogUtil.log(3, D, TAG, "processSDCmdString 1");
		String result = mSerial.processSDCmdString(cmd);
		// Two numeric failures from the serial layer become readable text. Other replies pass
		// through unchanged.
		if(Integer.toString(-1).equals(result)) result = "Error";
		else if(Integer.toString(-32).equals(result)) result = "Timeout error";
		return result;
	}
	private int processSDCmd(byte cmd, byte arg1)
	{
		LogUtil.log(3, D, TAG, "processSDCmd 2");
		return mSerial.processSDCmd(cmd, arg1);
	}
	private boolean checkSupportVersion(int date)
	{
		final int FIRMWARE_VERSION_META_SIZE = 15;
		String currentFWVersion =  SD_GetVersion();
		int currentFWNumber = 0;
		// Version text shorter than 15 characters, null, or "Error" gives false.
		if(currentFWVersion != null && currentFWVersion.length() >= FIRMWARE_VERSION_META_SIZE)
		{
			currentFWVersion = currentFWVersion.substring(0, FIRMWARE_VERSION_META_SIZE);
			try {

				// characters 7..14 hold the firmware date number
				currentFWNumber = Integer.parseInt(currentFWVersion.substring(7, currentFWVersion.length()));

				// For example, if characters 7..14 read "20160523", then against 20160608 this
				// returns false, and against 20160523 it returns true.
				if(currentFWNumber < date)
				{
					return false;
				}
				else
				{
					return true;
				}

			} catch (NumberFormatException ne) {
				LogUtil.log(0, true, TAG, "NumberFormatException"); 
				return false;
			}
		}
		return false;
	}

	private int checkBatteryLevel()
	{
		// Reads the platform's sticky ACTION_BATTERY_CHANGED broadcast, which needs no receiver. A
		// missing level extra yields 0, which the barcode calls treat as low.
		Intent batteryIntent = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		return batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
	}

	private int SD_LED_ON_1()
	{
		LogUtil.log(3, D, TAG, "SD_LED_ON_1");
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		return processSDCmd(Constants.SDCmd.TEST_LED_COMM);
	}
	private int SD_LED_ON_2()
	{
		LogUtil.log(3, D, TAG, "SD_LED_ON_2");
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		return processSDCmd(Constants.SDCmd.TEST_LED_BATT);
	}
	private int SD_LED_ON_3()
	{
		LogUtil.log(3, D, TAG, "SD_LED_ON_3");
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		return processSDCmd(Constants.SDCmd.TEST_LED_MODE);
	}
	private int SD_LED_ON_4()
	{
		LogUtil.log(3, D, TAG, "SD_LED_ON_4");
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		return processSDCmd(Constants.SDCmd.TEST_LED_POWER);
	}
	private int SD_LED_ON_5()
	{
		LogUtil.log(3, D, TAG, "SD_LED_ON_5");
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		return processSDCmd(Constants.SDCmd.TEST_LED_STATUS);
	}
	private int RF_GetBaudRate() {

		LogUtil.log(3, D, TAG, "RF_GetBaudRate");
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		return mSerial.indyGetOemSetting('r');
	}
	private int RF_SetBaudRate(int baudrate) {

		LogUtil.log(3, D, TAG, "RF_SetBaudRate");
		// Only the two listed baud rates are accepted. Any other value returns -3.
		if(baudrate != 230400 && baudrate != 115200) {
			LogUtil.log(0, true, TAG, "baudrate range = 115200 or 230400");
			return -3;
		}
		if(checkSerialBlockState()) return -4;
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		return mSerial.indySetOemSetting('r', Integer.toString(baudrate));
	}
	private int RF_GetHopping() {

		LogUtil.log(3, D, TAG, "RF_GetHopping");
		if(!checkCondition()) return -7;
		if(!isSDConnected()) return -5;

		String toggle =mSerial.indyGetSetting('x');
		if(toggle == "") return -1;

		return Utils.StrToInt(toggle);
	}
	private int RF_SetHopping(int RFHopping) {

		LogUtil.log(3, D, TAG, "RF_SetHopping");
		if(RFHopping > SDConsts.RFHopping.ON || RFHopping < SDConsts.RFHopping.OFF)
		{
			LogUtil.log(0, true, TAG, "toggle range = ON or OFF");
			return -3;
		}
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		return mSerial.indySetRegSetting('x', Integer.toString(RFHopping), null ,null ,"0");
	}
	private int RF_GetHoppingChannel() {

		LogUtil.log(3, D, TAG, "RF_GetHoppingChannel");
		if(!checkCondition()) return -7;
		if(!isSDConnected()) return -5;

		String toggle =mSerial.indyGetSetting('X');
		if(toggle == "") return -1;

		return Utils.StrToInt(toggle);
	}
	private int RF_SetHoppingChannel(int RFHoppingChannel) {

		LogUtil.log(3, D, TAG, "RF_SetHoppingChannel");

		// Hopping channels from 0 to 49 are accepted.
		if(RFHoppingChannel > SDConsts.RFHoppingChannel.MAXCHANNEL || RFHoppingChannel < SDConsts.RFHoppingChannel.MINCHANNEL) {
			LogUtil.log(0, true, TAG, "HoppingChannel range = 0 ~ 49");
			return -3;
		}
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		return mSerial.indySetRegSetting('X', Integer.toString(RFHoppingChannel), null ,null ,"0");
	}
	private int RF_StartCarrierWave() {

		LogUtil.log(3, D, TAG, "RF_StartCarrierWave");
		if(!checkCondition()) return -7;
		if(checkCmdRunningState()) return -4;
		if(!isSDConnected()) return -5;

		mSerial.indyCarrierWaveStart();
		return 0;
	}
	private int RF_StopCarrierWave() {

		LogUtil.log(3, D, TAG, "RF_StopCarrierWave");
		if(!checkCondition()) return -7;
		if(mSerial.GetState() == Constants.RS_CARRIER_ON) return -1;
		if(!isSDConnected()) return -5;

		mSerial.indyCarrierWaveStop();
		return 0;
	}

	private int RF_GetSimpleMode()
	{
		LogUtil.log(3, D, TAG, "RF_GetSimpleMode");

		if(!checkCondition()) return -7;
		if(!isSDConnected()) return -5;

		String simpleMode = mSerial.indyGetSetting('y');
		if(simpleMode == "") return -1;

		return Integer.parseInt(simpleMode);
	}

	private int RF_SetSimpleMode(int simpleMode)
	{
		LogUtil.log(3, D, TAG, "RF_SetSimpleMode");
		if(simpleMode > SDConsts.RFSimpleMode.ON || simpleMode < SDConsts.RFSimpleMode.OFF)
		{
			LogUtil.log(0, true, TAG, "simpleMode range = ON or OFF");
			return -3;
		}
		if(!checkCondition()) return -7;
		if(!isSDConnected()) return -5;

		return mSerial.indySetSetting('y', Integer.toString(simpleMode));
	}

}
