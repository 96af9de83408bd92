/*
 * Collects the named numbers and characters that the protocol classes in this package share, so
 * that they all use the same values. They cover the packet framing sizes, the Android broadcast
 * action names for the sled, request-state flags, RF packet types, RFID command codes, and
 * register addresses with the bit layouts of their fields. Nested classes group the
 * single-character reader commands, the signed sled command bytes, and small enumerations for
 * sessions, targets, selection and singulation. Everything is protected static final, so
 * subclasses and classes in this package read the values directly, and any change takes effect
 * wherever a constant is compiled in.
 */
package co.kr.veldazo.ser.protocol;

/**
 * Defines helper constants
 *
 */
class Constants extends SDConsts {
	 // number of bits per byte
	protected static final int BIT_PER_BYTE = 8;
    /**
     * The framing fields are counted in bytes: header, id, length and checksum.
     */
    protected static final int PACKET_HEADER_SIZE = 2; // packet header size
    protected static final int PACKET_ID_SIZE = 1; // packet id size
    protected static final int PACKET_LENGTH_SIZE = 2; // packet length size
    protected static final int PACKET_CHECKSUM_SIZE = 2; // packet checksum size
    /**
     * Adds up to 2 + 1 + 2 + 2 = 7 bytes of framing that surround a packet's payload, so a packet
     * carrying n payload bytes takes n + 7 bytes on the wire.
     */
    protected static final int PACKET_PROTOCOL_SIZE = PACKET_HEADER_SIZE + PACKET_ID_SIZE + PACKET_LENGTH_SIZE + PACKET_CHECKSUM_SIZE;
    
    //-----------------------------------------------------------------------------------------
    // SS Sled messages
    //-----------------------------------------------------------------------------------------
    protected static final String BR_SLED_ATTACHED 	 = "kr.co.bluebird.android.sled.action.SLED_ATTACHED";
    /**
     * These are Android broadcast action names. A receiver only matches when its filter uses
     * exactly the same string, so changing any character breaks delivery of that event.
     */
    protected static final String BR_SLED_DETACHED 	 = "kr.co.bluebird.android.sled.action.SLED_DETACHED";  
    protected static final String BR_SLED_WAKEUP 	 = "kr.co.bluebird.android.sled.action.WAKEUP_FROM_SLED";
    protected static final String BR_SLED_PRESSED	 = "kr.co.bluebird.android.sled.action.SLED_TRIGGER_PRESSED";
    protected static final String BR_SLED_RELEASED   = "kr.co.bluebird.android.sled.action.SLED_TRIGGER_RELEASED";
    
    
    
//  SLED Operation
    protected static final int PACKET_COMMON_SIZE = 8;


//  Request States
    protected static final int RS_NONE = 0x0;
    /**
     * Each request state from here down to RS_EXIT is a single distinct bit. Several can therefore
     * be combined with OR and tested with AND without their bits overlapping.
     */
    protected static final int RS_INVENTORY = 0x10;
    protected static final int RS_READ = 0x20;
    protected static final int RS_WRITE = 0x40;
    protected static final int RS_LOCK = 0x80;
    protected static final int RS_KILL = 0x100;
    protected static final int RS_BLOCKWRITE = 0x1000;
    protected static final int RS_BLOCKERASE = 0x2000;
    protected static final int RS_BLOCKPERMALOCK = 0x4000;
    protected static final int RS_READ_REGISTER = 0x8000;
    protected static final int RS_WRITE_REGISTER = 0x10000;
    protected static final int RS_READ_OEMDATA = 0x20000;
    protected static final int RS_WRITE_OEMDATA = 0x40000;
    protected static final int RS_UPDATE_FW_BEGIN = 0x80000;
    protected static final int RS_UPDATE_FW = 0x100000;
    protected static final int RS_UPDATE_FW_END = 0x200000;
    /**
     * These trigger and low-battery bits are also ORed together below into
     * MSG_SD_TRIGGER_PRESSEDRELEASE. If any of them is moved, that mask has to be moved with it.
     */
    protected static final int RS_SD_TRIGGER_PRESSED = 0x400000;
    protected static final int RS_SD_TRIGGER_RELEASED = 0x800000;
    protected static final int RS_SD_TRIGGER_LOW_BAT = 0x1000000;
    protected static final int RS_STOP = 0x2000000;
    protected static final int RS_SD_COMMAND = 0x4000000;
    protected static final int RS_CARRIER_ON = 0x8000000;
    /**
     * This is the highest flag at bit 28. That still fits in a positive int, so the flags sort and
     * compare as positive values.
     */
    protected static final int RS_EXIT = 0x10000000;
    
	/**
	 * Unlike the flags above, each RS_SD_ value is a whole code: bit 0x10000 plus a step of 0x10
	 * in the low bits. Two of them cannot be told apart once ORed, because 0x10010 | 0x10020 gives
	 * 0x10030.
	 */
	protected static final int RS_SD_CONNECT = 0x10010;
	protected static final int RS_SD_DISCONNECT = 0x10020;
	protected static final int RS_SD_CONNECT_STATE = 0x10030;
	protected static final int RS_SD_GET_VERSION = 0x10050;
	protected static final int RS_SD_GET_BATTERY_STATUS = 0x10060;
	protected static final int RS_SD_GET_BATCH_TOTAL_COUNT = 0x10070;
	protected static final int RS_SD_GET_BATCH_RECORD = 0x10080;
	protected static final int RS_SD_GET_TRIGGER_MODE = 0x10090;
	protected static final int RS_SD_SET_RTC_TIME = 0x10100;
	protected static final int RS_SD_REMOVE_ALL_BATCH = 0x10110;
	protected static final int RS_SD_SET_BUZZER_LEVEL = 0x10120;
	protected static final int RS_SD_SET_AUTO_SLEEP_TIMEOUT = 0x10130;
	protected static final int RS_SD_GET_RTC_TIME = 0x10140;
	protected static final int RS_SD_SET_TRIGGER_MODE = 0x10150;
	protected static final int RS_SD_SET_BUZZER_MUTE = 0x10160;
	protected static final int RS_SD_GET_BUZZER_MUTE = 0x10170;
	protected static final int RS_SD_GET_BUZZER_LEVEL = 0x10180;
	protected static final int RS_SD_GET_AUTO_SLEEP_TIMEOUT = 0x10190;
	protected static final int RS_SD_RFID_REBOOT = 0x10200;
	protected static final int RS_SD_GET_CHARGE_STATE = 0x10210;
	protected static final int RS_SD_GET_SERIAL_NUMBER = 0x10220;
	protected static final int RS_SD_UPDATE_SD_FIRMWARE = 0x10230;
	protected static final int RS_SD_UPDATE_FW_BEGIN = 0x10240;
	protected static final int RS_SD_UPDATE_FW = 0x10250;
	protected static final int RS_SD_UPDATE_FW_END = 0x10260;
	protected static final int RS_SD_SET_MODE_KEY_ENABLE = 0x10320;
	protected static final int RS_SD_SET_TRIGGER_KEY_ENABLE = 0x10330;
	protected static final int RS_SD_GET_MODE_KEY_ENABLE_STATE = 0x10340;
	protected static final int RS_SD_GET_TRIGGER_KEY_ENABLE_STATE = 0x10350;
	protected static final int RS_SD_GET_BT_VERSION = 0x10360;
	protected static final int RS_SD_SLED_RESET_DEFAULT = 0x10390;
	protected static final int RS_SD_GET_BOOTLOADER_VERSION = 0x10400;	
	/**
	 * These LED test codes fill the gap from 0x10270 to 0x10310, between RS_SD_UPDATE_FW_END at
	 * 0x10260 and RS_SD_SET_MODE_KEY_ENABLE at 0x10320, even though they are listed last.
	 */
	protected static final int RS_SD_TEST_LED_COMM = 0x10270;
	protected static final int RS_SD_TEST_LED_BATT = 0x10280;
	protected static final int RS_SD_TEST_LED_MODE = 0x10290;
	protected static final int RS_SD_TEST_LED_POWER = 0x10300;
	protected static final int RS_SD_TEST_LED_STATUS = 0x10310;

    /**
     * Combines every tag read, write and change state into one mask:
     * 0x20|0x40|0x80|0x100|0x1000|0x2000|0x4000 = 0x71E0. One AND against this mask tells whether
     * a state is any kind of tag access.
     */
    protected static final int RS_ACCESS =
        RS_READ | RS_WRITE | RS_LOCK | RS_KILL
            | RS_BLOCKWRITE | RS_BLOCKERASE | RS_BLOCKPERMALOCK;
    /**
     * Works out to 0x23FF1F0. It covers inventory, tag access, register and OEM reads and writes,
     * the three firmware-update steps and stop. It leaves out the trigger and low-battery bits,
     * RS_SD_COMMAND, RS_CARRIER_ON and RS_EXIT.
     */
    protected static final int RS_ALL = RS_INVENTORY | RS_ACCESS | RS_READ_REGISTER | RS_WRITE_REGISTER
        | RS_READ_OEMDATA | RS_WRITE_OEMDATA | RS_UPDATE_FW_BEGIN | RS_UPDATE_FW
            | RS_UPDATE_FW_END | RS_STOP;
	
    
    
    // trigger pressed, trigger released, low battery

    protected static final int MSG_SD_TRIGGER_PRESSEDRELEASE = 0x1C00000;
    

    
    
    
//  SLED Connection
    protected static final int RS_SD_CONNECTION = RS_SD_CONNECT | RS_SD_DISCONNECT | RS_SD_CONNECT_STATE;
    /**
     * This is written as a literal rather than built from the RS_SD_ codes, so adding a new RS_SD_
     * code does not change it.
     */
    protected static final int RS_SD_ACCESS = 0x107F0;
    
    
    
    //-----------------------------------------------------------------------------------------
    // RF packet properties 
    //-----------------------------------------------------------------------------------------

    // Common packet types 
    protected static final int RF_PACKET_TYPE_UNKNOWN = -3;
    /**
     * Packet types 0 to 14 run one after another. RF_PACKET_TYPE_UNKNOWN at -3 stays outside that
     * range and outside the 0x0FF0 values, so it cannot clash with a real type.
     */
    protected static final int RF_PACKET_TYPE_COMMAND_BEGIN = 0;
    protected static final int RF_PACKET_TYPE_COMMAND_END = 1;
    protected static final int RF_PACKET_TYPE_ANTENNA_CYCLE_BEGIN = 2;
    protected static final int RF_PACKET_TYPE_ANTENNA_BEGIN = 3;
    protected static final int RF_PACKET_TYPE_18K6C_INVENTORY_ROUND_BEGIN = 4;
    protected static final int RF_PACKET_TYPE_18K6C_INVENTORY = 5;
    protected static final int RF_PACKET_TYPE_18K6C_TAG_ACCESS = 6; 
    protected static final int RF_PACKET_TYPE_ANTENNA_CYCLE_END = 7;
    protected static final int RF_PACKET_TYPE_ANTENNA_END = 8;
    protected static final int RF_PACKET_TYPE_18K6C_INVENTORY_ROUND_END = 9;
    protected static final int RF_PACKET_TYPE_INVENTORY_CYCLE_BEGIN = 10;
    protected static final int RF_PACKET_TYPE_INVENTORY_CYCLE_END = 11;
    protected static final int RF_PACKET_TYPE_CARRIER_INFO = 12;
    protected static final int RF_PACKET_TYPE_RES5 = 13;
    protected static final int RF_PACKET_TYPE_COMMAND_ACTIVE = 14;
    /**
     * This type and the two operation types below sit far above the range 0 to 14, so they stay
     * apart from the common types.
     */
    protected static final int RF_PACKET_TYPE_18K6C_INVENTORY_START = 0x0FF0;

    
    // RFID Packet types
    protected static final int RF_PACKET_TYPE_STOP_OPERATION = 0x0FF1;
    protected static final int RF_PACKET_TYPE_ABORT_OPERATION = 0xFCBF;
    protected static final int RFID_18K6C_READ = 0xc2;

    
    // RFID commands
    protected static final int CMD_WROEM = 2;
    /**
     * These are one-byte command numbers. Each one below is distinct, so a new command has to take
     * an unused value.
     */
    protected static final int CMD_RDOEM = 3;
    protected static final int CMD_18K6CINV = 0x0F;
    protected static final int CMD_18K6CREAD = 0x10;
    protected static final int CMD_18K6CWRITE = 0x11;
    protected static final int CMD_18K6CLOCK = 0x12;
    protected static final int CMD_18K6CKILL = 0x13;
    protected static final int CMD_18K6BLOCKERASE = 0x1E;
    protected static final int CMD_18K6BLOCKWRITE = 0x1F;
    protected static final int CMD_18K6BLOCKPERMALOCK = 0x31;
    protected static final int CMD_OPTION_BLOCK_PERMALOCK = 0x2E;
    protected static final int CMD_CWON = 0x17;
    protected static final int CMD_CWOFF = 0x18;

    
    //-----------------------------------------------------------------------------------------
    // RFID Commands
    //-----------------------------------------------------------------------------------------

    // Firmware commands
    protected static final short HST_TEST_ANTENNA = 0x0113;
    /**
     * These are 16-bit register numbers declared as short. Every literal in this group stays below
     * 0x8000, so it fits without a cast.
     */
    protected static final short HST_TEST_RFPOWER = 0x0114;

    protected static final short HST_ENGTEST_ARG0 = 0x0100;
    protected static final short HST_ENGTEST_ARG1 = 0x0101;

    protected static final short HST_TEST_FREQUENCY_PLLDIVMULT = 0x010D;
    protected static final short HST_TEST_FREQUENCY_PLLDACCTL = 0x010E;
    
    protected static final short HST_OEM_ADDR = 0x0500;
    protected static final short HST_OEM_DATA = 0x0501;


    /**
     * Declared as int because 0xFFFF = 65535 does not fit a signed short, which tops out at 32767.
     */
    protected static final int HST_RADIO_CONTINUOUS = 0xFFFF;
    protected static final int HST_RADIO_NORMAL = 0x01;
    
    // Module
    protected static final int HST_CMD = 0xF000;
    /**
     * Works out as 0xF000 | 0x0DBF = 0xFDBF. The success code is the same value, and the fail code
     * is one less, 0xFDBE, so the two results are always told apart by that low bit.
     */
    protected static final int MODULE_REBOOT = (HST_CMD | 0x0DBF);
    protected static final int MODULE_REBOOT_SUCCESS =  (MODULE_REBOOT);
    protected static final int MODULE_REBOOT_FAIL = (MODULE_REBOOT - 1);

    // OEM config option word addresses
    protected static final short OEMCFGADDR_HW_OPTIONS1 = 0x00A0;
    protected static final short OEMCFGADDR_HW_OPTIONS5 = 0x00A4;

    // Register definitions
    protected static final short MAC_VER = 0x0000;
    /**
     * The antenna registers run one after another from 0x700 to 0x707.
     */
    protected static final short HST_ANT_CYCLES = 0x700;
    protected static final short HST_ANT_DESC_SEL = 0x701;
    protected static final short HST_ANT_DESC_CFG = 0x702;
    protected static final short MAC_ANT_DESC_STAT = 0x703;
    protected static final short HST_ANT_DESC_PORTDEF = 0x704;
    protected static final short HST_ANT_DESC_DWELL = 0x705;
    protected static final short HST_ANT_DESC_RFPOWER = 0x706;
    protected static final short HST_ANT_DESC_INV_CNT = 0x707;
    
    protected static final short HST_TAGMSK_DESC_SEL = 0x800;
    /**
     * The 32 bits of this register are laid out by the size and shift pairs below: enable is 1 bit
     * at 0, target 3 bits at 1, action 3 bits at 4, truncation 1 bit at 7, and a reserved field of
     * 24 bits at 8. The sizes add up to 32, and action's mask works out to 7 << 4 = 0x70.
     */
    protected static final short HST_TAGMSK_DESC_CFG = 0x801;
    protected static final short HST_TAGMSK_BANK = 0x802;
    protected static final short HST_TAGMSK_PTR = 0x803;
    protected static final short HST_TAGMSK_LEN = 0x804;
    /**
     * There are eight mask registers from 0x805 to 0x80C. At four bytes each, they hold 32 bytes,
     * or 256 mask bits, and the 8-bit length field can describe at most 255 of those bits.
     */
    protected static final short HST_TAGMSK_0_3 = 0x805;
    protected static final short HST_TAGMSK_4_7 = 0x806;
    protected static final short HST_TAGMSK_8_11 = 0x807;
    protected static final short HST_TAGMSK_12_15 = 0x808;
    protected static final short HST_TAGMSK_16_19 = 0x809;
    protected static final short HST_TAGMSK_20_23 = 0x80A;
    protected static final short HST_TAGMSK_24_27 = 0x80B;
    protected static final short HST_TAGMSK_28_31 = 0x80C;

    /**
     * A value of zero also clears the enable bit at shift 0, which switches the mask off.
     */
    protected static final short HST_TAGMSK_DESC_CFG_DISABLED = 0x0000;
    
    /**
     * The layout of this register is set by the HST_QUERY_CFG pairs. The reserved field is 4 bits
     * at 0, target 1 bit at 4, session 2 bits at 5, select 2 bits at 7, and a second reserved
     * field of 23 bits at 9. For example, target 1, session 2 and select 3 give
     * (1<<4)|(2<<5)|(3<<7) = 16+64+384 = 0x1D0.
     */
    protected static final short HST_QUERY_CFG = 0x900;
    /**
     * The layout of this register is set by the HST_INV_CFG pairs. The algorithm is 6 bits at 0,
     * the tag report count 8 bits at 6, auto-select at bit 14, and a reserved field of 17 bits at
     * 15, which fills the register up to bit 31.
     */
    protected static final short HST_INV_CFG = 0x901;
    protected static final short HST_TAGACC_DESC_CFG = 0xA01;
    protected static final short HST_TAGACC_BANK = 0xA02;
    protected static final short HST_TAGACC_PTR = 0xA03;
    protected static final short HST_TAGACC_CNT = 0xA04;
    protected static final short HST_TAGACC_LOCKCFG = 0xA05;
    protected static final short HST_TAGACC_ACCPWD = 0xA06;
    protected static final short HST_TAGACC_KILLPWD = 0xA07; 
    protected static final short HST_OPTION = 0xA1A; 
    /**
     * The option bank, pointer and block-range registers share the addresses 0xA02, 0xA03 and
     * 0xA04 with HST_TAGACC_BANK, PTR and CNT. The register selected depends on the address value,
     * not on which name is used.
     */
    protected static final short HST_OPTION_BANK = 0xA02; 
    protected static final short HST_OPTION_PTR = 0xA03; 
    protected static final short HST_OPTION_BLOCKRANGE = 0xA04; 
    /**
     * This has the same address, 0xA09, as HST_TAGWRDAT_0.
     */
    protected static final short HST_OPTION_MASKACTION = 0xA09; 
    protected static final short HST_TAGWRDAT_SEL = 0xA08;
    /**
     * The sixteen write-data registers run one after another from 0xA09 to 0xA18. The address of
     * register k is therefore 0xA09 + k, so HST_TAGWRDAT_15 is at 0xA09 + 15 = 0xA18.
     */
    protected static final short HST_TAGWRDAT_0 = 0xA09;
    protected static final short HST_TAGWRDAT_1  = 0xA0A;
    protected static final short HST_TAGWRDAT_2  = 0xA0B;
    protected static final short HST_TAGWRDAT_3   = 0xA0C;
    protected static final short HST_TAGWRDAT_4    = 0xA0D;
    protected static final short HST_TAGWRDAT_5     = 0xA0E;
    protected static final short HST_TAGWRDAT_6     = 0xA0F;
    protected static final short HST_TAGWRDAT_7     = 0xA10;
    protected static final short HST_TAGWRDAT_8    = 0xA11;
    protected static final short HST_TAGWRDAT_9    = 0xA12;
    protected static final short HST_TAGWRDAT_10    = 0xA13;
    protected static final short HST_TAGWRDAT_11    = 0xA14;
    protected static final short HST_TAGWRDAT_12    = 0xA15;
    protected static final short HST_TAGWRDAT_13    = 0xA16;
    protected static final short HST_TAGWRDAT_14    = 0xA17;
    protected static final short HST_TAGWRDAT_15    = 0xA18;
    
 
    
    /**
     * There are nine registers in a row here, from 0xB67 to 0xB6F.
     */
    protected static final short BB_MODULE_ASK = 0xB67; 
    protected static final short BB_TARI = 0xB68; 
    protected static final short BB_X = 0xB69; 
    protected static final short BB_PW = 0xB6A; 
    protected static final short BB_RTCAL = 0xB6B; 
    protected static final short BB_TRCAL = 0xB6C; 
    protected static final short BB_RATIO = 0xB6D; 
    protected static final short BB_MILLER = 0xB6E; 
    protected static final short BB_LINK = 0xB6F; 

    /**
     * The frequency-channel registers run one after another from 0xC01 to 0xC04.
     */
    protected static final short HST_RFTC_FRQCH_SEL = 0xC01; 
    protected static final short HST_RFTC_FRQCH_CFG = 0xC02; 
    protected static final short HST_RFTC_FRQCH_DESC_PLLDIVMULT = 0xC03;
    protected static final short HST_RFTC_FRQCH_DESC_PLLDACCTL = 0xC04; 
    
    
    // Tag mask
    /// <summary> Enable size. </summary>
    protected static final short HST_TAGMSK_DESC_CFG_ENABLE_SIZE = 1;
    /// <summary> Enable shift. </summary>
    protected static final short HST_TAGMSK_DESC_CFG_ENABLE_SHIFT = 0;
    /// <summary> Target size. </summary>
    protected static final short HST_TAGMSK_DESC_CFG_TARGET_SIZE = 3;
    /// <summary> Target shift. </summary>
    protected static final short HST_TAGMSK_DESC_CFG_TARGET_SHIFT = 1;
    /// <summary> Action size. </summary>
    protected static final short HST_TAGMSK_DESC_CFG_ACTION_SIZE = 3;
    /// <summary> Action shift. </summary>
    protected static final short HST_TAGMSK_DESC_CFG_ACTION_SHIFT = 4;
    /// <summary> Truncation size. </summary>
    protected static final short HST_TAGMSK_DESC_CFG_TRUNC_SIZE = 1;
    /// <summary> Truncation shift. </summary>
    protected static final short HST_TAGMSK_DESC_CFG_TRUNC_SHIFT = 7;
    /// <summary> Truncation disabled. </summary>
    protected static final short HST_TAGMSK_DESC_CFG_TRUNC_DISABLED = 0;
    /// <summary> Reserved size. </summary>
    protected static final short HST_TAGMSK_DESC_CFG_RFU1_SIZE = 24;
    /// <summary> Reserved shift. </summary>
    protected static final short HST_TAGMSK_DESC_CFG_RFU1_SHIFT = 8; 

    // Inventory config
    /// <summary> Auto select released shift. </summary>
    protected static final short HST_INV_CFG_AUTOSEL_SHIFT = 14;
    /// <summary> Tag report count size. </summary>
    protected static final short HST_INV_CFG_REP_SIZE = 8;
    /// <summary> Tag report count shift. </summary>
    protected static final short HST_INV_CFG_REP_SHIFT = 6;
    
    protected static final short OEMCFGADDR_FREQCFG_CHAN_INFO = 0x00BC;
	protected static final short OEMCFGADDR_FREQCFG_PLLDIVMULT = 0x00BD;
	protected static final short OEMCFGADDR_FREQCFG_PLLDACCTL = 0x00BE;
	protected static final short OEMCFGADDR_GLOBALBAND_ADDRESS = 0x00AC;
	protected static final short OEMCFGADDR_DEFAULT_LINK_PROFILE = 0x008C;
	/**
	 * This is a short version of the 8 that BIT_PER_BYTE holds as an int, used so that
	 * BITS_PER_REGISTER can be worked out as a short constant.
	 */
	protected static final short BITS_PER_BYTE = 8;
	protected static final short BYTES_PER_REGISTER = 4;
	/**
	 * Works out as 8 * 4 = 32. Every size and shift table in this class describes fields that add
	 * up to exactly this many bits, so a widened field has to shrink a reserved field by the same
	 * amount.
	 */
	protected static final short BITS_PER_REGISTER = BITS_PER_BYTE * BYTES_PER_REGISTER;
    //-----------------------------------------------------------------------------------------------------------
    // Query configuration info
    //-----------------------------------------------------------------------------------------------------------
	
    /// <summary> Size of reserved field. </summary>
    protected static final short HST_QUERY_CFG_RFU1_SIZE = 4;
    /// <summary> Shift of reserved field. </summary>
    protected static final short HST_QUERY_CFG_RFU1_SHIFT = 0;
    /// <summary> Size of target. </summary>
    protected static final short HST_QUERY_CFG_TARG_SIZE = 1;
    /// <summary> Shift of Target. </summary>
    protected static final short HST_QUERY_CFG_TARG_SHIFT = 4;
    /// <summary> Size of session. </summary>
    protected static final short HST_QUERY_CFG_SESS_SIZE = 2;
    /// <summary> Shift of session. </summary>
    protected static final short HST_QUERY_CFG_SESS_SHIFT = 5;
    /// <summary> Size of select. </summary>
    protected static final short HST_QUERY_CFG_SEL_SIZE = 2;
    /// <summary> Shift of select. </summary>
    protected static final short HST_QUERY_CFG_SEL_SHIFT = 7;
    /// <summary> Size of second reserved field. </summary>
    
    protected static final short HST_QUERY_CFG_RFU2_SIZE = 23;
    /// <summary> Shift of second reserved field. </summary>
    
    protected static final short HST_QUERY_CFG_RFU2_SHIFT = 9;

    //-----------------------------------------------------------------------------------------------------------
    // Tagmask bank selection
    //-----------------------------------------------------------------------------------------------------------  
    protected static final short HST_TAGMSK_BANK_BANK_SIZE = 2;
    /**
     * The bank is 2 bits at 0, giving values 0 to 3, and the remaining 30 bits from bit 2 up are
     * reserved.
     */
    protected static final short HST_TAGMSK_BANK_BANK_SHIFT = 0;
    protected static final short HST_TAGMSK_BANK_RFU1_SIZE = 30;
    protected static final short HST_TAGMSK_BANK_RFU1_SHIFT = 2;
    
    //-----------------------------------------------------------------------------------------------------------
    // Tagmask length
    //----------------------------------------------------------------------------------------------------------
    protected static final short HST_TAGMSK_LEN_LEN_SIZE = 8;
    /**
     * The mask length takes the low 8 bits, giving 0 to 255 bits, and the 24 bits from bit 8 up
     * are reserved.
     */
    protected static final short HST_TAGMSK_LEN_LEN_SHIFT = 0;
    protected static final short HST_TAGMSK_LEN_RFU1_SIZE = 24;
    protected static final short HST_TAGMSK_LEN_RFU1_SHIFT = 8;
    
    //-----------------------------------------------------------------------------------------------------------
    // Inventory configuration
    //-----------------------------------------------------------------------------------------------------------
    /// <summary> Size of algorithm select. </summary>
    protected static final short HST_INV_CFG_ALGO_SIZE = 6;
    /// <summary> Shift of algorithm select. </summary>
    protected static final short HST_INV_CFG_ALGO_SHIFT = 0;
    /// <summary> Enumeration of auto-selection disabled. </summary>
    protected static final short HST_INV_CFG_AUTOSEL_DISABLED = 0;
    /// <summary> Size of reserved field. </summary>
    protected static final short HST_INV_CFG_RFU1_SIZE = 17;
    /// <summary> Shift of reserved field. </summary>
    protected static final short HST_INV_CFG_RFU1_SHIFT = 15;

    //----------------------------------------------------------------------------------------------------------
    // Inventory algorithm parameter 0
    //----------------------------------------------------------------------------------------------------------
    /// <summary> Size of Algorithm 1 Starting Q. </summary>
    protected static final short HST_INV_ALG_PARM_0_ALGO1_STARTQ_SIZE = 4;
    /// <summary> Shift of Algorithm 1 Starting Q. </summary>
    protected static final short HST_INV_ALG_PARM_0_ALGO1_STARTQ_SHIFT = 0;
    /// <summary> Size of Algorithm 1 Max Q. </summary>
    protected static final short HST_INV_ALG_PARM_0_ALGO1_MAXQ_SIZE = 4;
    /// <summary> Shift of Algorithm 1 Max Q. </summary>
    protected static final short HST_INV_ALG_PARM_0_ALGO1_MAXQ_SHIFT = 4;
    /// <summary> Size of Algorithm 1 Min Q. </summary>
    protected static final short HST_INV_ALG_PARM_0_ALGO1_MINQ_SIZE = 4;
    /// <summary> Shift of Algorithm 1 Min Q. </summary>
    protected static final short HST_INV_ALG_PARM_0_ALGO1_MINQ_SHIFT = 8;
    /// <summary> Size of Algorithm 1 Tmult. </summary>
    protected static final short HST_INV_ALG_PARM_0_ALGO1_TMULT_SIZE = 8;
    /// <summary> Shift of Algorithm 1 Tmult. </summary>
    protected static final short HST_INV_ALG_PARM_0_ALGO1_TMULT_SHIFT = 12;
    /// <summary> Size of Algorithm 1 Reserved field. </summary>
    protected static final short HST_INV_ALG_PARM_0_ALGO1_RFU1_SIZE = 12;
    /// <summary> Shift of Algorithm 1 Reserved field. </summary>
    protected static final short HST_INV_ALG_PARM_0_ALGO1_RFU1_SHIFT = 20;
    /// <summary> Select INV Algorithm </summary>
    protected static final short HST_INV_SEL = 0x902;
    /// <summary> Algorithm Parameter 0. </summary>
    protected static final short HST_INV_ALG_PARM_0 = 0x903;
    /// <summary> Algorithm Parameter 1. </summary>
    protected static final short HST_INV_ALG_PARM_1 = 0x904;
    /// <summary> Algorithm Parameter 2. </summary>
    protected static final short HST_INV_ALG_PARM_2 = 0x905;
    /// <summary> Algorithm Parameter 3. </summary>
    protected static final short HST_INV_ALG_PARM_3 = 0x906;
    /// <summary> Algorithm 1 Retry. </summary>
    protected static final short HST_INV_ALG_PARM_1_ALGO1_RETRY_SIZE = 8;
    /// <summary> Algorithm 1 Retry shift. </summary>
    protected static final short HST_INV_ALG_PARM_1_ALGO1_RETRY_SHIFT = 0;
    /// <summary> Size of Algorithm 1 Reserved. </summary>
    protected static final short HST_INV_ALG_PARM_1_ALGO1_RFU1_SIZE = 24;
    /// <summary> Shift of Algorithm 1 Reserved. </summary>
    protected static final short HST_INV_ALG_PARM_1_ALGO1_RFU1_SHIFT = 8;
    /// <summary> Size of Algorithm 1 Reserved field. </summary>
    protected static final short HST_INV_ALG_PARM_2_ALGO1_RFU1_SIZE = 31;
    /// <summary> Shift of Algorithm 1 Reserved field. </summary>
    protected static final short HST_INV_ALG_PARM_2_ALGO1_RFU1_SHIFT = 1;
    /// <summary> Algorithm 1 Toggle shift. </summary>
    protected static final short HST_INV_ALG_PARM_2_ALGO1_TOGGLE_SHIFT = 0;
    /// <summary> Algorithm 1 Toggle disabled. </summary>
    protected static final short HST_INV_ALG_PARM_2_ALGO1_TOGGLE_DISABLED = 0;
  
 //-----------------------------------------------------------------------------------------
 // Common consts          
 //-----------------------------------------------------------------------------------------

 	/// <summary> Protocol call was successful. </summary>
    protected static final int RFID_STATUS_OK = 0x00000000;

 	/// <summary> Protocol call failed. </summary>
    protected static final int RFID_STATUS_FAIL = 0xFFFFFFFF;

    /**
     * Each reader command is a single character, and every character in this class is distinct.
     * Upper and lower case count as different commands, as with 'a' for stop inventory and 'A' for
     * block write. Any new command therefore has to take a character that is not already used
     * here.
     */
    protected static class RFCmd {
        protected static final char STOP_INVENTORY = 'a';
        protected static final char BLOCK_WRITE = 'A';
        protected static final char BUZZER = 'b';
        protected static final char TAGMSK_BANK = 'B';
        protected static final char CONTINUE_MODE = 'c';
        protected static final char TURBO_MODE = 'C';
        protected static final char BLOCK_PERMALOCK = 'd';
        protected static final char DEFAULT = 'D';
        protected static final char BLOCK_ERASE = 'e';
        protected static final char KILL = 'E';
        protected static final char REGION = 'f';
        protected static final char LOCK = 'F';
        protected static final char READ = 'g';
        protected static final char WRITE = 'G';
        protected static final char WRITE_ACCESS_PASSWORD = 'h';
        protected static final char WRITE_KILL_PASSWORD = 'H';
        protected static final char RSSI = 'i';
        protected static final char INVENTORY = 'I';
        protected static final char DWELL_TIME = 'j';
        protected static final char WRITE_TAG_ID = 'J';
        protected static final char LIB_VERSION = 'k';
        protected static final char MAC_VERSION = 'K';
        protected static final char TAGMSK_LEN= 'l';
        protected static final char RFMODE = 'L';
        protected static final char INV_S_TARGET= 'm';
        protected static final char MIN_SINGULATION= 'M';
        protected static final char REMOVE_SELECTION= 'n';
        protected static final char MAX_SINGULATION= 'N';
        protected static final char OEM_WRITE= 'o';
        protected static final char GET_SELECTION= 'O';
        protected static final char POWER= 'p';
        protected static final char TAGMSK_PTR= 'P';
        protected static final char SINGULATION= 'q';
        protected static final char TAGMSK_CFG= 'Q';
        protected static final char BAUD_RATE= 'r';
        protected static final char REBOOT= 'R';
        protected static final char SELECTION= 's';
        protected static final char SESSION= 'S';
        protected static final char TOGGLE= 'T';
        protected static final char USB_UART = 'u';
        protected static final char ACCESS_PWD= 'w';
        /**
         * This is the one punctuation character among the commands.
         */
        protected static final char ACCESS_TIMEOUT = '%';
        /**
         * Besides letters, the digits '0' to '8' are also taken as commands.
         */
        protected static final char DUTY= '0';
        /**
         * The digits '1' to '8' follow the eight tag-mask registers in order, from HST_TAGMSK_0_3
         * to HST_TAGMSK_28_31.
         */
        protected static final char TAGMSK_MASK_0_3 = '1';
        protected static final char TAGMSK_MASK_4_7 = '2';
        protected static final char TAGMSK_MASK_8_11 = '3';
        protected static final char TAGMSK_MASK_12_15 = '4';
        protected static final char TAGMSK_MASK_16_19 = '5';
        protected static final char TAGMSK_MASK_20_23 = '6';
        protected static final char TAGMSK_MASK_24_27 = '7';
        protected static final char TAGMSK_MASK_28_31 = '8';
        protected static final char HOPPING= 'x';
        protected static final char HOPPINGCHANNEL= 'X';
        protected static final char SIMPLEMODE= 'y';
    }
    
    /**
     * These are the sled command bytes. The query commands fill 0x00 to 0x19, the acknowledgement
     * and state commands 0x20 to 0x23, and connect and disconnect 0x70 and 0x71. Because a Java
     * byte is signed, the commands at 0x80 and above are written as negatives, and their unsigned
     * wire value is found with & 0xFF.
     */
    protected static class SDCmd {
        public static final byte GET_VERSION 				= 0x00;
        public static final byte GET_BATTERY_STATUS 		= 0x01;
        public static final byte GET_BATCH_TOTAL_COUNT 		= 0x02;
        public static final byte GET_BATCH_RECORD 			= 0x03;    
        public static final byte GET_BT_NAME                = 0x06;
        public static final byte GET_TRIGGER_MODE 			= 0x07;
        public static final byte GET_CONNECT_STATE 			= 0x08;  
        public static final byte GET_SERIAL_NUMBER 			= 0x09;
        public static final byte GET_RTC_TIME  				= 0x10;
        public static final byte GET_BUZZER_LEVEL  			= 0x11;
        public static final byte GET_AUTO_SLEEP_TIMEOUT  	= 0x12;
        public static final byte GET_BUZZER_MUTE  			= 0x13;  
        public static final byte GET_CHARGE_STATE  			= 0x14;
        public static final byte GET_MODE_KEY_ENABLE_STATE 	= 0x15;
        public static final byte GET_TRIGGER_KEY_ENABLE_STATE = 0x16;
        public static final byte GET_BT_FW_VERSION  		= 0x17;
        public static final byte GET_BOOTLOADER_VERSION  	= 0x18;
        public static final byte GET_SLED_BOARD_TYPE  		= 0x19;  
       
        public static final byte SLED_ACK  					= 0x20;   
        public static final byte INV_STATE  				= 0x21;  
        public static final byte UPDATE_FW_STATE  			= 0x22;
        public static final byte SLED_NOTI_ACK              = 0x23;
   
        public static final byte CONNECT  					= 0x70;
        public static final byte DISCONNECT  				= 0x71;    
        
        /**
         * Works out as -0x80 & 0xFF = 0x80. In the same way, -0x7D is 0x83, -0x70 is 0x90, and
         * -0x60 is 0xA0, which puts every set, reboot and reset command at or above 0x80.
         */
        public static final byte SET_RTC_TIME  				= -0x80;
        public static final byte SET_BT_NAME                = -0x7D;
        public static final byte REMOVE_ALL_BATCH  			= -0x7C;
        public static final byte SET_BUZZER_LEVEL  			= -0x7B;
        public static final byte SET_AUTO_SLEEP_TIMEOUT  	= -0x7A;
        public static final byte SET_BUZZER_MUTE  			= -0x77;      
        public static final byte SET_TRIGGER_MODE 			= -0x70;
        public static final byte RFID_REBOOT  				= -0x6F; 
        public static final byte SET_MODE_KEY_ENABLE  		= -0x6D;
        public static final byte SET_TRIGGER_KEY_ENABLE  	= -0x6C;
        public static final byte SLED_RESET_DEFAULT  		= -0x60;
        /**
         * The SD firmware steps come out as 0xF1, 0xF2 and 0xF3, and the boot steps as 0xF4, 0xF5
         * and 0xF6. Each one is a begin, data, end sequence.
         */
        public static final byte UPDATE_SD_BEGIN  			= -0x0F;
        public static final byte UPDATE_SD  				= -0x0E;      
        public static final byte UPDATE_SD_END  			= -0x0D;
        public static final byte UPDATE_BOOT_BEGIN  		= -0x0C;
        public static final byte UPDATE_BOOT  				= -0x0B;
        public static final byte UPDATE_BOOT_END  			= -0x0A;
        
        public static final byte SET_BAUDRATE  				= -0x6B;
        /**
         * The LED test commands come out as unsigned 0xE1 to 0xE5.
         */
        public static final byte TEST_LED_COMM  			= -0x1F;
        public static final byte TEST_LED_BATT  			= -0x1E;
        public static final byte TEST_LED_MODE  			= -0x1D;
        public static final byte TEST_LED_POWER  			= -0x1C;
        public static final byte TEST_LED_STATUS  			= -0x1B;
    }
    
    
    /**
     * This is a two-value state, with STOP at 0 and START at 1.
     */
    protected static class SDCmdState {
   	    public static final byte STOP  				= 0;
        public static final byte START  			= 1;     
    }
       
    
    /**
     * Both values fit the 1-bit target field at shift 4 of HST_QUERY_CFG.
     */
    protected static class RFID_18K6C_INVENTORY_SESSION {
        /// <summary> Inventory session target A. </summary>
        public static final short TARGET_A = 0;
        /// <summary> Inventory session target B. </summary>
        public static final short TARGET_B = 1;
    }
    
    /**
     * The values 0 to 3 fit the 2-bit session field of HST_QUERY_CFG. SELECTED takes the separate
     * value 4.
     */
    protected static class RFID_18K6C_TARGET {
        /// <summary> S0 target. </summary>
        public static final short INVENTORY_S0 = 0;
        /// <summary> S1 target. </summary>
        public static final short INVENTORY_S1 = 1;
        /// <summary> S2 target. </summary>
        public static final short INVENTORY_S2 = 2;
        /// <summary> S3 target. </summary>
        public static final short INVENTORY_S3 = 3;
        /// <summary> Use select flag </summary>
        public static final short SELECTED = 4;
    }
    
    /**
     * Values 1 to 3 fit the 2-bit select field at shift 7 of HST_QUERY_CFG, and 0 is not assigned
     * here.
     */
    protected static class RFID_18K6C_SELECTED {
        /// <summary> ignore </summary>
        public static final short ALL = 1;
        /// <summary> Not SL </summary>
        public static final short DEASSERTED = 2;
        /// <summary> SL </summary>
        public static final short ASSERTED = 3;
    }
    
    
    /**
     * Both values fit the 6-bit algorithm field at shift 0 of HST_INV_CFG.
     */
    protected static class RFID_18K6C_SINGULATION_ALGORITHM {
        /// <summary> Fixed Q algorithm </summary>
        public static final short FIXEDQ = 0;
        /// <summary> Dynamic Q </summary>
        public static final short DYNAMICQ = 1;
    }
    
    
    /**
     * These are three distinct ints, 0, 1 and 2, so they are compared for equality rather than
     * combined as bits.
     */
    protected static class FreqSpace {
        public static final int FS_NONE = 0;
        public static final int FS_USED = 1;
        public static final int FS_ALL = 2;
    }
    
   

}
