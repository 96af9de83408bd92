/*
 * Maps a client key string to a small integer id: exact matches of KEY_CID_1 and KEY_CID_2 give 1
 * and 2, while null, KEY_DEFAULT or any other string give ID_DEFAULT (0).
 */
package co.kr.veldazo.ser.protocol;

class ClientId {
    private static final String TAG = ClientId.class.getSimpleName();
    private static final boolean debugEnabled = LogUtil.CI;

    protected static final String KEY_DEFAULT = "default";
    protected static final String KEY_CID_1 = "cid1-i02d93k23";
    protected static final String KEY_CID_2 = "cid2-m08d25k73";

    protected static final int ID_DEFAULT = 0;
    protected static final int ID_CID_1 = 1;
    protected static final int ID_CID_2 = 2;

    /**
     * Comparison is exact and case-sensitive, so a key with extra spaces or a different case falls
     * back to 0 instead of failing.
     */
    protected static int getClientID(String key) {
    	LogUtil.log(LogUtil.LV_D, debugEnabled, TAG, "getClientID");
        if (key == null) {
            return ID_DEFAULT;
        } else {
            if (key.equals(KEY_DEFAULT)) {
                return ID_DEFAULT;
            } else if (key.equals(KEY_CID_1)) {
                return ID_CID_1;
            } else if (key.equals(KEY_CID_2)) {
                return ID_CID_2;
            } else {
                return ID_DEFAULT;
            }
        }
    }
}
