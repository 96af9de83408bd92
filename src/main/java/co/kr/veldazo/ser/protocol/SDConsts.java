/*
 * Holds the constants shared by the serial protocol code: boolean and string markers, result
 * codes, command and event ids, value bounds and enumerations for the RF reader, the sled and the
 * barcode scanner. Nested classes group the values. Many of them extend RFCommonResult or
 * SDCommonResult, so one class name reaches both its own values and the shared negative error
 * codes. Every member is a compile-time constant, so callers compiled against this class hold the
 * numbers themselves and must be rebuilt when one changes.
 */
package co.kr.veldazo.ser.protocol;

/**
 * The class has no instance state. Values are reached statically as SDConsts.Group.NAME, e.g.
 * SDConsts.RFResult.SUCCESS.
 */
public class SDConsts {
    /**
     * Boolean outcome pair for opening the RF side, so an open result can be tested directly in an
     * if.
     */
    public static final boolean		RF_OPEN_SUCCESS				  = true;
    public static final boolean		RF_OPEN_FAIL				  = false;
    /**
     * The kill, lock and access passwords all have length 8, and the lock mask and lock action
     * both have length 4. The unit is not stated in this class.
     */
    public static final int			KILL_PASSWORD_LENGTH          = 8;
    public static final int			LOCK_PASSWORD_LENGTH          = 8;
    public static final int			ACCESS_PASSWORD_LENGTH        = 8;
    public static final int			LOCK_MASK_LENGTH              = 4;
    public static final int			LOCK_ACTION_LENGTH            = 4;
    /**
     * Marker text that starts with a semicolon and ends with a colon. SYM_PREFIX_IN_BARCODE below
     * has the same shape, one for RSSI in tag strings and one for symbology in barcode strings.
     */
    public static final String      RSSI_PREFIX_IN_TAG = ";rssi:";
    /**
     * Action strings for sled attach and detach. Sender and receiver match only on the exact text,
     * so any spelling change breaks the pairing.
     */
    public static final String		ACTION_SLED_ATTACHED		  = "kr.co.bluebird.android.sled.action.SLED_ATTACHED";
    public static final String		ACTION_SLED_DETACHED		  = "kr.co.bluebird.android.sled.action.SLED_DETACHED";
    public static final String      SYM_PREFIX_IN_BARCODE         = ";sym:";

    /**
     * Negative sentinel for a serial failure. -1 is also OTHER_ERROR in each result group below,
     * so the value alone does not tell which one is meant.
     */
    public static final int			SLED_SERIAL_ERROR			  = -1;
    /**
     * Percent values on the 0..100 scale of SDBatteryState. The barcode value (4) is below the
     * general one (7).
     */
    public static final int         LOW_BATTERY_PERCENT           = 7;
    public static final int         BARCODE_LOW_BATTERY_PERCENT   = 4;
    /**
     * Fixed texts. NOT_SUPPORTED_API_STR pairs by name with the code -36, which all three result
     * groups define as NOT_SUPPORTED_API.
     */
    public static final String      ERROR_STR                     = "Error";
    public static final String      NOT_SUPPORTED_API_STR         = "Not Supported API";

    /**
     * Three category ids, 0, 1 and 2, named after the RF, sled and barcode groups whose command
     * ids follow.
     */
    public static class Msg {
        public static final int RFMsg = 0;
        public static final int SDMsg = 1;
        public static final int BCMsg = 2;
    }

    /**
     * RF command and event ids are not contiguous: 5..16, 20..25 and 50 are used, while 17..19 and
     * 26..49 are not. Start/step/end triples keep consecutive numbers, e.g. 23, 24, 25 for the RF
     * firmware update.
     */
    public static class RFCmdMsg {
        public static final int INVENTORY = 5;
        public static final int STOP_INVENTORY = 6;
        public static final int READ = 7;
        public static final int WRITE = 8;
        public static final int WRITE_ACCESS_PASSWORD = 9;
        public static final int WRITE_KILL_PASSWORD = 10;
        public static final int WRITE_TAG_ID = 11;
        public static final int BLOCK_WRITE = 12;
        public static final int BLOCK_PERMALOCK = 13;
        public static final int BLOCK_ERASE = 14;
        public static final int LOCK = 15;
        public static final int KILL = 16;
        public static final int RESPONSE_CODE = 20;
        public static final int REGION_CHANGE_START = 21;
        public static final int REGION_CHANGE_END = 22;
        public static final int UPDATE_RF_FW_START = 23;
        public static final int UPDATE_RF_FW = 24;
        public static final int UPDATE_RF_FW_END = 25;
        public static final int UNKNOWN = 50;
    }

    /**
     * Every value here is negative, so none of them can clash with SUCCESS (0) or with the
     * positive codes of RFResult. Where SDCommonResult and BCResult use the same name, they use
     * the same number too; for example, LOW_BATTERY is -12 in all three.
     */
    public static class RFCommonResult {
        public static final int NOT_SUPPORTED_API = -36;
        public static final int ACCESS_TIMEOUT = -32;
        public static final int STOP_FAILED_TRY_AGAIN = -17;
        public static final int CHARGING_STATE_ERROR = -14;
        public static final int FILE_IS_NOT_EXIST = -13;
        public static final int LOW_BATTERY = -12;
        public static final int NOT_INVENTORY_STATE = -11;
        public static final int ALREADY_DISCONNECTED = -9;
        public static final int DUP_CMD_ERROR = -8;
        public static final int READER_OR_SERIAL_STATUS_ERROR = -7;
        public static final int MODE_ERROR = -6;
        public static final int SD_NOT_CONNECTED = -5;
        public static final int OTHER_CMD_RUNNING_ERROR = -4;
        public static final int ARGUMENT_ERROR = -3;
        public static final int ALREADY_OPENED = -2;
        public static final int OTHER_ERROR = -1;
    }

    /**
     * SUCCESS is 0, and 1..15 name tag operation failures, alongside the inherited negative codes.
     * A failure check must test != SUCCESS rather than < 0, because TAG_LOST, for example, is 6.
     */
    public static class RFResult extends RFCommonResult {
        public static final int SUCCESS = 0;
        public static final int HANDLE_MISMATCH_ERROR = 1;
        public static final int UNDEFINED = 2;
        public static final int MEMORY_OVERRUN = 3;
        public static final int MEMORY_LOCKED = 4;
        public static final int ZERO_KILL_PASSWORD = 5;
        public static final int TAG_LOST = 6;
        public static final int COMMAND_FORMAT_ERROR = 7;
        public static final int READ_COUNT_INVALID = 8;
        public static final int OUT_OF_RETRIES = 9;
        public static final int OPERATION_FAILED = 10;
        public static final int INSUFFICIENT_POWER = 11;
        public static final int CRC_ERROR_ON_TAG_RESPONSE = 12;
        public static final int NO_TAG_REPLY = 13;
        public static final int INVALID_PASSWORD = 14;
        public static final int NONSPECIFIC_ERROR = 15;
    }

    /**
     * Duty-cycle bounds run 0..1000. Extending RFCommonResult makes names such as
     * RFDutyCycle.LOW_BATTERY resolve. The inherited codes are all negative and the bounds are
     * not, so an in-range value never equals an error code.
     */
    public static class RFDutyCycle extends RFCommonResult {
        public static final int MIN_DUTY = 0;
        public static final int MAX_DUTY = 1000;
    }

    /**
     * Power bounds are 5 and 30, unlike duty cycle, whose minimum is 0. A value of 0..4 is neither
     * in range nor an error code.
     */
    public static class RFPower extends RFCommonResult {
        public static final int MIN_POWER = 5;
        public static final int MAX_POWER = 30;
    }

    /**
     * Four mode ids, 0..3. The order mixes the kinds (DSB, PR, PR, DSB), so a mode's kind cannot
     * be derived from its number.
     */
    public static class RFMode extends RFCommonResult {
        public static final int DSB_ASK_1 = 0;
        public static final int PR_ASK_1 = 1;
        public static final int PR_ASK_2 = 2;
        public static final int DSB_ASK_2 = 3;
    }

    /**
     * Singulation bounds 0..15 give 16 values, which fit in four bits.
     */
    public static class RFSingulation extends RFCommonResult {
        public static final int MIN_SINGULATION = 0;
        public static final int MAX_SINGULATION = 15;
    }

    /**
     * Region ids run without gaps from KOREA 0 to ALGERIA 30, 31 in all, with JAPAN_1 and JAPAN_2
     * as separate ids. UNKNOWN is -1, the same number as the inherited OTHER_ERROR.
     */
    public static class RFRegion extends RFCommonResult {
        public static final int UNKNOWN = -1;
        public static final int KOREA = 0;
        public static final int ETSI = 1;
        public static final int FCC = 2;
        public static final int AUSTRALIA = 3;
        public static final int BANGLADESH = 4;
        public static final int BRAZIL = 5;
        public static final int BRUNEI = 6;
        public static final int CHINA = 7;
        public static final int HONGKONG = 8;
        public static final int INDIA = 9;
        public static final int INDONESIA = 10;
        public static final int IRAN = 11;
        public static final int ISRAEL = 12;
        public static final int JAPAN_1 = 13;
        public static final int JAPAN_2 = 14;
        public static final int JORDAN = 15;
        public static final int MALAYSIA = 16;
        public static final int MOROCCO = 17;
        public static final int NEW_ZEALAND = 18;
        public static final int PAKISTAN = 19;
        public static final int PERU = 20;
        public static final int PHILIPPINES = 21;
        public static final int SINGAPORE = 22;
        public static final int SOUTH_AFRICA = 23;
        public static final int TAIWAN = 24;
        public static final int THAILAND = 25;
        public static final int URUGUAY = 26;
        public static final int VENEZUELA = 27;
        public static final int VIETNAM = 28;
        public static final int RUSSIA = 29;
        public static final int ALGERIA = 30;
    }

    /**
     * RSSI on/off uses the same 0/1 pair as RFToggle.
     */
    public static class RFRssi extends RFCommonResult {
        public static final int OFF = 0;
        public static final int ON = 1;
    }

    /**
     * Each id equals the digit in its name, from S0 = 0 to S3 = 3.
     */
    public static class RFSession extends RFCommonResult {
        public static final int SESSION_S0 = 0;
        public static final int SESSION_S1 = 1;
        public static final int SESSION_S2 = 2;
        public static final int SESSION_S3 = 3;
    }

    public static class RFToggle extends RFCommonResult {
        public static final int OFF = 0;
        public static final int ON = 1;
    }

    /**
     * Dwell bounds run 100..400. The minimum is not zero, so 0 is out of range.
     */
    public static class RFDwell extends RFCommonResult {
        public static final int MIN_DWELL = 100;
        public static final int MAX_DWELL = 400;
    }

    public static class RFInvSessionTarget extends RFCommonResult {
        public static final int TARGET_A = 0;
        public static final int TARGET_B = 1;
    }

    /**
     * This class and the two after it are protected, so only this package and subclasses of
     * SDConsts can reach them. They also do not extend RFCommonResult.
     */
    protected static class RFHopping {
        public static final int ON = 1;
        public static final int OFF = 0;
    }

    /**
     * Channels 0..49 inclusive, which is 50 channels. The upper bound is declared first.
     */
    protected static class RFHoppingChannel {
        public static final int MAXCHANNEL = 49;
        public static final int MINCHANNEL = 0;
    }

    protected static class RFSimpleMode {
        public static final int OFF = 0;
        public static final int ON = 1;
    }

    /**
     * Memory bank ids run 0..3 with no gaps, so they can index a four-element array.
     */
    public static class RFMemType {
        public static final int RESERVED = 0;
        public static final int EPC = 1;
        public static final int TID = 2;
        public static final int USER = 3;
    }

    /**
     * Sled ids are 41..43, 45..51 and the boot-update triple 66..68; 44 and 52..65 are unused.
     * SLED_UNKNOWN_DISCONNECTED (51) is declared after the boot triple but numbered before it.
     */
    public static class SDCmdMsg {
        public static final int TRIGGER_PRESSED = 41;
        public static final int TRIGGER_RELEASED = 42;
        public static final int SLED_BATTERY_STATE_CHANGED = 43;
        public static final int SLED_MODE_CHANGED = 45;
        public static final int SLED_INVENTORY_STATE_CHANGED = 46;
        public static final int SLED_WAKEUP = 47;
        public static final int UPDATE_SD_FW_START = 48;
        public static final int UPDATE_SD_FW = 49;
        public static final int UPDATE_SD_FW_END = 50;
        public static final int UPDATE_SD_BOOT_START = 66;
        public static final int UPDATE_SD_BOOT = 67;
        public static final int UPDATE_SD_BOOT_END = 68;
        public static final int SLED_UNKNOWN_DISCONNECTED = 51;
    }

    /**
     * Compared with RFCommonResult, this adds ALREADY_CONNECTED (-10). It lacks
     * STOP_FAILED_TRY_AGAIN (-17), NOT_INVENTORY_STATE (-11) and ALREADY_OPENED (-2).
     */
    public static class SDCommonResult {
        public static final int NOT_SUPPORTED_API = -36;
        public static final int ACCESS_TIMEOUT = -32;
        public static final int CHARGING_STATE_ERROR = -14;
        public static final int FILE_IS_NOT_EXIST = -13;
        public static final int LOW_BATTERY = -12;
        public static final int ALREADY_CONNECTED = -10;
        public static final int ALREADY_DISCONNECTED = -9;
        public static final int DUP_CMD_ERROR = -8;
        public static final int READER_OR_SERIAL_STATUS_ERROR = -7;
        public static final int MODE_ERROR = -6;
        public static final int SD_NOT_CONNECTED = -5;
        public static final int OTHER_CMD_RUNNING_ERROR = -4;
        public static final int ARGUMENT_ERROR = -3;
        public static final int OTHER_ERROR = -1;
    }

    /**
     * SUCCESS (0) is the only value added, so any other sled result is one of the inherited
     * negative codes.
     */
    public static class SDResult extends SDCommonResult {
        public static final int SUCCESS = 0;
    }

    /**
     * Battery percent bounds. Both LOW_BATTERY_PERCENT values above fall inside them.
     */
    public static class SDBatteryState extends SDCommonResult {
        public static final int MIN = 0;
        public static final int MAX = 100;
    }

    public static class SDTriggerMode extends SDCommonResult {
        public static final int RFID = 0;
        public static final int BARCODE = 1;
    }

    public static class SDBuzzerLevel extends SDCommonResult {
        public static final int LOW = 0;
        public static final int MID = 1;
        public static final int HIGH = 2;
    }

    /**
     * These are ids, not durations: MIN_1 is 3, not 60. Ids 1..6 grow with the time they name,
     * from 15 seconds up to 10 minutes, so a larger id means a longer timeout.
     */
    public static class SDSleepTimeout extends SDCommonResult {
        public static final int NO_SLEEP = 0;
        public static final int SEC_15 = 1;
        public static final int SEC_30 = 2;
        public static final int MIN_1 = 3;
        public static final int MIN_3 = 4;
        public static final int MIN_5 = 5;
        public static final int MIN_10 = 6;
    }

    /**
     * Each class from here to SDState is a two-value state. 0 is the disconnected, mute, off,
     * disabled or sleeping side.
     */
    public static class SDConnectState extends SDCommonResult {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTED = 1;
    }

    public static class SDBuzzerState extends SDCommonResult {
        public static final int MUTE = 0;
        public static final int NOISY = 1;
    }

    public static class SDChargeState extends SDCommonResult {
        public static final int OFF = 0;
        public static final int ON = 1;
    }

    public static class SDModeKeyState extends SDCommonResult {
        public static final int DISABLE = 0;
        public static final int ENABLE = 1;
    }

    public static class SDTriggerKeyState extends SDCommonResult {
        public static final int DISABLE = 0;
        public static final int ENABLE = 1;
    }

    public static class SDState extends SDCommonResult {
        public static final int SLEEP = 0;
        public static final int WAKEUP = 1;
    }

    /**
     * Barcode event ids are 80, 81, 82, 84 and 85; 83 is unused.
     */
    public static class BCCmdMsg {
        public static final int BARCODE_READ = 80;
        public static final int BARCODE_TRIGGER_PRESSED = 81;
        public static final int BARCODE_TRIGGER_RELEASED = 82;
        public static final int BARCODE_ACCESS_TIMEOUT = 84;
        public static final int BARCODE_ERROR = 85;
    }

    /**
     * No common class is extended here. The shared negatives repeat the RF and sled numbers for
     * the same names, and -35..-33 exist only for barcode. SUCCESS is 0 and there are no positive
     * codes.
     */
    public static class BCResult {
        public static final int NOT_SUPPORTED_API = -36;
        public static final int BARCODE_NOT_ACTIVE = -35;
        public static final int ALREADY_PAUSE = -34;
        public static final int ALREADY_RESUME = -33;
        public static final int ACCESS_TIMEOUT = -32;
        public static final int LOW_BATTERY = -12;
        public static final int READER_OR_SERIAL_STATUS_ERROR = -7;
        public static final int MODE_ERROR = -6;
        public static final int SD_NOT_CONNECTED = -5;
        public static final int OTHER_CMD_RUNNING_ERROR = -4;
        public static final int ARGUMENT_ERROR = -3;
        public static final int OTHER_ERROR = -1;
        public static final int SUCCESS = 0;
    }

    /**
     * The ids 0..3 cover all four ordered pairs of PTT and SCAN.
     */
    public static class BCKeyFormat {
        public static final int PTT_SCAN = 0;
        public static final int SCAN_PTT = 1;
        public static final int PTT_PTT = 2;
        public static final int SCAN_SCAN = 3;
    }

    /**
     * Here 0 means ACTIVE, unlike the sled pairs, where 0 is the off side.
     */
    public static class BCState {
        public static final int ACTIVE = 0;
        public static final int PAUSED = 1;
        public static final int NOT_ACTIVE = 2;
    }

    /**
     * Ids have gaps (7, 15 and 18 are skipped early, and wider gaps follow), so mapping an id to a
     * name needs a lookup, not arithmetic. SYMBOLOGY_UNKNOWN (-1) is the only negative.
     */
    public static class SymbologyType {
        public static final int SYMBOLOGY_UNKNOWN = -1;
        public static final int SYMBOLOGY_UPC_A = 1;
        public static final int SYMBOLOGY_UPC_E = 2;
        public static final int SYMBOLOGY_UPC_E1 = 3;
        public static final int SYMBOLOGY_EAN8 = 4;
        public static final int SYMBOLOGY_EAN13 = 5;
        public static final int SYMBOLOGY_BOOKLAND = 6;
        public static final int SYMBOLOGY_CODE39 = 8;
        public static final int SYMBOLOGY_CODE93 = 9;
        public static final int SYMBOLOGY_CODE128 = 10;
        public static final int SYMBOLOGY_INTERLEAVED2OF5 = 11;
        public static final int SYMBOLOGY_CODABAR = 12;
        public static final int SYMBOLOGY_CODE11 = 13;
        public static final int SYMBOLOGY_MSI = 14;
        public static final int SYMBOLOGY_PDF417 = 16;
        public static final int SYMBOLOGY_ISBT128 = 17;
        public static final int SYMBOLOGY_MATRIX2OF5 = 19;
        public static final int SYMBOLOGY_DATAMATRIX = 20;
        public static final int SYMBOLOGY_MAXICODE = 21;
        public static final int SYMBOLOGY_AZTECCODE = 22;
        public static final int SYMBOLOGY_MICROPDF = 23;
        public static final int SYMBOLOGY_QRCODE = 24;
        public static final int SYMBOLOGY_TRIOPTIC_CODE = 25;
        public static final int SYMBOLOGY_DISCRETE2OF5 = 26;
        public static final int SYMBOLOGY_USPS4CB = 27; // 27:Intelligent mail(USPS ONE Code),28:Australia Post,29:UK Post,30:China Post,31:Japan Post,32:Netherland Post,33:Korea Post,34:US Post Net,35:US Post Plan
        public static final int SYMBOLOGY_AUSTRALIA_POST = 28;
        public static final int SYMBOLOGY_UK_POST = 29;
        public static final int SYMBOLOGY_CHINESE_POST = 30;
        public static final int SYMBOLOGY_JAPANESE_POST = 31;
        public static final int SYMBOLOGY_NETHERLANDS_POST = 32;
        public static final int SYMBOLOGY_KOREAN_POST = 33;
        public static final int SYMBOLOGY_US_POSTNET = 34;
        public static final int SYMBOLOGY_US_PLANET = 35;
        public static final int SYMBOLOGY_EAN_TRANSMIT_ISSN = 43;
        public static final int SYMBOLOGY_CODE39_FULL_ASCII = 51;
        public static final int SYMBOLOGY_GS1_LIMITED = 74;
        public static final int SYMBOLOGY_ISBT128_CONCATENATION = 76;
        public static final int SYMBOLOGY_COMPOSITE_TLC_39 = 85;
        public static final int SYMBOLOGY_COUPON_REPORT = 95;
        public static final int SYMBOLOGY_GS1_DATABAR_EXPANDED = 101;
        public static final int SYMBOLOGY_UPU_FICS_POSTAL = 104;
        public static final int SYMBOLOGY_MICROQR = 113;
        public static final int SYMBOLOGY_CODE49 = 114;
        public static final int SYMBOLOGY_OCR = 115;
        public static final int SYMBOLOGY_CANADIAN_POST = 116;
        public static final int SYMBOLOGY_CODE32 = 119;
        public static final int SYMBOLOGY_CODE16K = 123;
        public static final int SYMBOLOGY_HANXIN = 134;
        public static final int SYMBOLOGY_IATA = 136;
        public static final int SYMBOLOGY_EAN128 = 137;
        public static final int SYMBOLOGY_UPC_D = 138;
        public static final int SYMBOLOGY_GS1_DATABAR = 139;
        public static final int SYMBOLOGY_SCANLET = 140;
        public static final int SYMBOLOGY_CUECODE = 141;
        public static final int SYMBOLOGY_SIGNATURE_CAPTURE = 142;
        public static final int SYMBOLOGY_FRENCH_LOT = 149;
        public static final int SYMBOLOGY_PARAMETER_FNC3 = 151;
        public static final int SYMBOLOGY_MULTI_PKT_FORM = 179;
        public static final int SYMBOLOGY_GS1_DATAMATIRIX = 182;
        public static final int SYMBOLOGY_GS1_QR = 183;
        public static final int SYMBOLOGY_RFID_RAW = 184;
        public static final int SYMBOLOGY_RFID_URI = 185;
    }
}
