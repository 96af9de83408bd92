package co.kr.veldazo.ser.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bluebird.sled.SledManager;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;

class SerProtocol {
	private static final String TAG = SerProtocol.class.getSimpleName();

	/**
	 * Every level-3 trace call passes this flag, while error and warning logs pass true directly,
	 * so turning it on only adds the per-method trace lines.
	 */
	private static final boolean debugEnabled = false;

	//sled destination address
    private static final byte DST_ID_SLED = 0;
    //idro destination address
    private static final byte DST_ID_IDRO = 1;

    /**
     * RTC years travel as offsets from this base: getCurrentTime subtracts it before packing the
     * year into 6 bits and getRtcPayload adds it back after unpacking.
     */
    private static final int YEAR_DEFAULT = 2000;

    /**
     * Delays in milliseconds before the UPDATE_*_FW_END message goes out. The RF update uses its
     * delay for success and failure alike, while the sled update delays only the success message.
     */
    private static final int UPDATE_RF_FW_DELAY_TIME = 4000;
    private static final int UPDATE_SD_FW_DELAY_TIME = 2000;

    /**
     * Added to every join timeout in the start*ResponseThread methods, so the caller waits 100 ms
     * longer than the helper thread's own limit before giving up.
     */
    private static final int JOIN_TIME_TICK = 100;
    /**
     * getCurrentTime packs year(6), month(4), day(5), hour(5), minute(6) and second(6) bits, 32
     * bits in all, into this many bytes.
     */
    private static final int TIME_BYTE_SIZE = 4;

    /**
     * Codes consumed by mSerialHandler.handleMessage below, which either forwards them to the
     * application handler as SDConsts messages or acts on them directly.
     */
    protected static final int MSG_PKT_ANALYZE = 1;
    protected static final int MSG_INV_STOP = 2;
    protected static final int MSG_UPDATE_RF_FW = 3;
    protected static final int MSG_UPDATE_SD_FW = 4;

    /**
     * The *_IDLE_TIME codes are posted by analyzeRF with mSettings.getIdleTime() as delay when a
     * radio command ends without a result, and the handler answers each by re-issuing the matching
     * radio command.
     */
    protected static final int MSG_INVENTORY_IDLE_TIME = 5;
    protected static final int MSG_READ_IDLE_TIME = 6;
    protected static final int MSG_STOP_INVENTORY = 7;
    protected static final int MSG_BATTERY_UPDATE_TIMEOUT = 8;
    protected static final int MSG_SLED_DETACHED = 9;
    protected static final int MSG_SLED_PRESSED = 20;
    protected static final int MSG_SLED_RELEASED = 21;

    protected static final int MSG_WRITE_IDLE_TIME = 22;
    protected static final int MSG_LOCK_IDLE_TIME = 23;
    protected static final int MSG_KILL_IDLE_TIME = 24;
    protected static final int MSG_BLOCKWRITE_IDLE_TIME = 25;
    protected static final int MSG_BLOCKPERMALOCK_IDLE_TIME = 26;
    protected static final int MSG_BLOCKERASE_IDLE_TIME = 27;
    protected static final int MSG_UPDATE_SD_BOOT = 31;

    /**
     * Returned by writeSled and writeIdro for a null or empty buffer, kept apart from the -1 that
     * means the sled is not available.
     */
    private static final int BUFFER_SIZE_ERROR = -2;

    //module region type
    protected static final int MODULE_TYPE_FCC = 0;
    /**
     * getModuleRegionType maps each band to one of these; in the code below only MODULE_TYPE_EU
     * changes anything, selecting a different PLL DAC control word in the channel table and
     * carrier wave setup.
     */
    protected static final int MODULE_TYPE_EU = 1;
    protected static final int MODULE_TYPE_JP_1 = 2;
    protected static final int MODULE_TYPE_JP_2 = 3;
    protected static final int MODULE_TYPE_CH = 4;

    protected static final int PACKET_CMD_POS = 6;

    /**
     * Per-operation bookkeeping (successful access packets, tag and protocol error codes, read tag
     * data, total read count, timeout watch); every tag command resets it with Default() before
     * writing registers.
     */
    private Operations mOperation;

    /**
     * Bit mask of the requests waiting for a reply. Only the constructor writes it directly;
     * everything else goes through SetState and GetState under LOCK_STATE. While it is zero
     * setResultString ignores writes and the start*ResponseThread methods do not wait.
     */
    private int mState = 0;

    private Context mContext;
	private Handler mHandler;
	private SerialReadThread mSerialReadThread;
	private SDResponseThread mSDResponseThread;
	private IndySettingResponseThread mIndySettingResponseThread;
	private InventoryStopResponseThread mINVResponseThread;
	private SledManager mSledManager;
	private boolean misSledAvailable;
	/**
	 * Monitor guarding mState. The constructor creates it and reInit creates it only if it is
	 * missing, and it must exist before the first GetState or SetState call.
	 */
	private Object LOCK_STATE;

	/**
	 * Cache of every radio setting this class knows; indyGetSetting answers from it without radio
	 * traffic, analyzeRF refreshes it from register and OEM replies, and loadSettings pushes it
	 * back to the radio.
	 */
	private Settings mSettings;
	/**
	 * Single select condition filled by makeSelectCondition for the 'n' register command and
	 * written into all eight mask descriptors by removeSelection.
	 */
	private SelectParam mSelCondition;
	/**
	 * Selection criteria last applied through indySetRegSelSetting('s'); loadSettings replays them
	 * after a radio reboot or sled connect when the list is non-empty.
	 */
	protected SelectionCriterias mSelectionCriterias;

	/**
	 * Holds the command letter of the current RF or SD request plus the address, value and status
	 * parsed from the last reply; analyzeRF uses the letter to choose which setting or message to
	 * report.
	 */
	protected MemValues mMemValue;
	/**
	 * Builds the payload bytes for MAC register reads and writes and for the reboot, cancel and
	 * abort commands; the RF_* helpers send those payloads with writeIdro.
	 */
	private MacCmd mMacCmd;

	/**
	 * Set only by the two-flag indyInventory; when true the antenna cycles register gets
	 * HST_RADIO_CONTINUOUS and indyStop has to abort the radio and wait for confirmation.
	 */
	private boolean mTurboMode = false;
	/**
	 * When true, getTagPayload drops the first two bytes of every inventoried tag from the hex
	 * string sent to the application.
	 */
	private boolean mIgnorePC = false;
	/**
	 * Reply of the last awaited command as text; "-1" marks no usable reply and callers turn null
	 * into -1. Written only while a state bit is pending.
	 */
	private String mResultString;

	/**
	 * Null while the barcode is paused or after closeSerial; barcodePressed and barcodeReleased
	 * then report false.
	 */
	protected BarcodeController mBc;
	private SledEventReceiver mSledEventReceiver;
	/**
	 * Set by pauseBarcode so that reInit does not reopen the barcode; resumeBarcode and
	 * closeSerial clear it.
	 */
	private boolean isBarcodePaused;

	/**
	 * Raised while the region-save or firmware-update threads run and lowered when they finish or
	 * when the sled detaches; getSerialBlockState exposes it to other classes.
	 */
	private boolean mSerialBlock;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds this
     * object, so SerProtocol must be created on a looper thread, and every case below, analyzeRF
     * included, runs there.
     */
    protected Handler mSerialHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Trigger events from the sled receiver are forwarded to the application as barcode
			// trigger messages, not sled messages.
			case MSG_SLED_PRESSED:	SerProtocol.this.sendMessage(SDConsts.Msg.BCMsg, SDConsts.BCCmdMsg.BARCODE_TRIGGER_PRESSED, 0, null);break;
			case MSG_SLED_RELEASED:	SerProtocol.this.sendMessage(SDConsts.Msg.BCMsg, SDConsts.BCCmdMsg.BARCODE_TRIGGER_RELEASED, 0, null);break;
			// Detach clears every pending state bit so no wait keeps matching replies, lowers the
			// serial block flag, and tells the application the sled vanished.
			case MSG_SLED_DETACHED:	{
				SetState(0, GetState());
				setSerialBlockState(false);
				SerProtocol.this.sendMessage(SDConsts.Msg.SDMsg, SDConsts.SDCmdMsg.SLED_UNKNOWN_DISCONNECTED, 0, null);
			}
			break;
			// msg.obj must be the byte[] of one radio packet; the parsing happens on this
			// handler's thread.
			case MSG_PKT_ANALYZE: analyzeRF((byte [])msg.obj);break;
			// Both codes are accepted and deliberately ignored here.
			case MSG_STOP_INVENTORY: break;
			case MSG_BATTERY_UPDATE_TIMEOUT:break;
			// Stops the running inventory first, then reports the inventory state change with
			// LOW_BATTERY as the reason.
			case MSG_INV_STOP: {
				indyStop();
				SerProtocol.this.sendMessage(SDConsts.Msg.SDMsg, SDConsts.SDCmdMsg.SLED_INVENTORY_STATE_CHANGED, SDConsts.SDResult.LOW_BATTERY, null);break;
			}
			// Update progress codes carry their value in arg1 and are passed through unchanged to
			// the application handler.
			case MSG_UPDATE_SD_BOOT:
			SerProtocol.this.sendMessage(SDConsts.Msg.SDMsg, SDConsts.SDCmdMsg.UPDATE_SD_BOOT, msg.arg1, null);	break;
			case MSG_UPDATE_SD_FW:{
                SerProtocol.this.sendMessage(SDConsts.Msg.SDMsg, SDConsts.SDCmdMsg.UPDATE_SD_FW, msg.arg1, null);break;
            }
			case MSG_UPDATE_RF_FW:
			SerProtocol.this.sendMessage(SDConsts.Msg.RFMsg, SDConsts.RFCmdMsg.UPDATE_RF_FW, msg.arg1, null);	break;
			// If indyStop or a first-tag-only inventory has cleared the inventory bit before this
			// delayed message fires, the command is not resent and the inventory loop ends.
			case MSG_INVENTORY_IDLE_TIME: {
				if ((GetState() & Constants.RS_INVENTORY) > 0) RF_MacWriteRegister(Constants.HST_CMD, Constants.CMD_18K6CINV);break;
			}
			// Read retry: the read bit is ORed back in without clearing others and only the
			// command register is rewritten, so the bank, pointer, count and password from
			// indyRead are not sent again.
			case MSG_READ_IDLE_TIME:  {
				SetState(Constants.RS_READ, 0);
				RF_MacWriteRegister(Constants.HST_CMD, Constants.CMD_18K6CREAD);break;
			}
			// The write, lock, kill and block retries below follow the read pattern, each
			// restoring its own state bit before re-sending its command.
			case MSG_WRITE_IDLE_TIME: {
				SetState(Constants.RS_WRITE, 0);
				RF_MacWriteRegister(Constants.HST_CMD, Constants.CMD_18K6CWRITE);break;
			}
			case MSG_LOCK_IDLE_TIME: {
				SetState(Constants.RS_LOCK, 0);
				RF_MacWriteRegister(Constants.HST_CMD, Constants.CMD_18K6CLOCK);break;
			}
			case MSG_KILL_IDLE_TIME: {
				SetState(Constants.RS_KILL, 0);
				RF_MacWriteRegister(Constants.HST_CMD, Constants.CMD_18K6CKILL);break;
			}
			case MSG_BLOCKWRITE_IDLE_TIME: {
				SetState(Constants.RS_BLOCKWRITE, 0);
				RF_MacWriteRegister(Constants.HST_CMD, Constants.CMD_18K6BLOCKWRITE);break;
			}
			case MSG_BLOCKPERMALOCK_IDLE_TIME: {
				SetState(Constants.RS_BLOCKPERMALOCK, 0);
				RF_MacWriteRegister(Constants.HST_CMD, Constants.CMD_OPTION_BLOCK_PERMALOCK);break;
			}
			case MSG_BLOCKERASE_IDLE_TIME: {
				SetState(Constants.RS_BLOCKERASE, 0);
				RF_MacWriteRegister(Constants.HST_CMD, Constants.CMD_18K6BLOCKERASE);break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Resets the cached settings and select condition to their defaults and writes them to the
	 * radio with 20 ms pauses between commands. Returns false without any traffic when the sled is
	 * closed or the settings were never created.
	 */
	public boolean setSettingsDefault() {
		LogUtil.log(3, debugEnabled, TAG, "setSettingsDefault");
		if (!isSledAvailable()) return false;
		if (mSettings == null) return false;
		mSettings.Default();
		mSelCondition.Default();
		indySetRegSetting('q', Integer.toString(mSettings.getStartQValue()), Integer.toString(mSettings.getMinQValue()),
				Integer.toString(mSettings.getMaxQValue()), "0");
		Utils.delay(20);
		indySetRegSetting('j', Integer.toString(mSettings.getDwelltime()), null, null, "0");
		Utils.delay(20);
		indySetRegSetting('p', Integer.toString(mSettings.getPowerLevel()), null, null, "0");
		Utils.delay(20);
		indySetRegSetting('T', Integer.toString(mSettings.getToggle()), null, null, "0");
		Utils.delay(20);
		// Round-trips the session target through indyGetSetting and indySetSetting, which only
		// read and write the cache, so no register is touched by this step.
		indySetSetting('m', indyGetSetting('m'));
		Utils.delay(20);
		// Bank 1 with a null mask and zero start and end makes makeSelectCondition use EMPTY_MASK,
		// and removeSelection then clears the criteria list and disables all eight mask
		// descriptors.
		indySetRegSetting('n', "1", null, "0", "0");

		return true;
	}

	/**
	 * Same push sequence as setSettingsDefault but from the current cache and without resetting
	 * it; runs after a successful radio reboot ('R') and after a successful sled CONNECT.
	 */
	private void loadSettings() {
		LogUtil.log(3, debugEnabled, TAG, "loadSettings");
		indySetRegSetting('q', Integer.toString(mSettings.getStartQValue()), Integer.toString(mSettings.getMinQValue()),
				Integer.toString(mSettings.getMaxQValue()), "0");
		Utils.delay(20);
		indySetRegSetting('j', Integer.toString(mSettings.getDwelltime()), null, null, "0");
		Utils.delay(20);
		indySetRegSetting('p', Integer.toString(mSettings.getPowerLevel()), null, null, "0");
		Utils.delay(20);
		indySetRegSetting('T', Integer.toString(mSettings.getToggle()), null, null, "0");
		Utils.delay(20);
		indySetSetting('m', indyGetSetting('m'));
		Utils.delay(20);
		// Selection criteria are replayed only when some exist, so an empty list leaves the
		// radio's mask descriptors as they are.
		if(mSelectionCriterias != null && mSelectionCriterias.getCriteria() != null && mSelectionCriterias.getCriteria().size() > 0)
			setSelection();
	}

	/**
	 * Prepares an existing object for reuse after closeSerial: resets state, creates any missing
	 * helper, re-registers the sled receiver and reopens the barcode unless it is paused. It does
	 * not open the serial port; openSled is still needed. Returns false and marks the sled
	 * unavailable when the context or handler is null.
	 */
	protected boolean reInit(Context ctx, Handler handler) {
		LogUtil.log(3, debugEnabled, TAG, "reInit");
		if (ctx == null || handler == null) {
			LogUtil.log(0, true, TAG, "SLED Open Error");
			misSledAvailable = false;
			return false;
		}

		// setResultString ignores writes while no state is pending, so this reset only takes
		// effect if a request was still open; mState is cleared right after.
		setResultString("-1");
		mState  = 0;
		setSerialBlockState(false);
		if(LOCK_STATE == null)
			LOCK_STATE = new Object();
		if(mMemValue == null)
			mMemValue = new MemValues();
		if(mOperation == null)
			mOperation = new Operations();
		if(mMacCmd == null)
			mMacCmd = new MacCmd();
		if(mSettings == null)
			mSettings = new Settings();
		if(mSelCondition == null)
			mSelCondition = new SelectParam();

		mContext = ctx;
		mHandler = handler;
		// An existing receiver is re-pointed at the new context instead of being recreated, then
		// registered again in both cases.
		if(mSledEventReceiver == null)
			mSledEventReceiver = new SledEventReceiver(mContext, mSerialHandler);
		else
			mSledEventReceiver.reinit(mContext, mSerialHandler);
		mSledEventReceiver.registerSledReceiver();

		// A paused barcode stays closed across reInit; resumeBarcode has to reopen it.
		if (!isBarcodePaused) {
			if(mBc == null)
				mBc = new BarcodeController(mContext, this);
			else
				mBc.reInit(mContext, this);
	        mBc.registerReceiver();
	        mBc.openBarcode();
		}

        return true;
	}

	/**
	 * Builds every helper and registers the sled and barcode receivers, but does not open the
	 * serial port; openSled must succeed before commands can be written.
	 */
	public SerProtocol(Context ctx, Handler handler) {
		LogUtil.log(3, debugEnabled, TAG, "SerProtocol");
		mState = 0;
		setSerialBlockState(false);
		// Created before setResultString below, which reads the state under this lock.
		LOCK_STATE = new Object();
		mMemValue = new MemValues();
		mOperation = new Operations();
		mMacCmd = new MacCmd();
		mSettings = new Settings();
		mSelCondition = new SelectParam();
		setResultString("-1");
		mContext = ctx;
		mHandler = handler;

		// mSerialHandler is an instance field initializer, so it already exists here when the
		// receiver is given it.
		mSledEventReceiver = new SledEventReceiver(mContext, mSerialHandler);
		mSledEventReceiver.registerSledReceiver();

        isBarcodePaused = false;
        mBc = new BarcodeController(mContext, this);
        mBc.registerReceiver();
        mBc.openBarcode();
 	}

	public Context getContext(){
		return mContext;
	}

	/**
	 * Obtains the sled service, opens the port and starts the serial read thread; returns false
	 * when the service class is missing or BBSledOpen returns -1.
	 */
	public boolean openSled() {

		try{

			// The cast to SledManager throws NoClassDefFoundError on a device without that class,
			// which the catch below turns into a false return.
			mSledManager = (SledManager)mContext.getSystemService("sled");

		}catch( NoClassDefFoundError e ){
			LogUtil.log(0, true, TAG, "Can't find SLED class");
			return false;
		}

		int open_ret = mSledManager.BBSledOpen();
		if (open_ret == -1) {
			LogUtil.log(0, true, TAG, "SLED Open Error");
			misSledAvailable = false;
			return false;
		}else {
			misSledAvailable = true;
		    startReadThread();
		    // The 100 ms pause after starting the read thread comes before true is returned to the
		    // caller.
		    Utils.delay(100);
			return true;
		}
	}

	/**
	 * Tears down in dependency order: response waits and the read thread stop before the port is
	 * closed, then the barcode and receivers are released. Returns false when the port was never
	 * obtained or BBSledClose returned -1.
	 */
	public boolean closeSerial() {
		LogUtil.log(3, debugEnabled, TAG, "closeSled");
		int ret = -1;
		// Cancelling the waits first releases any caller blocked in a join before the read thread
		// and port go away.
		stopIndySettingResponseThread();
		stopSDResponseThread();
		stopReadThread();
		if(mSledManager != null){
			ret = mSledManager.BBSledClose();
		}
		if(mBc != null){
			mBc.closeBarcode();
	        mBc.unregisterReceiver();
	        mBc = null;
		}
		if(mSledEventReceiver != null)
			mSledEventReceiver.unregisterSledReceiver();
		misSledAvailable = false;
		isBarcodePaused = false;
		// With the handler gone, later sendMessage calls are dropped silently until reInit
		// supplies a new one.
		mHandler = null;
		if(ret == -1)
			return false;
		else
			return true;
	}

	/**
	 * Returns true only when a new barcode controller was created and opened; when one already
	 * exists it only clears the pause flag and returns false.
	 */
	public boolean resumeBarcode() {
		if (mBc == null) {
			mBc = new BarcodeController(mContext, this);
	        mBc.registerReceiver();
	        mBc.openBarcode();
	        isBarcodePaused = false;
	        return true;
		} else {
			isBarcodePaused = false;
			return false;
		}
	}

	/**
	 * Closes and drops the controller when one exists and returns true; the pause flag is set
	 * either way, so reInit will not reopen it.
	 */
	public boolean pauseBarcode() {
		if (mBc != null) {
			mBc.closeBarcode();
	        mBc.unregisterReceiver();
	        mBc = null;
	        isBarcodePaused = true;
	        return true;
		} else {
			isBarcodePaused = true;
			return false;
		}
	}

	protected boolean isSledAvailable() {
		if(misSledAvailable==false)
			LogUtil.log(3, debugEnabled, TAG, "Sled is not available");
		return misSledAvailable;
	}

	protected boolean getInventoryMode() {
		LogUtil.log(3, debugEnabled, TAG, "getInventoryMode");
		return mTurboMode;
	}

	/**
	 * Only a reply framed 'S' 'P' with destination byte 3 and byte 6 equal to 0x05 counts as not
	 * connected; every other reply, including one from another destination, counts as connected.
	 * Callers then store "-5". The buffer must hold at least 7 bytes.
	 */
	private boolean isConnected(byte[] b) {
		LogUtil.log(3, debugEnabled, TAG, "isConnected");
		if (b[0] == 83 && b[1] == 80 && b[2] == 3 && b[6] == 0x05)
			return false;
		else
			return true;
	}

	/**
	 * Because writes are ignored while no state is pending, a reply arriving after its request was
	 * cleared cannot overwrite the result a caller already read.
	 */
	protected void setResultString(String ret) {
		if (GetState() != 0) {
			mResultString = ret;
		}
	}

	protected String getResultString() {
		return mResultString;
	}

	/**
	 * Returns the result byte at offset 6 as an unsigned decimal string, e.g. 0xFE gives "254", or
	 * null when the buffer is empty or its declared length differs from its real length.
	 */
	private String getResult(byte[] b) {
		LogUtil.log(3, debugEnabled, TAG, "getResult");
		long v;
		String ret = null;
		if (b == null || b.length == 0)
			return null;
		try {
			// Bytes 3 and 4 hold the total frame length, high byte first, as written by
			// makePacket.
			int len = (b[4] & 0xFF) + (b[3] & 0xFF) * 256;
			if (len != b.length)
				return null;
			// Formatting a negative byte with %02X yields its unsigned two-digit form, so parsing
			// it back as hex yields 0 to 255.
			v = Long.parseLong(String.format("%02X", b[6]), 16);
			ret = Long.toString(v);
		} catch (NegativeArraySizeException nas) {
			ret = null;
		} catch (NumberFormatException nfe) {
			ret = null;
		}

		return ret;
	}

	/**
	 * Returns the reply payload as a decimal number string. The payload is the len - 9 bytes
	 * between the 7-byte header and the 2-byte checksum, read big-endian. A 9-byte reply falls
	 * back to its result byte, an 8-byte reply gives "0", and anything shorter gives null.
	 */
	private String getPayload(byte[] b) {
		LogUtil.log(3, debugEnabled, TAG, "getPayload");
		long v = 0;
		String s = "";
		byte[] dum;
		if (b == null || b.length == 0)
			return null;
		try {
			// Example: a reply of declared length 11 carries two payload bytes at offsets 7 and 8;
			// 0x01 and 0x2C form "012C", which parses to 300.
			int len = (b[4] & 0xFF) + (b[3] & 0xFF) * 256;
			if (len > 9) {
				dum = new byte[len - 9];
				// Copies from offset 7, skipping 'S', 'P', destination, two length bytes, the
				// command byte and the result byte.
				System.arraycopy(b, 7, dum, 0, len - 2 - 7);
				if (dum.length > 1) {
					StringBuilder tmp = new StringBuilder();
					for (int i = 0; i < dum.length; i++) {
						tmp.append(String.format("%02X", dum[i]));
					}
					LogUtil.log(3, debugEnabled, TAG, "rtc data = " + tmp.toString());
					// Payloads too large for a signed long throw NumberFormatException here, which
					// the catch turns into null.
					v = Long.parseLong(tmp.toString(), 16);
				} else {
					v = Long.parseLong(String.format("%02X", dum[0]), 16);
				}
				s = Long.toString(v);
			} else if (len == 9) {
				s = getResult(b);
			} else if (len == 8) {
				s = "0";
			} else
				return null;
		} catch (NegativeArraySizeException nas) {
			s = null;
		} catch (NumberFormatException nfe) {
			s = null;
		}
		return s;
	}

	/**
	 * Decodes the sled's RTC reply into a 14-digit YYYYMMDDhhmmss string, mirroring the bit layout
	 * of getCurrentTime; a one-byte payload is returned as a plain decimal. Unlike the other
	 * payload readers it has no catch, so a reply shorter than 9 bytes throws.
	 */
	private String getRtcPayload(byte[] b) {
		LogUtil.log(3, debugEnabled, TAG, "getRtcPayload");
		long v = 0;
		String s = null;
		byte[] dum;
		if (b == null || b.length == 0)
			return null;
		int len = (b[4] & 0xFF) + (b[3] & 0xFF) * 256;
		dum = new byte[len - 9];
		System.arraycopy(b, 7, dum, 0, len - 2 - 7);
		if (dum.length > 1) {
			StringBuilder tmp = new StringBuilder();
			// Bytes are taken from last to first, so the last payload byte supplies the first 8
			// bits of the 32-bit string; each byte is left-padded to 8 binary digits.
			for (int i = dum.length-1; i >= 0; i--) {
				tmp.append(String.format("%8S",Integer.toBinaryString(Utils.StrToInt(String.format("%02X", dum[i]),16))));
			}
			s = tmp.toString();
			s = s.replaceAll(" ","0");
			tmp.delete(0,tmp.length());
			// Fields are cut at bit offsets 0, 6, 10, 15, 20 and 26 (widths 6, 4, 5, 5, 6, 6); the
			// year field gets YEAR_DEFAULT added and each other field is padded to two digits, so
			// month 3 becomes "03".
			tmp.append(String.format("%4S",Integer.toString(Utils.StrToInt(s.substring(0,6), 2)+YEAR_DEFAULT)));
			tmp.append(String.format("%2S",Integer.toString(Utils.StrToInt(s.substring(6,10), 2))));
			tmp.append(String.format("%2S",Integer.toString(Utils.StrToInt(s.substring(10,15), 2))));
			tmp.append(String.format("%2S",Integer.toString(Utils.StrToInt(s.substring(15,20), 2))));
			tmp.append(String.format("%2S",Integer.toString(Utils.StrToInt(s.substring(20,26), 2))));
			tmp.append(String.format("%2S",Integer.toString(Utils.StrToInt(s.substring(26,32), 2))));
			s = tmp.toString();
			s = s.replaceAll(" ","0");
		} else {
			v = Long.parseLong(String.format("%02X", dum[0]), 16);
			s = Long.toString(v);
		}

		return s;
	}

	/**
	 * Turns each payload byte into one char between 0 and 255, so ASCII text such as a version or
	 * serial number comes back unchanged; malformed replies give an empty string.
	 */
	private String getVersionPayload(byte[] b) {
		LogUtil.log(3, debugEnabled, TAG, "getVersionPayload");
		int v;
		StringBuilder s = new StringBuilder();
		byte[] dum;
		if (b == null || b.length == 0)
			return null;
		try {
			int len = (b[4] & 0xFF) + (b[3] & 0xFF) * 256;
			dum = new byte[len - 9];
			System.arraycopy(b, 7, dum, 0, len - 2 - 7);
			for (int i = 0; i < dum.length; i++) {
				v = Utils.StrToInt(String.format("%02X", dum[i]), 16);
				s.append((char) v);
			}
		} catch (NegativeArraySizeException nas) {
			return "";
		} catch (NumberFormatException nfe) {
			return "";
		}

		return s.toString();
	}

	private String getTagPayload(byte[] b, boolean ignorePC) {
		StringBuilder tagSb = new StringBuilder();
		if (b == null || b.length == 0)
			return null;
		try {
			int startPos = 0;
			// tag length in bytes as encoded in the PC word
			int tagLengthFromPC = ((Utils.StrToInt(String.format("%02X",
					b[startPos] & 0xFF), 16) >> 3) + 1) * 2;

			// The PC word's top five bits plus one count 16-bit words including the PC itself,
			// e.g. a first byte of 0x30 gives (6 + 1) * 2 = 14 bytes; a mismatch is only logged
			// and the data is still converted.
			if (tagLengthFromPC != b.length)
				LogUtil.log(1, true, TAG, "Tag pc length Error");

			// Skipping two bytes drops the PC word and leaves only the tag identifier in the hex
			// string.
			if (ignorePC) startPos = 2;
			for (int i = startPos; i < b.length; i++) {
				tagSb.append(String.format("%02X", b[i] & 0xFF));
			}
		} catch (NegativeArraySizeException nas) {
			return tagSb.toString();
		} catch (NumberFormatException nfe) {
			return tagSb.toString();
		}
		return tagSb.toString();
	}

	/**
	 * Packs the local time into 4 bytes, most significant bit first: year offset (6 bits), month
	 * (4), day (5), hour (5), minute (6), second (6). Each value must fit its width, so the year
	 * offset must stay within 0 to 63.
	 */
	private final byte[] getCurrentTime(){
		LogUtil.log(3, debugEnabled, TAG, "getCurrentTime");
		long time = 0;
        String tempValue = "";
        String str;
        byte[] timeBytes = new byte[TIME_BYTE_SIZE];

		GregorianCalendar gcal = new GregorianCalendar();
		String sec = Integer.toBinaryString(gcal.get(Calendar.SECOND));
		String min = Integer.toBinaryString(gcal.get(Calendar.MINUTE));
		String hour = Integer.toBinaryString(gcal.get(Calendar.HOUR_OF_DAY));
		String day = Integer.toBinaryString(gcal.get(Calendar.DAY_OF_MONTH));
		// Calendar months start at 0, hence the +1 so the sled receives months 1 to 12.
		String mon = Integer.toBinaryString(gcal.get(Calendar.MONTH) + 1);
		String year = Integer.toBinaryString(gcal.get(Calendar.YEAR)-YEAR_DEFAULT);

		LogUtil.log(3, debugEnabled, TAG, "sec = " + sec + " min = " + min + " hour = " + hour + " day = " + day + " mon = " + mon + " year = " + year);
		StringBuilder sb = new StringBuilder();
		// Each binary string is left-padded with spaces to its field width and the spaces become
		// zeros below, e.g. hour 9 ("1001") becomes "01001".
		sb.append(String.format("%6S",year));
		sb.append(String.format("%4S",mon));
		sb.append(String.format("%5S",day));
		sb.append(String.format("%5S",hour));
		sb.append(String.format("%6S",min));
		sb.append(String.format("%6S",sec));
		str = sb.toString().replaceAll(" ","0");
		LogUtil.log(3, debugEnabled, TAG, "time string = " + str);

        // The 32-character string is cut into four 8-bit groups, first group first, so
        // timeBytes[0] holds the year bits and the top of the month.
        for (int i = 0; i < TIME_BYTE_SIZE; i++) {
            tempValue = str.substring(i * 8, i * 8 + 8);
            time = Long.parseLong(tempValue, 2);
            timeBytes[i] = Utils.getByteFromInteger((int) time);
            LogUtil.log(3, debugEnabled, TAG, String.format("%02X", timeBytes[i]));
        }

		return timeBytes;
	}

	/**
	 * Template for the last acknowledgment sent; byte 2 is set to 1 for a positive and 2 for a
	 * negative ack, and writeLatestAck resends it as it stands.
	 */
	private byte[] mLatestAck = {DST_ID_SLED, Constants.SDCmd.SLED_ACK, 0x00};

	private void saveLatestAck(boolean b) {
		if (b)
			mLatestAck[2] =  1;
		else
			mLatestAck[2] =  2;
	}

	protected int writeLatestAck() {
		return write(mLatestAck);
	}

	/**
	 * Records the ack before sending so writeLatestAck can repeat it. Like writeLatestAck it calls
	 * write directly, bypassing the availability check of writeSled.
	 */
	protected int writeSledAck(boolean b) {
		saveLatestAck(b);
		byte[] ack = {DST_ID_SLED, Constants.SDCmd.SLED_ACK, 0x00};
		if (b)
			ack[2] =  1;
		else
			ack[2] =  2;

		return write(ack);
	}

	/**
	 * Prefixes the sled destination byte and sends the command through write; returns -1 when the
	 * sled is closed, BUFFER_SIZE_ERROR for an empty buffer, otherwise BBSledWrite's count.
	 */
	protected int writeSled(byte[] buffer) {
		if (!isSledAvailable())
			return -1;
		if (buffer == null || buffer.length <= 0)
			return BUFFER_SIZE_ERROR;

		byte[] dum_buf;
		int length = buffer.length;

		dum_buf = new byte[length + 1];
		dum_buf[0] = DST_ID_SLED;
		System.arraycopy(buffer, 0, dum_buf, 1, length);
		return write(dum_buf);
	}

	/**
	 * Single-byte variant for commands without parameters, used by processSDCmd and
	 * processSDCmdString.
	 */
	protected int writeSled(byte buffer) {
		if (!isSledAvailable())
			return -1;

		byte[] dum_buf;
		dum_buf = new byte[2];
		dum_buf[0] = DST_ID_SLED;
		dum_buf[1] = buffer;
		return write(dum_buf);
	}

	/**
	 * Same framing as writeSled but for destination 1; every radio register read or write, reboot
	 * and firmware chunk goes out through here.
	 */
	protected int writeIdro(byte[] buffer) {
		if (!isSledAvailable())
			return -1;
		if (buffer == null || buffer.length <= 0)
			return BUFFER_SIZE_ERROR;

		byte[] dum_buf;
		int length = buffer.length;

		dum_buf = new byte[length + 1];
		dum_buf[0] = DST_ID_IDRO;
		System.arraycopy(buffer, 0, dum_buf, 1, length);
		return write(dum_buf);
	}

	/**
	 * Builds the frame once and retries BBSledWrite immediately, with no pause, until it returns a
	 * positive count or ten attempts fail; the last return value is passed back.
	 */
	private int write(byte[] b) {
		int ret_value = -1;
		int count = 0;
		byte[] buf = makePacket(b);
		if (buf != null && buf.length > 0) {
			int sendLimit = 10;
			synchronized (buf) {
				while (count < sendLimit) {
					ret_value = mSledManager.BBSledWrite(buf);
					if (ret_value > 0) break;
					count++;
				}
				Utils.printWriteByte(buf, buf.length);
			}
		}
		return ret_value;
	}

	// packet: 'S' 'P' dst len_hi len_lo payload... sum_hi sum_lo
	private final byte[] makePacket(byte[] buffer) {
		byte[] buf = null;
		int sum = 0;

		// The destination byte moves into the header, so the frame is 2 header bytes, destination,
		// 2 length bytes, the remaining payload and a 2-byte sum: payload length + 6. For {0,
		// 0x10} that is 8 bytes: 'S' 'P' 0x00 0x00 0x08 0x10 0x00 0xBB.
		final int pktLen = buffer.length + 6;
		buf = new byte[pktLen];
		int i = 0;
		buf[i++] = 83;
		buf[i++] = 80;
		buf[i++] = buffer[0];
		buf[i++] = (byte) ((pktLen >> 8) & 0xFF);
		buf[i++] = (byte) (pktLen & 0xFF);
		System.arraycopy(buffer, 1, buf, i, buffer.length - 1);
		i += buffer.length - 1;

		// The checksum is the plain unsigned sum of every byte before it, header included, e.g. 83
		// + 80 + 0 + 0 + 8 + 16 = 187 in the example above; only its low 16 bits are kept.
		for (int j = 0; j < i; j++) {
			sum += buf[j] & 0xFF;
		}

		buf[i++] = (byte) ((sum >> 8) & 0xFF);
		buf[i] = (byte) (sum & 0xFF);

		return buf;
	}

	/**
	 * Copies whatever BBSledRead returns into the caller's array without a bounds check, so b must
	 * be at least as long as any read; returns the byte count, 0 when nothing arrived, or -1 when
	 * the sled is closed.
	 */
	public int readSerial(byte[] b) {
		if (!isSledAvailable())
			return -1;

		int recvLength = 0;
		byte[] dummyBuf = mSledManager.BBSledRead();

		if (dummyBuf != null && dummyBuf.length > 0) {
			for (int i = 0; i < dummyBuf.length; i++) {
				b[i] = dummyBuf[i];
			}
			recvLength = dummyBuf.length;
		} else {
			recvLength = 0;
		}
		return recvLength;
	}

	public int wakeupSerial() {
    	if (!isSledAvailable()) return -1;
    	return mSledManager.BBSledWakeup();
    }

	/**
	 * Bits in nSet are ORed in first and bits in nClear removed second, so a bit in both ends up
	 * cleared; zero leaves its side alone. Example: state 0x10 with SetState(0x20, 0x10) becomes
	 * 0x20. SetState(0, GetState()) clears everything, but the read and the write are separate
	 * lock sections.
	 */
	protected void SetState(int nSet, int nClear) {
		LogUtil.log(3, debugEnabled, TAG, "SetState " + ConvertStateToString(nClear) + " -> " + ConvertStateToString(nSet));
		// Only positive arguments act, so a value with the sign bit set would be ignored rather
		// than applied.
		synchronized (LOCK_STATE) {
			if (nSet > 0)
				mState |= nSet;
			if (nClear > 0)
				mState &= ~nClear;
		}
		LogUtil.log(3, debugEnabled, TAG, "SetState = " + mState);
	}

	protected int GetState() {
		int ret;
		synchronized (LOCK_STATE) {
			ret = mState;
		}
		return ret;
	}

	protected boolean getSerialBlockState() {
		return mSerialBlock;
	}

	private void setSerialBlockState(boolean b) {
		mSerialBlock = b;
	}

	/**
	 * Parses one sled reply against the single pending SD state, chosen by exact equality. A short
	 * reply or one whose command byte at offset 5 does not match returns early and leaves the
	 * state pending so the wait continues. A parsed reply, and any reply arriving under a state
	 * not listed here, clears the whole state. Always returns 0.
	 */
	protected int analyzeSD(byte[] buffer) {
		int ret = 0;
		int state = GetState();

		setResultString("-1");
		// The three firmware update phases store the raw result byte of the reply as their answer.
		if (state == Constants.RS_SD_UPDATE_FW_BEGIN) {
			if (buffer.length < 6) return ret;
			// A reply for a different command returns here, so an unrelated packet cannot end the
			// wait for this one.
			if (!isExpectedCommand(state,buffer[5])) return ret;
			setResultString(getResult(buffer));
		} else if (state == Constants.RS_SD_UPDATE_FW) {
			if (buffer.length < 6) return ret;
			if (!isExpectedCommand(state,buffer[5])) return ret;
			setResultString(getResult(buffer));
		} else if (state == Constants.RS_SD_UPDATE_FW_END) {
			if (buffer.length < 6) return ret;
			if (!isExpectedCommand(state,buffer[5])) return ret;
			setResultString(getResult(buffer));
		} else if (state == Constants.RS_SD_CONNECT) {
			if (buffer.length < 6) return ret;
			if (!isExpectedCommand(state,buffer[5])) return ret;
			setResultString("0");
		} else if (state == Constants.RS_SD_DISCONNECT) {
			if (buffer.length < 6) return ret;
			if (!isExpectedCommand(state,buffer[5])) return ret;
			setResultString("0");
		} else if (state == Constants.RS_SD_CONNECT_STATE) {
			if (buffer.length < 6) return ret;
			if (!isExpectedCommand(state,buffer[5])) return ret;
			setResultString(getPayload(buffer));
		} else if (state == Constants.RS_SD_SLED_RESET_DEFAULT) {
			if (buffer.length < 6) return ret;
			if (!isExpectedCommand(state,buffer[5])) return ret;
			setResultString(getResult(buffer));
		} else if (state == Constants.RS_SD_GET_CHARGE_STATE) {
			if (buffer.length < 6) return ret;
			if (!isExpectedCommand(state,buffer[5])) return ret;
			setResultString(getPayload(buffer));
		} else if (state == Constants.RS_SD_GET_SERIAL_NUMBER) {
			if (buffer.length < 6) return ret;
			if (!isExpectedCommand(state,buffer[5])) return ret;
			// Text replies (serial number and the version queries) go through getVersionPayload; a
			// not-connected reply stores "-5" instead.
			if (isConnected(buffer)) setResultString(getVersionPayload(buffer));
			else setResultString(Integer.toString(-5));
		} else if (state == Constants.RS_SD_GET_VERSION) {
			if (buffer.length < 6) return ret;
			if (!isExpectedCommand(state,buffer[5])) return ret;
			if (isConnected(buffer)) setResultString(getVersionPayload(buffer));
			else setResultString(Integer.toString(-5));
		} else if (state == Constants.RS_SD_GET_BT_VERSION) {
			if (buffer.length < 6) return ret;
			if (!isExpectedCommand(state,buffer[5])) return ret;
			if (isConnected(buffer)) setResultString(getVersionPayload(buffer));
			else setResultString(Integer.toString(-5));
		} else if (state == Constants.RS_SD_GET_BOOTLOADER_VERSION) {
			if (buffer.length < 6) return ret;
			if (!isExpectedCommand(state,buffer[5])) return ret;
			if (isConnected(buffer)) setResultString(getVersionPayload(buffer));
			else setResultString(Integer.toString(-5));
		} else if (state == Constants.RS_SD_GET_BATTERY_STATUS) {
			if (buffer.length < 6) return ret;
			if (!isExpectedCommand(state,buffer[5])) return ret;
			if (isConnected(buffer)) setResultString(getPayload(buffer));
			else setResultString(Integer.toString(-5));
		} else if (state == Constants.RS_SD_GET_BATCH_TOTAL_COUNT) {
			if (buffer.length < 6) return ret;
			if (!isExpectedCommand(state,buffer[5])) return ret;
			if (isConnected(buffer)) setResultString(getPayload(buffer));
			else setResultString(Integer.toString(-5));
		} else if (state == Constants.RS_SD_GET_BATCH_RECORD) {
			if (buffer.length < 6) return ret;
			if (!isExpectedCommand(state,buffer[5])) return ret;
			if (isConnected(buffer)) setResultString(getPayload(buffer));
			else setResultString(Integer.toString(-5));
		} else if (state == Constants.RS_SD_GET_TRIGGER_MODE) {
			if (buffer.length < 6) return ret;
			if (!isExpectedCommand(state,buffer[5])) return ret;
			if (isConnected(buffer)) setResultString(getPayload(buffer));
			else setResultString(Integer.toString(-5));
		} else if (state == Constants.RS_SD_GET_TRIGGER_KEY_ENABLE_STATE) {
			if (buffer.length < 6) return ret;
			if (!isExpectedCommand(state,buffer[5])) return ret;
			if (isConnected(buffer)) setResultString(getPayload(buffer));
			else setResultString(Integer.toString(-5));
		} else if (state == Constants.RS_SD_RFID_REBOOT) {
			if (buffer.length < 6) return ret;
			if (!isExpectedCommand(state,buffer[5])) return ret;
			if (isConnected(buffer)) setResultString(getPayload(buffer));
			else setResultString(Integer.toString(-5));
		} else if (state == Constants.RS_SD_SET_RTC_TIME) {
			if (buffer.length < 6) return ret;
			if (!isExpectedCommand(state,buffer[5])) return ret;
			if (isConnected(buffer)) setResultString("0");
			else setResultString(Integer.toString(-5));
		} else if (state == Constants.RS_SD_REMOVE_ALL_BATCH) {
			if (buffer.length < 6) return ret;
			if (!isExpectedCommand(state,buffer[5])) return ret;
			if (isConnected(buffer)) setResultString("0");
			else setResultString(Integer.toString(-5));
		} else if (state == Constants.RS_SD_SET_BUZZER_LEVEL) {
			if (buffer.length < 6) return ret;
			if (!isExpectedCommand(state,buffer[5])) return ret;
			if (isConnected(buffer)) setResultString("0");
			else setResultString(Integer.toString(-5));
		} else if (state == Constants.RS_SD_SET_BUZZER_MUTE) {
			if (buffer.length < 6) return ret;
			if (!isExpectedCommand(state,buffer[5])) return ret;
			if (isConnected(buffer)) setResultString("0");
			else setResultString(Integer.toString(-5));
		} else if (state == Constants.RS_SD_SET_MODE_KEY_ENABLE) {
			if (buffer.length < 6) return ret;
			if (!isExpectedCommand(state,buffer[5])) return ret;
			if (isConnected(buffer)) setResultString("0");
			else setResultString(Integer.toString(-5));
		} else if (state == Constants.RS_SD_GET_BUZZER_MUTE) {
			if (buffer.length < 6) return ret;
			if (!isExpectedCommand(state,buffer[5])) return ret;
			if (isConnected(buffer)) setResultString(getPayload(buffer));
			else setResultString(Integer.toString(-5));
		} else if (state == Constants.RS_SD_GET_BUZZER_LEVEL) {
			if (buffer.length < 6) return ret;
			if (!isExpectedCommand(state,buffer[5])) return ret;
			if (isConnected(buffer)) setResultString(getPayload(buffer));
			else setResultString(Integer.toString(-5));
		} else if (state == Constants.RS_SD_GET_MODE_KEY_ENABLE_STATE) {
			if (buffer.length < 6) return ret;
			if (!isExpectedCommand(state,buffer[5])) return ret;
			if (isConnected(buffer)) setResultString(getPayload(buffer));
			else setResultString(Integer.toString(-5));
		} else if (state == Constants.RS_SD_GET_AUTO_SLEEP_TIMEOUT) {
			if (buffer.length < 6) return ret;
			if (!isExpectedCommand(state,buffer[5])) return ret;
			if (isConnected(buffer)) setResultString(getPayload(buffer));
			else setResultString(Integer.toString(-5));
		} else if (state == Constants.RS_SD_SET_TRIGGER_MODE) {
			if (buffer.length < 6) return ret;
			if (!isExpectedCommand(state,buffer[5])) return ret;
			if (isConnected(buffer)) setResultString("0");
			else setResultString(Integer.toString(-5));
		} else if (state == Constants.RS_SD_SET_TRIGGER_KEY_ENABLE) {
			if (buffer.length < 6) return ret;
			if (!isExpectedCommand(state,buffer[5])) return ret;
			if (isConnected(buffer)) setResultString("0");
			else setResultString(Integer.toString(-5));
		} else if (state == Constants.RS_SD_SET_AUTO_SLEEP_TIMEOUT) {
			if (buffer.length < 6) return ret;
			if (!isExpectedCommand(state,buffer[5])) return ret;
			if (isConnected(buffer)) setResultString("0");
			else setResultString(Integer.toString(-5));
		} else if (state == Constants.RS_SD_GET_RTC_TIME) {
			if (buffer.length < 6) return ret;
			if (!isExpectedCommand(state,buffer[5])) return ret;
			if (isConnected(buffer)) setResultString(getRtcPayload(buffer));
			else setResultString(Integer.toString(-5));
		} else if (state == Constants.RS_SD_TEST_LED_COMM) {
			if (buffer.length < 6) return ret;
			if (!isExpectedCommand(state,buffer[5])) return ret;
			if (isConnected(buffer)) setResultString(getResult(buffer));
			else setResultString(Integer.toString(-5));
		} else if (state == Constants.RS_SD_TEST_LED_BATT) {
			if (buffer.length < 6) return ret;
			if (!isExpectedCommand(state,buffer[5])) return ret;
			if (isConnected(buffer)) setResultString(getResult(buffer));
			else setResultString(Integer.toString(-5));
		} else if (state == Constants.RS_SD_TEST_LED_MODE) {
			if (buffer.length < 6) return ret;
			if (!isExpectedCommand(state,buffer[5])) return ret;
			if (isConnected(buffer)) setResultString(getResult(buffer));
			else setResultString(Integer.toString(-5));
		} else if (state == Constants.RS_SD_TEST_LED_POWER) {
			if (buffer.length < 6) return ret;
			if (!isExpectedCommand(state,buffer[5])) return ret;
			if (isConnected(buffer)) setResultString(getResult(buffer));
			else setResultString(Integer.toString(-5));
		} else if (state == Constants.RS_SD_TEST_LED_STATUS) {
			if (buffer.length < 6) return ret;
			if (!isExpectedCommand(state,buffer[5])) return ret;
			if (isConnected(buffer)) setResultString(getResult(buffer));
			else setResultString(Integer.toString(-5));
		}

		// Reached by every reply that was not rejected above, including replies under unlisted
		// states, so any such packet ends the pending SD request.
		SetState(0, GetState());
		return ret;
	}

	/**
	 * Parses one radio packet on the handler thread. Five single-purpose states (register read,
	 * OEM read and write, and the three firmware update phases) are matched by exact equality and
	 * clear their own bit. Everything else is decoded by processCmdPackets, whose packet type
	 * decides whether tag operations are reported, retried or stopped. Returns that packet type,
	 * or 0 for the fixed states.
	 */
	protected int analyzeRF(byte[] buffer) {
		int ret = 0;
		int state = GetState();
		int ac = 0;
		setResultString("-1");
		// Register replies are recognized only when RS_READ_REGISTER is the sole pending bit; with
		// any other bit set the packet goes to processCmdPackets instead.
		if (state == Constants.RS_READ_REGISTER) {
			if (buffer.length >= 8) {
				// The register address comes from offset 3 and the value from offset 7; the reply
				// needs at least 8 bytes, and the mMemValue command letter set by the requester is
				// kept.
				mMemValue.setAllValues(Utils.integer2(buffer, 3), Utils.integer4(buffer, 7), 0);
				if (mMemValue.getAddress() == Constants.HST_ANT_DESC_RFPOWER) {
					ac = Utils.integer4(buffer, 7);
					if (ac != -1) mSettings.setPowerLevel(ac);
					// The cached power is reported divided by 10, e.g. a stored 300 reads back as
					// "30".
					setResultString(Integer.toString(mSettings.getPowerLevel()/10));
				} else if (mMemValue.getAddress() == Constants.HST_INV_ALG_PARM_2) {
					ac = Utils.integer4(buffer, 7);
					if (ac != -1) mSettings.setToggle(ac);
					setResultString(Integer.toString(mSettings.getToggle()));
				} else if (mMemValue.getAddress() == Constants.HST_INV_ALG_PARM_0) {
					ac = Utils.integer4(buffer, 7);
					//0 - 3:startQ
					//4 - 7:maxQ
					//8 - 11:minQ
					if (ac != -1) {
						// Example: a value of 0x2F4 gives start Q 4, max Q 15 and min Q 2, and the
						// letter 'q', 'M' or 'N' then picks which one becomes the result.
						mSettings.setStartQValue(ac & 0xF);
						mSettings.setMaxQValue((ac >> 4) & 0xF);
						mSettings.setMinQValue((ac >> 8) & 0xF);
					}
					if (mMemValue.getRFCommand() == 'q') {
						setResultString(Integer.toString(mSettings.getStartQValue()));
					} else if (mMemValue.getRFCommand() == 'M') {
						setResultString(Integer.toString(mSettings.getMinQValue()));
					} else if (mMemValue.getRFCommand() == 'N') {
						setResultString(Integer.toString(mSettings.getMaxQValue()));
					}
				} else if (mMemValue.getAddress() == Constants.HST_ANT_DESC_DWELL) {
					ac = Utils.integer4(buffer, 7);
					if (ac != -1) mSettings.setDwelltime(ac);
					setResultString(Integer.toString(mSettings.getDwelltime()));
				} else if (mMemValue.getAddress() == Constants.MAC_VER) {
					// Bytes 7, 6, 5 and 4 are printed in that order as decimal numbers with no
					// separator, so bytes 4..7 of 3, 0, 2, 1 read back as "1203".
					String str = Integer.toString(Utils.StrToInt(Byte.toString(buffer[7]), 10));
					str += Integer.toString(Utils.StrToInt(Byte.toString(buffer[6]), 10));
					str += Integer.toString(Utils.StrToInt(Byte.toString(buffer[5]), 10));
					str += Integer.toString(Utils.StrToInt(Byte.toString(buffer[4]), 10));
					setResultString(str);
				}else if (mMemValue.getAddress() == Constants.BB_MODULE_ASK) {
					setResultString(Integer.toString(Utils.integer4(buffer, 7)));
				}else if (mMemValue.getAddress() == Constants.BB_TARI) {
					setResultString(Integer.toString(Utils.integer4(buffer, 7)));
				}else if (mMemValue.getAddress() == Constants.BB_LINK) {
					setResultString(Integer.toString(Utils.integer4(buffer, 7)));
				}else if (mMemValue.getAddress() == Constants.MODULE_REBOOT) {
					mMemValue.setValue(Utils.integer2(buffer, 7));
					if (mMemValue.getValue() == Constants.MODULE_REBOOT_SUCCESS)
						setResultString(Integer.toString(0));
					else if (mMemValue.getValue() == Constants.MODULE_REBOOT_FAIL)
						setResultString(Integer.toString(-1));
				} else if (mMemValue.getAddress() == Constants.HST_TAGMSK_DESC_CFG) {
					setResultString(Integer.toString(Utils.integer4(buffer, 7)));
				} else if (mMemValue.getAddress() == Constants.HST_TAGMSK_BANK) {
					setResultString(Integer.toString(Utils.integer4(buffer, 7)));
				} else if (mMemValue.getAddress() == Constants.HST_TAGMSK_PTR) {
					setResultString(Integer.toString(Utils.integer4(buffer, 7)));
				} else if (mMemValue.getAddress() == Constants.HST_TAGMSK_LEN) {
					setResultString(Integer.toString(Utils.integer4(buffer, 7)));
				} else if (mMemValue.getAddress() >= Constants.HST_TAGMSK_0_3 && mMemValue.getAddress() <= Constants.HST_TAGMSK_28_31) {
					// tag mask registers: hex dump of the response
					StringBuilder tagSb = new StringBuilder();
					// Mask registers are returned as a hex dump of everything from offset 4 to the
					// end of the packet; getSelection cuts the mask digits out of these strings.
					int startPos = 4;
					for (int i = startPos; i < buffer.length; i++) {
						tagSb.append(String.format("%02X", buffer[i] & 0xFF));
					}
					setResultString(tagSb.toString());
				}
			}
			// Clears only its own bit, so bits ORed in by other callers stay pending.
			SetState(0, Constants.RS_READ_REGISTER);
		} else if (state == Constants.RS_READ_OEMDATA) {
			if (buffer.length >= 48) {
				mMemValue.setAllValues(Utils.integer4(buffer, 27), Utils.integer4(buffer, 31), Utils.integer4(buffer, 47));
				if (mMemValue.getAddress() == Constants.OEMCFGADDR_GLOBALBAND_ADDRESS) {
					mSettings.setGlobalBand(mMemValue.getValue());
					setResultString(Integer.toString(mSettings.getGlobalBand()));
				}else if (mMemValue.getAddress() == Constants.OEMCFGADDR_DEFAULT_LINK_PROFILE) {
					// The link profile lives above the low 8 bits, matching indy_set_link_profile,
					// which writes profile << 8 | 1.
					mSettings.setLinkProfile(mMemValue.getValue()>>8);
					setResultString(Integer.toString(mSettings.getLinkProfile()));
				}else if (mMemValue.getAddress() == 164) {
					mSettings.setBaudRate(mMemValue.getValue());
					setResultString(Integer.toString(mSettings.getBaudRate()));
				}
			}

			SetState(0, Constants.RS_READ_OEMDATA);
		} else if (state == Constants.RS_WRITE_OEMDATA) {
			// Any OEM write reply of 32 bytes or more counts as success; the status word is stored
			// but not checked.
			if (buffer.length >= 32) {
				mMemValue.setStatus(Utils.integer4(buffer, 31));
				setResultString(Integer.toString(0));
			}
			SetState(0, Constants.RS_WRITE_OEMDATA);
		} else if (state == Constants.RS_UPDATE_FW_BEGIN) {
			// Each firmware phase stores "0" only for its expected status byte (0x0E here, 0 for
			// data chunks, 0x0A or 0x09 at the end); otherwise the result stays "-1" and the
			// indyFWUpdate* caller sees -1.
			if (buffer.length >= 64) {
				mMemValue.setStatus(buffer[60]);
				if (mMemValue.getStatus() == 0x0E) {
					setResultString(Integer.toString(0));
				}
			}
			SetState(0, Constants.RS_UPDATE_FW_BEGIN);
		} else if (state == Constants.RS_UPDATE_FW) {
			if (buffer.length >= 16) {
				mMemValue.setStatus(buffer[12]);
				if (mMemValue.getStatus() == 0) {
					setResultString(Integer.toString(0));
				}
			}
			SetState(0, Constants.RS_UPDATE_FW);
		} else if (state == Constants.RS_UPDATE_FW_END) {
			if (buffer.length >= 16) {
				mMemValue.setStatus(buffer[12]);
				if (mMemValue.getStatus() == 0x0A || mMemValue.getStatus() == 0x09) {
					setResultString(Integer.toString(0));
				}
			}
			SetState(0, Constants.RS_UPDATE_FW_END);
		} else {
			ret = processCmdPackets(buffer);
			if (ret == Constants.RF_PACKET_TYPE_COMMAND_END) {
				if ((state & Constants.RS_INVENTORY) > 0) {
					// Inventory never reports completion: it re-issues the inventory command after
					// the idle time, so a non-turbo inventory runs as a chain of radio commands
					// until its bit is cleared.
					mSerialHandler.sendEmptyMessageDelayed(MSG_INVENTORY_IDLE_TIME, mSettings.getIdleTime());
				} else if ((state & Constants.RS_READ) > 0) {
					// With no access reply yet, the read retries after the idle time until
					// mSettings.getAccessTimeout() has elapsed on mOperation's watch, then reports
					// ACCESS_TIMEOUT and clears the read bit.
					if (mOperation.NothingHappened()) {
                        if (mOperation.WatchElapsed(mSettings.getAccessTimeout(), true)) {
                            SetState(0, Constants.RS_READ);
                            sendMessage(SDConsts.Msg.RFMsg, SDConsts.RFCmdMsg.READ, SDConsts.RFResult.ACCESS_TIMEOUT, null);
                            return ret;
                        }
						mSerialHandler.sendEmptyMessageDelayed(MSG_READ_IDLE_TIME, mSettings.getIdleTime());
					} else {
						SetState(0, Constants.RS_READ);

						// Outcome priority: any successful access packet wins and sends the tag
						// data, else a backscatter error sends the tag error code (or -1 when it
						// is 0), else the protocol error code (or ACCESS_TIMEOUT when it is 0).
						if (mOperation.getSuccesfulAccessPackets() > 0) {
							String tagData = mOperation.getTagData();
	                        sendMessage(SDConsts.Msg.RFMsg, SDConsts.RFCmdMsg.READ, 0, tagData);
                        } else {
                        	if (mOperation.getBackScatteredError() > 0) {
								sendMessage(SDConsts.Msg.RFMsg, SDConsts.RFCmdMsg.READ, (mOperation.getTagErrorCode() == 0 ? -1 : mOperation.getTagErrorCode()), null);
						    } else {
						        sendMessage(SDConsts.Msg.RFMsg, SDConsts.RFCmdMsg.READ, (mOperation.getProErrorCode() == 0 ? SDConsts.RFResult.ACCESS_TIMEOUT : mOperation.getProErrorCode()), null);
						    }
						}
					}
				} else {
					// Other tag operations are identified by the command letter in mMemValue, so a
					// letter that maps to none of these messages falls to the default branch and
					// just clears the state.
					int i = getRFCmdMsgFromRFCmd(mMemValue.getRFCommand());
					switch (i) {
					case SDConsts.RFCmdMsg.WRITE:
					case SDConsts.RFCmdMsg.WRITE_ACCESS_PASSWORD:
					case SDConsts.RFCmdMsg.WRITE_KILL_PASSWORD:
					case SDConsts.RFCmdMsg.WRITE_TAG_ID:
					case SDConsts.RFCmdMsg.BLOCK_WRITE:
					case SDConsts.RFCmdMsg.BLOCK_PERMALOCK:
					case SDConsts.RFCmdMsg.BLOCK_ERASE:
					case SDConsts.RFCmdMsg.LOCK:
					case SDConsts.RFCmdMsg.KILL: {
						if (mOperation.NothingHappened()) {
                            if (mOperation.WatchElapsed(mSettings.getAccessTimeout(), true)) {
                                SetState(0, GetState());
                                sendMessage(SDConsts.Msg.RFMsg, getRFCmdMsgFromRFCmd(mMemValue.getRFCommand()), SDConsts.RFResult.ACCESS_TIMEOUT, null);
                                return ret;
                            }
							// The retry message is chosen by exact state equality, so it only
							// fires when the operation's bit is the only one pending; the four
							// write variants all run under RS_WRITE and share MSG_WRITE_IDLE_TIME.
							if (state == Constants.RS_WRITE) {
								mSerialHandler.sendEmptyMessageDelayed(MSG_WRITE_IDLE_TIME, mSettings.getIdleTime());
							} else if (state == Constants.RS_LOCK) {
								mSerialHandler.sendEmptyMessageDelayed(MSG_LOCK_IDLE_TIME, mSettings.getIdleTime());
							} else if (state == Constants.RS_KILL) {
								mSerialHandler.sendEmptyMessageDelayed(MSG_KILL_IDLE_TIME, mSettings.getIdleTime());
							} else if (state == Constants.RS_BLOCKWRITE) {
								mSerialHandler.sendEmptyMessageDelayed(MSG_BLOCKWRITE_IDLE_TIME, mSettings.getIdleTime());
							} else if (state == Constants.RS_BLOCKPERMALOCK) {
								mSerialHandler.sendEmptyMessageDelayed(MSG_BLOCKPERMALOCK_IDLE_TIME, mSettings.getIdleTime());
							} else if (state == Constants.RS_BLOCKERASE) {
								mSerialHandler.sendEmptyMessageDelayed(MSG_BLOCKERASE_IDLE_TIME, mSettings.getIdleTime());
							}
						} else {
							SetState(0, GetState());

							if (mOperation.getSuccesfulAccessPackets() > 0) {
								sendMessage(SDConsts.Msg.RFMsg, getRFCmdMsgFromRFCmd(mMemValue.getRFCommand()),  0, null);
	                        } else {
	                        	if (mOperation.getBackScatteredError() > 0) {
    								sendMessage(SDConsts.Msg.RFMsg, getRFCmdMsgFromRFCmd(mMemValue.getRFCommand()),  (mOperation.getTagErrorCode() == 0 ? -1 : mOperation.getTagErrorCode()), null);
	                        	} else {
    								sendMessage(SDConsts.Msg.RFMsg, getRFCmdMsgFromRFCmd(mMemValue.getRFCommand()),  (mOperation.getProErrorCode() == 0 ? SDConsts.RFResult.ACCESS_TIMEOUT : mOperation.getProErrorCode()), null);
	                        	}
							}
						}
					}
					break;

					// Covers inventory's own letter and unknown letters: the state is dropped
					// without any message.
					default:
						SetState(0, GetState());
						break;
					}
				}
			} else if (ret == Constants.RF_PACKET_TYPE_18K6C_INVENTORY_START) {
				if ((state & Constants.RS_INVENTORY) == 0)
					indyInventory();
			} else if (ret == Constants.RF_PACKET_TYPE_STOP_OPERATION) {
				indyStop();
			}  else if (ret == Constants.RF_PACKET_TYPE_ABORT_OPERATION) {
				// The "0" is written before the inventory bit is cleared because setResultString
				// ignores writes once no state is pending; RF_RadioAbortOperation reads this
				// result.
				setResultString("0");
				SetState(0, Constants.RS_INVENTORY);
			}  else if (ret == Constants.RF_PACKET_TYPE_UNKNOWN) {
				// A pure inventory survives unknown packets so stray data does not end it; any
				// other pending request is dropped.
				if (GetState() != Constants.RS_INVENTORY)	SetState(0, GetState());
			}
		}
		return ret;
	}

	/**
	 * Decodes a radio packet header: flags at offset 1, packet type from offset 3, and a length
	 * from offset 5 counting 32-bit words after an 8-byte header. Most types are only logged. Tag
	 * access packets update mOperation and inventory packets are sent to the application. Returns
	 * the type, RF_PACKET_TYPE_UNKNOWN for unlisted types, or -1 for an inventory packet with its
	 * CRC flag set.
	 */
	private int processCmdPackets(byte[] buffer) {
		LogUtil.log(3, debugEnabled, TAG, "processCmdPackets");
		// flags is a signed byte, but every use below masks the bits it needs, so sign extension
		// has no effect.
		int pkt_flags = buffer[1];
		int pkt_type = Utils.integer2(buffer, 3);
		int pkt_len = Utils.integer2(buffer, 5);
		int data_len;
		int crc;
		byte[] b;
		StringBuilder tag;
		switch (pkt_type) {
		case Constants.RF_PACKET_TYPE_COMMAND_BEGIN:
            LogUtil.log(3, debugEnabled, TAG, "COMMAND_BEGIN");
			// Begin and end packets store "0" only while a request is pending; their length field
			// is not used further.
			pkt_len = 8;
			setResultString("0");
			break;
		case Constants.RF_PACKET_TYPE_COMMAND_END:
            LogUtil.log(3, debugEnabled, TAG, "COMMAND_END");
			pkt_len = 8;
			setResultString("0");
			break;
		case Constants.RF_PACKET_TYPE_ANTENNA_CYCLE_BEGIN:
            LogUtil.log(3, debugEnabled, TAG, "RF_PACKET_TYPE_ANTENNA_CYCLE_BEGIN");
			break;
		case Constants.RF_PACKET_TYPE_ANTENNA_CYCLE_END:
            LogUtil.log(3, debugEnabled, TAG, "RF_PACKET_TYPE_ANTENNA_CYCLE_END");
			break;
		case Constants.RF_PACKET_TYPE_ANTENNA_BEGIN:
            LogUtil.log(3, debugEnabled, TAG, "RF_PACKET_TYPE_ANTENNA_BEGIN");
			break;
		case Constants.RF_PACKET_TYPE_ANTENNA_END:
            LogUtil.log(3, debugEnabled, TAG, "RF_PACKET_TYPE_ANTENNA_END");
			break;
		case Constants.RF_PACKET_TYPE_18K6C_INVENTORY_ROUND_BEGIN:
            LogUtil.log(3, debugEnabled, TAG, "RF_PACKET_TYPE_18K6C_INVENTORY_ROUND_BEGIN");
			break;
		case Constants.RF_PACKET_TYPE_18K6C_INVENTORY_ROUND_END:
            LogUtil.log(3, debugEnabled, TAG, "RF_PACKET_TYPE_18K6C_INVENTORY_ROUND_END");
			break;
		case Constants.RF_PACKET_TYPE_INVENTORY_CYCLE_BEGIN:
            LogUtil.log(3, debugEnabled, TAG, "RF_PACKET_TYPE_INVENTORY_CYCLE_BEGIN");
			break;
		case Constants.RF_PACKET_TYPE_INVENTORY_CYCLE_END:
            LogUtil.log(3, debugEnabled, TAG, "RF_PACKET_TYPE_INVENTORY_CYCLE_END");
			break;
		case Constants.RF_PACKET_TYPE_CARRIER_INFO:
            LogUtil.log(3, debugEnabled, TAG, "RF_PACKET_TYPE_CARRIER_INFO");
			break;
		case Constants.RF_PACKET_TYPE_COMMAND_ACTIVE:
            LogUtil.log(3, debugEnabled, TAG, "RF_PACKET_TYPE_COMMAND_ACTIVE");
			break;
		case Constants.HST_INV_CFG:
            LogUtil.log(3, debugEnabled, TAG, "HST_INV_CFG");
			break;
		case Constants.RF_PACKET_TYPE_18K6C_INVENTORY_START:
            LogUtil.log(3, debugEnabled, TAG, "INVENTORY_START");
			break;
		case Constants.RF_PACKET_TYPE_STOP_OPERATION:
            LogUtil.log(3, debugEnabled, TAG, "STOP_OPERATION");
			break;
		case Constants.RF_PACKET_TYPE_ABORT_OPERATION:
            LogUtil.log(3, debugEnabled, TAG, "RF_PACKET_TYPE_ABORT_OPERATION");
			break;
		case Constants.RF_PACKET_TYPE_18K6C_TAG_ACCESS: {
            LogUtil.log(3, debugEnabled, TAG, "RF_PACKET_TYPE_18K6C_TAG_ACCESS");
			// The top two flag bits give how many padding bytes end the data; the command code
			// sits at offset 12, the tag error at 13 and the protocol error at offset 15.
			int paddingBytes = (pkt_flags >> 6) & 3;

			int command = buffer[12] & 0xFF;
			mOperation.setTagErrorCode(buffer[13] & 0xFF);
			mOperation.setProErrorCode(Utils.integer2(buffer, 15));

			// Flag bit 1 marks a backscatter (tag) error and bit 0 a protocol error; either is
			// recorded only if no access packet has succeeded yet, so a later error cannot hide an
			// earlier success.
			if ((pkt_flags & 2) > 0) {
	        	if (mOperation.getSuccesfulAccessPackets() == 0)
	        		mOperation.setBackScatteredError(1);
			} else if ((pkt_flags & 1) > 0) {
	        	if (mOperation.getSuccesfulAccessPackets() == 0) {
	        		int ErrorStatus = mOperation.getProErrorCode();
	        		// Protocol codes are remapped before storing: 65535 becomes 10 and 2, 3 or 4
	        		// gain 10, so 3 is stored as 13; other codes pass through.
	        		if (ErrorStatus == 65535)
	        			ErrorStatus = 10;
	        		else if (ErrorStatus == 2 || ErrorStatus == 3 || ErrorStatus == 4)
	        			ErrorStatus += 10;
	        		mOperation.setProErrorCode(ErrorStatus);
	        	}
			} else {
	        	// Any packet with neither error flag counts as a successful access, whatever the
	        	// command.
	        	mOperation.incSuccesfulAccessPackets();

	        	// only the read command carries tag data
	        	if (command == Constants.RFID_18K6C_READ) {
					// The expression reduces to pkt_len * 4 - 12, the data after the 20 bytes
					// before offset 20: with pkt_len 6 the packet is 8 + 24 = 32 bytes and 12 of
					// them are tag data.
					data_len = pkt_len * 4 + 8 - 24 + 4 - 0;
					if (data_len > 0 && mOperation.getSuccesfulAccessPackets() == 1) {
						data_len -= paddingBytes;
						b = new byte[data_len];
						System.arraycopy(buffer, 20, b, 0, data_len);
						LogUtil.log(3, debugEnabled, TAG, "Message_read -> " + b);
						String tagData = getTagPayload(b, false);
						if (tagData != null) {
							mOperation.setTagData(tagData);
	                	}
					}
				}
			}
			break;
		}
		case Constants.RF_PACKET_TYPE_18K6C_INVENTORY:
			// Three of the words are fields ahead of the tag bytes, so pkt_len 7 leaves 16 bytes
			// of tag data starting at offset 20.
			data_len = ((pkt_len - 3) * 4);
			if (data_len > 0) {
				// A set CRC flag makes the method return -1, which analyzeRF matches to no branch,
				// so the packet is dropped silently.
				crc = pkt_flags & 1;
				switch (crc) {
				case 0:
					// While the state shares a bit with Constants.RS_ACCESS, inventory packets are
					// neither counted nor reported.
					if ((GetState() & Constants.RS_ACCESS) == 0) {
						mOperation.incTotalReadCount();
						// With continue mode 0 only the first tag is sent and the inventory bit is
						// cleared, so the next COMMAND_END does not re-arm inventory; later
						// packets of that run break out unreported.
						if (mSettings.getContinueMode() ==  0) {
							if (mOperation.getTotalReadCount() != 1) break;
							SetState(0, Constants.RS_INVENTORY);
						}
						// Padding bytes are removed and the last two data bytes are left out of
						// the copy, e.g. 16 bytes with no padding give a 14-byte PC and
						// identifier.
						data_len -= (pkt_flags >> 6 & 3);
						b = new byte[data_len - 2];
						try {
							System.arraycopy(buffer, 20, b, 0,data_len - 2);
						} catch (ArrayIndexOutOfBoundsException e1) {
							e1.printStackTrace();
							Utils.printByte(buffer,buffer.length);
						}

						tag = new StringBuilder(getTagPayload(b, mIgnorePC));

						if (tag != null && buffer.length > 17) {
							if (mSettings.getRssiTracking() > 0) {
								tag.append(SDConsts.RSSI_PREFIX_IN_TAG);
								// RSSI is a signed 16-bit value with its low byte at offset 16, in
								// tenths: bytes 0x2E and 0xFD form 0xFD2E = -722, appended as
								// -72.2 after RSSI_PREFIX_IN_TAG.
								short rssi = (short)(((((int)buffer[17]) & 0xFF)) << 8 | (((int)buffer[16]) & 0xFF));
								double rssiValue = (rssi/10.0);
								tag.append(rssiValue);
							}
							sendMessage(SDConsts.Msg.RFMsg, SDConsts.RFCmdMsg.INVENTORY, 0, tag.toString());
						}
					}
					break;

				default:
					return -1;
				}
			}
			break;
		default:
            // Unlisted types are reported as RF_PACKET_TYPE_UNKNOWN rather than their own value,
            // which analyzeRF uses to drop non-inventory requests.
            LogUtil.log(3, debugEnabled, TAG, "default error pkt_type = " + pkt_type);
			return Constants.RF_PACKET_TYPE_UNKNOWN;
		}

		return pkt_type;
	}

	/**
	 * Selects the OEM address and issues the OEM read command as two register writes; the return
	 * is the sum of both write counts, so callers treat anything above zero as sent.
	 */
	private int RF_MacReadOemData(short address) {
		LogUtil.log(3, debugEnabled, TAG, "RF_MacReadOemData");
		int ac = 0;
		ac += RF_MacWriteRegister(Constants.HST_OEM_ADDR, address);
		ac += RF_MacWriteRegister(Constants.HST_CMD, Constants.CMD_RDOEM);
		return ac;
	}

	/**
	 * Address, data and the OEM write command go out as three register writes, followed by a 30 ms
	 * pause before the caller starts waiting for the reply.
	 */
	private int RF_MacWriteOemData(short address, int dwValue) {
		LogUtil.log(3, debugEnabled, TAG, "RF_MacWriteOemData");
		int ac = 0;
		ac += RF_MacWriteRegister(Constants.HST_OEM_ADDR, address);
		ac += RF_MacWriteRegister(Constants.HST_OEM_DATA, dwValue);
		ac += RF_MacWriteRegister(Constants.HST_CMD, Constants.CMD_WROEM);
		Utils.delay(30);
		return ac;
	}

	/**
	 * Returns the writeIdro result (bytes written, -1 or BUFFER_SIZE_ERROR), or 0 when MacCmd
	 * produced no payload, so callers summing results read <= 0 as failure.
	 */
	private int RF_MacWriteRegister(int address, int dwValue) {
		LogUtil.log(3, debugEnabled, TAG, "RF_MacWriteRegister");
		int ac = 0;
		byte[] b = mMacCmd.getMacWriteRegisterData(address, dwValue);

		if (b == null || b.length <= 0)
			return ac;
		ac = writeIdro(b);
		return ac;
	}

	private int RF_MacReadRegister(int address) {
		LogUtil.log(3, debugEnabled, TAG, "RF_MacReadRegister");
		int ac = 0;
		byte[] b = mMacCmd.getMacReadRegisterData(address);
		if (b == null || b.length <= 0)
			return ac;
		ac = writeIdro(b);
		return ac;
	}

	/**
	 * Writes a hex mask into consecutive 32-bit registers starting at address, four mask bytes per
	 * register with the first byte in the low 8 bits. Mask must hold at least bitcnt rounded up to
	 * whole bytes, or indexing past its end throws.
	 */
	private void RF_MacWriteMaskRegister(short address, int bitcnt, String szMask) {
		LogUtil.log(3, debugEnabled, TAG, "RF_MacWriteMaskRegister");
		byte[] Mask = Utils.hexToBytes(szMask);
		int dwValue;
		int bitlength = bitcnt;
		// Example: bitcnt 40 with mask "3000ABCD12" gives 5 bytes, written as 0xCDAB0030 to
		// address and 0x00000012 to address + 1.
		int bytelength = (bitlength + 8 - 1) / 8;
		int MaskCnt = 0;
		while (bytelength > 0) {
			dwValue = 0;
			int shift = 0;
			// Each register takes up to four bytes; the last one may take fewer, leaving its upper
			// bytes zero.
			int cnt = (bytelength > 4) ? 4 : bytelength;
			bytelength -= cnt;
			while (cnt > 0) {
				dwValue |= ((int) (Mask[MaskCnt++] & 0xFF) << shift);
				cnt--;
				shift += 8;
			}
			if (bytelength <= 0 && (bitlength % 8) > 0) {
				int mask = -1;
				mask <<= 32 - (8 - (bitlength % 8));
				mask >>= 32 - (shift - (bitlength % 8));
				dwValue &= ~mask;
			}
			// The address advances by one register per 32-bit group, from HST_TAGMSK_0_3 onward
			// for the mask callers.
			RF_MacWriteRegister(address++, dwValue);
		}
	}

	/**
	 * Selects the dynamic Q algorithm first so the following parameter write lands in its
	 * parameter set, then enables or disables toggling from the cached toggle value.
	 */
	private int setToggle() {
		int ac = 0;
		ac = RF_MacWriteRegister(Constants.HST_INV_SEL, Constants.RFID_18K6C_SINGULATION_ALGORITHM.DYNAMICQ);
		boolean toggle;
		toggle = (mSettings.getToggle()==0)?false:true;
		ac += RF_MacWriteRegister(Constants.HST_INV_ALG_PARM_2, (toggle ? SelectionHelper.HST_INV_ALG_PARM_2_ALGO1_TOGGLE_ENABLED() : 0) | SelectionHelper.HST_INV_ALG_PARM_2_ALGO1_RFU1(0));
		return ac;
	}
	
	/**
	 * Same two writes as setToggle but with toggling always on, ignoring the cache; used by simple
	 * mode.
	 */
	private int setToggleOn() {
		int ac = 0;
		ac = RF_MacWriteRegister(Constants.HST_INV_SEL, Constants.RFID_18K6C_SINGULATION_ALGORITHM.DYNAMICQ);
		ac += RF_MacWriteRegister(Constants.HST_INV_ALG_PARM_2, SelectionHelper.HST_INV_ALG_PARM_2_ALGO1_TOGGLE_ENABLED() |
				SelectionHelper.HST_INV_ALG_PARM_2_ALGO1_RFU1(0) );
		return ac;
	}

	private int setDwelltime() {
		int ac = 0;
		ac = RF_MacWriteRegister(Constants.HST_ANT_DESC_DWELL, mSettings.getDwelltime());
		return ac;
	}

	/**
	 * Writes the query configuration with SEL set to asserted or to all tags, keeping the cached
	 * session and target, then writes HST_INV_CFG with a fixed value that differs between the two
	 * paths. Returns true when the summed write counts are positive.
	 */
	protected boolean enableSelection(boolean enable, char cmd) {
		LogUtil.log(3, debugEnabled, TAG, "enableSelection");
		int registerValue = 0;
		int ret = -1;
		if (enable) {
			registerValue = SelectionHelper.HST_QUERY_CFG_RFU1(0)
					| SelectionHelper.HST_QUERY_CFG_TARG(mSettings.getInventorySessionTarget())
					| SelectionHelper.HST_QUERY_CFG_SESS(mSettings.getSession())
					| SelectionHelper.HST_QUERY_CFG_SEL(Constants.RFID_18K6C_SELECTED.ASSERTED)
					| SelectionHelper.HST_QUERY_CFG_RFU2(0);
			ret = RF_MacWriteRegister(Constants.HST_QUERY_CFG, registerValue);
			registerValue = 16385;
			SelectionHelper.HST_INV_CFG_SET_AUTOSEL_ENABLED(registerValue);
		} else {
			registerValue = SelectionHelper.HST_QUERY_CFG_RFU1(0)
					| SelectionHelper.HST_QUERY_CFG_TARG(mSettings.getInventorySessionTarget())
					| SelectionHelper.HST_QUERY_CFG_SESS(mSettings.getSession())
					| SelectionHelper.HST_QUERY_CFG_SEL(Constants.RFID_18K6C_SELECTED.ALL)
					| SelectionHelper.HST_QUERY_CFG_RFU2(0);

			ret = RF_MacWriteRegister(Constants.HST_QUERY_CFG, registerValue);
			registerValue = 1;
			SelectionHelper.HST_INV_CFG_SET_AUTOSEL_DISABLED(registerValue);
		}

		ret += RF_MacWriteRegister(Constants.HST_INV_CFG, registerValue);
		if (ret <= 0) return false;
		return true;
	}

	/**
	 * Resets mSelCondition and fills it from the arguments; the bit count is four bits per hex
	 * digit, so "3000" gives 16. A null mask keeps the default bank and pointer and uses
	 * EMPTY_MASK.
	 */
	private void makeSelectCondition(int bank, String szMask, int maskStartPos, int maskEndPos) {
		LogUtil.log(3, debugEnabled, TAG, "makeSelectCondition");
		mSelCondition.Default();
		if (szMask != null) {
			mSelCondition.setMask(szMask);
			mSelCondition.setBank(bank);
			mSelCondition.setBitcnt((short)(szMask.length()*4));
			mSelCondition.setBitptr((short) maskStartPos);
			mSelCondition.setSelEndbit(maskEndPos);
		} else {
			mSelCondition.setMask(SelectParam.EMPTY_MASK);
			mSelCondition.setBitcnt((short)(SelectParam.EMPTY_MASK.length()*4));
		}
		LogUtil.log(3, debugEnabled, TAG, "make mask = " + mSelCondition.getMask());
	}

	/**
	 * Enables only descriptor selPos, with action 0 and the SELECTED target, writes a zero config
	 * to the other seven, and finally selects selPos again; always returns 0.
	 */
	public int choiceSelection(int selPos) {
		int ret = 0;
		int registerValue = 0;

		for (int pos = 0; pos < 8; pos++) {
			RF_MacWriteRegister(Constants.HST_TAGMSK_DESC_SEL, pos);
			if (selPos != pos) {
				registerValue = 0;
 			} else {
 				registerValue = SelectionHelper.HST_TAGMSK_DESC_CFG_ENABLED()
						| SelectionHelper.HST_TAGMSK_DESC_CFG_TARGET(Constants.RFID_18K6C_TARGET.SELECTED)
						| SelectionHelper.HST_TAGMSK_DESC_CFG_ACTION(0)
						| Constants.HST_TAGMSK_DESC_CFG_TRUNC_DISABLED
						| SelectionHelper.HST_TAGMSK_DESC_CFG_RFU1(0);
 			}
			RF_MacWriteRegister(Constants.HST_TAGMSK_DESC_CFG, registerValue);
 		}

		// Leaves selPos as the selected descriptor for any register access that follows.
		RF_MacWriteRegister(Constants.HST_TAGMSK_DESC_SEL, selPos);
		return ret;
	}

	/**
	 * Rebuilds the criteria from the radio by reading up to eight descriptors through blocking
	 * register reads, stopping at the first one whose config reads as 0. Each read waits for its
	 * own reply, so one call makes five or more round trips per descriptor.
	 */
	private SelectionCriterias getSelection() {
		SelectionCriterias sc = new SelectionCriterias();

		for (int pos = 0; pos < 8; pos++) {
			RF_MacWriteRegister(Constants.HST_TAGMSK_DESC_SEL, pos);
			int registerValue = Utils.StrToInt(indyGetRegSettingInternal('Q'));
			// A zero config, or a failed read that StrToInt turns into 0, ends the scan.
			if (registerValue == 0) break;

			// the action field sits above the low 4 bits of the descriptor config
			String s = Integer.toBinaryString(registerValue);
			// Example: config 0x21 is "100001" in binary; dropping the low four bits leaves "10",
			// so the action is 2, and at most three bits above them are kept.
			if (s.length() <= 4)		s = "0";
			else {
				s = s.substring(0, s.length()-4);
				if (s.length() > 3) s = s.substring(s.length()-3, s.length());
			}
			int action = Utils.StrToInt(s, 2);
			int bank = Utils.StrToInt(indyGetRegSettingInternal('B'));
			int len = Utils.StrToInt(indyGetRegSettingInternal('l'));
			int ptr = Utils.StrToInt(indyGetRegSettingInternal('P'));
			StringBuilder mask = new StringBuilder();
			// One 32-bit mask register per started 32 bits, e.g. length 40 reads registers '1' and
			// '2' and keeps the first 10 hex digits.
			int maskCount = len/32;
			if (len%32 > 0) maskCount++;
			char cmd = '1';
			for (int i = 0; i < maskCount; i++) {
				cmd = Character.toChars((int)cmd)[0];
				mask.append(indyGetRegSettingInternal(cmd));
				cmd++;
			}
			// Bank 1 pointers are reduced by 16 before the division by 4 that yields the value
			// passed as the start position.
			if (bank == 1) ptr -= 16;
			ptr = ptr/4;
			sc.makeCriteria(bank, mask.substring(0,len/4).toString(), ptr, len, action);
		}
		return sc;
	}

	/**
	 * Replaces the stored criteria with a copy of sc; a null or empty sc returns early and leaves
	 * the stored list unchanged.
	 */
	private void copySelection(SelectionCriterias sc) {
		if (sc == null || sc.getCriteria() == null || sc.getCriteria().size() <= 0) return;
		if (mSelectionCriterias != null) {
			if (mSelectionCriterias.getCriteria() != null && mSelectionCriterias.getCriteria().size() > 0)
				mSelectionCriterias.getCriteria().clear();
		} else mSelectionCriterias = new SelectionCriterias();
		for (java.util.Iterator<SelectionCriterias.Criteria> iter = sc.getCriteria().iterator(); iter.hasNext(); ){
			SelectionCriterias.Criteria c = iter.next();
			mSelectionCriterias.makeCriteria(c.getSelectMemType(),
					c.getMask(),
					c.getSelectStartPosByte(),
					c.getSelectMaskLengthBit(),
					c.getSelectAction());
		}
	}

	/**
	 * Writes each stored criterion into mask descriptor 0, 1, 2 and so on: enabled config with its
	 * action, bank, pointer, length and mask words, then disables every remaining descriptor up to
	 * 8. Returns the summed write counts, without the mask register writes.
	 */
	private int setSelection() {
		int ret = 0;
		if (mSelectionCriterias == null || mSelectionCriterias.getCriteria() == null || mSelectionCriterias.getCriteria().size() <= 0) return ret;
		int selCount = 0;
		int registerValue = 0;
		for (java.util.Iterator<SelectionCriterias.Criteria> iter = mSelectionCriterias.getCriteria().iterator(); iter.hasNext(); ){
			SelectionCriterias.Criteria c = iter.next();
			// Selecting the descriptor first makes the following config, bank, pointer, length and
			// mask writes apply to that descriptor.
			ret += RF_MacWriteRegister(Constants.HST_TAGMSK_DESC_SEL, selCount);
			registerValue = SelectionHelper.HST_TAGMSK_DESC_CFG_ENABLED()
					| SelectionHelper.HST_TAGMSK_DESC_CFG_TARGET(Constants.RFID_18K6C_TARGET.SELECTED)
					| SelectionHelper.HST_TAGMSK_DESC_CFG_ACTION(c.getAction())
					| Constants.HST_TAGMSK_DESC_CFG_TRUNC_DISABLED
					| SelectionHelper.HST_TAGMSK_DESC_CFG_RFU1(0);
			ret += RF_MacWriteRegister(Constants.HST_TAGMSK_DESC_CFG, registerValue);
			registerValue = SelectionHelper.HST_TAGMSK_BANK_BANK(c.getBank()) | SelectionHelper.HST_TAGMSK_BANK_RFU1(0);
			ret += RF_MacWriteRegister(Constants.HST_TAGMSK_BANK, registerValue);
			ret += RF_MacWriteRegister(Constants.HST_TAGMSK_PTR, c.getBitptr());
			registerValue = SelectionHelper.HST_TAGMSK_LEN_LEN(c.getSelEndbit()) | SelectionHelper.HST_TAGMSK_LEN_RFU1(0);
			ret += RF_MacWriteRegister(Constants.HST_TAGMSK_LEN, registerValue);
			// The length register gets the criterion's end-bit value, while the mask write uses
			// its bit count to decide how many mask bytes to send.
			RF_MacWriteMaskRegister(Constants.HST_TAGMSK_0_3, c.getBitcnt(), c.getMask());
			ret += RF_MacWriteRegister(Constants.HST_TAGMSK_DESC_SEL, selCount++);
		}
		// Descriptors left over from an earlier, longer list are switched off so they no longer
		// filter inventory.
		for (int i = selCount; i < 8; i++) {
			RF_MacWriteRegister(Constants.HST_TAGMSK_DESC_SEL, i);
			RF_MacWriteRegister(Constants.HST_TAGMSK_DESC_CFG, 0);
		}
		return ret;
	}

	/**
	 * Clears the stored criteria, then for each descriptor from 7 down to 0 writes mSelCondition
	 * into it and immediately disables it again. Returns the summed write counts.
	 */
	private int removeSelection() {
		LogUtil.log(3, debugEnabled, TAG, "removeSelection");
		int ret = 0;
		int registerValue = 0;
		int selPos = 0;
		if (mSelectionCriterias != null)
			mSelectionCriterias.getCriteria().clear();
		for (selPos = 7; selPos >= 0; selPos--) {
			RF_MacWriteRegister(Constants.HST_TAGMSK_DESC_SEL, selPos);
			registerValue = SelectionHelper.HST_TAGMSK_DESC_CFG_ENABLED()
					| SelectionHelper.HST_TAGMSK_DESC_CFG_TARGET(Constants.RFID_18K6C_TARGET.SELECTED)
					| SelectionHelper.HST_TAGMSK_DESC_CFG_ACTION(0)
					| Constants.HST_TAGMSK_DESC_CFG_TRUNC_DISABLED
					| SelectionHelper.HST_TAGMSK_DESC_CFG_RFU1(0);
			ret += RF_MacWriteRegister(Constants.HST_TAGMSK_DESC_CFG, registerValue);
			registerValue = SelectionHelper.HST_TAGMSK_BANK_BANK(mSelCondition.getBank()) | SelectionHelper.HST_TAGMSK_BANK_RFU1(0);
			ret += RF_MacWriteRegister(Constants.HST_TAGMSK_BANK, registerValue);
			ret += RF_MacWriteRegister(Constants.HST_TAGMSK_PTR, mSelCondition.getBitptr());
			registerValue = SelectionHelper.HST_TAGMSK_LEN_LEN(mSelCondition.getSelEndbit()) | SelectionHelper.HST_TAGMSK_LEN_RFU1(0);
			ret += RF_MacWriteRegister(Constants.HST_TAGMSK_LEN, registerValue);
			RF_MacWriteMaskRegister(Constants.HST_TAGMSK_0_3, mSelCondition.getBitcnt(), mSelCondition.getMask());
			RF_MacWriteRegister(Constants.HST_TAGMSK_DESC_SEL, selPos);
			// The second write of 0 disables the descriptor just filled, so all eight end up
			// inactive.
			RF_MacWriteRegister(Constants.HST_TAGMSK_DESC_CFG, 0);
		}

		return ret;
	}

	/**
	 * Programs dynamic Q inventory from three decimal strings: automatic selection off, algorithm
	 * selected, then start, max and min Q with TMULT 4, retries 0, the third parameter and the
	 * inventory count zeroed. Returns the summed write counts. The cache is not updated here;
	 * callers do that.
	 */
	protected int setQvalue(String q, String minq, String maxq) {
		LogUtil.log(3, debugEnabled, TAG, "setQvalue");
		int ac = 0;

		// HST_INV_CFG is written with AUTOSEL disabled before the algorithm parameters, so
		// select-based filtering is off until enableSelection turns it back on.
		ac = RF_MacWriteRegister(Constants.HST_INV_CFG,
				SelectionHelper.HST_INV_CFG_ALGO(Constants.RFID_18K6C_SINGULATION_ALGORITHM.DYNAMICQ)
				| SelectionHelper.HST_INV_CFG_REP(0)
				| Constants.HST_INV_CFG_AUTOSEL_DISABLED
				| SelectionHelper.HST_INV_CFG_RFU1(0));
		ac += RF_MacWriteRegister(Constants.HST_INV_SEL, Constants.RFID_18K6C_SINGULATION_ALGORITHM.DYNAMICQ);
		ac += RF_MacWriteRegister(Constants.HST_INV_ALG_PARM_0,
				SelectionHelper.HST_INV_ALG_PARM_0_ALGO1_STARTQ(Utils.StrToInt(q))
				| SelectionHelper.HST_INV_ALG_PARM_0_ALGO1_MAXQ(Utils.StrToInt(maxq))
				| SelectionHelper.HST_INV_ALG_PARM_0_ALGO1_MINQ(Utils.StrToInt(minq))
				| SelectionHelper.HST_INV_ALG_PARM_0_ALGO1_TMULT(4)
				| SelectionHelper.HST_INV_ALG_PARM_0_ALGO1_RFU1(0));
		ac += RF_MacWriteRegister(Constants.HST_INV_ALG_PARM_1,
				SelectionHelper.HST_INV_ALG_PARM_1_ALGO1_RETRY(0)
				| SelectionHelper.HST_INV_ALG_PARM_1_ALGO1_RFU1(0));
		ac += RF_MacWriteRegister(Constants.HST_INV_ALG_PARM_3,0);
		ac += RF_MacWriteRegister(Constants.HST_ANT_DESC_INV_CNT,0);

		return ac;
	}

	private int RF_RadioReboot() {
		LogUtil.log(3, debugEnabled, TAG, "RF_RadioReboot");
		int ac = 0;
		byte[] b = mMacCmd.getRadioRebootData();
		if (b == null || b.length <= 0)
			return ac;
		ac = writeIdro(b);
		return ac;
	}

	private int RF_RadioCancelOperation() {
		LogUtil.log(3, debugEnabled, TAG, "RF_RadioCancelOperation");
		int ac = 0;
		byte[] b = mMacCmd.getRadioCancelOperationData();
		if (b == null || b.length <= 0)
			return ac;
		ac = writeIdro(b);
		return ac;
	}

	/**
	 * Sends the abort frame three times with no pause, then blocks up to 3000 ms plus
	 * JOIN_TIME_TICK while a state is pending. Returns Utils.StrToInt of the result the last
	 * parsed packet left, which the ABORT_OPERATION branch of analyzeRF sets to "0".
	 */
	private int RF_RadioAbortOperation() {
		LogUtil.log(3, debugEnabled, TAG, "RF_RadioAbortOperation");
		int ac = 0;
		byte[] b = mMacCmd.getRadioAbortOperationData();
		if (b != null && b.length > 0) {
			ac = writeIdro(b);
			ac = writeIdro(b);
			ac = writeIdro(b);
		}
		int wait_time = 3000;
		startINVResponseThread(wait_time);
		return Utils.StrToInt(getResultString());
	}
	
	/**
	 * Scales a 15-bit random number by |q|: rand.nextInt() & 0x7FFF lies in 0..32767, so the
	 * factor runs from 0 to 1 inclusive. Positive q yields [0, q]; negative q maps v to |q| - 2v,
	 * covering [-|q|, |q|].
	 */
	private double uniform(double q) {
		LogUtil.log(3, debugEnabled, TAG, "uniform");
		Random rand = new Random();
		double v = ((double)(rand.nextInt() & 0x7FFF)/0x7FFF * Math.abs(q));

		return (q < 0 ? Math.abs(q)-2 * v : v);
	}

	/**
	 * Saves the region's channel table to the radio's OEM memory on a background thread and
	 * returns 0 at once. Progress reaches the application only as REGION_CHANGE_START and
	 * REGION_CHANGE_END, with -1 in END when the live table could not be programmed. The serial
	 * block flag is up for the whole run.
	 */
	private int indy_save_frequency_hopping_table() {
		LogUtil.log(3, debugEnabled, TAG, "indy_save_frequency_hopping_table");

		Thread t = new Thread() {
            @Override
            public void run() {

            	byte b = 0;
        		int nSpace = Constants.FreqSpace.FS_ALL;
        		int band;
        		int nData = 0;
        		int RF_FreqData = 0;
        		int i, regionType;

        		setSerialBlockState(true);
        		sendMessage(SDConsts.Msg.RFMsg, SDConsts.RFCmdMsg.REGION_CHANGE_START, 0, null);
        		
            	// The live channel table is programmed first; if that fails nothing is saved to
            	// OEM memory and END reports -1.
            	b = (byte) indy_set_frequency_hopping_table(nSpace, true);
            	if (b != 0) {
            		LogUtil.log(0, true, TAG, "Region setting error nResult = " + b);
            		setSerialBlockState(false);
            		sendMessage(SDConsts.Msg.RFMsg, SDConsts.RFCmdMsg.REGION_CHANGE_END, -1, null);
            		return;
            	}

        		// indy_set_frequency_hopping_table has just filled the band's start frequency,
        		// spacing, divide ratio, channel count and shuffled order, and this loop reuses
        		// them.
        		band = mSettings.getGlobalBand();
        		regionType = getModuleRegionType(band);
        		switch (regionType) {
        		case MODULE_TYPE_EU :
        			RF_FreqData = 336003840;
        			break;
        		default :
        			RF_FreqData = 336003328;
        			break;
        		}

        		nData = 0;
        		i = 0;
        		int result = 0;

        		// Each of the MAX_SPACE slots owns three OEM addresses spaced 3 apart (channel
        		// info, PLL divide/multiply, PLL DAC control), so slot i uses base + 3 * i.
        		for (i = 0; i < Settings.MAX_SPACE; i++)
        		{
        			// Slots below the band's channel count get channel info 3 plus both frequency
        			// words; the rest get channel info 1 and no frequency words.
        			if (i < mSettings.getMaxChannel())
        			{
        				nData = 3;
        				// Each indyOemCmdProcess waits for its reply, and individual results are
        				// not checked, so the loop continues past failed writes.
        				result = indyOemCmdProcess((short) (Constants.OEMCFGADDR_FREQCFG_CHAN_INFO + 3 * i), nData);

        				// Brazil and Japan use their own base values for some channel ranges;
        				// other bands follow start + spacing * channel, e.g. ETSI channel 2 gives
        				// 8657 + 12 = 8669, ORed with 60 << 16 into 3940829.
        				if (band == SDConsts.RFRegion.BRAZIL)
        				{
        					if (mSettings.getChannelArrayValue(i) < 10)
        						nData = mSettings.getStartFreq() + (mSettings.getChannelSpacing() * mSettings.getChannelArrayValue(i))
        								| (mSettings.getPllDivideRatio() << 16);
        					else
        						nData = 0x0e4d + (mSettings.getChannelSpacing() * (mSettings.getChannelArrayValue(i) - 10))
        								| (mSettings.getPllDivideRatio() << 16);
        				}
        				else if (band == SDConsts.RFRegion.JAPAN_1 || band == SDConsts.RFRegion.JAPAN_2)
        				{
        					if (mSettings.getChannelArrayValue(i) < 3)
        					{
        						if (mSettings.getChannelArrayValue(i) == 0){
        							nData = mSettings.getStartFreq() | (mSettings.getPllDivideRatio() << 16);
        						}
        						else if (mSettings.getChannelArrayValue(i) == 1){
        							nData = 0x23dc | (mSettings.getPllDivideRatio() << 16);
        						}
        						else if (mSettings.getChannelArrayValue(i) == 2){
        							nData = 0x23e8 | (mSettings.getPllDivideRatio() << 16);
        						}
        					}
        					else
        					{
        						nData = 0x23F4 + (mSettings.getChannelSpacing() * (mSettings.getChannelArrayValue(i) - 3))
        								| (mSettings.getPllDivideRatio() << 16);
        					}
        				}
        				else
        					nData = mSettings.getStartFreq() + (mSettings.getChannelSpacing() * mSettings.getChannelArrayValue(i))
        					| (mSettings.getPllDivideRatio() << 16);

        				result = indyOemCmdProcess((short) (Constants.OEMCFGADDR_FREQCFG_PLLDIVMULT + 3 * i), nData);
        				result = indyOemCmdProcess((short) (Constants.OEMCFGADDR_FREQCFG_PLLDACCTL + 3 * i), RF_FreqData);
        			}
        			else
        			{
        				nData = 1;
        				result = indyOemCmdProcess((short) (Constants.OEMCFGADDR_FREQCFG_CHAN_INFO + 3 * i), nData);
        			}
        		}

        		// The band itself is stored last, after every channel slot has been written.
        		result = indyOemCmdProcess(Constants.OEMCFGADDR_GLOBALBAND_ADDRESS, mSettings.getGlobalBand());

        		// Reads the band back from OEM memory, which also refreshes the cached global band
        		// through analyzeRF.
        		indyGetOemSetting('f');
        		setSerialBlockState(false);
        		sendMessage(SDConsts.Msg.RFMsg, SDConsts.RFCmdMsg.REGION_CHANGE_END, 0, null);
            }
        };
        t.setName("save_hopping");
        t.start();
        return 0;
	}

	/**
	 * Programs the radio's live channel table for the cached band. Band parameters are filled into
	 * mSettings, the channel order is shuffled, and each slot's PLL words and enable flag are
	 * written. Returns 0 when the last register write succeeded and -1 for an unknown band,
	 * FS_NONE or a failed final write.
	 */
	private int indy_set_frequency_hopping_table(int nSpace, boolean bEnable) {
		LogUtil.log(3, debugEnabled, TAG, "indy_set_frequency_hopping_table");
		int band;
		int regionType;
		int status = 0;
		int nMax;
		int RF_FreqData = 0;
		int i = 0;

		band = mSettings.getGlobalBand();
		// An unknown band is replaced by ETSI in the cache itself, so the fallback persists for
		// later getGlobalBand calls.
		if(band == SDConsts.RFRegion.UNKNOWN) {
			mSettings.setGlobalBand(SDConsts.RFRegion.ETSI);
			band = mSettings.getGlobalBand();
		}
		
	    // Each band sets channel count, start frequency word, spacing and PLL divide ratio;
	    // several bands share one entry, e.g. HONGKONG, SINGAPORE, THAILAND and VIETNAM all get 10
	    // channels from 3681 with spacing 2.
	    switch (band) {
		case SDConsts.RFRegion.KOREA:
			mSettings.setMaxChannel(6);
			mSettings.setStartFreq(9173);
			mSettings.setChannelSpacing(6);
			mSettings.setPllDivideRatio(60);
			break;
		case SDConsts.RFRegion.ETSI:
			mSettings.setMaxChannel(4);
			mSettings.setStartFreq(8657);
			mSettings.setChannelSpacing(6);
			mSettings.setPllDivideRatio(60);
			break;
		case SDConsts.RFRegion.FCC:
			mSettings.setMaxChannel(50);
			mSettings.setStartFreq(3611);
			mSettings.setChannelSpacing(2);
			mSettings.setPllDivideRatio(24);
			break;
		case SDConsts.RFRegion.AUSTRALIA:
			mSettings.setMaxChannel(12);
			mSettings.setStartFreq(3681);
			mSettings.setChannelSpacing(2);
			mSettings.setPllDivideRatio(24);
			break;
		case SDConsts.RFRegion.BANGLADESH:
			mSettings.setMaxChannel(4);
			mSettings.setStartFreq(3701);
			mSettings.setChannelSpacing(2);
			mSettings.setPllDivideRatio(24);
			break;
		case SDConsts.RFRegion.BRAZIL:
			mSettings.setMaxChannel(35);
			mSettings.setStartFreq(3611);
			mSettings.setChannelSpacing(2);
			mSettings.setPllDivideRatio(24);
			break;
		case SDConsts.RFRegion.BRUNEI:
		case SDConsts.RFRegion.INDONESIA:
			mSettings.setMaxChannel(4);
			mSettings.setStartFreq(3693);
			mSettings.setChannelSpacing(2);
			mSettings.setPllDivideRatio(24);
			break;
		case SDConsts.RFRegion.CHINA:
			mSettings.setMaxChannel(16);
			mSettings.setStartFreq(7365);
			mSettings.setChannelSpacing(2);
			mSettings.setPllDivideRatio(48);
			break;
		case SDConsts.RFRegion.HONGKONG:
		case SDConsts.RFRegion.SINGAPORE:
		case SDConsts.RFRegion.THAILAND:
		case SDConsts.RFRegion.VIETNAM:
			mSettings.setMaxChannel(10);
			mSettings.setStartFreq(3681);
			mSettings.setChannelSpacing(2);
			mSettings.setPllDivideRatio(24);
			break;
		case SDConsts.RFRegion.INDIA:
			mSettings.setMaxChannel(4);
			mSettings.setStartFreq(8651);
			mSettings.setChannelSpacing(6);
			mSettings.setPllDivideRatio(60);
			break;
		case SDConsts.RFRegion.IRAN:
		case SDConsts.RFRegion.JORDAN:
		case SDConsts.RFRegion.PAKISTAN:
			mSettings.setMaxChannel(4);
			mSettings.setStartFreq(8657);
			mSettings.setChannelSpacing(6);
			mSettings.setPllDivideRatio(60);
			break;
		case SDConsts.RFRegion.ISRAEL:
			mSettings.setMaxChannel(1);
			mSettings.setStartFreq(3665);
			mSettings.setChannelSpacing(2);
			mSettings.setPllDivideRatio(24);
			break;
		case SDConsts.RFRegion.JAPAN_1:
			mSettings.setMaxChannel(6);
			mSettings.setStartFreq(9168);
			mSettings.setChannelSpacing(2);
			mSettings.setPllDivideRatio(60);
			break;
		case SDConsts.RFRegion.JAPAN_2:
			mSettings.setMaxChannel(19);
			mSettings.setStartFreq(9168);
			mSettings.setChannelSpacing(2);
			mSettings.setPllDivideRatio(60);
			break;
		case SDConsts.RFRegion.MALAYSIA:
			mSettings.setMaxChannel(8);
			mSettings.setStartFreq(3677);
			mSettings.setChannelSpacing(2);
			mSettings.setPllDivideRatio(24);
			break;
		case SDConsts.RFRegion.MOROCCO:
			mSettings.setMaxChannel(2);
			mSettings.setStartFreq(8677);
			mSettings.setChannelSpacing(2);
			mSettings.setPllDivideRatio(60);
			break;
		case SDConsts.RFRegion.NEW_ZEALAND:
			mSettings.setMaxChannel(11);
			mSettings.setStartFreq(3689);
			mSettings.setChannelSpacing(2);
			mSettings.setPllDivideRatio(24);
			break;
		case SDConsts.RFRegion.PERU:
			mSettings.setMaxChannel(25);
			mSettings.setStartFreq(3661);
			mSettings.setChannelSpacing(2);
			mSettings.setPllDivideRatio(24);
			break;
		case SDConsts.RFRegion.PHILIPPINES:
			mSettings.setMaxChannel(4);
			mSettings.setStartFreq(3673);
			mSettings.setChannelSpacing(2);
			mSettings.setPllDivideRatio(24);
			break;
		case SDConsts.RFRegion.SOUTH_AFRICA:
			mSettings.setMaxChannel(17);
			mSettings.setStartFreq(9156);
			mSettings.setChannelSpacing(2);
			mSettings.setPllDivideRatio(60);
			break;
		case SDConsts.RFRegion.TAIWAN:
		case SDConsts.RFRegion.VENEZUELA:
			mSettings.setMaxChannel(12);
			mSettings.setStartFreq(3689);
			mSettings.setChannelSpacing(2);
			mSettings.setPllDivideRatio(24);
			break;
		case SDConsts.RFRegion.URUGUAY:
			mSettings.setMaxChannel(22);
			mSettings.setStartFreq(3665);
			mSettings.setChannelSpacing(2);
			mSettings.setPllDivideRatio(24);
			break;
		case SDConsts.RFRegion.RUSSIA:
			mSettings.setMaxChannel(3);
			mSettings.setStartFreq(8663);
			mSettings.setChannelSpacing(6);
			mSettings.setPllDivideRatio(60);
			break;
		case SDConsts.RFRegion.ALGERIA:
			mSettings.setMaxChannel(12);
			mSettings.setStartFreq(3661);
			mSettings.setChannelSpacing(2);
			mSettings.setPllDivideRatio(24);
			break;
	    // A band without an entry returns -1 before the channel order or any register is touched.
	    default:
	    	return -1;
		}

	    // fill the channel array with a random permutation of the channels
	    mSettings.clearChannelArray();
	    // Draws candidates by truncating uniform(maxChannel) and retries the slot with j--
	    // whenever the candidate is already in an earlier slot, so with 4 channels a run might
	    // fill 2, 0, 3, 1.
	    for (int j = 0; j < mSettings.getMaxChannel(); j++) {
			int channel = (int) uniform(mSettings.getMaxChannel());
			boolean bExist = false;
			for (int k = 0; k < j; k++) {
				if (mSettings.getChannelArrayValue(k) == channel) {
					bExist = true;
					break;
				}
			}
			if (bExist) {
				j--;
			} else {
				mSettings.setChannelArrayValue(j, channel);
			}
	    }

	    // Checked after the shuffle, so an FS_NONE call has already updated the cached band
	    // parameters and order when it returns -1.
	    if (nSpace == Constants.FreqSpace.FS_NONE) {
	    	LogUtil.log(0, true, TAG, "FS_NONE error");
	    	return -1;
	    }
	    // FS_ALL writes every slot of the table; any other space writes only the band's own
	    // channels.
	    nMax = nSpace == Constants.FreqSpace.FS_ALL ? Settings.MAX_SPACE : mSettings.getMaxChannel();

	    // Only the EU module type gets the other PLL DAC control word; all other region types
	    // share the default one.
	    regionType = getModuleRegionType(band);
		switch (regionType) {
		case MODULE_TYPE_EU :
			RF_FreqData = 336003840;
			break;
		default :
			RF_FreqData = 336003328;
			break;
		}

		// With hopping, slot i holds the i-th channel of the shuffled order; without hopping, slot
		// i holds channel i in order.
		if (mSettings.getHopping() == true) {
	    	// Selecting the slot first makes the three descriptor writes below apply to it.
	    	for (i = 0; i < nMax; i++) {
	    		status = RF_MacWriteRegister(Constants.HST_RFTC_FRQCH_SEL, i);
	    		if (band == SDConsts.RFRegion.BRAZIL) {
					if (mSettings.getChannelArrayValue(i) < 10)
						status = RF_MacWriteRegister(Constants.HST_RFTC_FRQCH_DESC_PLLDIVMULT, mSettings.getStartFreq() + (mSettings.getChannelSpacing() * mSettings.getChannelArrayValue(i)) | (mSettings.getPllDivideRatio() << 16));
	    		else
					status = RF_MacWriteRegister(Constants.HST_RFTC_FRQCH_DESC_PLLDIVMULT, 0x0e4d + (mSettings.getChannelSpacing() * (mSettings.getChannelArrayValue(i) - 10)) | (mSettings.getPllDivideRatio() << 16));
				}
				else if (band == SDConsts.RFRegion.JAPAN_1 || band == SDConsts.RFRegion.JAPAN_2) {
					if (mSettings.getChannelArrayValue(i) < 3) {
						if(mSettings.getChannelArrayValue(i) == 0)
							status = RF_MacWriteRegister(Constants.HST_RFTC_FRQCH_DESC_PLLDIVMULT,	mSettings.getStartFreq() | (mSettings.getPllDivideRatio() << 16));
						else if(mSettings.getChannelArrayValue(i) == 1)
							status = RF_MacWriteRegister(Constants.HST_RFTC_FRQCH_DESC_PLLDIVMULT, 0x23dc | (mSettings.getPllDivideRatio() << 16));
						else if(mSettings.getChannelArrayValue(i) == 2)
							status = RF_MacWriteRegister(Constants.HST_RFTC_FRQCH_DESC_PLLDIVMULT, 0x23e8 | (mSettings.getPllDivideRatio() << 16));
					}
				else
					status = RF_MacWriteRegister(Constants.HST_RFTC_FRQCH_DESC_PLLDIVMULT, 0x23F4 + (mSettings.getChannelSpacing() * (mSettings.getChannelArrayValue(i) - 3)) | (mSettings.getPllDivideRatio() << 16));
		    	}
			  	else
			  		status = RF_MacWriteRegister(Constants.HST_RFTC_FRQCH_DESC_PLLDIVMULT, mSettings.getStartFreq() + (mSettings.getChannelSpacing() * mSettings.getChannelArrayValue(i)) | (mSettings.getPllDivideRatio() << 16));

				status = RF_MacWriteRegister(Constants.HST_RFTC_FRQCH_DESC_PLLDACCTL, RF_FreqData);
				// In hopping mode only slots below the channel count are enabled, and only when
				// bEnable is true; with nMax = MAX_SPACE the remaining slots are written but
				// disabled.
				status = RF_MacWriteRegister(Constants.HST_RFTC_FRQCH_CFG, bEnable ? (i < mSettings.getMaxChannel()) ? 1 : 0 : 0);
	    	}
	    }
		else	{
	    	// Without hopping only the slot equal to the cached channel number is enabled, so the
	    	// radio stays on one frequency; indyCarrierWaveStart reaches this path by passing "0"
	    	// for 'x'.
	    	for (i = 0; i < nMax; i++) {		// no hopping
	    		status = RF_MacWriteRegister(Constants.HST_RFTC_FRQCH_SEL, i);
	    		if (band == SDConsts.RFRegion.BRAZIL) {
					if (i < 10)
						status = RF_MacWriteRegister(Constants.HST_RFTC_FRQCH_DESC_PLLDIVMULT, mSettings.getStartFreq() + (mSettings.getChannelSpacing() * i) | (mSettings.getPllDivideRatio() << 16));
	    		else
					status = RF_MacWriteRegister(Constants.HST_RFTC_FRQCH_DESC_PLLDIVMULT, 0x0e4d + (mSettings.getChannelSpacing() * (i - 10)) | (mSettings.getPllDivideRatio() << 16));
				}
				else if (band == SDConsts.RFRegion.JAPAN_1 || band == SDConsts.RFRegion.JAPAN_2) {
					if (i < 3) {
						if(i == 0)
							status = RF_MacWriteRegister(Constants.HST_RFTC_FRQCH_DESC_PLLDIVMULT,	mSettings.getStartFreq() | (mSettings.getPllDivideRatio() << 16));
						else if(i == 1)
							status = RF_MacWriteRegister(Constants.HST_RFTC_FRQCH_DESC_PLLDIVMULT, 0x23dc | (mSettings.getPllDivideRatio() << 16));
						else if(i == 2)
							status = RF_MacWriteRegister(Constants.HST_RFTC_FRQCH_DESC_PLLDIVMULT, 0x23e8 | (mSettings.getPllDivideRatio() << 16));
					}
					else
						status = RF_MacWriteRegister(Constants.HST_RFTC_FRQCH_DESC_PLLDIVMULT, 0x23F4 + (mSettings.getChannelSpacing() * (i - 3)) | (mSettings.getPllDivideRatio() << 16));
		    	}
			  	else
			  		status = RF_MacWriteRegister(Constants.HST_RFTC_FRQCH_DESC_PLLDIVMULT, mSettings.getStartFreq() + (mSettings.getChannelSpacing() * i) | (mSettings.getPllDivideRatio() << 16));

				status = RF_MacWriteRegister(Constants.HST_RFTC_FRQCH_DESC_PLLDACCTL, RF_FreqData);
				status = RF_MacWriteRegister(Constants.HST_RFTC_FRQCH_CFG, (i == mSettings.getChannelNumber()) ? 1 : 0);
	    	}
		}

	    // Only the status of the last register write is checked, so -1 here means that final write
	    // returned zero or less.
	    if (status <= 0) {
	    	LogUtil.log(0, true, TAG, "Region data write error = " + status);
	    	return -1;
	    }

	    return 0;
	}

	/**
	 * Writes a fixed value to OEM address 159, then the profile at bits 8 and up with bit 0 set,
	 * e.g. profile 2 gives 0x201 = 513. Returns the parsed result of the second write, and
	 * indySetOemSetting reboots the radio when it is 0.
	 */
	private int indy_set_link_profile() {
		LogUtil.log(3, debugEnabled, TAG, "indy_set_link_profile");
		int result;

		indyOemCmdProcess((short) 159, 17895696);

        result = indyOemCmdProcess(Constants.OEMCFGADDR_DEFAULT_LINK_PROFILE,
        		1  |
        		(mSettings.getLinkProfile() << 8)
        		);

		return result;
	}

	/**
	 * Writes the cached baud rate to OEM address 164 and returns the parsed reply.
	 */
	private int indy_set_baud_rate() {
		LogUtil.log(3, debugEnabled, TAG, "indy_set_baud_rate");

        int result;
        result = indyOemCmdProcess((short) 164, mSettings.getBaudRate());

		return result;
	}

	/**
	 * Turns a result code into its constant's name, "Unknown" for other codes, and null when the
	 * sled is closed.
	 */
	protected String indyResponses(int nCode) {
		LogUtil.log(3, debugEnabled, TAG, "indyResponses");
		if (!isSledAvailable())
			return null;
		String szResult = "Unknown";

		if (nCode == SDConsts.RFResult.ALREADY_OPENED)
			return "ALREADY_OPENED";
		if (nCode == SDConsts.RFResult.SUCCESS)
			return "SUCCESS";
		if (nCode == SDConsts.RFResult.OTHER_ERROR)
			return "OTHER_ERROR";
		if (nCode == SDConsts.RFResult.UNDEFINED)
			return "UNDEFINED";
		if (nCode == SDConsts.RFResult.MEMORY_OVERRUN)
			return "MEMORY_OVERRUN";
		if (nCode == SDConsts.RFResult.MEMORY_LOCKED)
			return "MEMORY_LOCKED";
		if (nCode == SDConsts.RFResult.INSUFFICIENT_POWER)
			return "INSUFFICIENT_POWER";
		if (nCode == SDConsts.RFResult.NONSPECIFIC_ERROR)
			return "NONSPECIFIC_ERROR";
		if (nCode == SDConsts.RFResult.ACCESS_TIMEOUT)
			return "ACCESS_TIMEOUT";

		return szResult;
	}

	/**
	 * Trigger press and release only notify the application; no command is sent to the radio.
	 */
	protected int indyPress() {
		LogUtil.log(3, debugEnabled, TAG, "indyPress");
		if (!isSledAvailable()) return -1;
		sendMessage(SDConsts.Msg.SDMsg, SDConsts.SDCmdMsg.TRIGGER_PRESSED, 0, null);
		return 0;
	}

	protected int indyRelease() {
		LogUtil.log(3, debugEnabled, TAG, "indyRelease");
		if (!isSledAvailable()) return -1;
		sendMessage(SDConsts.Msg.SDMsg, SDConsts.SDCmdMsg.TRIGGER_RELEASED, 0, null);
		return 0;
	}

	protected void batteryChanged(int value) {
		LogUtil.log(3, debugEnabled, TAG, "batteryChanged value = " + value);
		sendMessage(SDConsts.Msg.SDMsg, SDConsts.SDCmdMsg.SLED_BATTERY_STATE_CHANGED, value, null);
	}

	/**
	 * Only mode values 0 and 1 are forwarded; anything else is dropped.
	 */
	protected void modeChanged(int value) {
		LogUtil.log(3, debugEnabled, TAG, "modeChanged value = " + value);
		if (value == 0 || value == 1) {
			sendMessage(SDConsts.Msg.SDMsg, SDConsts.SDCmdMsg.SLED_MODE_CHANGED, value, null);
		}
	}

	/**
	 * Acts only when inventory is the sole pending bit: it clears the state, which also stops the
	 * idle-time re-arm, and reports the sled's reason.
	 */
	protected void sledInventoryStateChanged(int reason) {
		if (GetState() == Constants.RS_INVENTORY) {
			LogUtil.log(0, true, TAG, "sledInventoryStateChanged reason = " + reason);
			SetState(0, GetState());
			sendMessage(SDConsts.Msg.SDMsg, SDConsts.SDCmdMsg.SLED_INVENTORY_STATE_CHANGED, reason, null);
		}
	}

	/**
	 * Starts an inventory and returns 0 without waiting; tags arrive as INVENTORY messages from
	 * processCmdPackets. The turbo and ignore-PC flags are stored for the whole run, and turbo
	 * selects continuous antenna cycles, which indyStop then has to abort.
	 */
	protected int indyInventory(boolean isTurboMode, boolean ignorePC) {
		LogUtil.log(3, debugEnabled, TAG, "indyInventory 1");

		if (!isSledAvailable()) return -1;

		// All pending bits are cleared first so leftover requests cannot combine with the
		// inventory bit and break the exact-equality checks in analyzeRF and indyStop.
		SetState(0, GetState());

		byte[] b = {Constants.SDCmd.INV_STATE, Constants.SDCmdState.START};
		writeSled(b);

		// Resets the read thread's abort handling before the new inventory starts.
		mSerialReadThread.resetIgnoreAbort();
		// The inventory bit is set before the radio command so the first COMMAND_END already finds
		// it and re-arms the next round.
		SetState(Constants.RS_INVENTORY, 0);
		mMemValue.Default();
		mMemValue.setRFCommand('I');

		mTurboMode = isTurboMode;
		mIgnorePC = ignorePC;
		// Only this variant touches the antenna cycles register; the no-argument one keeps
		// whatever mode was last written.
		if (isTurboMode) {
			RF_MacWriteRegister(Constants.HST_ANT_CYCLES, Constants.HST_RADIO_CONTINUOUS);
		} else {
			RF_MacWriteRegister(Constants.HST_ANT_CYCLES, Constants.HST_RADIO_NORMAL);
		}

		mOperation.Default();
		RF_MacWriteRegister(Constants.HST_CMD, Constants.CMD_18K6CINV);
		return 0;
	}

	/**
	 * Restarts inventory with the previous turbo and PC settings; analyzeRF calls it when the
	 * radio reports an inventory start while none is running.
	 */
	protected int indyInventory() {
		LogUtil.log(3, debugEnabled, TAG, "indyInventory");
		if (!isSledAvailable()) return -1;

		SetState(0, GetState());

		byte[] b = {Constants.SDCmd.INV_STATE, Constants.SDCmdState.START};
		writeSled(b);

		mSerialReadThread.resetIgnoreAbort();
		SetState(Constants.RS_INVENTORY, 0);
		mMemValue.Default();
		mMemValue.setRFCommand('I');

		mOperation.Default();
		RF_MacWriteRegister(Constants.HST_CMD, Constants.CMD_18K6CINV);
		return 0;
	}

	/**
	 * Stops inventory only when it is the sole pending bit, otherwise returns NOT_INVENTORY_STATE.
	 * Turbo mode aborts the radio and waits for confirmation, returning STOP_FAILED_TRY_AGAIN
	 * without it. Normal mode clears the state and pauses 300 ms.
	 */
	protected int indyStop() {
		LogUtil.log(3, debugEnabled, TAG, "indyStop");
		int inventoryAbortTimeout = 300;
		if (!isSledAvailable()) return -1;
		// Exact equality: an inventory combined with any other bit, or one that already cleared
		// itself after its first tag, reports NOT_INVENTORY_STATE.
		if (GetState() == Constants.RS_INVENTORY) {
			mMemValue.Default();
			mMemValue.setRFCommand('a');
			// In turbo mode the state is not cleared here; the ABORT_OPERATION packet clears the
			// inventory bit inside analyzeRF.
			if (mTurboMode) {
				int ret = RF_RadioAbortOperation();
				if (ret == 0) {
                    byte[] b = {Constants.SDCmd.INV_STATE, Constants.SDCmdState.STOP};
                    writeSled(b);
				} else {
					return SDConsts.RFResult.STOP_FAILED_TRY_AGAIN;
				}
			} else {
				// Clearing the state makes the pending MSG_INVENTORY_IDLE_TIME find no inventory
				// bit, so no further inventory command is issued.
				SetState(0, GetState());
				byte[] b = {Constants.SDCmd.INV_STATE, Constants.SDCmdState.STOP};
				writeSled(b);
				// Gives the running radio command 300 ms to finish before the caller goes on.
				Utils.delay(inventoryAbortTimeout);
			}
		} else {
			return SDConsts.RFResult.NOT_INVENTORY_STATE;
		}
		return 0;
	}

	/**
	 * Starts a tag memory read and returns 0 without waiting; analyzeRF later sends a READ message
	 * with the tag data, an error code or ACCESS_TIMEOUT.
	 */
	protected int indyRead(int bank, int location, int length, String szPwd) {
		LogUtil.log(3, debugEnabled, TAG, "indyRead");
		if (!isSledAvailable()) return -1;
		// The read bit is set before the registers are written so the COMMAND_END of this read is
		// routed to the read branch of analyzeRF.
		SetState(0, GetState());
		SetState(Constants.RS_READ, 0);
		mOperation.Default();
		mMemValue.Default();
		mMemValue.setRFCommand('g');
		int nAccessPwd = Utils.makeAccessPwd(szPwd);

		RF_MacWriteRegister(Constants.HST_TAGACC_BANK, bank);
		RF_MacWriteRegister(Constants.HST_TAGACC_PTR, location);
		RF_MacWriteRegister(Constants.HST_TAGACC_CNT, length);
		RF_MacWriteRegister(Constants.HST_TAGACC_ACCPWD, nAccessPwd);
		RF_MacWriteRegister(Constants.HST_CMD, Constants.CMD_18K6CREAD);
		return 0;
	}

	/**
	 * Starts a tag write without waiting; the letter in cmd decides which RFCmdMsg reports the
	 * outcome. szData must be a multiple of four hex digits, one per 16-bit word.
	 */
	protected int indyWrite(int bank, int location, String szData, String szPwd, char cmd) {
		LogUtil.log(3, debugEnabled, TAG, "indyWrite");
		if (!isSledAvailable()) return -1;

		mOperation.Default();
		mMemValue.Default();
		mMemValue.setRFCommand(cmd);

		int[] reData = new int[100];
		char[] nCByte = szData.toCharArray();
		int nCdata = szData.length();
		int nWcount = 0;

		// "1234ABCD" gives two words, while a six-digit string returns -1 before any state bit or
		// register is touched.
		if ( nCdata % 4 == 0) {
			nWcount = nCdata / 4;
		} else {
			return -1;
		}

		Utils.AtoHex(reData, nCByte);
		int nAccessPwd = Utils.makeAccessPwd(szPwd);

		// State bits change only after the data has been validated and converted.
		SetState(0, GetState());
		SetState(Constants.RS_WRITE, 0);

		RF_MacWriteRegister(Constants.HST_TAGACC_BANK, bank);
		RF_MacWriteRegister(Constants.HST_TAGACC_PTR, location);
		RF_MacWriteRegister(Constants.HST_TAGACC_ACCPWD, nAccessPwd);
		RF_MacWriteRegister(Constants.HST_TAGACC_CNT, nWcount);

		// Each data register carries the word index in its upper half and reData's entry in the
		// lower half, e.g. the third word goes to HST_TAGWRDAT_0 + 2 with 2 << 16 ORed in.
		for (int i4 = 0;i4 < nWcount; i4++) {
			int value = (i4<<16) | reData[i4];
			RF_MacWriteRegister(Constants.HST_TAGWRDAT_0 + i4, value);
		}

		RF_MacWriteRegister(Constants.HST_CMD, Constants.CMD_18K6CWRITE);
		return 0;
	}

	/**
	 * Starts a lock without waiting; the lock config register gets the first converted action
	 * value in its low bits and the first mask value shifted up by 10.
	 */
	protected int indyLock(String szMask, String action, String szPwd) {
		LogUtil.log(3, debugEnabled, TAG, "indyLock");
		if (!isSledAvailable()) return -1;
		SetState(0, GetState());
		SetState(Constants.RS_LOCK, 0);
		mOperation.Default();
		mMemValue.Default();
		mMemValue.setRFCommand('F');
		char[] actByte = action.toCharArray();
		char[] maskByte = szMask.toCharArray();

		int[] nAction = new int[16];
		Utils.AtoHex(nAction, actByte);
		int[] nMask = new int[16];
		Utils.AtoHex(nMask, maskByte);

		int nAccessPwd = Utils.makeAccessPwd(szPwd);
		int lockConfig = nAction[0] | (nMask[0] << 10);

		RF_MacWriteRegister(Constants.HST_TAGACC_ACCPWD, nAccessPwd);
		RF_MacWriteRegister(Constants.HST_TAGACC_LOCKCFG, lockConfig);
		RF_MacWriteRegister(Constants.HST_CMD, Constants.CMD_18K6CLOCK);
		return 0;
	}

	/**
	 * Starts a kill with both passwords and returns 0 at once; the outcome arrives as a KILL
	 * message from analyzeRF.
	 */
	protected int indyKill(String szKillPwd, String szAccessPwd) {
		LogUtil.log(3, debugEnabled, TAG, "indyKill");
		if (!isSledAvailable()) return -1;
		SetState(0, GetState());
		SetState(Constants.RS_KILL, 0);
		mOperation.Default();
		mMemValue.Default();
		mMemValue.setRFCommand('E');
		int nKillPwd = Utils.makeKillPwd(szKillPwd);
		int nAccessPwd = Utils.makeAccessPwd(szAccessPwd);

		RF_MacWriteRegister(Constants.HST_TAGACC_KILLPWD, nKillPwd);
		RF_MacWriteRegister(Constants.HST_TAGACC_ACCPWD, nAccessPwd);
		RF_MacWriteRegister(Constants.HST_CMD, Constants.CMD_18K6CKILL);
		return 0;
	}

	/**
	 * Same flow and hex-length rule as indyWrite, but under RS_BLOCKWRITE with letter 'A' and the
	 * block write command.
	 */
	protected int indyBlockWrite(int bank, int offset, String szData, String szPwd) {
		LogUtil.log(3, debugEnabled, TAG, "indyBlockWrite");
		if (!isSledAvailable()) return -1;
		mOperation.Default();
		mMemValue.Default();
		mMemValue.setRFCommand('A');

		int[] reData = new int[100];
		char[] nCByte = szData.toCharArray();
		int nCdata = szData.length();
		int nWcount = 0;

		if ( nCdata % 4 == 0) {
			nWcount = nCdata / 4;
		} else {
			return -1;
		}

		Utils.AtoHex(reData, nCByte);
		int nAccessPwd = Utils.makeAccessPwd(szPwd);

		SetState(0, GetState());
		SetState(Constants.RS_BLOCKWRITE, 0);

		RF_MacWriteRegister(Constants.HST_TAGACC_BANK, bank);
		RF_MacWriteRegister(Constants.HST_TAGACC_PTR, offset);
		RF_MacWriteRegister(Constants.HST_TAGACC_ACCPWD, nAccessPwd);
		RF_MacWriteRegister(Constants.HST_TAGACC_CNT, nWcount);

		for (int i4 = 0;i4 < nWcount; i4++) {
			int value = (reData[i4*2] << 16) | reData[i4*2+1];
			RF_MacWriteRegister(Constants.HST_TAGWRDAT_0 + i4, value);
		}
		RF_MacWriteRegister(Constants.HST_CMD, Constants.CMD_18K6BLOCKWRITE);

		return 0;
	}

	/**
	 * Starts a block erase of count words at offset in bank and returns 0; the outcome comes back
	 * as a BLOCK_ERASE message.
	 */
	protected int indyBlockErase(int bank, int offset, int count, String szPwd) {
		LogUtil.log(3, debugEnabled, TAG, "indyBlockErase");
		if (!isSledAvailable()) return -1;
		SetState(0, GetState());
		SetState(Constants.RS_BLOCKERASE, 0);
		mOperation.Default();
		mMemValue.Default();
		mMemValue.setRFCommand('e');
		int nAccessPwd = Utils.makeAccessPwd(szPwd);

		RF_MacWriteRegister(Constants.HST_TAGACC_BANK, bank);
		RF_MacWriteRegister(Constants.HST_TAGACC_PTR, offset);
		RF_MacWriteRegister(Constants.HST_TAGACC_CNT, count);
		RF_MacWriteRegister(Constants.HST_TAGACC_ACCPWD, nAccessPwd);
		RF_MacWriteRegister(Constants.HST_CMD, Constants.CMD_18K6BLOCKERASE);

		return 0;
	}

	/**
	 * Starts a block permalock through the option registers, with fixed values for the option and
	 * bank registers and the caller's pointer, range and mask action; returns 0 without waiting.
	 */
	protected int indyBlockPermaLock(int Ptr, int Range, int action, String szPwd) {
		LogUtil.log(3, debugEnabled, TAG, "indyBlockPermaLock");
		if (!isSledAvailable()) return -1;
		SetState(0, GetState());
		SetState(Constants.RS_BLOCKPERMALOCK, 0);
		mOperation.Default();
		mMemValue.Default();
		mMemValue.setRFCommand('d');
		String szMask = "0000";
		String szaction = "0000";
		char[] actByte = szaction.toCharArray();
		char[] maskByte = szMask.toCharArray();

		int[] nAction = new int[16];
		Utils.AtoHex(nAction, actByte);
		int[] nMask = new int[16];
		Utils.AtoHex(nMask, maskByte);

		int nAccessPwd = Utils.makeAccessPwd(szPwd);
		int lockConfig = nAction[0] | (nMask[0] << 10);

		RF_MacWriteRegister(Constants.HST_OPTION, 0x31);
		RF_MacWriteRegister(Constants.HST_OPTION_BANK, 0x3);
		RF_MacWriteRegister(Constants.HST_OPTION_PTR, Ptr);
		RF_MacWriteRegister(Constants.HST_OPTION_BLOCKRANGE, Range);
		RF_MacWriteRegister(Constants.HST_OPTION_MASKACTION, action);
		RF_MacWriteRegister(Constants.HST_TAGACC_ACCPWD, nAccessPwd);
		RF_MacWriteRegister(Constants.HST_CMD, Constants.CMD_OPTION_BLOCK_PERMALOCK);
		return 0;
	}
	
    /* [sled] firmware update */
    protected int sledUpdateFW(String filepath, boolean isSmartUpdate, boolean isBootloader) {
        // Starts a sled firmware update on a background thread and returns 0, or -13 at once when
        // the file does not exist. Progress arrives as UPDATE_SD_FW_* or UPDATE_SD_BOOT_*
        // messages.
        LogUtil.log(3, debugEnabled, TAG, "indyUpgradeFW");
        if (!isSledAvailable()) return -1;
        File fwFile = new File(filepath);

        if (!fwFile.exists()) {
            return -13;
        }
        fwFile = null;
        // The version is fetched with a blocking sled command on the calling thread, before the
        // update thread starts, and passed to SDFWUpgradeUtils with the smart-update and
        // bootloader flags.
        String firmwareVersion = processSDCmdString(Constants.SDCmd.GET_VERSION);
        Thread t = new Thread() {

            @Override
            public void run() {
                SDFWUpgradeUtils fu = new SDFWUpgradeUtils(SerProtocol.this, firmwareVersion, isSmartUpdate, isBootloader);
                boolean startResult = false;
                boolean endResult = false;
                boolean result = false;

                startResult = fu.upgradeSDFWBegin(filepath);
                // The serial block flag goes up only after the begin step has run, and stays up
                // through the end step even when begin fails.
                setSerialBlockState(true);

                if (startResult) {
                    if (isBootloader) {
                        sendMessage(SDConsts.Msg.SDMsg, SDConsts.SDCmdMsg.UPDATE_SD_BOOT_START, 0, null);
                    } else {
                        sendMessage(SDConsts.Msg.SDMsg, SDConsts.SDCmdMsg.UPDATE_SD_FW_START, 0, null);
                    }
                    result = fu.upgradeSDFW(filepath);
                } else {
                    if (isBootloader) {
                        sendMessage(SDConsts.Msg.SDMsg, SDConsts.SDCmdMsg.UPDATE_SD_BOOT_START, -1, null);
                    } else {
                        sendMessage(SDConsts.Msg.SDMsg, SDConsts.SDCmdMsg.UPDATE_SD_FW_START, -1, null);
                    }
                }

                // The end step runs in every case, so a failed begin or transfer still gets the
                // closing exchange before END reports -1.
                endResult = fu.upgradeSDFWEnd();
                setSerialBlockState(false);

                // Only a fully successful update is reported after UPDATE_SD_FW_DELAY_TIME;
                // failures are reported at once.
                if (startResult && result && endResult) {
                    if (isBootloader) {
                        sendDelayedMessage(SDConsts.Msg.SDMsg, SDConsts.SDCmdMsg.UPDATE_SD_BOOT_END, 0, null,UPDATE_SD_FW_DELAY_TIME);
                    } else {
                        sendDelayedMessage(SDConsts.Msg.SDMsg, SDConsts.SDCmdMsg.UPDATE_SD_FW_END, 0, null,UPDATE_SD_FW_DELAY_TIME);
                    }
                } else {
                    if (isBootloader) {
                        sendMessage(SDConsts.Msg.SDMsg, SDConsts.SDCmdMsg.UPDATE_SD_BOOT_END, -1, null);
                    } else {
                        sendMessage(SDConsts.Msg.SDMsg, SDConsts.SDCmdMsg.UPDATE_SD_FW_END, -1, null);
                    }
                }

            }
        };
        t.setName("sledUpdateFW");
        t.start();

        return 0;

    }

	/**
	 * Starts a radio firmware update on a background thread; returns -13 at once for a missing
	 * file, otherwise 0, with progress as UPDATE_RF_FW_START and UPDATE_RF_FW_END messages.
	 */
	protected int indyUpdateFW(String filepath) {
		LogUtil.log(3, debugEnabled, TAG, "indyUpgradeFW");
		if (!isSledAvailable()) return -1;
		File fwFile = new File(filepath);

		if (!fwFile.exists()) {
			return -13;
		}

		fwFile = null;

		Thread t = new Thread() {

            @Override
            public void run() {
        		RFFWUpgradeUtils fu = new RFFWUpgradeUtils(SerProtocol.this);
        		boolean startResult = false;
        		boolean endResult = false;
        		boolean result = false;

        		startResult = fu.upgradeFWBegin();
        		setSerialBlockState(true);

        		if (startResult) {
        			sendMessage(SDConsts.Msg.RFMsg, SDConsts.RFCmdMsg.UPDATE_RF_FW_START, 0, null);
        			result = fu.upgradeFW(filepath);
        		} else {
        			sendMessage(SDConsts.Msg.RFMsg, SDConsts.RFCmdMsg.UPDATE_RF_FW_START, -1, null);
        		}

        		// The end step runs even when begin or the transfer failed.
        		endResult = fu.upgradeFWEnd();
        		// Reboots the radio after the end step whatever the outcome; a successful reboot
        		// makes indyGetRegSetting reload the cached settings into the radio.
        		indyGetRegSetting('R');
        		setSerialBlockState(false);

        		// Both outcomes are reported after UPDATE_RF_FW_DELAY_TIME, unlike the sled
        		// update, which delays only the success message.
        		if (startResult && result && endResult) {
        			sendDelayedMessage(SDConsts.Msg.RFMsg, SDConsts.RFCmdMsg.UPDATE_RF_FW_END, 0, null,UPDATE_RF_FW_DELAY_TIME);
        		} else {
        			sendDelayedMessage(SDConsts.Msg.RFMsg, SDConsts.RFCmdMsg.UPDATE_RF_FW_END, -1, null,UPDATE_RF_FW_DELAY_TIME);
        		}
            }
        };
        t.setName("indyUpdateFW");
        t.start();

		return 0;
	}

	/**
	 * Answers from the cache only, with no radio traffic; unknown letters give an empty string,
	 * and 'k' returns the library version string.
	 */
	protected String indyGetSetting(char szType) {
		LogUtil.log(3, debugEnabled, TAG, "indyGetSetting");
		if (!isSledAvailable()) return null;
		mMemValue.Default();
		mMemValue.setRFCommand(szType);
		String szBuffer = "";

		switch (szType) {
		case 'x':
			szBuffer = String.format("%d", mSettings.getHopping() ? 1 : 0);
			break;
		case 'X':
			szBuffer = String.format("%d", mSettings.getChannelNumber());
			break;
		case 'i':
			szBuffer = String.format("%d", mSettings.getRssiTracking());
			break;
		case 'm':
			szBuffer = String.format("%d", mSettings.getInventorySessionTarget());
			break;
		// The password is split into four bytes, most significant first, for hex output; a zero
		// password is returned as "0".
		case 'w':
			byte[] nBuffer = new byte[4]; 
			for (int i = 0; i < 4; i++) {
				nBuffer[i]	= (byte) ((mSettings.getAccessPassword() >> (24 - 8 * i)) & 0xFF);
			}
			szBuffer = String.format("%s", mSettings.getAccessPassword() != 0 ? Utils.bytesToHex(nBuffer): "0");
			break;
		case '0':
			szBuffer = String.format("%d", mSettings.getIdleTime());
			break;
		case 'c':
			szBuffer = String.format("%d", mSettings.getContinueMode());
			break;
		case '%':
			szBuffer = String.format("%d", mSettings.getAccessTimeout());
			break;
		case 'k':
			szBuffer = VerInfo.VERSION;
			break;
		case 'y':
			szBuffer = String.format("%d", mSettings.getSimpleMode());
			break;
		case 'S':
			szBuffer = String.format("%d", mSettings.getSession());
			break;
		default:
			break;
		}
		return szBuffer;
	}

	/**
	 * Reads link profile ('L'), baud rate ('r') or band ('f') from OEM memory and blocks until
	 * analyzeRF parses the reply or the wait ends. Returns the parsed integer, or -1 for another
	 * letter, a failed write or a null result.
	 */
	protected int indyGetOemSetting(char szType) {
		LogUtil.log(3, debugEnabled, TAG, "indyGetOemSetting");
		if (!isSledAvailable()) return -1;
		SetState(0, GetState());
		SetState(Constants.RS_READ_OEMDATA, 0);
		mMemValue.Default();
		mMemValue.setRFCommand(szType);
		int ac = 0;
		switch (szType) {

		case 'L':
			ac = RF_MacReadOemData(Constants.OEMCFGADDR_DEFAULT_LINK_PROFILE);
			break;
		case 'r':
			ac = RF_MacReadOemData((short) 164);
			break;
		case 'f':
			ac = RF_MacReadOemData(Constants.OEMCFGADDR_GLOBALBAND_ADDRESS);
			break;
		default:
			return -1;
		}
		// A failed or empty register write returns here without waiting.
		if (ac <= 0) return -1;
		startIndySettingResponseThread(0);
		LogUtil.log(3, debugEnabled, TAG, "end indyGetOemSetting");

		if (getResultString() == null)
			return -1;
		else ac = Utils.StrToInt(getResultString());
		return ac;
	}

	/**
	 * Only 'O' does anything: it rebuilds the criteria from the radio with getSelection; any other
	 * letter returns null.
	 */
	protected SelectionCriterias indyGetRegSelSetting(char szType) {
		LogUtil.log(3, debugEnabled, TAG, "indyGetRegSelSetting");
		if (!isSledAvailable()) return null;
		mMemValue.Default();
		mMemValue.setRFCommand(szType);
		SelectionCriterias sc = null;

		switch (szType) {
		case 'O':
			sc = getSelection();
			break;
		default:
			break;
		}
		LogUtil.log(3, debugEnabled, TAG, "end indyGetRegSelSetting");
		return sc;
	}

	/**
	 * Reads one radio setting and blocks for the reply, returning the parsed integer or -1 for an
	 * unknown letter, failed write or null result. 'R' reboots the radio instead of reading.
	 */
	protected int indyGetRegSetting(char szType) {
		LogUtil.log(3, debugEnabled, TAG, "indyGetRegSetting");
		if (!isSledAvailable()) return -1;
		SetState(0, GetState());
		mMemValue.Default();
		mMemValue.setRFCommand(szType);
		int ac = 0;
		SetState(Constants.RS_READ_REGISTER, 0);

		switch (szType) {
		// The Q letters and 'T' select the dynamic Q algorithm first so the parameter register
		// read belongs to it; 'q', 'M' and 'N' read the same register and analyzeRF picks the
		// field by letter.
		case 'q':
			RF_MacWriteRegister(Constants.HST_INV_SEL, Constants.RFID_18K6C_SINGULATION_ALGORITHM.DYNAMICQ);
			ac = RF_MacReadRegister(Constants.HST_INV_ALG_PARM_0);
			break;
		case 'M':
			RF_MacWriteRegister(Constants.HST_INV_SEL, Constants.RFID_18K6C_SINGULATION_ALGORITHM.DYNAMICQ);
			ac = RF_MacReadRegister(Constants.HST_INV_ALG_PARM_0);
			break;
		case 'N':
			RF_MacWriteRegister(Constants.HST_INV_SEL, Constants.RFID_18K6C_SINGULATION_ALGORITHM.DYNAMICQ);
			ac = RF_MacReadRegister(Constants.HST_INV_ALG_PARM_0);
			break;
		case 'T':
			RF_MacWriteRegister(Constants.HST_INV_SEL, Constants.RFID_18K6C_SINGULATION_ALGORITHM.DYNAMICQ);
			ac = RF_MacReadRegister(Constants.HST_INV_ALG_PARM_2);
			break;
		case 'j':
			ac = RF_MacReadRegister(Constants.HST_ANT_DESC_DWELL);
			break;
		case 'p':
			ac = RF_MacReadRegister(Constants.HST_ANT_DESC_RFPOWER);
			break;
		case 'R':
			ac = RF_RadioReboot();
			break;
		case 'K':
			ac = RF_MacReadRegister(Constants.MAC_VER);
			break;
		default:
			break;
		}

		// An unknown letter leaves ac at 0 and returns -1 here, after the read-register bit has
		// already been set.
		if (ac <= 0) return -1;
		
		startIndySettingResponseThread(0);
		LogUtil.log(3, debugEnabled, TAG, "end indyGetRegSetting");

		if (getResultString() == null)
			return -1;
		else ac = Utils.StrToInt(getResultString());

		// A reboot reported as 0 is followed by a 500 ms pause and loadSettings, which writes the
		// cached settings and selection into the rebooted radio.
		if (szType == 'R' && ac == 0) {
			Utils.delay(500);
			loadSettings();
		}
		return ac;
	}

	/**
	 * Updates only the cache, except 'y', which also reprograms simple mode on the radio;
	 * unparsable data becomes 0 and the method always returns 0.
	 */
	protected int indySetSetting(char szType, String szData) {
		LogUtil.log(3, debugEnabled, TAG, "indySetSetting");
		if (!isSledAvailable()) return -1;
		mMemValue.Default();
		mMemValue.setRFCommand(szType);
		int ac = 0;
		int nData = Utils.toInt32(szData, 0);

		switch (szType) {
		case 'i':
			mSettings.setRssiTracking(nData);
			break;
		case 'm':
			mSettings.setInventorySessionTarget(nData);
			break;
		// The password is cleared first and only replaced when szData has exactly 8 hex digits,
		// packed most significant byte first.
		case 'w':
			mSettings.setAccessPassword(0);
			if (szData.length() == 8) { // 8 hex digits
				byte[] nDest = Utils.hexToBytes(szData);
				mSettings.setAccessPassword(((nDest[0] & 0xFF) << 24) +
						((nDest[1] & 0xFF) << 16) + ((nDest[2] & 0xFF) << 8) + ((nDest[3] & 0xFF) << 0));
			}
			break;
		case '0':
			mSettings.setIdleTime(nData);
			break;
		case 'c':
			mSettings.setContinueMode(nData);
			break;
		case '%':
			mSettings.setAccessTimeout(nData);
			break;
		// Simple mode is both cached and applied, so its radio state follows immediately.
		case 'y':
			mSettings.setSimpleMode(nData);
			indySetSimpleMode(nData);
			break;
		case 'S':
			mSettings.setSession(nData);
			break;
		default:
			break;
		}

		return ac;
	}

	/**
	 * Register read used inside getSelection. Unlike indyGetRegSetting it neither clears other
	 * state bits nor resets mMemValue, and it returns the raw result string (hex dumps for mask
	 * registers) or null.
	 */
	protected String indyGetRegSettingInternal(char szType) {
		LogUtil.log(3, debugEnabled, TAG, "indyGetRegSettingInternal");
		if (!isSledAvailable()) return null;
		int ac = 0;
		// The bit is ORed in, and analyzeRF only parses register replies when RS_READ_REGISTER is
		// the sole pending bit, so this read needs an otherwise empty state.
		SetState(Constants.RS_READ_REGISTER, 0);
		switch (szType) {
		case 'Q':
			ac = RF_MacReadRegister(Constants.HST_TAGMSK_DESC_CFG);
			break;
		case 'B':
			ac = RF_MacReadRegister(Constants.HST_TAGMSK_BANK);
			break;
		case 'P':
			ac = RF_MacReadRegister(Constants.HST_TAGMSK_PTR);
			break;
		case 'l':
			ac = RF_MacReadRegister(Constants.HST_TAGMSK_LEN);
			break;
		case '1':
			ac = RF_MacReadRegister(Constants.HST_TAGMSK_0_3);
			break;
		case '2':
			ac = RF_MacReadRegister(Constants.HST_TAGMSK_4_7);
			break;
		case '3':
			ac = RF_MacReadRegister(Constants.HST_TAGMSK_8_11);
			break;
		case '4':
			ac = RF_MacReadRegister(Constants.HST_TAGMSK_12_15);
			break;
		case '5':
			ac = RF_MacReadRegister(Constants.HST_TAGMSK_16_19);
			break;
		case '6':
			ac = RF_MacReadRegister(Constants.HST_TAGMSK_20_23);
			break;
		case '7':
			ac = RF_MacReadRegister(Constants.HST_TAGMSK_24_27);
			break;
		case '8':
			ac = RF_MacReadRegister(Constants.HST_TAGMSK_28_31);
			break;
		default:
			break;
		}
		// A failed write returns null before any wait.
		if (ac <= 0) return null;
		
		startIndySettingResponseThread(0);
		LogUtil.log(3, debugEnabled, TAG, "end indyGetRegSetting");

		if (getResultString() == null)
			return null;
		else return getResultString();
	}	
	
	/**
	 * Sends one raw radio firmware frame and waits for analyzeRF to check its status; the three
	 * phase methods return the parsed result, 0 on the expected status, and -1 otherwise or on a
	 * failed write.
	 */
	protected int indyFWUpdateStartCmdProcess(byte[] b) {
		SetState(0, GetState());
		SetState(Constants.RS_UPDATE_FW_BEGIN, 0);
		int ac = writeIdro(b);
		if (ac <= 0) return -1;
		
		startIndySettingResponseThread(0);
		if (getResultString() == null)
			return -1;
		else ac = Utils.StrToInt(getResultString());
		return ac;
	}

	/**
	 * Data chunks are sent 3 ms apart by the pause at the start of each call.
	 */
	protected int indyFWUpdateCmdProcess(byte[] b) {
		Utils.delay(3);
		SetState(0, GetState());
		SetState(Constants.RS_UPDATE_FW, 0);
		int ac = writeIdro(b);
		if (ac <= 0) return -1;
		
		startIndySettingResponseThread(0);
		if (getResultString() == null)
			return -1;
		else ac = Utils.StrToInt(getResultString());
		return ac;
	}

	protected int indyFWUpdateEndCmdProcess(byte[] b) {
		SetState(0, GetState());
		SetState(Constants.RS_UPDATE_FW_END, 0);
		int ac = writeIdro(b);
		if (ac <= 0) return -1;
		
		startIndySettingResponseThread(0);
		if (getResultString() == null)
			return -1;
		else ac = Utils.StrToInt(getResultString());
		return ac;
	}

	/**
	 * Writes one OEM word and blocks for the reply; returns 0 once analyzeRF accepts a reply of at
	 * least 32 bytes, and -1 for a failed write or a null result.
	 */
	private int indyOemCmdProcess(short address, int value) {
		SetState(0, GetState());
		SetState(Constants.RS_WRITE_OEMDATA, 0);
		int ac = RF_MacWriteOemData(address, value);

		if (ac <= 0) return -1;
		
		startIndySettingResponseThread(0);
		if (getResultString() == null)
			return -1;
		else ac = Utils.StrToInt(getResultString());
		return ac;
	}

	/**
	 * Caches the value and writes it to OEM memory; a link profile change written with result 0 is
	 * followed by a radio reboot. 'f' returns 0 immediately because the table save runs on its own
	 * thread.
	 */
	public int indySetOemSetting(char szType, String szData) {
		LogUtil.log(3, debugEnabled, TAG, "indySetOemSetting");
		if (!isSledAvailable()) return -1;
		mMemValue.Default();
		mMemValue.setRFCommand(szType);
		int ac = 0;
		int nData = Utils.toInt32(szData, 0);

		switch (szType) {
		case 'L':
			mSettings.setLinkProfile(nData);
			LogUtil.log(3, debugEnabled, TAG, "mSettings.setLinkProfile = " + nData);
			ac = indy_set_link_profile();
			break;
		case 'r':
			mSettings.setBaudRate(nData);
			LogUtil.log(3, debugEnabled, TAG, "mSettings.setBaudRate = " + nData);
			ac = indy_set_baud_rate();
			break;
		// The band is cached before the save thread starts, which reads it back from mSettings.
		case 'f':
			mSettings.setGlobalBand(nData);
			LogUtil.log(3, debugEnabled, TAG, "mSettings.nGlobalBand = " + nData);
			ac = indy_save_frequency_hopping_table();

			break;
		default:
			break;
		}

		// The reboot runs through indyGetRegSetting('R'), so a successful reboot also reloads the
		// cached settings.
		if (szType == 'L' && ac == 0)
			indyGetRegSetting('R');
		return ac;
	}

	/**
	 * Applies selection criteria ('s' only) by copying them into mSelectionCriterias and writing
	 * all descriptors. Returns 0 when any bytes were written and -1 otherwise.
	 */
	protected int indySetRegSelSetting(char szType, SelectionCriterias criteria) {
		LogUtil.log(3, debugEnabled, TAG, "indySetRegSetting 1");
		if (!isSledAvailable()) return -1;
		SetState(0, GetState());
		mMemValue.Default();
		mMemValue.setRFCommand(szType);
		int ac = 0;
		SetState(Constants.RS_WRITE_REGISTER, 0);
		switch (szType) {
		case 's':
			copySelection(criteria);
			ac = setSelection();
			break;
		default:
			break;
		}
		SetState(0, Constants.RS_WRITE_REGISTER);
		if (ac > 0) return 0;
		else return -1;
	}	
	
	/**
	 * Caches the value, writes it to the radio without waiting for replies, and returns 0 when the
	 * summed write counts are positive, -1 otherwise. The write-register bit only brackets the
	 * writes.
	 */
	protected int indySetRegSetting(char szType, String szData, String param1, String param2, String param3) {
		LogUtil.log(3, debugEnabled, TAG, "indySetRegSetting");
		if (!isSledAvailable()) return -1;
		SetState(0, GetState());
		mMemValue.Default();
		mMemValue.setRFCommand(szType);
		int ac = 0;
		int nData = 0;
		nData = Utils.toInt32(szData, 0);
		SetState(Constants.RS_WRITE_REGISTER, 0);
		switch (szType) {
		case 'q':
			mSettings.setStartQValue(nData);
			mSettings.setMinQValue(Utils.toInt32(param1, 0));
			mSettings.setMaxQValue(Utils.toInt32(param2, 0));
			ac = setQvalue(szData, param1, param2);
			break;
		case 'j':
			mSettings.setDwelltime(nData);
			ac = setDwelltime();
			break;
		case 'p':
			mSettings.setPowerLevel(nData);
			ac = RF_MacWriteRegister(Constants.HST_ANT_DESC_RFPOWER, nData);
			break;
		case 'T':
			mSettings.setToggle(nData);
			ac = setToggle();
			break;
		// param1 is the mask, param2 the start and param3 the end; removeSelection then writes
		// this condition into every descriptor and disables them all.
		case 'n':
			makeSelectCondition(nData,
					param1,
					Utils.StrToInt(param2),
					Utils.StrToInt(param3));
			ac = removeSelection();
			break;
		// Only exactly "1" or "0" changes hopping; other text keeps the current mode and still
		// rebuilds the table.
		case 'x':
			if ("1".equals(szData)) {
				mSettings.setHopping(true);
			}
			else if ("0".equals(szData)) {
				mSettings.setHopping(false);
			}
			ac = indy_set_frequency_hopping_table(Constants.FreqSpace.FS_ALL, true);
			// The table function returns 0 on success, so it is bumped to 1 to count as success,
			// while -1 stays a failure.
			if (ac == 0) ac++;
			break;
		case 'X':
			mSettings.setChannelNumber(nData);
			ac = indy_set_frequency_hopping_table(Constants.FreqSpace.FS_ALL, true);
			if (ac == 0) ac++;
			break;
		default:
			break;
		}
		SetState(0, Constants.RS_WRITE_REGISTER);
		if (ac > 0) return 0;
		else return -1;
	}

	/**
	 * Turns hopping off, which rebuilds the channel table with only the cached channel enabled,
	 * then programs the test frequency for that channel, power and first enabled antenna. Finally
	 * it switches the carrier on and ORs in RS_CARRIER_ON; always returns 0.
	 */
	protected int indyCarrierWaveStart() {
		boolean cwStart = true;

		// Uses the hopping-off path of indySetRegSetting('x'), which also clears every pending
		// state bit.
		indySetRegSetting('x', Integer.toString(0), null, null, "0");

		int band = mSettings.getGlobalBand();
		int RF_FreqData = 0;

		// The PLL DAC word follows the same EU versus default rule as the channel tables.
		if (getModuleRegionType(band) == MODULE_TYPE_EU)	RF_FreqData = 336003840;
		else RF_FreqData = 336003328;

		int nChannelNum = mSettings.getChannelNumber();

		if (band == SDConsts.RFRegion.BRAZIL)
		{
			if (nChannelNum < 10)
				RF_MacWriteRegister(Constants.HST_TEST_FREQUENCY_PLLDIVMULT, mSettings.getStartFreq() + (mSettings.getChannelSpacing() * nChannelNum) | (mSettings.getPllDivideRatio() << 16));
			else
				RF_MacWriteRegister(Constants.HST_TEST_FREQUENCY_PLLDIVMULT, 0x0e4d + (mSettings.getChannelSpacing() * (nChannelNum - 10)) | (mSettings.getPllDivideRatio() << 16));

			RF_MacWriteRegister(Constants.HST_TEST_FREQUENCY_PLLDACCTL, RF_FreqData);
		}
		else if (band == SDConsts.RFRegion.JAPAN_1 || band == SDConsts.RFRegion.JAPAN_2)
		{
			if (nChannelNum < 3)
			{
				if(nChannelNum == 0)
					RF_MacWriteRegister(Constants.HST_TEST_FREQUENCY_PLLDIVMULT,	mSettings.getStartFreq() + (mSettings.getChannelSpacing() * nChannelNum) | (mSettings.getPllDivideRatio() << 16));
				else if(nChannelNum == 1)
					RF_MacWriteRegister(Constants.HST_TEST_FREQUENCY_PLLDIVMULT, 0x23dc | (mSettings.getPllDivideRatio() << 16));
				else if(nChannelNum == 2)
					RF_MacWriteRegister(Constants.HST_TEST_FREQUENCY_PLLDIVMULT, 0x23e8 | (mSettings.getPllDivideRatio() << 16));
			}
			else
				RF_MacWriteRegister(Constants.HST_TEST_FREQUENCY_PLLDIVMULT, 0x23F4 + (mSettings.getChannelSpacing() * (nChannelNum - 3)) | (mSettings.getPllDivideRatio() << 16));

			RF_MacWriteRegister(Constants.HST_TEST_FREQUENCY_PLLDACCTL, RF_FreqData);
		}
		else
		{
			RF_MacWriteRegister(Constants.HST_TEST_FREQUENCY_PLLDIVMULT, mSettings.getStartFreq() + (mSettings.getChannelSpacing() * nChannelNum) | (mSettings.getPllDivideRatio() << 16));

			RF_MacWriteRegister(Constants.HST_TEST_FREQUENCY_PLLDACCTL, RF_FreqData);
		}

		RF_MacWriteRegister(Constants.HST_TEST_RFPOWER, mSettings.getPowerLevel());

		// The antenna search loops until it finds a set bit, so the cached antenna switch mask
		// must have at least one bit below the antenna count.
		int nAntenna = indy_get_next_antenna();
		RF_MacWriteRegister(Constants.HST_TEST_ANTENNA, nAntenna);

		RF_MacWriteRegister(Constants.HST_ENGTEST_ARG0, 0x0C);
		RF_MacWriteRegister(Constants.HST_ENGTEST_ARG1, 0);

		// The carrier is switched on only after frequency, power, antenna and test arguments are
		// in place.
		indyToggleCarrierWave(cwStart);
		SetState(Constants.RS_CARRIER_ON, 0);

		return 0;
	}

	/**
	 * Switches the carrier off, zeroes both test frequency registers and clears RS_CARRIER_ON;
	 * always returns 0.
	 */
	protected int indyCarrierWaveStop() {
		indyToggleCarrierWave(false);
		RF_MacWriteRegister(Constants.HST_TEST_FREQUENCY_PLLDIVMULT, 0);
		RF_MacWriteRegister(Constants.HST_TEST_FREQUENCY_PLLDACCTL, 0);
		SetState(0, Constants.RS_CARRIER_ON);

		return 0;
	}

	// first antenna index whose bit is set in the antenna switch mask
	private int indy_get_next_antenna() {
		// Starts at -1 so the first candidate is antenna 0 and wraps at getMaxAntenna(); a mask of
		// 0b0100 returns 2.
		int n = -1;
		int bit;

		do {
			n++;
			if (n >= mSettings.getMaxAntenna())
				n = 0;
			bit = 1 << n;
		} while ((mSettings.getAntennaSwitch() & bit) == 0);
		return n;
	}

	/**
	 * Only the command register is written; frequency and power come from the test registers set
	 * earlier.
	 */
	private void indyToggleCarrierWave(boolean b) {
		int command = (b ? Constants.CMD_CWON : Constants.CMD_CWOFF);
		RF_MacWriteRegister(Constants.HST_CMD, command);
	}

	/**
	 * Mode 1 programs Q 0/0/0 and forces toggling on; any other value restores the cached Q values
	 * and toggle. Returns -1 only when the sled is closed.
	 */
	public int indySetSimpleMode(int simpleMode) {

		LogUtil.log(3, debugEnabled, TAG, "indySetSimpleInventory");
		if (!isSledAvailable()) return -1;

		// setQvalue does not touch the cache, so the stored Q values survive simple mode and are
		// restored by the else branch.
		if (simpleMode == 1) {
			SetState(0, GetState());
			SetState(Constants.RS_WRITE_REGISTER, 0);
			// The write-register bit is set around each write group and removed right after, as in
			// indySetRegSetting.
			setQvalue("0", "0", "0");
			SetState(0, Constants.RS_WRITE_REGISTER);
			indySetRegSetting('T', Integer.toString(1), null, null, "0");
			SetState(0, GetState());
			SetState(Constants.RS_WRITE_REGISTER, 0);
			setToggleOn();
			SetState(0, Constants.RS_WRITE_REGISTER);
		} else {
			SetState(0, GetState());
			SetState(Constants.RS_WRITE_REGISTER, 0);
			setQvalue(Integer.toString(mSettings.getStartQValue()),
					Integer.toString(mSettings.getMinQValue()),
					Integer.toString(mSettings.getMaxQValue()));
			SetState(0, Constants.RS_WRITE_REGISTER);
			SetState(0, GetState());
			SetState(Constants.RS_WRITE_REGISTER, 0);
			setToggle();
			SetState(0, Constants.RS_WRITE_REGISTER);
		}
		return 0;
	}

	/*
	 *
	 * [CMD]SD(Sled Data) Commands
	 *
	 */

	public int sledFWUpdateStartCmdProcess(byte[] b) {
		// Sled firmware frames wait up to 2500 ms each for their reply; data frames are spaced by
		// the 10 ms pause in sledFWUpdateCmdProcess. Each returns the parsed reply, or -1 for a
		// failed write or a null result.
		SetState(0, GetState());
		SetState(Constants.RS_SD_UPDATE_FW_BEGIN, 0);
		int ac = writeSled(b);
		if (ac <= 0) return -1;
		startSDResponseThread(2500);
		if (getResultString() == null)
			return -1;
		else ac = Utils.StrToInt(getResultString());
		return ac;
	}

	public int sledFWUpdateCmdProcess(byte[] b) {
		Utils.delay(10);
		SetState(0, GetState());
		SetState(Constants.RS_SD_UPDATE_FW, 0);
		int ac = writeSled(b);
		if (ac <= 0) return -1;
		startSDResponseThread(2500);
		if (getResultString() == null)
			return -1;
		else ac = Utils.StrToInt(getResultString());
		return ac;
	}

	public int sledFWUpdateEndCmdProcess(byte[] b) {
		SetState(0, GetState());
		SetState(Constants.RS_SD_UPDATE_FW_END, 0);
		int ac = writeSled(b);
		if (ac <= 0) return -1;
		startSDResponseThread(2500);
		if (getResultString() == null)
			return -1;
		else ac = Utils.StrToInt(getResultString());
		return ac;
	}

	/**
	 * Bands without an entry, FCC included, map to MODULE_TYPE_FCC.
	 */
	public int getModuleRegionType(int band) {
		int regionType;
		switch (band) {
			case SDConsts.RFRegion.ETSI:
			case SDConsts.RFRegion.INDIA:
			case SDConsts.RFRegion.IRAN:
			case SDConsts.RFRegion.JORDAN:
			case SDConsts.RFRegion.MOROCCO:
			case SDConsts.RFRegion.PAKISTAN:
			case SDConsts.RFRegion.RUSSIA:
				regionType = MODULE_TYPE_EU;
				break;
			
			case SDConsts.RFRegion.CHINA:
				regionType = MODULE_TYPE_CH;
				break;
	
			case SDConsts.RFRegion.JAPAN_1:
				regionType = MODULE_TYPE_JP_1;
				break;
	
			case SDConsts.RFRegion.JAPAN_2:
				regionType = MODULE_TYPE_JP_2;
				break;
	
			default:  regionType = MODULE_TYPE_FCC;
				break;
		}
	
		return regionType;
	}
	
	/**
	 * Makes the SD state for cmd the only pending state, sends it to the sled and waits. Returns
	 * -1 for an unknown command or a failed write. Set RTC sends the 4 packed time bytes with the
	 * command.
	 */
	protected int processSDCmd(byte cmd) {
		LogUtil.log(3, debugEnabled, TAG, "processSDCmd 1");
		if (!isSledAvailable()) return -1;

		// A wait of 0 lets startSDResponseThread use SDResponseThread's default limit; some
		// commands below ask for longer waits.
		long SDResponseTime = 0;
		mMemValue.Default();
		mMemValue.setSDCommand(cmd);
		SetState(0, GetState());
		int ac = 0;
		switch (cmd) {
		// Set RTC returns straight from here with its own wait, so the CONNECT reload below does
		// not apply to it.
		case Constants.SDCmd.SET_RTC_TIME: {
			SetState(Constants.RS_SD_SET_RTC_TIME, 0);
			byte[] data = getCurrentTime();
			ac = writeSled(new byte[] {cmd, data[0], data[1], data[2], data[3]});
			if (ac <= 0) return -1;
			startSDResponseThread(SDResponseTime);
			if (getResultString() == null)
				return -1;
			return Utils.StrToInt(getResultString());
		}
		case Constants.SDCmd.REMOVE_ALL_BATCH:
			SetState(Constants.RS_SD_REMOVE_ALL_BATCH, 0);
			// Removing all batch data gets a 10 s wait, the longest of these commands.
			SDResponseTime = 10000;
			break;
		case Constants.SDCmd.RFID_REBOOT:
			SetState(Constants.RS_SD_RFID_REBOOT, 0);
			break;
		case Constants.SDCmd.SLED_RESET_DEFAULT:
			SDResponseTime = 1000;
			SetState(Constants.RS_SD_SLED_RESET_DEFAULT, 0);
			break;
		case Constants.SDCmd.TEST_LED_COMM:
			SDResponseTime = 2500;
			SetState(Constants.RS_SD_TEST_LED_COMM, 0);
			break;
		case Constants.SDCmd.TEST_LED_BATT:
			SDResponseTime = 2500;
			SetState(Constants.RS_SD_TEST_LED_BATT, 0);
			break;
		case Constants.SDCmd.TEST_LED_MODE:
			SDResponseTime = 2500;
			SetState(Constants.RS_SD_TEST_LED_MODE, 0);
			break;
		case Constants.SDCmd.TEST_LED_POWER:
			SDResponseTime = 2500;
			SetState(Constants.RS_SD_TEST_LED_POWER, 0);
			break;
		case Constants.SDCmd.TEST_LED_STATUS:
			SDResponseTime = 2500;
			SetState(Constants.RS_SD_TEST_LED_STATUS, 0);
			break;
		case Constants.SDCmd.GET_BATTERY_STATUS:
			SetState(Constants.RS_SD_GET_BATTERY_STATUS, 0);
			break;
		case Constants.SDCmd.GET_BATCH_TOTAL_COUNT:
			SetState(Constants.RS_SD_GET_BATCH_TOTAL_COUNT, 0);
			break;
		case Constants.SDCmd.GET_TRIGGER_MODE:
			SetState(Constants.RS_SD_GET_TRIGGER_MODE, 0);
			break;
		case Constants.SDCmd.GET_CONNECT_STATE:
			SetState(Constants.RS_SD_CONNECT_STATE, 0);
			break;
		case Constants.SDCmd.GET_BUZZER_LEVEL:
			SetState(Constants.RS_SD_GET_BUZZER_LEVEL, 0);
			break;
		case Constants.SDCmd.GET_AUTO_SLEEP_TIMEOUT:
			SetState(Constants.RS_SD_GET_AUTO_SLEEP_TIMEOUT, 0);
			break;
		case Constants.SDCmd.GET_BUZZER_MUTE:
			SetState(Constants.RS_SD_GET_BUZZER_MUTE, 0);
			break;
		case Constants.SDCmd.GET_CHARGE_STATE:
			SetState(Constants.RS_SD_GET_CHARGE_STATE, 0);
			break;
		case Constants.SDCmd.GET_MODE_KEY_ENABLE_STATE:
			SetState(Constants.RS_SD_GET_MODE_KEY_ENABLE_STATE, 0);
			break;
		case Constants.SDCmd.GET_TRIGGER_KEY_ENABLE_STATE:
			SetState(Constants.RS_SD_GET_TRIGGER_KEY_ENABLE_STATE, 0);
			break;
		case Constants.SDCmd.CONNECT:
			SetState(Constants.RS_SD_CONNECT, 0);
			break;
		case Constants.SDCmd.DISCONNECT:
			SetState(Constants.RS_SD_DISCONNECT, 0);
			break;
		// Unknown commands return -1 without writing anything, with the state already cleared.
		default:
            SetState(0, GetState());
            return -1;
		}

		ac = writeSled(cmd);
		if (ac <= 0) return -1;
		startSDResponseThread(SDResponseTime);
		LogUtil.log(3, debugEnabled, TAG, "end processSDCmd 1");

		if (getResultString() == null)
			return -1;
		else ac = Utils.StrToInt(getResultString());

		// After a successful connect the 200 ms pause is followed by loadSettings, which writes
		// the cached settings and selection to the radio.
		if (cmd == Constants.SDCmd.CONNECT && ac == 0) {
			Utils.delay(200);
			loadSettings();
		}
		return ac;
	}

	/**
	 * Queries that answer with text; returns the raw result string (text, "-5" when not connected)
	 * or "-1" when the sled is closed or the command is unknown.
	 */
	protected String processSDCmdString(byte cmd) {
		LogUtil.log(3, debugEnabled, TAG, "processSDCmdString 1");
		if (!isSledAvailable()) return Integer.toString(-1);

		long SDResponseTime = 0;
		mMemValue.Default();
		mMemValue.setSDCommand(cmd);
		SetState(0, GetState());
		int ac = 0;
		switch (cmd) {
		case Constants.SDCmd.GET_VERSION:
			SetState(Constants.RS_SD_GET_VERSION, 0);
			break;
		case Constants.SDCmd.GET_SERIAL_NUMBER:
			SetState(Constants.RS_SD_GET_SERIAL_NUMBER, 0);
			break;
		case Constants.SDCmd.GET_RTC_TIME:
			SetState(Constants.RS_SD_GET_RTC_TIME, 0);
			break;
		case Constants.SDCmd.GET_BT_FW_VERSION:
			SetState(Constants.RS_SD_GET_BT_VERSION, 0);
			break;
        case Constants.SDCmd.GET_BOOTLOADER_VERSION:
            SetState(Constants.RS_SD_GET_BOOTLOADER_VERSION, 0);
            break;
		default:
            SetState(0, GetState());
            return Integer.toString(-1);
		}
		// The write result is not checked here; the wait only runs while the state is still
		// pending.
		ac = writeSled(cmd);
		startSDResponseThread(SDResponseTime);
		LogUtil.log(3, debugEnabled, TAG, "end processSDCmdString 1");
		return getResultString();
	}

	/**
	 * Sends a set command with one parameter byte and blocks for its reply; returns the parsed
	 * result, or -1 for an unknown command, failed write or null result.
	 */
	public int processSDCmd(byte cmd, byte param1) {
		LogUtil.log(3, debugEnabled, TAG, "processSDCmd 2");
		if (!isSledAvailable()) return -1;
		mMemValue.Default();
		mMemValue.setSDCommand(cmd);
		SetState(0, GetState());
		int ac = 0;

		switch (cmd) {
		case Constants.SDCmd.SET_BUZZER_LEVEL:
			SetState(Constants.RS_SD_SET_BUZZER_LEVEL, 0);
			break;
		case Constants.SDCmd.SET_AUTO_SLEEP_TIMEOUT:
			SetState(Constants.RS_SD_SET_AUTO_SLEEP_TIMEOUT, 0);
			break;
		case Constants.SDCmd.SET_BUZZER_MUTE:
			SetState(Constants.RS_SD_SET_BUZZER_MUTE, 0);
			break;
		case Constants.SDCmd.SET_TRIGGER_MODE:
			SetState(Constants.RS_SD_SET_TRIGGER_MODE, 0);
			break;
		case Constants.SDCmd.SET_MODE_KEY_ENABLE:
			SetState(Constants.RS_SD_SET_MODE_KEY_ENABLE, 0);
			break;
		case Constants.SDCmd.SET_TRIGGER_KEY_ENABLE:
			SetState(Constants.RS_SD_SET_TRIGGER_KEY_ENABLE, 0);
			break;
		default:
            SetState(0, GetState());
            return -1;
		}

		ac = writeSled(new byte[] {cmd, param1});
		if (ac <= 0) return -1;

		startSDResponseThread(0);
		LogUtil.log(3, debugEnabled, TAG, "end processSDCmd 2");

		if (getResultString() == null)
			return -1;
		else ac = Utils.StrToInt(getResultString());
		return ac;
	}

	/**
	 * Only the batch record query takes two parameter bytes; the reply is parsed as a number by
	 * getPayload.
	 */
	protected int processSDCmd(byte cmd, byte param1, byte param2) {
		LogUtil.log(3, debugEnabled, TAG, "processSDCmd 3");
		if (!isSledAvailable()) return -1;
		mMemValue.Default();
		mMemValue.setSDCommand(cmd);
		SetState(0, GetState());
		int ac = 0;

		switch (cmd) {
		case Constants.SDCmd.GET_BATCH_RECORD:
			SetState(Constants.RS_SD_GET_BATCH_RECORD, 0);
			break;
		default:
            SetState(0, GetState());
            return -1;
		}

		ac = writeSled(new byte[] {cmd, param1, param2});
		if (ac <= 0) return -1;

		startSDResponseThread(0);
		LogUtil.log(3, debugEnabled, TAG, "end processSDCmd 3");

		if (getResultString() == null)
			return -1;
		else ac = Utils.StrToInt(getResultString());
		return ac;
	}

	/**
	 * Blocks the caller until the response thread ends or waitTime + JOIN_TIME_TICK ms pass. A
	 * wait of 0 means 200 ms, so up to 300 ms. Nothing is awaited when no state is pending, and
	 * the caller then reads whatever result is stored.
	 */
	private synchronized void startIndySettingResponseThread(long waitTime) {
		// All start and stop methods of the response threads are synchronized on this object, so
		// while one caller is blocked in a join, other callers queue here.
		LogUtil.log(3, debugEnabled, TAG, "startIndySettingResponseThread");
		stopIndySettingResponseThread();

		// A wait of 0 is replaced before the state check, so the join below always has a positive
		// limit.
		if (waitTime == 0) waitTime = IndySettingResponseThread.RESPONSE_TIME_LIMIT;
		// With no pending state no reply is expected, so the caller returns at once and reads the
		// stored result.
		if (GetState() != 0) {
			mIndySettingResponseThread = new IndySettingResponseThread(this, waitTime);
			mIndySettingResponseThread.setName("IndySettingResponseThread");
			mIndySettingResponseThread.start();
			try {
				// join returns when the helper thread finishes or the limit passes, whichever
				// comes first.
				mIndySettingResponseThread.join(waitTime+JOIN_TIME_TICK);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized void stopIndySettingResponseThread() {
		LogUtil.log(3, debugEnabled, TAG, "stopIndySettingResponseThread");
		if (mIndySettingResponseThread != null) {
			mIndySettingResponseThread.cancel();
			mIndySettingResponseThread = null;
		}
	}

	/**
	 * Same pattern as the indy wait but for sled replies, with SDResponseThread's limit replacing
	 * a wait of 0.
	 */
	private synchronized void startSDResponseThread(long waitTime) {
		LogUtil.log(3, debugEnabled, TAG, "startSDResponseThread");
		stopSDResponseThread();
		if (waitTime == 0) waitTime = SDResponseThread.RESPONSE_TIME_LIMIT;
		if (GetState() != 0) {
			mSDResponseThread = new SDResponseThread(this, waitTime);
			mSDResponseThread.setName("SDResponseThread");
			mSDResponseThread.start();
			try {
				mSDResponseThread.join(waitTime+JOIN_TIME_TICK);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized void stopSDResponseThread() {
		LogUtil.log(3, debugEnabled, TAG, "stopSDResponseThread");
		if (mSDResponseThread != null) {
			mSDResponseThread.cancel();
			mSDResponseThread = null;
		}
	}

	/**
	 * Used only by RF_RadioAbortOperation to wait for the inventory abort confirmation.
	 */
	private synchronized void startINVResponseThread(long waitTime) {
		LogUtil.log(3, debugEnabled, TAG, "startINVResponseThread");
		stopINVResponseThread();
		if (waitTime == 0) waitTime = InventoryStopResponseThread.RESPONSE_TIME_LIMIT;
		if (GetState() != 0) {
			mINVResponseThread = new InventoryStopResponseThread(this, waitTime);
			mINVResponseThread.setName("InventoryStopResponseThread");
			mINVResponseThread.start();
			try {
				mINVResponseThread.join(waitTime+JOIN_TIME_TICK);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized void stopINVResponseThread() {
		LogUtil.log(3, debugEnabled, TAG, "stopINVResponseThread");
		if (mINVResponseThread != null) {
			mINVResponseThread.cancel();
			mINVResponseThread = null;
		}
	}

	/**
	 * Replaces any running read thread; the new one shares mSerialHandler with the sled receiver.
	 */
	private synchronized void startReadThread() {
		LogUtil.log(3, debugEnabled, TAG, "startReadThread");
		stopReadThread();
		mSerialReadThread = new SerialReadThread(this, mSerialHandler);
		mSerialReadThread.setName("SerialReadThread");
		// Maximum priority for the thread that reads the serial port.
		mSerialReadThread.setPriority(Thread.MAX_PRIORITY);
		mSerialReadThread.start();
	}

	/**
	 * Cancels the read thread and joins it without a time limit, so the caller blocks until the
	 * thread has exited, then clears its buffered data.
	 */
	private synchronized void stopReadThread() {
		LogUtil.log(3, debugEnabled, TAG, "stopReadThread");
		if (mSerialReadThread != null) {
			try {
				mSerialReadThread.cancel();
				if (mSerialReadThread.isAlive())
					mSerialReadThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();

			}
			// Collections are cleared even if the join was interrupted.
			mSerialReadThread.clearCollections();
			mSerialReadThread = null;
		}
	}

	/**
	 * Clears the read thread's buffered data while it keeps running; does nothing when no thread
	 * exists.
	 */
	protected void clearThreadCollection() {
		if (mSerialReadThread != null)
			mSerialReadThread.clearCollections();
	}

	/**
	 * Posts a message to the application handler immediately; w is the message group, a1 the
	 * command, a2 the result and o an optional string payload.
	 */
	protected void sendMessage(int w, int a1, int a2, Object o) {
		try {
			if(o!=null && (String)o == "")
				 o = null;

			// Messages are dropped while mHandler is null, e.g. after closeSerial.
			if(mHandler != null)
				mHandler.obtainMessage(w, a1, a2, o).sendToTarget();
		} catch (NullPointerException ne) {
			LogUtil.log(0, true, TAG, "mHandler is null");
		}
	}
	
	/**
	 * Same as sendMessage but delivered after delayTime milliseconds through
	 * Handler.sendMessageDelayed.
	 */
	protected void sendDelayedMessage(int w, int a1, int a2, Object o, long delayTime) {
		LogUtil.log(3, debugEnabled, TAG, "sendMessage");
		
		try {
			if(o!=null && (String)o == "")
				 o = null;

			if(mHandler != null)
				mHandler.sendMessageDelayed(mHandler.obtainMessage(w, a1, a2, o), delayTime);
		} catch (NullPointerException ne) {
			LogUtil.log(0, true, TAG, "mHandler is null");
		}
	}	

	protected void printSetting() {
		LogUtil.log(3, debugEnabled, TAG, "session = " + mSettings.getSession() + " q = " + mSettings.getStartQValue() + " power = " +
				mSettings.getPowerLevel() + " duty = " + mSettings.getIdleTime() + " toggle = " + mSettings.getToggle());
	}

	/**
	 * @return false -> barcode is not active, true -> trigger pressed
	 */
	protected boolean barcodePressed() {
        LogUtil.log(3, debugEnabled, TAG, "barcodePressed");

        // Returns false and only logs when the barcode is paused or closed.
        if (mBc != null) {
            mBc.triggerPress();
            return true;
        } else {
            LogUtil.log(2, true, TAG, "Barcode is not actived");
            return false;
        }
    }

    protected boolean barcodeReleased() {
        LogUtil.log(3, debugEnabled, TAG, "barcodeReleased");

        if (mBc != null) {
        	mBc.triggerRelease();
            return true;
        } else {
            LogUtil.log(2, true, TAG, "Barcode is not actived");
            return false;
        }
    }

	// CRC-16/CCITT step over one byte
	private long Calc_CRC(long CRCacc, long cword) {
		int xorval = 0;
		int bit_len = 8;
		int i = 0;
		// Processes the byte most significant bit first: bit i is shifted into bit 7 and compared
		// with the accumulator's top bit.
		for (i = 0; i < bit_len; i++) {
			// The accumulator's bit 15 lands at 0x80 after >> 8, so xorval is set when the data
			// bit and the top bit differ.
			xorval = (int)(((CRCacc >> 8) ^ (cword << i)) & 0x80);
			// Masking with 0xFFFE keeps 16 bits after the shift; the polynomial is XORed in only
			// when the bits differed.
			CRCacc = CRCacc << 1 & 0xFFFE;
			if (xorval > 0) {
				CRCacc = CRCacc ^ 0x1021;
			}
		}

		return CRCacc;
	}

    protected int getCrc(byte[] data, int len) {
		// The CRC starts from 0xFFFF and covers the first len bytes, each taken as unsigned.
		long CRCacc = 0xFFFF;

		for (int i = 0; i < len; i++) CRCacc = Calc_CRC(CRCacc, data[i] & 0xffffffffL);
		// 65535 minus a 16-bit value is its ones' complement, so an accumulator of 0x1234 returns
		// 0xEDCB.
		return 65535 - (int)(CRCacc & 0xffffffffL);
	}

    // true when the response command byte matches the command expected in this state
    private boolean isExpectedCommand(int state, byte cmd) {
    	// For each SD state only the reply carrying the same command byte matches; RS_CARRIER_ON
    	// accepts any byte, and other states return false.
    	boolean result = false;
    	switch (state) {
	    case Constants.RS_SD_CONNECT:
	    	if (cmd == Constants.SDCmd.CONNECT) result = true;
	    	break;
	    case Constants.RS_SD_DISCONNECT:
	    	if (cmd == Constants.SDCmd.DISCONNECT) result = true;
	    	break;
	    case Constants.RS_SD_CONNECT_STATE:
	    	if (cmd == Constants.SDCmd.GET_CONNECT_STATE) result = true;
	    	break;
	    case Constants.RS_SD_GET_VERSION:
	    	if (cmd == Constants.SDCmd.GET_VERSION) result = true;
	    	break;
	    case Constants.RS_SD_GET_BATTERY_STATUS:
	    	if (cmd == Constants.SDCmd.GET_BATTERY_STATUS) result = true;
	    	break;
	    case Constants.RS_SD_GET_BATCH_TOTAL_COUNT:
	    	if (cmd == Constants.SDCmd.GET_BATCH_TOTAL_COUNT) result = true;
	    	break;
	    case Constants.RS_SD_GET_BATCH_RECORD:
	    	if (cmd == Constants.SDCmd.GET_BATCH_RECORD) result = true;
	    	break;
	    case Constants.RS_SD_GET_TRIGGER_MODE:
	    	if (cmd == Constants.SDCmd.GET_TRIGGER_MODE) result = true;
	    	break;
	    case Constants.RS_SD_SET_RTC_TIME:
	    	if (cmd == Constants.SDCmd.SET_RTC_TIME) result = true;
	    	break;
	    case Constants.RS_SD_REMOVE_ALL_BATCH:
	    	if (cmd == Constants.SDCmd.REMOVE_ALL_BATCH) result = true;
	    	break;
	    case Constants.RS_SD_SET_BUZZER_LEVEL:
	    	if (cmd == Constants.SDCmd.SET_BUZZER_LEVEL) result = true;
	    	break;
	    case Constants.RS_SD_SET_AUTO_SLEEP_TIMEOUT:
	    	if (cmd == Constants.SDCmd.SET_AUTO_SLEEP_TIMEOUT) result = true;
	    	break;
	    case Constants.RS_SD_GET_RTC_TIME:
	    	if (cmd == Constants.SDCmd.GET_RTC_TIME) result = true;
	    	break;
	    case Constants.RS_SD_SET_TRIGGER_MODE:
	    	if (cmd == Constants.SDCmd.SET_TRIGGER_MODE) result = true;
	    	break;
	    case Constants.RS_SD_SET_BUZZER_MUTE:
	    	if (cmd == Constants.SDCmd.SET_BUZZER_MUTE) result = true;
	    	break;
	    case Constants.RS_SD_GET_BUZZER_MUTE:
	    	if (cmd == Constants.SDCmd.GET_BUZZER_MUTE) result = true;
	    	break;
	    case Constants.RS_SD_GET_BUZZER_LEVEL:
	    	if (cmd == Constants.SDCmd.GET_BUZZER_LEVEL) result = true;
	    	break;
	    case Constants.RS_SD_GET_AUTO_SLEEP_TIMEOUT:
	    	if (cmd == Constants.SDCmd.GET_AUTO_SLEEP_TIMEOUT) result = true;
	    	break;
	    case Constants.RS_SD_RFID_REBOOT:
	    	if (cmd == Constants.SDCmd.RFID_REBOOT) result = true;
	    	break;
	    case Constants.RS_SD_GET_CHARGE_STATE:
	    	if (cmd == Constants.SDCmd.GET_CHARGE_STATE) result = true;
	    	break;
	    case Constants.RS_SD_GET_SERIAL_NUMBER:
	    	if (cmd == Constants.SDCmd.GET_SERIAL_NUMBER) result = true;
	    	break;
	    case Constants.RS_SD_UPDATE_FW_BEGIN:
	    	if (cmd == Constants.SDCmd.UPDATE_SD_BEGIN) result = true;
	    	break;
	    case Constants.RS_SD_UPDATE_FW:
	    	if (cmd == Constants.SDCmd.UPDATE_SD) result = true;
	    	break;
	    case Constants.RS_SD_UPDATE_FW_END:
	    	if (cmd == Constants.SDCmd.UPDATE_SD_END) result = true;
	    	break;
	    case Constants.RS_SD_TEST_LED_COMM:
	    	if (cmd == Constants.SDCmd.TEST_LED_COMM) result = true;
	    	break;
	    case Constants.RS_SD_TEST_LED_BATT:
	    	if (cmd == Constants.SDCmd.TEST_LED_BATT) result = true;
	    	break;
	    case Constants.RS_SD_TEST_LED_MODE:
	    	if (cmd == Constants.SDCmd.TEST_LED_MODE) result = true;
	    	break;
	    case Constants.RS_SD_TEST_LED_POWER:
	    	if (cmd == Constants.SDCmd.TEST_LED_POWER) result = true;
	    	break;
	    case Constants.RS_SD_TEST_LED_STATUS:
	    	if (cmd == Constants.SDCmd.TEST_LED_STATUS) result = true;
	    	break;
	    case Constants.RS_SD_SET_MODE_KEY_ENABLE:
	    	if (cmd == Constants.SDCmd.SET_MODE_KEY_ENABLE) result = true;
	    	break;
	    case Constants.RS_SD_SET_TRIGGER_KEY_ENABLE:
	    	if (cmd == Constants.SDCmd.SET_TRIGGER_KEY_ENABLE) result = true;
	    	break;
	    case Constants.RS_SD_GET_MODE_KEY_ENABLE_STATE:
	    	if (cmd == Constants.SDCmd.GET_MODE_KEY_ENABLE_STATE) result = true;
	    	break;
	    case Constants.RS_SD_GET_TRIGGER_KEY_ENABLE_STATE:
	    	if (cmd == Constants.SDCmd.GET_TRIGGER_KEY_ENABLE_STATE) result = true;
	    	break;
        case Constants.RS_SD_GET_BT_VERSION:
            if (cmd == Constants.SDCmd.GET_BT_FW_VERSION) result = true;
            break;
        case Constants.RS_SD_SLED_RESET_DEFAULT:
            if (cmd == Constants.SDCmd.SLED_RESET_DEFAULT) result = true;
            break;
        case Constants.RS_SD_GET_BOOTLOADER_VERSION:
            if (cmd == Constants.SDCmd.GET_BOOTLOADER_VERSION) result = true;
            break;
    	case Constants.RS_CARRIER_ON:
    		result = true;
    		break;
    	default:
        	break;
    	}
    	
    	LogUtil.log(3, debugEnabled, TAG, "isExpectedCommand result = " + result + " state = " + ConvertStateToString(state)+ " cmd = " + cmd);
    	return result;
    }

    /**
     * Used only for trace logs; labels follow exact values, so a combined word not listed prints
     * as "RS_SD_UNKNOWN = " followed by its value.
     */
    private String ConvertStateToString(int state) {
        String stateStr = "RS_ALL";
        switch(state){
        case 0 :
            stateStr = "RS_NONE";
            break;
        case 16 :
            stateStr = "RS_INVENTORY";
            break;
        case 32 :
            stateStr = "RS_READ";
            break;
        case 64 :
            stateStr = "RS_WRITE";
            break;
        case 128 :
            stateStr = "RS_LOCK";
            break;
        case 256 :
            stateStr = "RS_KILL";
            break;
        case 4096 :
            stateStr = "RS_BLOCKWRITE";
            break;
        case 8192 :
            stateStr = "RS_BLOCKERASE";
            break;
        case 16384 :
            stateStr = "RS_BLOCKPERMALOCK";
            break;
        case 32768 :
            stateStr = "RS_READ_REGISTER";
            break;
        case 65536 :
            stateStr = "RS_WRITE_REGISTER";
            break;
        case 65552 :
            stateStr = "RS_SD_CONNECT";
            break;
        case 65568 :
            stateStr = "RS_SD_DISCONNECT";
            break;
        case 65584 :
            stateStr = "RS_SD_CONNECT_STATE";
            break;
        case 65616 :
            stateStr = "RS_SD_GET_VERSION";
            break;
        case 65632 :
            stateStr = "RS_SD_GET_BATTERY_STATUS";
            break;
        case 65648 :
            stateStr = "RS_SD_GET_BATCH_TOTAL_COUNT";
            break;
        case 65664 :
            stateStr = "RS_SD_GET_BATCH_RECORD";
            break;
        case 65680 :
            stateStr = "RS_SD_GET_TRIGGER_MODE";
            break;
        case 65792 :
            stateStr = "RS_SD_SET_RTC_TIME";
            break;
        case 65808 :
            stateStr = "RS_SD_REMOVE_ALL_BATCH";
            break;
        case 65824 :
            stateStr = "RS_SD_SET_BUZZER_LEVEL";
            break;
        case 65840 :
            stateStr = "RS_SD_SET_AUTO_SLEEP_TIMEOUT";
            break;
        case 65856 :
            stateStr = "RS_SD_GET_RTC_TIME";
            break;
        case 65872 :
            stateStr = "RS_SD_SET_TRIGGER_MODE";
            break;
        case 65888 :
            stateStr = "RS_SD_SET_BUZZER_MUTE";
            break;
        case 65904 :
            stateStr = "RS_SD_GET_BUZZER_MUTE";
            break;
        case 65920 :
            stateStr = "RS_SD_GET_BUZZER_LEVEL";
            break;
        case 65936 :
            stateStr = "RS_SD_GET_AUTO_SLEEP_TIMEOUT";
            break;
        case 66048:
            stateStr = "RS_SD_RFID_REBOOT";
            break;
        case 66064 :
            stateStr = "RS_SD_GET_CHARGE_STATE";
            break;
        case 66080 :
            stateStr = "RS_SD_GET_SERIAL_NUMBER";
            break;
        case 66096 :
            stateStr = "RS_SD_UPDATE_SD_FIRMWARE";
            break;
        case 66112 :
            stateStr = "RS_SD_UPDATE_FW_BEGIN";
            break;
        case 66128 :
            stateStr = "RS_SD_UPDATE_FW";
            break;
        case 66144 :
            stateStr = "RS_SD_UPDATE_FW_END";
            break;
        case 66160 :
            stateStr = "RS_SD_TEST_LED_COMM";
            break;
        case 66176 :
            stateStr = "RS_SD_TEST_LED_BATT";
            break;
        case 66192 :
            stateStr = "RS_SD_TEST_LED_MODE";
            break;
        case 66304 :
            stateStr = "RS_SD_TEST_LED_POWER";
            break;
        case 66320 :
            stateStr = "RS_SD_TEST_LED_STATUS";
            break;
        case 66336 :
            stateStr = "RS_SD_SET_MODE_KEY_ENABLE";
            break;
        case 66352 :
            stateStr = "RS_SD_SET_TRIGGER_KEY_ENABLE";
            break;
        case 66368 :
            stateStr = "RS_SD_GET_MODE_KEY_ENABLE_STATE";
            break;
        case 66384 :
            stateStr = "RS_SD_GET_TRIGGER_KEY_ENABLE_STATE";
            break;
        case 66400:
            stateStr = "RS_SD_GET_BT_VERSION";
            break;
        case 66448:
            stateStr = "RS_SD_SLED_RESET_DEFAULT";
            break;
        case 66560:
            stateStr = "RS_SD_GET_BOOTLOADER_VERSION";
            break;
        case 131072 :
            stateStr = "RS_READ_OEMDATA";
            break;
        case 262144 :
            stateStr = "RS_WRITE_OEMDATA";
            break;
        case 524288 :
            stateStr = "RS_UPDATE_FW_BEGIN";
            break;
        case 1048576 :
            stateStr = "RS_UPDATE_FW";
            break;
        case 2097152 :
            stateStr = "RS_UPDATE_FW_END";
            break;
        case 4194304 :
            stateStr = "RS_SD_TRIGGER_PRESSED";
            break;
        case 8388608  :
            stateStr = "RS_SD_TRIGGER_RELEASED";
            break;
        case 16777216 :
            stateStr = "RS_SD_TRIGGER_LOW_BAT";
            break;
        case 33554432 :
            stateStr = "RS_STOP";
            break;
        case 37745136 :
            stateStr = "RS_ALL";
            break;
        case 67108864 :
            stateStr = "RS_SD_COMMAND";
            break;
        case 134217728 :
            stateStr = "RS_CARRIER_ON";
            break;
        case 268435456 :
            stateStr = "RS_EXIT";
            break;
        default :   
            stateStr = "RS_SD_UNKNOWN = " + state;
            break;
        }
        return stateStr;
    }

    /**
     * Maps the command letter stored in mMemValue to the RFCmdMsg code used when reporting; the
     * letter passed to indyWrite selects which write message is sent.
     */
    protected int getRFCmdMsgFromRFCmd(char cmd) {
      LogUtil.log(3, debugEnabled, TAG, "getRFCmdMsgFromRFCmd");
    	int value;
        switch (cmd) {
            case 'A' :
            	value = SDConsts.RFCmdMsg.BLOCK_WRITE;
            	break;
            case 'E' :     //Kill
            	value = SDConsts.RFCmdMsg.KILL;
            	break;
            case 'F' :      //Lock
            	value = SDConsts.RFCmdMsg.LOCK;
            	break;
            case 'G' :
            	value = SDConsts.RFCmdMsg.WRITE;
            	break;
            case 'H' :
            	value = SDConsts.RFCmdMsg.WRITE_KILL_PASSWORD;
            	break;
            case 'I' :    //Inventory
            	value = SDConsts.RFCmdMsg.INVENTORY;
            	break;
            case 'J' :
            	value = SDConsts.RFCmdMsg.WRITE_TAG_ID;
            	break;
            case 'a' :      //Stop operation
            	value = SDConsts.RFCmdMsg.STOP_INVENTORY;
            	break;
            case 'd' :
            	value = SDConsts.RFCmdMsg.BLOCK_PERMALOCK;
            	break;
            case 'e' :
            	value = SDConsts.RFCmdMsg.BLOCK_ERASE;
            	break;
            case 'f' :
            	value = SDConsts.RFCmdMsg.REGION_CHANGE_START;
            	break;
            case 'g' :     //Read
            	value = SDConsts.RFCmdMsg.READ;
            	break;
            case 'h' :
            	value = SDConsts.RFCmdMsg.WRITE_ACCESS_PASSWORD;
            	break;
            // An unlisted letter gives UNKNOWN, and analyzeRF then clears the state without
            // sending any message.
            default:
            	value = SDConsts.RFCmdMsg.UNKNOWN;
        }
        return value;
    }
}
