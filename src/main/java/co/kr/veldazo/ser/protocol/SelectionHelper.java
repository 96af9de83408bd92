package co.kr.veldazo.ser.protocol;

/**
 * 
 * 하드웨어 레지스터 매크로 정의
 *
 * 
 */
class SelectionHelper {
	private static final String TAG = SelectionHelper.class.getSimpleName();
	private static final boolean D = false;

	/**
	 * 대상값 continuous bit에서 지정된 비트만큼의 continuous bit 위치를 반환.
	 * @param va
	 * 			대상값
	 * @param size
	 * 			비트 수
	 * @param shift
	 * 			시작 위치
	 * @return
	 * 			지정된 비트만큼의 continuous bit 위치
	 */
	protected static final int BIT_FIELD_CREATE(int va, int size, int shift) { 
		LogUtil.log(3, D, TAG, "BIT_FIELD_CREATE");
		// Keeps the low size bits of va and moves them up to shift, zero-filling because >>> is
		// unsigned. Example: va 5, size 2, shift 7 gives 5&3=1, then 0x80. With size 0 the shift
		// is 32, which Java reduces to 0, so all bits of va pass. Bits pushed past bit 31 are
		// lost.
		return ((va) & (0xFFFFFFFF >>> (32 - (size)))) << (shift);
	}

	/**
	 * query config rfu1 영역 비트 위치를 구하기(공식스펙 필드 명).
	 * @param va
	 * 		자리수(4)
	 * @return
	 * 		query config rfu1 영역 비트 위치.(0 ~ 3)
	 */
	protected static final int HST_QUERY_CFG_RFU1(int va) {
		LogUtil.log(3, D, TAG, "HST_QUERY_CFG_RFU1");
		// Bits 0 to 3.
		return BIT_FIELD_CREATE((va), Constants.HST_QUERY_CFG_RFU1_SIZE, Constants.HST_QUERY_CFG_RFU1_SHIFT);
	}

	/**
	 * query config rfu2 영역 비트 위치를 구하기(공식스펙 필드 명).
	 * @param va
	 * 		자리수(23)
	 * @return
	 *      query config rfu2 영역 비트 위치.(9 ~ 31)
	 */
	protected static final int HST_QUERY_CFG_RFU2(int va) {
		LogUtil.log(3, D, TAG, "HST_QUERY_CFG_RFU2");
		// Bits 9 to 31. 23 plus 9 fills the word to the top bit.
		return BIT_FIELD_CREATE((va), Constants.HST_QUERY_CFG_RFU2_SIZE, Constants.HST_QUERY_CFG_RFU2_SHIFT);
	}

	/**
	 * query config target 영역 비트 위치를 구하기(공식스펙 필드 명).
	 * @param va
	 * 			자리수(1)
	 * @return
	 * 		query config target 영역 비트 위치.(4 ~ 4)
	 */
	protected static final int HST_QUERY_CFG_TARG(int va) {
		LogUtil.log(3, D, TAG, "HST_QUERY_CFG_TARG");
		// Bit 4 only, so only the low bit of va is kept.
		return BIT_FIELD_CREATE((va), Constants.HST_QUERY_CFG_TARG_SIZE, Constants.HST_QUERY_CFG_TARG_SHIFT);
	}

	/**
	 * query config sess 영역 비트 위치를 구하기(공식스펙 필드 명).
	 * @param va
	 * 			자리수(2)
	 * @return
	 * 			query config sess 영역 비트 위치.(5 ~ 6)
	 */
	protected static final int HST_QUERY_CFG_SESS(int va) {
		LogUtil.log(3, D, TAG, "HST_QUERY_CFG_SESS");
		// Bits 5 and 6, values 0 to 3. For example, va 2 gives 0x40.
		return BIT_FIELD_CREATE((va), Constants.HST_QUERY_CFG_SESS_SIZE, Constants.HST_QUERY_CFG_SESS_SHIFT);
	}

	/**
	 * query config select 영역 비트 위치를 구하기(공식스펙 필드 명).
	 * @param va
	 * 			자리수(2)
	 * @return
	 * 			query config select 영역 비트 위치.(7 ~ 8)
	 */
	protected static final int HST_QUERY_CFG_SEL(int va) {
		LogUtil.log(3, D, TAG, "HST_QUERY_CFG_SEL");
		// Bits 7 and 8. For example, va 3 gives 0x180.
		return BIT_FIELD_CREATE((va), Constants.HST_QUERY_CFG_SEL_SIZE, Constants.HST_QUERY_CFG_SEL_SHIFT);
	}

	/**
	 * tag mask bank bank 영역 비트 위치를 구하기(공식스펙 필드 명).
	 * @param mSelectbank 
	 * 			asid와 gen을 위한 메모리 영역
	 * @return
	 * 			tag mask bank bank의 비트 위치(0 ~ 1)
	 */
	protected static final int HST_TAGMSK_BANK_BANK(int mSelectbank) {
		LogUtil.log(3, D, TAG, "HST_TAGMSK_BANK_BANK");
		// Only the low 2 bits of the bank value are kept.
		return BIT_FIELD_CREATE((mSelectbank), Constants.HST_TAGMSK_BANK_BANK_SIZE, Constants.HST_TAGMSK_BANK_BANK_SHIFT);
	}

	/**
	 * tag mask bank rfu1 영역 비트 위치를 구하기(공식스펙 필드 명).
	 * @param va
	 * 			자리수(2)
	 * @return
	 * 			tag mask bank rfu1의 비트 위치(0 ~ 1)
	 */
	protected static final int HST_TAGMSK_BANK_RFU1(int va) {
		LogUtil.log(3, D, TAG, "HST_TAGMSK_BANK_RFU1");
		return BIT_FIELD_CREATE((va), 2, 0);
	}

	/**
	 *  tag mask ptr len 영역 비트 위치를 구하기(공식스펙 필드 명).
	 * @param mSelectlen
	 * 			asid와 gen을 위한 mask의 길이
	 * @return
	 * 			tag mask ptr len 영역 비트 위치.(0 ~ 7)

	 */
	protected static final int HST_TAGMSK_LEN_LEN(int mSelectlen) {
		LogUtil.log(3, D, TAG, "HST_TAGMSK_LEN_LEN");
		// Bits 0 to 7, so a length above 255 loses its high bits. For example, 256 becomes 0.
		return BIT_FIELD_CREATE((mSelectlen), Constants.HST_TAGMSK_LEN_LEN_SIZE, Constants.HST_TAGMSK_LEN_LEN_SHIFT);
	}

	/**
	 * mask의 길이 중 RFU 필드 비트 위치를 구하기
	 * @param va
	 * 			자리수(24)
	 * @return
	 * 			mask의 길이의 비트 RFU 위치(8 ~ 31)
	 */
	protected static final int HST_TAGMSK_LEN_RFU1(int va) {
		LogUtil.log(3, D, TAG, "HST_TAGMSK_LEN_RFU1");
		return BIT_FIELD_CREATE((va), Constants.HST_TAGMSK_LEN_RFU1_SIZE, Constants.HST_TAGMSK_LEN_RFU1_SHIFT);
	}

	/**
	 * 한자리수에 대한 비트 발생 영역을 구하기
	 * @param sh
	 * 			시작위치.
	 * @return
	 * 			한 자리수에 대한 비트 생성 영역
	 */
	protected static final int CREATE_1BIT_MASK(int sh) { 
		LogUtil.log(3, D, TAG, "CREATE_1BIT_MASK");
		// Java takes sh modulo 32. A shift of 31 yields a negative int.
		return 0x1 << (sh); 
	}

	/**
	 * tag mask desc cfg enabled 설정 값 구하기
	 * @return
	 * 			tag mask desc cfg enabled 설정 값. 0x0001 설정
	 */
	protected static final int HST_TAGMSK_DESC_CFG_ENABLED() {
		LogUtil.log(3, D, TAG, "HST_TAGMSK_DESC_CFG_ENABLED");
		// Bit 0, value 0x1.
		return CREATE_1BIT_MASK(Constants.HST_TAGMSK_DESC_CFG_ENABLE_SHIFT);
	}

	/**
	 * tag mask desc cfg target 설정값 구하기
	 * @param va
	 * 			3자리
	 * @return
	 * 			tag mask desc cfg target 설정값
	 */
	protected static final int HST_TAGMSK_DESC_CFG_TARGET(int va) {
		LogUtil.log(3, D, TAG, "HST_TAGMSK_DESC_CFG_TARGET");
		// Bits 1 to 3.
		return BIT_FIELD_CREATE((va), Constants.HST_TAGMSK_DESC_CFG_TARGET_SIZE, Constants.HST_TAGMSK_DESC_CFG_TARGET_SHIFT);
	}

	/**
	 * tag mask desc cfg action 설정값 구하기
	 * @param va
	 * 			3자리
	 * @return
	 * 			tag mask desc cfg action 설정값
	 */
	protected static final int HST_TAGMSK_DESC_CFG_ACTION(int va) {
		LogUtil.log(3, D, TAG, "HST_TAGMSK_DESC_CFG_ACTION");
		// Bits 4 to 6. The 3-bit width covers exactly the SCActionType range 0 to 7. For example,
		// action 5 gives 0x50.
		return BIT_FIELD_CREATE((va), Constants.HST_TAGMSK_DESC_CFG_ACTION_SIZE, Constants.HST_TAGMSK_DESC_CFG_ACTION_SHIFT);
	}

	/**
	 * tag mask desc cfg trunc enabled 설정값 구하기
	 * @param va
	 * 				자리수
	 * @return
	 * 				tag mask desc cfg trunc 설정값
	 */
	protected static final int HST_TAGMSK_DESC_CFG_TRUNC_ENABLED(int va) {
		LogUtil.log(3, D, TAG, "HST_TAGMSK_DESC_CFG_TRUNC_ENABLED");
		return CREATE_1BIT_MASK(Constants.HST_TAGMSK_DESC_CFG_TRUNC_SHIFT);
	}

	/**
	 * tag mask desc cfg rfu1 설정값 구하기
	 * @param va
	 * 				자리수
	 * @return
	 * 				tag mask desc cfg rfu1 설정값
	 */
	protected static final int HST_TAGMSK_DESC_CFG_RFU1(int va) {
		LogUtil.log(3, D, TAG, "HST_TAGMSK_DESC_CFG_RFU1");
		return BIT_FIELD_CREATE((va), Constants.HST_TAGMSK_DESC_CFG_RFU1_SIZE, Constants.HST_TAGMSK_DESC_CFG_RFU1_SHIFT);
	}

	/**
	 * word를 기준으로 특정 위치에 한자리수의 비트를 생성하여 반환 
	 * @param rv
	 * 			word
	 * @param sh
	 * 			시작위치
	 * @return
	 * 			지정된 값으로 한자리수의 비트를 생성.
	 */
	protected static final int REGISTER_SET_BIT(int rv, int sh) {
		LogUtil.log(3, D, TAG, "REGISTER_SET_BIT");
		// rv is a copy, so the compound assignment only shapes the return value. The caller must
		// use the result.
		return rv |= CREATE_1BIT_MASK(sh);
	}

	/**
	 * word를 기준으로 특정 위치의 한자리수 비트를 클리어.
	 * @param rv
	 * 			word
	 * @param sh
	 * 			시작위치
	 * @return
	 * 			지정된 위치의 비트를 클리어한 값.
	 */
	protected static final int REGISTER_CLR_BIT(int rv, int sh) {
		LogUtil.log(3, D, TAG, "REGISTER_CLR_BIT");
		// As above, only the returned value has the bit cleared.
		return rv &= (~CREATE_1BIT_MASK(sh));
	}

	/**
	 * auto select enable 설정값 반환(14번째 비트 설정), Inventory config algo
	 * @param rv
	 * 			inventory config algo
	 * @return
	 * 			auto select enable 설정값
	 */
	protected static final int HST_INV_CFG_SET_AUTOSEL_ENABLED(int rv) {
		LogUtil.log(3, D, TAG, "HST_INV_CFG_SET_AUTOSEL_ENABLED");
		// Bit 14, value 0x4000.
		return REGISTER_SET_BIT((rv), Constants.HST_INV_CFG_AUTOSEL_SHIFT);
	}

	/**
	 * auto select disable 설정값 반환(14번째 비트 해제), Inventory config algo
	 * @param rv
	 * 			inventory config algo
	 * @return
	 * 			auto select disable 설정값
	 */
	protected static final int HST_INV_CFG_SET_AUTOSEL_DISABLED(int rv) {
		LogUtil.log(3, D, TAG, "HST_INV_CFG_SET_AUTOSEL_DISABLED");
		return REGISTER_CLR_BIT((rv), Constants.HST_INV_CFG_AUTOSEL_SHIFT);
	}

	/**
	 * 공식스펙 문서의 마스크 bit position 구하기 (ex) 0xFFFFFFFF >>32-3== 0x00000007
	 * 
	 * @param si
	 *            bit size
	 * @return bit position 값을 리턴
	 */
	protected static final int CREATE_MASK(int si) {
		LogUtil.log(3, D, TAG, "CREATE_MASK");
		// si should be 1 to 32. An si of 0 shifts by 32, which Java reduces to 0, giving all ones
		// instead of an empty mask.
		return ((0xFFFFFFFF) >>> (32 - (si)));
	}

	/**
	 * bit position 값을 마스크하도록 한다.
	 * @param si
	 *            bit size
	 * @param sh
	 *            마스크를 시작하는 위치(비트맵)
	 * @return 마스크한 결과 반환
	 */
	protected static final int BIT_FIELD_MASK(int si, int sh) {
		LogUtil.log(3, D, TAG, "BIT_FIELD_MASK");
		// Example: si 8, sh 6 gives 0xFF << 6 = 0x3FC0.
		return ((CREATE_MASK(si)) << sh);
	}

	/**
	 * 비트 연산을 이용하여 설정값(비트단위)으로 지정된 위치로 시작하여 비트 길이만큼 가공.
	 * rv is passed by value, so the updated word is returned.
	 * @param rv
	 *            word 데이터(+ Big endian)
	 * @param va
	 *            값
	 * @param si
	 *            bit size
	 * @param sh
	 *            클리어 시작 위치
	 */
	protected static final int REGISTER_SET_VALUE(int rv, int va, int si, int sh) {
		LogUtil.log(3, D, TAG, "REGISTER_SET_VALUE");
		rv &= ~BIT_FIELD_MASK((si), (sh));
		rv |= BIT_FIELD_CREATE((va), (si), (sh));
		return rv;
	}

	/**
	 * 8비트로 지정된 값을 word데이터에서 지정된 위치로 맞춤.
	 * @param rv
	 * 			word
	 * @param va
	 * 			값
	 */
	protected static final int HST_INV_CFG_SET_REP(int rv, int va) {
		LogUtil.log(3, D, TAG, "HST_INV_CFG_SET_REP");
		return REGISTER_SET_VALUE((rv), (va), Constants.HST_INV_CFG_REP_SIZE, Constants.HST_INV_CFG_REP_SHIFT);
	}

	/**
	 * 6비트 필드를 생성하여 반환.
	 * @param va
	 * 			비트 생성 값
	 * @return
	 * 			생성된 비트
	 */
	protected static final int REGISTER_CLR_BIT(int va) {
		LogUtil.log(3, D, TAG, "REGISTER_CLR_BIT");
		// This one-argument overload builds a 6-bit field (0 to 63) at bit 0. The two-argument
		// REGISTER_CLR_BIT clears a single bit instead.
		return BIT_FIELD_CREATE((va),6,0);
	}

	/**
	 * algo 값 구하기
	 * @param va
	 * 			설정값
	 * @return
	 * 			algo 값
	 */
	protected static final int HST_INV_CFG_ALGO(int va) {
		LogUtil.log(3, D, TAG, "HST_INV_CFG_ALGO");
		// With two arguments this resolves to the bit-clearing overload, so the result is va with
		// bit 14 cleared.
		return REGISTER_CLR_BIT((va),14);
	}

	/**
	 * 반복(repetitive) 값 구하기
	 * @param va
	 * 			설정값
	 * @return
	 * 			reptitive 값
	 */
	protected static final int HST_INV_CFG_REP(int va) {
		LogUtil.log(3, D, TAG, "HST_INV_CFG_REP");
		// Bits 6 to 13. For example, va 1 gives 0x40.
		return BIT_FIELD_CREATE((va), Constants.HST_INV_CFG_REP_SIZE, Constants.HST_INV_CFG_REP_SHIFT);
	}

	/**
	 * 구성 중에 rfu1 값 구하기
	 * @param va
	 * 			설정값
	 * @return
	 * 			inventory config rfu1 값
	 */
	protected static final int HST_INV_CFG_RFU1(int va) {
		LogUtil.log(3, D, TAG, "HST_INV_CFG_RFU1");
		// Bits 15 to 31.
		return BIT_FIELD_CREATE((va), Constants.HST_INV_CFG_RFU1_SIZE, Constants.HST_INV_CFG_RFU1_SHIFT);
	}
	
	/**
	 * 알고리즘 0번째 parameter에서 startq 크기 구하기(골드카드 알고리즘 설정 용)
	 * @param va
	 * 			설정값
	 * @return
	 * 			alg parameter 0번째 bit에서 algo startq
	 */
	protected static final int HST_INV_ALG_PARM_0_ALGO1_STARTQ(int va) {
		LogUtil.log(3, D, TAG, "HST_INV_ALG_PARM_0_ALGO1_STARTQ");
		// The Q fields are 4 bits each: startq at bits 0-3, maxq at 4-7, minq at 8-11. For
		// example, startq 4, maxq 15, minq 0 OR together to 0xF4.
		return BIT_FIELD_CREATE((va), Constants.HST_INV_ALG_PARM_0_ALGO1_STARTQ_SIZE, Constants.HST_INV_ALG_PARM_0_ALGO1_STARTQ_SHIFT);
	}

	/**
	 * 알고리즘 0번째 parameter에서 maxq 크기 구하기(골드카드 알고리즘 설정 용)
	 * @param va
	 * 			설정값
	 * @return
	 * 			alg parameter 0번째 bit에서 algo maxq
	 */
	protected static final int HST_INV_ALG_PARM_0_ALGO1_MAXQ(int va) {
		LogUtil.log(3, D, TAG, "HST_INV_ALG_PARM_0_ALGO1_MAXQ");
		return BIT_FIELD_CREATE((va), Constants.HST_INV_ALG_PARM_0_ALGO1_MAXQ_SIZE, Constants.HST_INV_ALG_PARM_0_ALGO1_MAXQ_SHIFT);
	}

	/**
	 * 알고리즘 0번째 parameter에서 minq 크기 구하기(골드카드 알고리즘 설정 용)
	 * @param va
	 * 			설정값
	 * @return
	 * 			alg parameter 0번째 bit에서 algo minq
	 */
	protected static final int HST_INV_ALG_PARM_0_ALGO1_MINQ(int va) {
		LogUtil.log(3, D, TAG, "HST_INV_ALG_PARM_0_ALGO1_MINQ");
		return BIT_FIELD_CREATE((va), Constants.HST_INV_ALG_PARM_0_ALGO1_MINQ_SIZE, Constants.HST_INV_ALG_PARM_0_ALGO1_MINQ_SHIFT);
	}

	/**
	 * 알고리즘 0번째 parameter에서 tmult 크기 구하기(골드카드 알고리즘 설정 용)
	 * @param va
	 * 			설정값
	 * @return
	 * 			alg parameter 0번째 bit에서 algo tmult
	 */
	protected static final int HST_INV_ALG_PARM_0_ALGO1_TMULT(int va) {
		LogUtil.log(3, D, TAG, "HST_INV_ALG_PARM_0_ALGO1_TMULT");
		// Bits 12 to 19, directly above minq.
		return BIT_FIELD_CREATE((va), Constants.HST_INV_ALG_PARM_0_ALGO1_TMULT_SIZE, Constants.HST_INV_ALG_PARM_0_ALGO1_TMULT_SHIFT);
	}

	/**
	 * 알고리즘 0번째 parameter에서 rfu1 크기 구하기(골드카드 알고리즘 설정 용)
	 * @param va
	 * 			설정값
	 * @return
	 * 			alg parameter 0번째 bit에서 algo rfu1
	 */
	protected static final int HST_INV_ALG_PARM_0_ALGO1_RFU1(int va) {
		LogUtil.log(3, D, TAG, "HST_INV_ALG_PARM_0_ALGO1_RFU1");
		// Bits 20 to 31, completing parameter 0.
		return BIT_FIELD_CREATE((va), Constants.HST_INV_ALG_PARM_0_ALGO1_RFU1_SIZE, Constants.HST_INV_ALG_PARM_0_ALGO1_RFU1_SHIFT);
	}

	/**
	 * 알고리즘 1번째 parameter에서 retry 크기 구하기(골드카드 알고리즘 설정 용)
	 * @param va
	 * 			설정값
	 * @return
	 * 			alg parameter 1번째 bit에서 algo retry
	 */
	protected static final int HST_INV_ALG_PARM_1_ALGO1_RETRY(int va) {
		LogUtil.log(3, D, TAG, "HST_INV_ALG_PARM_1_ALGO1_RETRY");
		// Bits 0 to 7, so retry values above 255 lose their high bits.
		return BIT_FIELD_CREATE((va), Constants.HST_INV_ALG_PARM_1_ALGO1_RETRY_SIZE, Constants.HST_INV_ALG_PARM_1_ALGO1_RETRY_SHIFT);
	}

	/**
	 * 알고리즘 1번째 parameter에서 rfu1 크기 구하기(골드카드 알고리즘 설정 용)
	 * @param va
	 * 			설정값
	 * @return
	 * 			alg parameter 1번째 bit에서 algo rfu1
	 */
	protected static final int HST_INV_ALG_PARM_1_ALGO1_RFU1(int va) {
		LogUtil.log(3, D, TAG, "HST_INV_ALG_PARM_1_ALGO1_RFU1");
		return BIT_FIELD_CREATE((va), Constants.HST_INV_ALG_PARM_1_ALGO1_RFU1_SIZE, Constants.HST_INV_ALG_PARM_1_ALGO1_RFU1_SHIFT);
	}

	/**
	 * 알고리즘 2번째 parameter에서 rfu1 크기 구하기(골드카드 알고리즘 설정 용)
	 * @param va
	 * 			설정값
	 * @return
	 * 			alg parameter 2번째 bit에서 algo rfu1
	 */
	protected static final int HST_INV_ALG_PARM_2_ALGO1_RFU1(int va) {
		LogUtil.log(3, D, TAG, "HST_INV_ALG_PARM_2_ALGO1_RFU1");
		// Bits 1 to 31, leaving bit 0 for the toggle-enabled flag.
		return BIT_FIELD_CREATE((va), Constants.HST_INV_ALG_PARM_2_ALGO1_RFU1_SIZE, Constants.HST_INV_ALG_PARM_2_ALGO1_RFU1_SHIFT);
	}

	/**
	 * 알고리즘 2번째 parameter에서 toggle enabled크기 구하기(골드카드 알고리즘 설정 용)
	 * 
	 * @return
	 * 			alg parameter 0번째 bit에서 algo toggle enabled
	 */
	protected static final int HST_INV_ALG_PARM_2_ALGO1_TOGGLE_ENABLED() {
		LogUtil.log(3, D, TAG, "HST_INV_ALG_PARM_2_ALGO1_TOGGLE_ENABLED");
		return CREATE_1BIT_MASK(Constants.HST_INV_ALG_PARM_2_ALGO1_TOGGLE_SHIFT);
	}
}
