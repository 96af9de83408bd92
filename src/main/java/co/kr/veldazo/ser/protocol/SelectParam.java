package co.kr.veldazo.ser.protocol;

/**
 * Select 및 Post-Match 용 파라미터 구조체
 * 
 *
 * @class SelectParam
 */
class SelectParam {
	private static final String TAG = SelectParam.class.getSimpleName();
	private static final boolean D = false;

	/**
	 * The select fields and the *Criteria post-match fields are set independently. Nothing here
	 * checks their ranges or keeps the two groups consistent.
	 */
	private int mBank;		//!< select 할 메모리 위치
	/**
	 * These are shorts, so bit pointers and counts above 32767 cannot be held.
	 */
	private short mBitptr;	//!< 시작 비트 위치
	private short mBitcnt;  //!< mask의 비트 크기
	private String mMask;	//!< 검색할 select mask
	private int mSelEndBit; //!< select 할 마스크의 위치
	
	private int mBankCriteria;		//!< 검색할 postmatch 메모리 위치
	private short mBitcntCriteria; 	//!< postmatch의 mask의 비트 크기
	private short mBitptrCriteria; 	//!< 시작 비트 위치
	/**
	 * Unlike the select side, the post-match side has no String mask. Only this int is kept.
	 */
	private int mIMaskCriteria;	//!< select 할 postmatch 마스크의 위치
	
	/**
	 * This field is not final, so any class in the package can reassign it. It is 64 characters
	 * long, the same as SelectionCriterias.MASK_MAX_SIZE.
	 */
	protected static String EMPTY_MASK = "0000000000000000000000000000000000000000000000000000000000000000";

	/**
	 * 생성자
	 */
	SelectParam() {
		LogUtil.log(3, D, TAG, "SelectParam");
		
		mBank = 0;
		mBitptr = 0;
		mBitcnt = 0;
		// The mask starts as null, so getMask() returns null until setMask() is called.
		mMask = null;
		mSelEndBit = 0;
		mBankCriteria = 0;
		mBitcntCriteria = 0;
		mBitptrCriteria = 0;
		mIMaskCriteria = 0;
	}
	
	
	/**
	 * Resets every field to the constructor's values so one instance can be reused. When a field
	 * is added, update this method and the constructor together.
	 */
	public void Default() {
		LogUtil.log(3, D, TAG, "Default");
		
		mBank = 0;
		mBitptr = 0;
		mBitcnt = 0;
		mMask = null;
		mSelEndBit = 0;
		mBankCriteria = 0;
		mBitcntCriteria = 0;
		mBitptrCriteria = 0;
		mIMaskCriteria = 0;
	}
	

	/**
	 * Select 메모리 위치 구하기
	 * @return Select 메모리 위치
	 * caution ) ISO 18000-6C Specification:
	 *  0x00 : Reserved
	 *  0x01 : EPC (EPC's CRC16 control information)
	 *  0x10 : TID (Tag Identification)
	 *  0x11 : USER user memory 
	 */
	public int getBank() {
		LogUtil.log(3, D, TAG, "getBank");
		return mBank;
	}
	
	/**
	 * Select 메모리 설정
	 * @param v Select 메모리 위치
	 */
	public void setBank(int v) {
		LogUtil.log(3, D, TAG, "setBank");
		// The value is stored as given, with no check against the bank codes listed on getBank().
		mBank = v;
	}
	


	/**
	 * Mask 시작 위치 구하기
	 * @return Mask 시작 위치 (Bit 단위)
	 */
	public short getBitptr() {
		LogUtil.log(3, D, TAG, "getBitptr");
		return mBitptr;
	}

	/**
	 * Mask 시작 위치 설정
	 * @param v Mask 시작 위치
	 */		
	public void setBitptr(short v) {
		LogUtil.log(3, D, TAG, "setBitptr");
		mBitptr = v;
	}

	
	/**
	 * Mask 비트 수 구하기
	 * @return Mask 비트 수
	 */
	public short getBitcnt() {
		LogUtil.log(3, D, TAG, "getBitcnt");
		return mBitcnt;
	}

	/**
	 * Mask 비트 수 설정하기
	 * @param v Mask 비트 수
	 */		
	public void setBitcnt(short v) {
		LogUtil.log(3, D, TAG, "setBitcnt");
		mBitcnt = v;
	}

	

	/**
	 * Mask 값 구하기
	 * @return Mask
	 */
	public String getMask() {
		LogUtil.log(3, D, TAG, "getMask");
		return mMask;
	}
	
	/**
	 * Mask 값 설정하기
	 * @param v Mask
	 */
	public void setMask(String v) {
		LogUtil.log(3, D, TAG, "setMask");
		// The reference is stored as given, and null is accepted.
		mMask = v;
	}


	
	/**
	 * 선택한 Mask 바이트의 끝 위치를 구하기
	 * @return select한 mask의 종료 위치를 반환
	 */
	public int getSelEndbit() {
		LogUtil.log(3, D, TAG, "getSelEndbit");
		return mSelEndBit;
	}
	
	/**
	 * 선택된 Mask 바이트의 끝 위치 설정
	 * @param v Mask 끝 위치
	 */
	public void setSelEndbit(int v) {
		LogUtil.log(3, D, TAG, "setSelEndbit");
		mSelEndBit = v;
	}
	
	

	/**
	 * Select 메모리 위치 구하기
	 * @return Select 메모리 위치
	 * caution ) ISO 18000-6C Specification:
	 *  0x00 : Reserved
	 *  0x01 : EPC (EPC's CRC16 control information)
	 *  0x10 : TID (Tag Identification)
	 *  0x11 : USER user memory 
	 */
	public int getBankCriteria() {
		LogUtil.log(3, D, TAG, "getBankCriteria");
		return mBankCriteria;
	}
	
	/**
	 * Select 메모리 설정
	 * @param v Select 메모리 위치
	 */
	public void setBankCriteria(int v) {
		LogUtil.log(3, D, TAG, "setBankCriteria");
		mBankCriteria = v;
	}
	
	
	/**
	 * Mask 시작 위치 구하기
	 * @return Mask 시작 위치 (Bit 단위)
	 */
	public short getBitptrCriteria() {
		LogUtil.log(3, D, TAG, "getBitptrCriteria");
		return mBitptrCriteria;
	}

	/**
	 * Mask 시작 위치 설정
	 * @param v Mask 시작 위치
	 */		
	public void setBitptrCriteria(short v) {
		LogUtil.log(3, D, TAG, "setBitptrCriteria");
		mBitptrCriteria = v;
	}
	
	/**
	 * Mask 비트 수 구하기
	 * @return Mask 비트 수
	 */
	public short getBitcntCriteria() {
		LogUtil.log(3, D, TAG, "getBitcntCriteria");
		return mBitcntCriteria;
	}

	/**
	 * Mask 비트 수 설정하기
	 * @param v Mask 비트 수
	 */		
	public void setBitcntCriteria(short v) {
		LogUtil.log(3, D, TAG, "setBitcntCriteria");
		mBitcntCriteria = v;
	}

	
	
	/**
	 * 선택한 Mask 바이트의 끝 위치를 구하기
	 * @return select한 mask의 종료 위치를 반환
	 */
	public int getIntMaskCriteria() {
		LogUtil.log(3, D, TAG, "getIntMaskCriteria");
		return mIMaskCriteria;
	}
	
	/**
	 * 선택된 Mask 바이트의 끝 위치 설정
	 * @param v Mask 끝 위치
	 */
	public void setIntMaskCriteria(int v) {
		LogUtil.log(3, D, TAG, "setIntMaskCriteria");
		mIMaskCriteria = v;
	}
}
