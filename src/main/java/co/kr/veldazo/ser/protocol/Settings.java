/*
 * Holds the reader configuration as a plain in-memory record: each setting is a private field
 * whose getter and setter only return or store it, with no range checks and no I/O. The
 * constructor and Default() assign the same nineteen fields from the *_DEFAULT constants, so
 * calling Default() puts an existing object back in its freshly built state for those fields. Baud
 * rate, max channel, start frequency, channel spacing, PLL divide ratio and the channel array
 * appear in neither. They start at zero and keep their last set value across Default(). Every
 * accessor makes a LogUtil.log call with its own name and the class flag D.
 */
package co.kr.veldazo.ser.protocol;

import android.util.Log;

class Settings {
    private static final String TAG = Settings.class.getSimpleName();
    private static final boolean D = false;
    
    /**
     * Defaults used by both the constructor and Default(). A new setting with a default must be
     * added to both so that Default() keeps reproducing the constructed state.
     */
    private static final int IDLE_TIME_DEFAULT = 100;
    private static final int CONTINUE_MODE_DEFAULT = 1;
    private static final int ACCESS_TIMEOUT_DEFAULT = 3000;
    private static final int ACCESS_PASSWORD_DEFAULT = 0;
    
    private static final int LINK_PROFILE_DEFAULT = 1;
    private static final int POWER_LEVEL_DEFAULT = 300;
    private static final int DWELL_TIME_DEFAULT = 200;

    /**
     * The default Q values satisfy min 0 <= start 4 <= max 15. The three setters do not enforce
     * this order, so a caller that changes one bound must keep the others consistent itself.
     */
    private static final int START_Q_DEFAULT = 4;
    private static final int MIN_Q_DEFAULT = 0;
    private static final int MAX_Q_DEFAULT = 15;
    private static final int CHANNEL_STATE_DEFAULT = -1; 
    private static final boolean HOPPING_DEFAULT = true;
    private static final int CHANNEL_NUMBER_DEFAULT = 3;

    private static final int GLOBAL_BAND_DEFAULT = 1;

    private static final int RSSI_DEFAULT = 1;
    private static final int SESSION_DEFAULT = 0;
    private static final int TOGGLE_DEFAULT = 1;

    /**
     * Capacity of mChannelArray, so valid channel indices are 0..49. It is protected so other
     * classes in the package can bound their channel loops by the same number.
     */
    protected static final int MAX_SPACE = 50;
    private static final int INVENTORY_SESSION_TARGET_DEFAULT = 0;
    
    /**
     * Fixed values with no backing field or setter. getMaxAntenna() always returns 1 and
     * getAntennaSwitch() always returns 0xFF (255).
     */
    private static final int MAX_ANTENNA = 1;
    private static final int ANTENNASWITCH = 0xFF;
    
    protected static final int ACTIVEANTENNA = -1;
    /**
     * SIMPLE_MODE (0) also serves as the starting value of mSimpleMode in both the constructor and
     * Default().
     */
    protected static final int SIMPLE_MODE = 0;
    

    private int mIdleTime;
    private int mContinueMode;
    private int mAccessTimeout;
    private int mAccessPassword;
    private int mLinkProfile;
    private int mPowerLevel;
    private int mDwelltime;
    

    private int mStartQValue;
    private int mMinQValue;
    private int mMaxQValue;
    
    private int mGlobalBand;
    
    private int mChannelState;
    private boolean mHopping;
    
    private int mChannelNumber;
    /**
     * mMaxChannel through mChannelArray get no default value. They read 0 until set, and Default()
     * leaves them as they are.
     */
    private int mMaxChannel;
    private int mStartFreq;
    private int mChannelSpacing;
    private int mPllDivideRatio;
    /**
     * Created by the field initialiser with MAX_SPACE zeroed slots. Only setChannelArrayValue()
     * and clearChannelArray() change its contents; Default() does not.
     */
    private int[] mChannelArray = new int[MAX_SPACE];
    
    private int mRssiTracking;
    private int mSession;
    private int mToggle;
    
    /**
     * Has no default and is not reset by Default(). It reads 0 until setBaudRate is called, and
     * after that the value survives every reset.
     */
    private int mBaudRate;

    private int mInventorySessionTarget;
	
	private int mSimpleMode;
        
    /**
     * Field initialisers, including the 50-slot channel array, have already run before this body
     * applies the nineteen defaults.
     */
    protected Settings() 
        {
	    LogUtil.log(Log.DEBUG, D, TAG, "Settings");
		
	    mIdleTime = IDLE_TIME_DEFAULT;
	    mContinueMode = CONTINUE_MODE_DEFAULT;
	    mAccessTimeout = ACCESS_TIMEOUT_DEFAULT;
	    mAccessPassword = ACCESS_PASSWORD_DEFAULT;
	    mLinkProfile = LINK_PROFILE_DEFAULT;
	    mPowerLevel = POWER_LEVEL_DEFAULT;
	    mStartQValue = START_Q_DEFAULT;
	    mMinQValue = MIN_Q_DEFAULT;
	    mMaxQValue = MAX_Q_DEFAULT;
	    mChannelState = CHANNEL_STATE_DEFAULT;
	    mHopping = HOPPING_DEFAULT;
	    mChannelNumber = CHANNEL_NUMBER_DEFAULT;
	    mGlobalBand = GLOBAL_BAND_DEFAULT;
	    mRssiTracking = RSSI_DEFAULT;
	    mSession = SESSION_DEFAULT;
	    mToggle = TOGGLE_DEFAULT;
	    mDwelltime = DWELL_TIME_DEFAULT;
	    mSimpleMode = SIMPLE_MODE;
	    mInventorySessionTarget = INVENTORY_SESSION_TARGET_DEFAULT;
        }
    
    /**
     * Resets the same nineteen fields the constructor sets. Their order does not matter because
     * each assignment is independent. The channel plan, baud rate and channel array keep their
     * current values.
     */
    protected void Default() 
        {
	    LogUtil.log(Log.DEBUG, D, TAG, "Default");
		
	    mIdleTime = IDLE_TIME_DEFAULT;
	    mAccessTimeout = ACCESS_TIMEOUT_DEFAULT;
	    mAccessPassword = ACCESS_PASSWORD_DEFAULT;
	    mPowerLevel = POWER_LEVEL_DEFAULT;
	    mStartQValue = START_Q_DEFAULT;
	    mMinQValue = MIN_Q_DEFAULT;
	    mMaxQValue = MAX_Q_DEFAULT;
	    mChannelState = CHANNEL_STATE_DEFAULT;
	    mHopping = HOPPING_DEFAULT;
	    mChannelNumber = CHANNEL_NUMBER_DEFAULT;
	    mToggle = TOGGLE_DEFAULT;
	    mDwelltime = DWELL_TIME_DEFAULT;
	    mSimpleMode = SIMPLE_MODE;
	    mInventorySessionTarget = INVENTORY_SESSION_TARGET_DEFAULT;

	    mLinkProfile = LINK_PROFILE_DEFAULT;
	    mContinueMode = CONTINUE_MODE_DEFAULT;
	    mGlobalBand = GLOBAL_BAND_DEFAULT;
	    mRssiTracking = RSSI_DEFAULT;
	    mSession = SESSION_DEFAULT;
        }
    
    
    protected int getIdleTime(){
	LogUtil.log(Log.DEBUG, D, TAG, "getIdleTime");
	return mIdleTime;
    }

    protected void setIdleTime(int value){
	LogUtil.log(Log.DEBUG, D, TAG, "setIdleTime");
	mIdleTime = value;
    } 

    protected int getContinueMode(){
	LogUtil.log(Log.DEBUG, D, TAG, "getContinueMode");
	return mContinueMode;
    }

    protected void setContinueMode(int value){
	LogUtil.log(Log.DEBUG, D, TAG,  "setContinueMode");
	mContinueMode = value;
    }

    protected int getAccessTimeout(){
	LogUtil.log(Log.DEBUG, D, TAG,  "getAccessTimeout");
	return mAccessTimeout;
    }

    protected void setAccessTimeout(int value){
	LogUtil.log(Log.DEBUG, D, TAG, "setAccessTimeout");
	mAccessTimeout = value;
    }

    protected int getAccessPassword(){
	LogUtil.log(Log.DEBUG, D, TAG,  "getAccessPassword");
	return mAccessPassword;
    }

    protected void setAccessPassword(int value){
	LogUtil.log(Log.DEBUG, D, TAG,  "setAccessPassword");
	mAccessPassword = value;
    }

    protected int getLinkProfile()
        {
	    LogUtil.log(Log.DEBUG, D, TAG,  "getLinkProfile");
	    return mLinkProfile;
        }
    
    protected void setLinkProfile(int value)
        {
	    LogUtil.log(Log.DEBUG, D, TAG, "setLinkProfile");
	    mLinkProfile = value;
        }
    
    protected int getPowerLevel(){
	LogUtil.log(Log.DEBUG, D, TAG, "getPowerLevel");
	return mPowerLevel;
    }

    protected void setPowerLevel(int value){
	LogUtil.log(Log.DEBUG, D, TAG, "setPowerLevel");
	mPowerLevel = value;
    }

    protected int getStartQValue(){
	LogUtil.log(Log.DEBUG, D, TAG,  "getStartQValue");
	return mStartQValue;
    }

    protected void setStartQValue(int value){
	LogUtil.log(Log.DEBUG, D, TAG,  "setStartQValue");
	mStartQValue = value;
    }

    protected int getMinQValue(){
	LogUtil.log(Log.DEBUG, D, TAG,  "getMinQValue");
	return mMinQValue;
    }

    protected void setMinQValue(int value){
	LogUtil.log(Log.DEBUG, D, TAG,  "setMinQValue");
	mMinQValue = value;
    }

    protected int getMaxQValue(){
	LogUtil.log(Log.DEBUG, D, TAG,  "getMaxQValue");
	return mMaxQValue;
    }

    protected void setMaxQValue(int value){
	LogUtil.log(Log.DEBUG, D, TAG,  "setMaxQValue");
	mMaxQValue = value;
    }

    protected int getGlobalBand(){
	LogUtil.log(Log.DEBUG, D, TAG,  "getGlobalBand");
	return mGlobalBand;
    }

    protected void setGlobalBand(int value){
	LogUtil.log(Log.DEBUG, D, TAG,  "setGlobalBand");
	mGlobalBand = value;
    }

    protected int getChannelState(){
	LogUtil.log(Log.DEBUG, D, TAG,  "getChannelState");
	return mChannelState;
    }

    protected void setChannelState(int value){
	LogUtil.log(Log.DEBUG, D, TAG,  "setChannelState");
	mChannelState = value;
    }

    protected boolean getHopping(){
	LogUtil.log(Log.DEBUG, D, TAG, "getHopping");
	return mHopping;
    }

    protected void setHopping(boolean hopping){
	LogUtil.log(Log.DEBUG, D, TAG, "setHopping");
	mHopping = hopping;
    }

    protected int getChannelNumber(){
	LogUtil.log(Log.DEBUG, D, TAG, "getChannelNumber");
	return mChannelNumber;
    }

    protected void setChannelNumber(int value){
	LogUtil.log(Log.DEBUG, D, TAG, "setChannelNumber");
	mChannelNumber = value;
    }

    protected int getMaxChannel(){
	LogUtil.log(Log.DEBUG, D, TAG, "getMaxChannel");
	return mMaxChannel;
    }

    protected void setMaxChannel(int value){
	LogUtil.log(Log.DEBUG, D, TAG, "setMaxChannel");
	mMaxChannel = value;
    }

    protected int getStartFreq(){
	LogUtil.log(Log.DEBUG, D, TAG, "getStartFreq");
	return mStartFreq;
    }

    protected void setStartFreq(int value){
	LogUtil.log(Log.DEBUG, D, TAG, "setStartFreq");
	mStartFreq = value;
    }

    protected int getChannelSpacing(){
	LogUtil.log(Log.DEBUG, D, TAG,  "getChannelSpacing");
	return mChannelSpacing;
    }

    protected void setChannelSpacing(int value){
	LogUtil.log(Log.DEBUG, D, TAG,  "setChannelSpacing");
	mChannelSpacing = value;
    }

    protected int getPllDivideRatio(){
	LogUtil.log(Log.DEBUG, D, TAG,  "getPllDivideRatio");
	return mPllDivideRatio;
    }

    protected void setPllDivideRatio(int value){
	LogUtil.log(Log.DEBUG, D, TAG,  "setPllDivideRatio");
	mPllDivideRatio = value;
    }

    /**
     * i must lie in 0..MAX_SPACE-1 (0..49); any other index throws ArrayIndexOutOfBoundsException.
     * The index is not checked against mMaxChannel.
     */
    protected int getChannelArrayValue(int i){
	LogUtil.log(Log.DEBUG, D, TAG,  "getChannelArrayValue");
	return mChannelArray[i];
    }

    /**
     * Follows the same index rule as getChannelArrayValue. Writing beyond the current mMaxChannel
     * is allowed, because only MAX_SPACE bounds the array.
     */
    protected void setChannelArrayValue(int i, int value){
	LogUtil.log(Log.DEBUG, D, TAG,  "setChannelArrayValue");
	mChannelArray[i] = value;
    }

    /**
     * Zeroes all MAX_SPACE slots, not just the first mMaxChannel. This way entries left by an
     * earlier, longer channel plan do not remain behind a shorter one.
     */
    protected void clearChannelArray(){
	
	LogUtil.log(Log.DEBUG, D, TAG,  "clearChannelArray");
	int i;

	for(i = 0; i < MAX_SPACE; i++ ){
	    mChannelArray[i] = 0;
	}
    }

    protected int getRssiTracking(){
	LogUtil.log(Log.DEBUG, D, TAG,  "getRssiTracking");
	return mRssiTracking;
    }

    protected void setRssiTracking(int value){
	LogUtil.log(Log.DEBUG, D, TAG,  "setRssiTracking");
	mRssiTracking = value;
    }

    protected int getSession(){
	LogUtil.log(Log.DEBUG, D, TAG,  "getSession");
	return mSession;
    }

    protected void setSession(int value){
	LogUtil.log(Log.DEBUG, D, TAG,  "setSession");
	mSession = value;
    }

    protected int getToggle(){
	LogUtil.log(Log.DEBUG, D, TAG,  "getToggle");
	return mToggle;
    }

    protected void setToggle(int value){
	LogUtil.log(Log.DEBUG, D, TAG,  "setToggle");
	mToggle = value;
    }
    
    protected int getDwelltime(){
	LogUtil.log(Log.DEBUG, D, TAG,  "getDwelltime");
	return mDwelltime;
    }
    
        protected void setDwelltime(int value){
	    LogUtil.log(Log.DEBUG, D, TAG,  "setDwelltime");
	    mDwelltime = value;
        }
    
    protected int getBaudRate(){
	LogUtil.log(Log.DEBUG, D, TAG,  "getBaudRate");
	return mBaudRate;
    }
    


    protected void setBaudRate(int value){
	LogUtil.log(Log.DEBUG, D, TAG,  "setBaudRate");
	mBaudRate = value;
    }


    protected int getInventorySessionTarget(){
	LogUtil.log(Log.DEBUG, D, TAG,  "getInventorySessionTarget");
	return mInventorySessionTarget;
    }

    protected void setInventorySessionTarget(int value){
	LogUtil.log(Log.DEBUG, D, TAG,  "setInventorySessionTarget");
	mInventorySessionTarget = value;
    }

    /**
     * Returns the constant MAX_ANTENNA (1) rather than a field, so the value cannot change while
     * the program runs.
     */
    protected int getMaxAntenna() {
        LogUtil.log(Log.DEBUG, D, TAG,  "getMaxAntenna");
        return MAX_ANTENNA;
    }
    
    /**
     * Returns ANTENNASWITCH as the int 255, not a stored setting.
     */
    protected int getAntennaSwitch() {
        LogUtil.log(Log.DEBUG, D, TAG,  "getAntennaSwitch");
        return ANTENNASWITCH;
    }
    
    protected int getSimpleMode(){
	LogUtil.log(Log.DEBUG, D, TAG,  "getSimpleMode");
	return mSimpleMode;
    }
    
    /**
     * Accepts any int. Default() sets it back to SIMPLE_MODE (0).
     */
    protected void setSimpleMode(int value){
	LogUtil.log(Log.DEBUG, D, TAG,  "setSimpleMode");
	mSimpleMode = value;
    }
}
