/*
 * Static helpers for the protocol package: int, byte and hex-text conversions; little-endian reads
 * of fields from received byte arrays; a sleep wrapper; packing of hex password strings into
 * 32-bit ints; and hex dumps for debug logs. Parse helpers log and return a sentinel (-1, 0 or a
 * caller default) instead of throwing. makeAccessPwd and makeKillPwd are built on AtoHex and
 * compute the same result.
 */
package co.kr.veldazo.ser.protocol;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class Utils {

    private static final String TAG = Utils.class.getSimpleName();
    private static final boolean D = false;

    /**
     * Builds the byte through a hex string. For example, 200 becomes "c8", then 0xC8, which as a
     * signed byte is -56. Values outside 0..255 are logged and give 0.
     */
    protected static final byte getByteFromInteger(int v){
	byte result;
	if (v <0 || v > 255) {
	    result=0;
	    LogUtil.log(0, true, TAG, "Out of range error (v range : 0 ~ 255");
	}else{
	    String str = Integer.toHexString(v);
	    if(str != null && str.length() == 1){
		result=(byte)Character.digit(str.charAt(0),16);
	    }else{
		result=(byte)((Character.digit(str.charAt(0),16)<<4)+Character.digit(str.charAt(1),16));
	    }  
	}
		       	   
	return result;
    }

    protected static final byte[] hexToBytes(String hex){
	int i;
	byte[] result = null;
	if(hex != null){
	    // Odd-length input gets a leading zero, so "abc" becomes "0abc" and yields {0x0A, 0xBC}. A
	    // pair that is not valid hex parses to -1 and is stored as 0xFF.
	    int length = hex.length()/2;
	    if(hex.length()%2>0){
		length++;
		hex="0"+hex;
	    }
	    result = new byte[length];
	    for(i=0;i<result.length;i++){
		result[i]=(byte)StrToInt(hex.substring(2*i,2*i + 2),16);
	    }
	   
	}
       return result;
    }
    
    /**
     * -1 is both the failure result and a valid parse of "-1", so a caller cannot tell the two
     * apart.
     */
    protected static final int StrToInt(String str) {
	int value = -1;

	if (str != null) {
	    try {
		value = Integer.parseInt(str);
	    } catch (NumberFormatException e) {
		LogUtil.log(0, true, TAG, e.toString());
	    }
	}

	return value;
    }

    
    protected static final int StrToInt(String str, int radix) {
	int value = -1;
	if (str != null) {
	    try{
		value = Integer.parseInt(str, radix);
	    } catch(NumberFormatException e) {
		LogUtil.log(0, true, TAG, e.toString());
	    }
	}

	return value;
    }

    /**
     * Produces two lowercase digits per byte, so {0x0A, 0xFF} gives "0aff". A null or empty array
     * gives "".
     */
    protected static final String bytesToHex(byte[] bytes) {
	StringBuilder mBuilder = new StringBuilder();
	mBuilder.setLength(0);
	if (bytes != null && bytes.length > 0) {
	    for (int i = 0; i < bytes.length; i++) {
		if ((bytes[i] & 0xFF) < 0x10) mBuilder.append('0');
		mBuilder.append(Integer.toString(bytes[i] & 0xFF, 16));
	    }
	}
	return mBuilder.toString();
    }

    /**
     * Packs hex characters four to an int, most significant first. "12345678" fills
     * sData[0]=0x1234 and sData[1]=0x5678 and returns 2, the number of completed groups. sData
     * must start zeroed because digits are ORed in, and it needs ceil(length/4) slots.
     */
    protected static final int AtoHex(int[] sData, char[] bytes) {
	int wLastIndex;
	int buff_counter = 0;
	int temp_buf;

	wLastIndex = bytes.length;
	for (int i = 0; i < wLastIndex; i++) {
	    temp_buf = bytes[i] & 0x0f;

	    // Letters keep their low nibble plus 9. 'A' (0x41) and 'a' (0x61) both give 1 + 9 = 10, so
	    // either case works.
	    if (bytes[i] > '9') 
		temp_buf += 9;

	    sData[buff_counter] |= temp_buf;                                
	    
	    // Every fourth character completes a group and moves on to the next slot. Otherwise the
	    // value shifts left one nibble to make room for the next digit.
	    if (i % 4 == 3)
		buff_counter++;
	    else
		sData[buff_counter] <<= 4;
	}
	return buff_counter++;
    }

    protected static final int toInt32(String szValue, int defaultValue) {
	int nValue = defaultValue;

	if (null != szValue) {
	    try {
		nValue = Integer.parseInt(szValue, 10);
	    } catch (NumberFormatException e) {
		LogUtil.log(0, true, TAG, e.toString());
	    }
	}

	return nValue;
    } // toInt32()

    /**
     * Reads little-endian: start is the index of the most significant byte, and the three bytes
     * before it follow in order. For example, {0x01,0x02,0x03,0x04} with start 3 gives 0x04030201.
     * start must be at least 3. The method returns -1 when bytes is null or start is past the end.
     */
    protected static int integer4(byte[] bytes, int start) {
		int nResult = -1;
		if (null != bytes && bytes.length > start) {
			try {
		    nResult = (int)((bytes[start] & 0xFF) << 24) + ((bytes[start - 1] & 0xFF) << 16) + ((bytes[start - 2] & 0xFF) << 8) + ((bytes[start - 3] & 0xFF) << 0);
		}
		catch (NumberFormatException e) {
		    LogUtil.log(0, true, TAG, e.toString());
		}
    	}
    	return nResult;
    }

    /**
     * Two-byte form: start (at least 1) holds the high byte and start-1 the low byte. {0x34,0x12}
     * with start 1 gives 0x1234.
     */
    protected static int integer2(byte[] bytes, int start) {
		int nResult = -1;
		if (null != bytes && bytes.length > start) {
	    	try {
		    	nResult =((bytes[start] & 0xFF) << 8) + ((bytes[start - 1] & 0xFF) << 0);
	    	}
		catch (NumberFormatException e) {
		    LogUtil.log(0, true, TAG, e.toString());
		}
		}
		return nResult;
    }
    
    /**
     * Same read as integer2 but cast to short, so {0xFF,0xFF} gives -1, the same as the failure
     * value.
     */
    protected static short short2(byte[] bytes, int start) {
		short nResult = -1;
		if (null != bytes && bytes.length > start) {
	    	try {
		    	nResult = (short)(((bytes[start] & 0xFF) << 8) + ((bytes[start - 1] & 0xFF) << 0));
	    	}
		catch (NumberFormatException e) {
		    LogUtil.log(0, true, TAG, e.toString());
		}
		}
		return nResult;
    }

    /**
     * A time of zero or less returns at once. An interrupt ends the sleep early and is only
     * logged.
     */
    protected static void delay(long time) {
		if (time > 0) {
	      	try {
			      Thread.sleep(time);
	      	}
	      	catch (InterruptedException e) {
		      		LogUtil.log(0, true, TAG, e.toString());
	      	}
    	}
    }
    
    /**
     * Turns up to eight hex digits into one int, shifting the first group left by 16 bits.
     * "12345678" gives 0x12345678, while "1234" gives 0x12340000 because the second group stays
     * zero. Strings longer than eight characters, and null, give 0.
     */
    protected static final int makeAccessPwd(String szPwd)
        {
	    LogUtil.log(Log.DEBUG, D, TAG, "makeAccessPwd");
	    int nAccessPwd = 0;
	    if(null != szPwd){
		if(szPwd.length()>8)
		    return nAccessPwd;
		char[] pwd = szPwd.toCharArray();
		// A fresh zeroed array, as AtoHex requires. Its ten slots exceed the two that eight
		// characters can fill.
		int[] pwdByte = new int[10];
		AtoHex(pwdByte, pwd);
		if(szPwd == "0")
		    nAccessPwd = 0x0000;
		else nAccessPwd = pwdByte[0] << 16| pwdByte[1];
	    }
	    return nAccessPwd;
        }
    
    protected static final int makeKillPwd(String szPwd)
        {
	    LogUtil.log(Log.DEBUG, D, TAG, "makeKillPwd");
	    int nAccessPwd = 0;
	    if(null != szPwd){
		if(szPwd.length()>8)
		    return nAccessPwd;
		char[] pwd = szPwd.toCharArray();
		int[] pwdByte = new int[10];
		AtoHex(pwdByte, pwd);
		if(szPwd == "0")
		    nAccessPwd = 0x0000;
		else nAccessPwd = pwdByte[0] << 16| pwdByte[1];
	    }
	    return nAccessPwd;
        }

    /**
     * Produces output only when D is true, and D is false in this class. length is printed but
     * does not limit the dump.
     */
    protected static void printReadByte(byte[] bytes, int length) {
		if(D) {
			String str = bytesToHex(bytes);
			LogUtil.log(Log.DEBUG, true, TAG, str + " <- " + length); 
		}
    }

    protected static void printWriteByte(byte[] bytes, int length) {
	if(D) {
	    String str = bytesToHex(bytes);
	    LogUtil.log(Log.DEBUG, true, TAG, str + " -> " + length);
	}
    }
    
    protected static void printByte(byte[] bytes, int length) {
        if(D) {
            String str = getBytetoString(bytes);
            LogUtil.log(Log.DEBUG, true, TAG, "Value : " + str + ", Length : " + length);
        }
    }
    
    /**
     * Uppercase counterpart of bytesToHex: {0x0A, 0xFF} gives "0AFF".
     */
    protected static String getBytetoString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		if(b != null && b.length > 0 ) {
			for(int i = 0 ; i < b.length ; i++) {
				sb.append(String.format("%02X", b[i] & 0xFF));
			}
		}
		return sb.toString();
    }

    /**
     * Writes each int as four big-endian bytes, so {1, 256} gives 00 00 00 01 00 00 01 00 and the
     * output is 4 × values.length bytes long.
     */
    protected static byte[] integersToBytes(int[] values) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		for(int i=0; i < values.length; ++i)
		{ 
		    try {
				dos.writeInt(values[i]);
		    } catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return baos.toByteArray();
	}

}
