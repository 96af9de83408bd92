/*
 * Splits a packed 32-bit MAC version into four 8-bit fields: major in the top byte, then minor and
 * maintenance, with release in the lowest byte. Each getter shifts the value right by its field's
 * offset and masks it to 8 bits. For example, 0x01020304 gives major 1, minor 2, maintenance 3 and
 * release 4.
 */
package co.kr.veldazo.ser.protocol;

class MACVersionHelper {
	private static final int MAC_VER_REL_SIZE 		= 8;
	private static final int MAC_VER_MAINT_SIZE 	= 8;
	private static final int MAC_VER_MIN_SIZE 		= 8;
	private static final int MAC_VER_MAJ_SIZE 		= 8;
	private static final int MAC_VER_REL_SHIFT 		= 0;
	private static final int MAC_VER_MAINT_SHIFT 	= MAC_VER_REL_SHIFT  + MAC_VER_REL_SIZE;	
	private static final int MAC_VER_MIN_SHIFT 		= MAC_VER_MAINT_SHIFT  + MAC_VER_MAINT_SIZE;
	/**
	 * The resulting offsets are 0, 8, 16 and 24 for release, maintenance, minor and major.
	 */
	private static final int MAC_VER_MAJ_SHIFT 		= MAC_VER_MIN_SHIFT  + MAC_VER_MIN_SIZE;

	private static int CREATE_MASK(int si) //(((uint)-1) >> (word_bitsize - (si)))
	{
		// The unsigned shift leaves size low one-bits, so size 8 gives 0xFF. Java takes the shift
		// distance mod 32, so a size of 0 would give all ones, not zero.
		return (-1) >>> (32-si); 
	}
	private static int BIT_FIELD_EXTRACT(int rv, int si, int sh) //(((uint)(rv) >> (sh)) & (mask))
	{
		// The signed shift copies the sign bit for negative values, but the mask clears those
		// bits. So 0xFF000000 still yields a major of 255.
		return (rv >> sh) & CREATE_MASK(si);
	}
	private static int MAC_VER_GET_REL(int rv)
	{
		return BIT_FIELD_EXTRACT(rv, MAC_VER_REL_SIZE, MAC_VER_REL_SHIFT);
	}
	private static int MAC_VER_GET_MAINT(int rv)
	{
		return BIT_FIELD_EXTRACT(rv, MAC_VER_MAINT_SIZE, MAC_VER_MAINT_SHIFT);
	}
	private static int MAC_VER_GET_MIN(int rv)
	{
		return BIT_FIELD_EXTRACT(rv, MAC_VER_MIN_SIZE, MAC_VER_MIN_SHIFT);
	}
	private static int MAC_VER_GET_MAJ(int rv)
	{
		return BIT_FIELD_EXTRACT(rv, MAC_VER_MAJ_SIZE, MAC_VER_MAJ_SHIFT);
	}
	//Get MAC Major version
	public static int getMajor(int macVersion)
	{
		return MAC_VER_GET_MAJ(macVersion);
	}
	//Get MAC Minor version
	public static int getMinor(int macVersion)
	{
		return MAC_VER_GET_MIN(macVersion);
	}

	//Get MAC Maintenance version
	public static int getMaintenance(int macVersion)
	{
		return MAC_VER_GET_MAINT(macVersion);
	}
	//Get MAC Release version
	public static int getRelease(int macVersion)
	{
		return MAC_VER_GET_REL(macVersion);
	}
}
