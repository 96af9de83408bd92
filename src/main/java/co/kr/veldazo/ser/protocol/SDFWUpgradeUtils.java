/*
 * Sends a firmware or bootloader image file to the sled over SerProtocol in three steps.
 * upgradeSDFWBegin reads the file, checks its version trailer and sends a start command carrying a
 * byte-sum checksum. upgradeSDFW sends the image in packets of up to 128 bytes and reports
 * progress to the serial handler, and upgradeSDFWEnd sends the end command. The mNewTypeFirmware
 * flag set in upgradeSDFWBegin decides whether upgradeSDFW drops the trailer, so upgradeSDFWBegin
 * must run first. mIsBootloader picks the boot or sled command codes in every step.
 */
package co.kr.veldazo.ser.protocol;

import android.os.Message;

import java.io.File;
import java.io.FileInputStream;

class SDFWUpgradeUtils {
	private final static String			TAG = SDFWUpgradeUtils.class.getSimpleName();
	private final static boolean			D = false;

	private final static String				FIRMWARE_VERSION_PREFIX = "RFR900-";
	/**
	 * Size of the version trailer at the end of an image; the current version string is cut to
	 * this length as well.
	 */
	private final static int				FIRMWARE_VERSION_META_SIZE = 15;

	private final static int				SEND_PACKET_PAYLOAD_MAX_SIZE = 128;

	private SerProtocol                     mSerial;
	private String                          mCurrentFirmwareVersion;
	private String                          mFileFirmwareVersion;
	private int								mCurrentFirmwareNumber;
	private int								mFileFirmwareNumber;
	private boolean							mNewTypeFirmware;
	private boolean							mIsSmartUpdate;
	private boolean							mIsBootloader;

	/**
	 * currentFirmwareVersion needs at least 15 characters, or substring throws. With a null serial
	 * the fields stay unset, and checkSerial then makes every step return false.
	 */
	public SDFWUpgradeUtils(SerProtocol serial, String currentFirmwareVersion, boolean isSmartUpdate, boolean isBootloader) {
		LogUtil.log(3, D, TAG, "FWUpgradeUtils");
		
		if(serial == null) {
			LogUtil.log(0, !D, TAG, "serial is null");
			return;
		}
		
		mSerial = serial;
		mCurrentFirmwareVersion = currentFirmwareVersion;
		mCurrentFirmwareVersion = mCurrentFirmwareVersion.substring(0, FIRMWARE_VERSION_META_SIZE);
		mNewTypeFirmware = false;
		mIsSmartUpdate = isSmartUpdate;
		mIsBootloader = isBootloader;
	}

	private boolean checkSerial() {
		LogUtil.log(3, D, TAG, "checkSerial");
		if(mSerial == null) {
			return false;
		}
		return true;
	}

	/**
	 * Maps each byte to the char with the same code by formatting it as two hex digits and parsing
	 * them back; for example, 0x41 gives 65, which is 'A'.
	 */
	private String getFirmwareVersion(byte[] pfirmwareVersionByte) {
		StringBuilder string = new StringBuilder();
        int i;
        int cnt;

		for(cnt = 0; cnt < pfirmwareVersionByte.length; cnt++) {
			i = Utils.StrToInt(String.format("%02X", pfirmwareVersionByte[cnt]), 16);
			char c = (char) i;
			string.append(c);
		}
		return string.toString();
	}

	// ret : true(Success), false(Fail)
	public boolean upgradeSDFWBegin(String filepath) {
		byte[] pfileBuffer;
		long checksumValue = 0;
		byte[] startCmd;
		
		LogUtil.log(3, D, TAG, "upgradeFWBegin");
		
		if (!checkSerial()) return false;

		File file = new File(filepath);
		if(!file.exists()) {
			return false;
		}
		long dwFileSize = file.length();
		pfileBuffer = new byte[(int)dwFileSize];
		
		try {
			FileInputStream inputStream = new FileInputStream(file);
			try (inputStream) {
				inputStream.read(pfileBuffer);
			}
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
		
		byte[] fileFirmwareVersionByte = new byte[FIRMWARE_VERSION_META_SIZE];
		System.arraycopy(pfileBuffer, pfileBuffer.length - FIRMWARE_VERSION_META_SIZE, fileFirmwareVersionByte, 0, FIRMWARE_VERSION_META_SIZE);
		mFileFirmwareVersion = getFirmwareVersion(fileFirmwareVersionByte);
		
		// contains is used rather than startsWith, so the prefix may appear anywhere in the
		// trailer.
		if (mFileFirmwareVersion.contains(FIRMWARE_VERSION_PREFIX)) {
			mNewTypeFirmware = true;
			if (mIsSmartUpdate) {
				// Skips the seven characters of the prefix and parses the rest, which throws
				// NumberFormatException if it is not numeric. An equal or higher device number
				// refuses the update; for example, 105 against a file's 104 returns false.
				mCurrentFirmwareNumber = Integer.parseInt(mCurrentFirmwareVersion.substring(7, mCurrentFirmwareVersion.length()));
				mFileFirmwareNumber = Integer.parseInt(mFileFirmwareVersion.substring(7, mFileFirmwareVersion.length()));
				if (mCurrentFirmwareNumber >= mFileFirmwareNumber) {
					return false;
				}
			}
			// Sums bytes as unsigned 0..255, leaving out the trailer, so the checksum covers
			// exactly the bytes upgradeSDFW sends.
			for(int i=0; i<pfileBuffer.length - FIRMWARE_VERSION_META_SIZE; i++) {
				checksumValue += (pfileBuffer[i] & 0xFF);
			}
		} else {
			mNewTypeFirmware = false;
			for(int i=0; i<pfileBuffer.length; i++) {
				checksumValue += (pfileBuffer[i] & 0xFF);
			}
		}
		
		byte[] checksumByte = Utils.hexToBytes(Long.toHexString(checksumValue));

		if(mIsBootloader) {
			startCmd = new byte[5];
			startCmd[0] = Constants.SDCmd.UPDATE_BOOT_BEGIN;
		} else {
			startCmd = new byte[5];
			startCmd[0] = Constants.SDCmd.UPDATE_SD_BEGIN;
		}

		// Right-aligns the checksum into startCmd[1..4]. With two checksum bytes, they land in
		// startCmd[3] and startCmd[4], and startCmd[1..2] stay zero.
		for(int i=0; i<checksumByte.length; i++) {
			startCmd[startCmd.length-1-i] = checksumByte[checksumByte.length-1-i];
		}
		
		if(mSerial.sledFWUpdateStartCmdProcess(startCmd) != 0) {
			return false;
		}
		
		return true;
	}
	
	// ret : true(Success), false(Fail)
	public boolean upgradeSDFWEnd() {
		byte[] endCmd;
		LogUtil.log(3, D, TAG, "upgradeFWEnd");

		if (!checkSerial()) return false;

		if(mIsBootloader) {
			endCmd = new byte[1];
			endCmd[0] = Constants.SDCmd.UPDATE_BOOT_END;
		} else {
			endCmd = new byte[1];
			endCmd[0] = Constants.SDCmd.UPDATE_SD_END;
		}

		if(mSerial.sledFWUpdateEndCmdProcess(endCmd) != 0) {
			return false;
		}
		
		return true;
	}
	
	// ret : true(Success), false(Fail)
	public boolean upgradeSDFW(String filepath) {
		File file;
        FileInputStream inputStream;
		int dwFileSize = 0;
        byte[] pfileBuffer = null;
        byte[] sendPacket;
		
		LogUtil.log(3, D, TAG, "upgradeFW");
		
		if (!checkSerial()) return false;

		try {
            file = new File(filepath);
            if (file.exists() == false) return false;

            // A new-type trailer is never read here, so it is never sent.
            if (mNewTypeFirmware)
                dwFileSize = (int)file.length() - FIRMWARE_VERSION_META_SIZE;
            else
                dwFileSize = (int)file.length();
            pfileBuffer = new byte[dwFileSize];
            inputStream = new FileInputStream(file);
            try (inputStream) {
                inputStream.read(pfileBuffer);
            }
        } 
        catch (Exception e) 
        {
            LogUtil.log(0, !D, TAG, "Exception = " + e.toString());
            return false;
		}
		
		if (dwFileSize <= 0) return false;
		if (pfileBuffer == null) return false;

		sendPacket = new byte[(SEND_PACKET_PAYLOAD_MAX_SIZE+1)];
		
		int startIndex = 0;
		int readLength = dwFileSize;
		// Rounds up; for example, a 300-byte image gives 2 + 1 = 3 packets.
		int loopCnt = (dwFileSize / SEND_PACKET_PAYLOAD_MAX_SIZE);
		loopCnt += ((dwFileSize % SEND_PACKET_PAYLOAD_MAX_SIZE) > 0 ? 1 : 0);
		int progress = 0;
		Message msg = new Message();
		
		// progress message id: 31 for bootloader, 4 for sled firmware
		if(mIsBootloader) {
			msg.what = SerProtocol.MSG_UPDATE_SD_BOOT;
		} else {
			msg.what = SerProtocol.MSG_UPDATE_SD_FW;
		}
		
		// Tracing 300 bytes: two full packets start at offsets 0 and 128, then the 44-byte tail
		// gets a new 45-byte array starting at 256. Exactly 128 remaining bytes still use the full
		// packet.
		while(readLength > 0) {
			if(readLength < SEND_PACKET_PAYLOAD_MAX_SIZE) {
				sendPacket = null;
				sendPacket = new byte[readLength+1];
				
				startIndex = dwFileSize - readLength;
				readLength = 0;
			} else {
				startIndex = dwFileSize - readLength;
				readLength -= SEND_PACKET_PAYLOAD_MAX_SIZE;
			}

			if (mIsBootloader) {
				sendPacket[0] = Constants.SDCmd.UPDATE_BOOT;
			} else {
				sendPacket[0] = Constants.SDCmd.UPDATE_SD;
			}

			// Copies length minus 1 bytes after the command byte, so the packet size sets how many
			// bytes are taken.
			System.arraycopy(pfileBuffer, startIndex, sendPacket, 1, sendPacket.length - 1);
			
			if(mSerial.sledFWUpdateCmdProcess(sendPacket) != 0) {
				return false;
			}
			progress++;
			// Percent of packets sent, truncated; 1 of 3 gives 33 and the last packet gives 100. A
			// progress message is sent every 12th packet and at 100.
			msg.arg1 = (int)(((double) progress / (double) loopCnt) * 100);
			if((progress % 12 == 0) || (msg.arg1 == 100)) {
				mSerial.mSerialHandler.dispatchMessage(msg);
			}
		}
		
		return true;
	}
}
