/*
 * Builds eight-byte command frames for a radio module, each returned in a newly allocated array
 * that the caller owns. Frames with no parameters are spelled out byte by byte. The register read
 * and write frames pack a 16-bit command code, a 16-bit address and a 32-bit value in
 * little-endian order. No instance state is kept, so the methods can be called in any order.
 */
package co.kr.veldazo.ser.protocol;

import android.util.Log;

class MacCmd {
    private static final String TAG = MacCmd.class.getSimpleName();
    private static final boolean D = false;

    public MacCmd() {
        LogUtil.log(Log.DEBUG, D, TAG, "MacCmd");
    }

    // Abort Operation
    protected byte[] getRadioAbortOperationData() {
        LogUtil.log(Log.DEBUG, D, TAG, "getRadioAbortOperationData");

        // Only the first two bytes are nonzero here, 0x40 then 0x03. The cancel frame built below
        // differs only in its second byte, 0x01, so a wrong second byte silently sends the other
        // command.
        byte[] mCmdBuffer = new byte[8];

        int i = 0;
        mCmdBuffer[i++] = 0x040;
        mCmdBuffer[i++] = 0x003;
        mCmdBuffer[i++] = 0x000;
        mCmdBuffer[i++] = 0x000;
        mCmdBuffer[i++] = 0x000;
        mCmdBuffer[i++] = 0x000;
        mCmdBuffer[i++] = 0x000;
        mCmdBuffer[i++] = 0x000;

        return mCmdBuffer;
    }

    // UHF Cancel Operation
    protected byte[] getRadioCancelOperationData() {
        LogUtil.log(Log.DEBUG, D, TAG, "getRadioCancelOperationData");

        byte[] mCmdBuffer = new byte[8];

        int i = 0;
        mCmdBuffer[i++] = 0x040;
        mCmdBuffer[i++] = 0x001;
        mCmdBuffer[i++] = 0x000;
        mCmdBuffer[i++] = 0x000;
        mCmdBuffer[i++] = 0x000;
        mCmdBuffer[i++] = 0x000;
        mCmdBuffer[i++] = 0x000;
        mCmdBuffer[i++] = 0x000;

        return mCmdBuffer;
    }

    // Mac Write Register, This command writes a specific value to
    // the MAC address specified (little-endian command, address and value).
    protected byte[] getMacWriteRegisterData(int address, int dwValue) {
        LogUtil.log(Log.DEBUG, D, TAG, "getMacWriteRegisterData");

        byte[] mCmdBuffer = new byte[8];
        short cmd = 0x0001;

        int i = 0;
        // The command goes out low byte first. Only the low 16 bits of address are kept, so
        // 0x12345 is sent as 0x2345. For address 0x1234 and value 0x0A0B0C0D the frame is 01 00 34
        // 12 0D 0C 0B 0A.
        mCmdBuffer[i++] = (byte) ((cmd >> 0) & 0xff);
        mCmdBuffer[i++] = (byte) ((cmd >> 8) & 0xff);
        mCmdBuffer[i++] = (byte) ((address >> 0) & 0xff);
        mCmdBuffer[i++] = (byte) ((address >> 8) & 0xff);
        mCmdBuffer[i++] = (byte) ((dwValue >> 0) & 0xff);
        mCmdBuffer[i++] = (byte) ((dwValue >> 8) & 0xff);
        mCmdBuffer[i++] = (byte) ((dwValue >> 16) & 0xff);
        mCmdBuffer[i++] = (byte) ((dwValue >> 24) & 0xff);

        return mCmdBuffer;
    }

    // MAC Read Register, This command reads a specific MAC register.
    protected byte[] getMacReadRegisterData(int address) {
        LogUtil.log(Log.DEBUG, D, TAG, "getMacReadRegisterData");

        byte[] mCmdBuffer = new byte[8];
        short cmd = 0x0000;
        // The read frame reuses the write layout with command 0 and a zero value field. For
        // example, address 0x0010 yields 00 00 10 00 00 00 00 00.
        int dwValue = 0;

        int i = 0;
        mCmdBuffer[i++] = (byte) ((cmd >> 0) & 0xff);
        mCmdBuffer[i++] = (byte) ((cmd >> 8) & 0xff);
        mCmdBuffer[i++] = (byte) ((address >> 0) & 0xff);
        mCmdBuffer[i++] = (byte) ((address >> 8) & 0xff);
        mCmdBuffer[i++] = (byte) ((dwValue >> 0) & 0xff);
        mCmdBuffer[i++] = (byte) ((dwValue >> 8) & 0xff);
        mCmdBuffer[i++] = (byte) ((dwValue >> 16) & 0xff);
        mCmdBuffer[i++] = (byte) ((dwValue >> 24) & 0xff);

        return mCmdBuffer;
    }

    // UHF Reboot, This command will reboot the UHF RFID module.
    protected byte[] getRadioRebootData() {
        LogUtil.log(Log.DEBUG, D, TAG, "getRadioRebootData");

        byte[] mCmdBuffer = new byte[8];

        int i = 0;
        // The cast is required because 0xC0 is 192, which is above Java's byte range. It is stored
        // as -64, which has the same bit pattern on the wire.
        mCmdBuffer[i++] = (byte) 0x0C0;
        mCmdBuffer[i++] = (byte) 0x002;
        mCmdBuffer[i++] = 0x000;
        mCmdBuffer[i++] = 0x000;
        mCmdBuffer[i++] = 0x000;
        mCmdBuffer[i++] = 0x000;
        mCmdBuffer[i++] = 0x000;
        mCmdBuffer[i++] = 0x000;

        return mCmdBuffer;
    }
}
