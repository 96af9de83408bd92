/*
 * Holds the library version string and an ascending series of sled version numbers as constants
 * for the package.
 */
package co.kr.veldazo.ser.protocol;

class VerInfo {
	protected static final String VERSION = "5.09.13.5";

		protected static final int SLED_VERSION_1 				= 20160330;
		protected static final int SLED_VERSION_2 				= 20160523;
		protected static final int SLED_VERSION_3 				= 20160608;
		protected static final int SLED_VERSION_4 				= 20160628;
		protected static final int SLED_VERSION_5 				= 20160704;
		protected static final int SLED_VERSION_6 				= 20160725;
		protected static final int SLED_VERSION_7 				= 20161104;
		protected static final int SLED_VERSION_8 				= 20161216;
		
		/**
		 * Larger than every SLED_VERSION_n value above it.
		 */
		protected static final int SLED_VERSION_END 			= 30000000;
}
