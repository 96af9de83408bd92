package co.kr.veldazo.ser.protocol;

import java.util.ArrayList;

/**
 * <pre>
 * 	SelectionCriteria (인식대상태그를 선별하는 조건의 집합)을 설정하는 클래스 입니다.
 *  
 *  최소 {@code CRITERIA_MIN_COUNT}, 최대 {@code CRITERIA_MAX_COUNT} 개의 조건을 설정 할 수 있습니다.
 *  각각의 Criteria는 우선순위가 있으므로, 입력및 제거할 때 순서에 신경 써야합니다.
 *  조건적용 방법은 Device에 따라 다릅니다.
 * 
 * 	Criteria은 Tag Filter MSK (Mask, Bank, Bank MSK Offset, CMP Enable/Disable, Trunc Enable/Disable) 입니다.
 * 
 * </pre>
 */
public class SelectionCriterias implements Cloneable{
	/**
	 * SelectionCriteria의 최소 등록 가능 개수
	 */
	public final static int CRITERIA_MIN_COUNT = 1;
	/**
	 * SelectionCriteria의 최대 등록 가능 개수
	 */
	public final static int CRITERIA_MAX_COUNT = 8;
	/**
	 * Mask의 최대 길이
	 */
	public final static int MASK_MAX_SIZE = 64; 
	
	
	/** Criteria를 설정하기 위해 입력하는 RFID 메모리 타입 */
	public static class SCMemType {
		/** EPC에 Mask적용 */
		public final static int EPC = 1;
		/** TID에 Mask적용 */
		public final static int TID = 2;
		/** USER에 Mask적용 */
		public final static int USER = 3;
	}
	/** Criteria를 설정하기위해 입력하는 ACTION 타입 */
	public static class SCActionType {
		/** 0 : on match , assert SLI. or assert INVA. on non-match, deassert SLI. or assert INVB. **/
		public final static short ASLINVA_DSLINVB = 0x0000;
		/** 1 : on match, assert SLI. or assert INVA. on non-match , deassert SLI. or assert INVA.  **/
		public final static short ASLINVA_NOTHING = 0x0001;
		/** 2 : on match, do nothing. on non-match, deassert SLI. or assert INVB.  **/
		public final static short NOTHING_DSLINVB = 0x0002;
		/** 3 : on match, negate SLI. or nothing. on non-match, do nothing.  **/
		public final static short NSLINVS_NOTHING = 0x0003;
		/** 4 : on match, deassert SLI. or assert INVB. on non-match, assert SLI. or assert INVA  **/
		public final static short DSLINVB_ASLINVA = 0x0004;
		/** 5 : on match, deassert SLI. or assert INVB. on non-match, do nothing.  **/
		public final static short DSLINVB_NOTHING = 0x0005;
		/** 6 : on match, do nothing. on non-match, assert SLI. or assert INVA.  **/
		public final static short NOTHING_ASLINVA = 0x0006;
		/** 7 : on match, do nothing. on non-match, negate SLI. or nothing.  **/
		public final static short NOTHING_NSLINVS = 0x0007;
	}
	public static class Result {
		public static final int SUCCESS = 0;
		public static final int CRITERIA_COUNT_ERROR = -1;
		public static final int MEMTYPE_ERROR = -2;
		public static final int ACTION_ERROR = -3;
		public static final int MASK_ERROR = -4;
		public static final int START_POS_ERROR = -5;
		public static final int MASK_LENGTH_BIT_ERROR = -6;
	}
	
	/**
	 * Insertion order is the priority order. This class has no remove method, so callers who need
	 * to reorder or drop entries must edit the list returned by getCriteria().
	 */
	private ArrayList<Criteria> mCriteriaList = new ArrayList<Criteria>();
	
	
	/**
	 * 기본 생성자
	 */
	public SelectionCriterias() {
		
	}
	
	/**
	 * Criteria 리스트 반환
	 * @return Criteria 리스트
	 */
	public ArrayList<Criteria> getCriteria() {
		// This returns the live list, not a copy. Entries added through it skip makeCriteria's
		// checks and the CRITERIA_MAX_COUNT limit.
		return this.mCriteriaList;
	}
	
	/**
	 * Criteria 생성
	 * 
	 * @param scMemType
	 *            {@code SelectionCriterias.SCMemType}
	 * @param mask
	 * 			패턴 마스크 문자열
	 * @param selectStartPosByte
	 * 			필터링을 진행할 byte 위치(start 0). 16byte 넘지 않도록 설정해야 함.
	 * 			필터링 bit 개수에 따라 byte 위치를 설정해야 함.
	 * 	63 : 현재 하드웨어 성능으로 인해 미사용(32bit*2=64)
	 * @param selectMaskLengthBit
	 * 			필터링할 bit 개수
	 * 
	 * @param scActionType
	 *            {@code SelectionCriterias.SCActionType}
	 * @return {@code SelectionCriterias.Result}
	 */
	public int makeCriteria(int scMemType, String mask, int selectStartPosByte, int selectMaskLengthBit, int scActionType) {
		// When the list is already full, CRITERIA_COUNT_ERROR is returned before any argument is
		// checked.
		if (mCriteriaList != null && mCriteriaList.size() < CRITERIA_MAX_COUNT) {
			if( scMemType > SCMemType.USER || scMemType < SCMemType.EPC) {
				return Result.MEMTYPE_ERROR;
			}
			
			if( scActionType < SCActionType.ASLINVA_DSLINVB || scActionType > SCActionType.NOTHING_NSLINVS) {
				return Result.ACTION_ERROR;
			}
			
			if( mask == null) {
				return Result.MASK_ERROR;
			}
			
			// Each mask character counts as 4 bits, so a 64-character mask
			// is 256 bits. The length must be even, so an empty mask passes.
			if( mask.length() > MASK_MAX_SIZE) {
				return Result.MASK_ERROR;
			}
			
			if(mask.length() % 2 != 0) {
				return Result.MASK_ERROR;
			}
			
			// The start position and the mask share one 64-character window. For example, a
			// 16-character mask allows starts 0 to 48, and the start must also be even.
			if( selectStartPosByte < 0 || selectStartPosByte > MASK_MAX_SIZE - mask.length()) {
				return Result.START_POS_ERROR;
			}
			
			if( selectStartPosByte % 2 > 0 ) { 
				return Result.START_POS_ERROR;
			}
			
			// A length of 0 is accepted. The upper limit is the full mask, for example 32 bits for
			// an 8-character mask.
			if( selectMaskLengthBit < 0 || selectMaskLengthBit > (mask.length()*4)) {
				return Result.MASK_LENGTH_BIT_ERROR;
			}
			
			// The start is converted from characters to bits (×4), and EPC adds 16 bits more. For
			// example, EPC start 4 becomes 32, and TID start 4 becomes 16. getSelectStartPosByte()
			// reverses this.
			selectStartPosByte *= 4;
			if( scMemType == SelectionCriterias.SCMemType.EPC ) {
				selectStartPosByte += 16;
			} 
			mCriteriaList.add(new Criteria(scMemType, mask, selectStartPosByte, selectMaskLengthBit, scActionType));
			
			return Result.SUCCESS;
		}
		return Result.CRITERIA_COUNT_ERROR;
	}
	
	/**
	 * 복사본 생성
	 * @throws CloneNotSupportedException
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		SelectionCriterias tmp = (SelectionCriterias) super.clone();
		// The list is new but holds the same Criteria objects. Being inner-class instances, they
		// still belong to the original outer object.
		tmp.mCriteriaList = new ArrayList<Criteria>(getCriteria()); // 원본과 공유하지 않는 리스트 사본
		return tmp;
	}
	
	/**
	 *  태그검색시 필터링에 적용될 Criteria 클래스입니다.
	 */
	public class Criteria {
		/**
		 * This holds an SCMemType value (1 to 3) as passed to makeCriteria.
		 */
		private int mRFMemType; 				//!< 사용할 메모리 영역 (word block 단위, 12-bit address)
		/**
		 * Despite its name, this holds the bit offset after the conversion in makeCriteria.
		 */
		private int mSelectStartPosByte; 		//!< select의 시작위치 (word block 값이 4의 배수, 0-bit address, 0 to 1008)
		private int mSelectMaskLengthBit; 		//!< mask의 길이 (word block 값이 4의 배수, 0-bit address, 0 to 1008)
		private int mRFSelActionType; 			//!< 사용할 select의 동작 정의, allowed values is 0 to 7
		private String mMask; 					//!< mask 값
		private int mBitcnt; 		//!< mask 문자열의 비트 수
		
		
		/**
		 * 생성자
		 * @param RFMemType
		 * 			Bank 메모리 타입.{@code SelectionCriterias.SCMemType}
		 * @param selectMask
		 * 			Bank안에서 검색을 할 Mask 문자열.
		 * @param selectStartPosByte
		 * 			Mask의 시작위치. 0 ~ 1008 bit
		 * @param selectMaskLengthBit
		 * 			시작위치에서 Mask의 길이.
		 * @param RFSelActionType
		 * 			Tag 필터링시 동작에 대한 명시. {@code SelectionCriterias.SCActionType}
		 */
		protected Criteria(int RFMemType, String selectMask, int selectStartPosByte, int selectMaskLengthBit, int RFSelActionType) {
			this.mRFMemType = RFMemType;
			this.mMask = selectMask;
			this.mSelectStartPosByte = selectStartPosByte;
			this.mSelectMaskLengthBit = selectMaskLengthBit;
			this.mRFSelActionType = RFSelActionType;
			// mBitcnt is always the mask length ×4, independent of selectMaskLengthBit. A null
			// mask throws here, and makeCriteria rejects null before reaching this point.
			this.mBitcnt = selectMask.length() * 4;
		}

		/**
		 * Select할 Bank를 반환
		 * @return 설정한 select의 메모리 위치 {@code SelectionCriterias.SCMemType}
		 */
		public final int getSelectMemType() {
			return this.getBank();
		}

		/**
		 * 설정된 select mask의 값을 문자열로 반환
		 * 
		 * @return the selectMask
		 */
		public final String getSelectMask() {
			return this.getMask();
		}


		/**
		 * EPC는 실제 bit position에서 16을 뺀 뒤, 다른 Bank는 실제 bit position을
		 * 그대로 4로 나눈 위치를 반환한다.
		 * @return mask의 시작위치 정보
		 */
		public final short getSelectStartPosByte() {
			// Undoes the makeCriteria conversion. For example, EPC 32 becomes (32-16)/4 = 4, and
			// TID 16 becomes 4.
			int startPos = this.getBitptr();
			if( this.mRFMemType == SCMemType.EPC ) {
				startPos -= 16;
			}
			startPos /= 4; 
			return (short) startPos;
		}
		

		/**
		 * Mask의 길이를 bit 단위로 계산.
		 * @return mask의 bit 길이
		 */
		public final int getSelectMaskLengthBit() {
			// Returns selectMaskLengthBit as it was passed in, not a value derived from the mask.
			return this.getSelEndbit();
		}

		/**
		 * 설정된 select의 동작을 반환한다.
		 * @return select 동작
		 * 
		 */
		public final int getSelectAction() {
			return this.getAction();
		}

		protected final int getBank() {
			return this.mRFMemType;
		}

		protected final String getMask() {
			return this.mMask;
		}

		protected final int getBitptr() {
			return this.mSelectStartPosByte;
		}

		protected final int getAction() {
			return this.mRFSelActionType;
		}

		protected short getBitcnt() {
			return (short)this.mBitcnt;
		}

		protected short getSelEndbit() {
			return (short)this.mSelectMaskLengthBit;
		}
	}
}
