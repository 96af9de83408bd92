/*
 * Holds one memory or register transaction: its address, value and status, plus a char-sized and a
 * byte-sized command code. The constructor calls Default, so a new instance starts with the three
 * integers at -1 and both command codes at zero. Callers fill it through the setters or
 * setAllValues, and can reuse it by calling Default again.
 */
package co.kr.veldazo.ser.protocol;

import android.util.Log;

class MemValues {
    private static final String TAG = MemValues.class.getSimpleName();
    private static final boolean D = false;

    /**
     * Reset value for address, value and status only. The two command codes reset to zero instead.
     */
    private static final int DEFAULT_VALUE = -1;

    private int mAddress;
    private int mValue;
    private int mStatus;
    private char mRFCmd;
    private byte mSDCmd;

    protected MemValues() {
        LogUtil.log(Log.DEBUG, D, TAG, "MemValues");

        Default();
    }

    protected void Default() {
        LogUtil.log(Log.DEBUG, D, TAG, "Default");

        mAddress = DEFAULT_VALUE;
        mValue = DEFAULT_VALUE;
        mStatus = DEFAULT_VALUE;
        mRFCmd = (char) 0;
        mSDCmd = (byte) 0;
    }

    protected void setAddress(int value) {
        LogUtil.log(Log.DEBUG, D, TAG, "setAddress");

        mAddress = value;
    }

    protected int getAddress() {
        LogUtil.log(Log.DEBUG, D, TAG, "getAddress");

        return mAddress;
    }

    protected void setValue(int value) {
        LogUtil.log(Log.DEBUG, D, TAG, "setValue");

        mValue = value;
    }

    protected int getValue() {
        LogUtil.log(Log.DEBUG, D, TAG, "getValue");

        return mValue;
    }

    protected void setStatus(int value) {
        LogUtil.log(Log.DEBUG, D, TAG, "setStatus");

        mStatus = value;
    }

    protected int getStatus() {
        LogUtil.log(Log.DEBUG, D, TAG, "getStatus");

        return mStatus;
    }

    protected void setRFCommand(char cmd) {
        LogUtil.log(Log.DEBUG, D, TAG, "setRFCommand");

        mRFCmd = cmd;
    }

    protected char getRFCommand() {
        LogUtil.log(Log.DEBUG, D, TAG, "getRFCommand");

        return mRFCmd;
    }

    protected void setSDCommand(byte cmd) {
        LogUtil.log(Log.DEBUG, D, TAG, "setSDCommand");

        mSDCmd = cmd;
    }

    protected byte getSDCommand() {
        LogUtil.log(Log.DEBUG, D, TAG, "getSDCommand");

        return mSDCmd;
    }

    /**
     * Sets only the three integer fields. The two command codes keep whatever they held, so call
     * Default first if they must be cleared too.
     */
    protected void setAllValues(int address, int value, int status) {
        LogUtil.log(Log.DEBUG, D, TAG, "setAllValues");

        mAddress = address;
        mValue = value;
        mStatus = status;
    }
}
