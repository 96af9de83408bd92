/*
 * Tests Reader's radio settings: library-held values, register-backed values, OEM-backed RF mode
 * and region, and tag selection. SledPlayer plays the module's registers (p.registers) and OEM
 * values (p.oem) and records every frame sent. The tests read those back directly or through
 * serial(), which reaches the SerProtocol inside Reader for calls Reader does not offer. Frame
 * counts from p.written, p.payloads and p.registerWrites show when a refused call sent nothing.
 */
package co.kr.veldazo.ser.protocol;

import static co.kr.veldazo.ser.protocol.SledPlayer.sled;
import static co.kr.veldazo.ser.protocol.SledPlayer.sledText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Radio setting jobs 7 to 10 through Reader, with the test helper playing the radio module. */
@RunWith(RobolectricTestRunner.class)
public class RadioSettingsTest {
	private static final int RF = SDConsts.Msg.RFMsg;

	private SledPlayer p;
	private Reader reader;

	@Before
	public void open() throws Exception {
		p = new SledPlayer();
		p.sled.put(113, sled(113, 0));
		// The serial number decides which regions are allowed; this one gives the list starting
		// with KOREA and FCC in regionFollowsTheModelMarker.
		p.sled.put(9, sledText(9, "RFR900N-0001"));
		p.playRadio();
		reader = p.open();
	}

	@After
	public void close() {
		reader.RF_Close();
	}

	/** The reader's protocol object, for the settings that Reader does not expose. */
	private SerProtocol serial() throws Exception {
		// Reads Reader's private mSerial field by reflection.
		java.lang.reflect.Field f = Reader.class.getDeclaredField("mSerial");
		f.setAccessible(true);
		return (SerProtocol) f.get(reader);
	}

	@Test
	public void job7LibrarySettings() throws Exception {
		assertEquals(0, reader.RF_SetDutyCycle(300));
		assertEquals(300, reader.RF_GetDutyCycle());
		assertEquals(0, reader.RF_SetRssiTrackingState(0));
		assertEquals(0, reader.RF_GetRssiTrackingState());
		assertEquals(0, reader.RF_SetSession(3));
		assertEquals(3, reader.RF_GetSession());
		assertEquals(0, reader.RF_SetInventorySessionTarget(1));
		assertEquals(1, reader.RF_GetInventorySessionTarget());
		assertEquals("5.09.13.5", reader.RF_GetLibVersion());
		serial().indySetSetting('w', "80000001");
		assertEquals("80000001", serial().indyGetSetting('w'));
		// Sets RSSI tracking, session, target and duty cycle back to 1, 0, 0 and 100 after the
		// checks.
		reader.RF_SetRssiTrackingState(1);
		reader.RF_SetSession(0);
		reader.RF_SetInventorySessionTarget(0);
		reader.RF_SetDutyCycle(100);
	}

	@Test
	public void librarySettingsRefuseBadValuesAndDisconnected() {
		// Duty cycle 1001 and -1 are refused, tracking must be 0 or 1, session above 3 and target
		// above 1 are refused.
		assertEquals(-3, reader.RF_SetDutyCycle(1001));
		assertEquals(-3, reader.RF_SetDutyCycle(-1));
		assertEquals(-3, reader.RF_SetRssiTrackingState(2));
		assertEquals(-3, reader.RF_SetSession(4));
		assertEquals(-3, reader.RF_SetInventorySessionTarget(2));
		// Sled code 8 answered 0 puts the reader in the disconnected case: -5 for numbers and
		// "Error" for the version text.
		p.sled.put(8, sled(8, 0, 0));
		assertEquals(-5, reader.RF_GetDutyCycle());
		assertEquals(-5, reader.RF_SetSession(1));
		assertEquals("Error", reader.RF_GetLibVersion());
	}

	@Test
	public void job8RegisterSettings() {
		assertEquals(0, reader.RF_SetRadioPowerState(25));
		// Power is stored in tenths: 25 becomes 250 in register 1798, and 270 reads back as 27.
		assertTrue(p.wrote(1798, 250));
		p.registers.put(1798, 270);
		assertEquals(27, reader.RF_GetRadioPowerState());

		assertEquals(0, reader.RF_SetSingulationControl(5, 2, 9));
		// The three arguments are packed into register 2307: the first in bits 0 to 3, the third
		// in bits 4 to 7 and the second in bits 8 to 11.
		int q = p.registers.get(2307);
		assertEquals(5, q & 0xF);
		assertEquals(9, q >> 4 & 0xF);
		assertEquals(2, q >> 8 & 0xF);
		// Example: 0x4000 | 3 << 8 | 12 << 4 | 7 reads back as start 7, minimum 3 and maximum 12.
		p.registers.put(2307, 0x4000 | 3 << 8 | 12 << 4 | 7);
		assertEquals(7, reader.RF_GetSingulationControl());
		assertEquals(3, reader.RF_GetMinSingulationControl());
		assertEquals(12, reader.RF_GetMaxSingulationControl());

		assertEquals(0, reader.RF_SetToggle(0));
		assertEquals(0, reader.RF_GetToggle());
		assertEquals(0, reader.RF_SetDwelltime(350));
		assertEquals(350, reader.RF_GetDwelltime());
		p.registers.put(0, 0x04030201);
		// Register 0 = 0x04030201 reads as "4321", from its high byte to its low byte.
		assertEquals("4321", reader.RF_GetRFIDVersion());
	}

	@Test
	public void registerSettingsRefuseBadValues() {
		// Frames are counted first so the last check can show that no refused call wrote anything.
		int frames = p.written.size();
		assertEquals(-3, reader.RF_SetRadioPowerState(4));
		assertEquals(-3, reader.RF_SetRadioPowerState(31));
		// Refused: a first value above the maximum (9 > 8), a minimum above the maximum (9 > 8),
		// and 16, which does not fit in four bits.
		assertEquals(-3, reader.RF_SetSingulationControl(9, 2, 8));
		assertEquals(-3, reader.RF_SetSingulationControl(4, 9, 8));
		assertEquals(-3, reader.RF_SetSingulationControl(16, 0, 0));
		assertEquals(-3, reader.RF_SetToggle(2));
		// Dwell time 99 and 401 are refused; 350 is accepted in job8RegisterSettings.
		assertEquals(-3, reader.RF_SetDwelltime(99));
		assertEquals(-3, reader.RF_SetDwelltime(401));
		assertEquals(frames, p.written.size());
		assertEquals(0, reader.RF_SetSingulationControl(5, 0, 0));
		// A maximum of 0 is stored as 15 in bits 4 to 7.
		assertEquals(15, p.registers.get(2307) >> 4 & 0xF);
	}

	@Test
	public void job8RebootAndFactoryDefaults() {
		assertEquals(0, reader.RF_ModuleReboot());
		boolean rebooted = false;
		// A reboot shows as a channel 1 payload starting with 0xC0, 2.
		for (byte[] b : p.payloads(1)) rebooted |= b[0] == (byte) 0xC0 && b[1] == 2;
		assertTrue(rebooted);

		assertEquals(0, reader.RF_ResetConfigToFactoryDefaults());
		// Factory defaults write this packed singulation value, 200 to 1797, 300 to 1798 and 1 to
		// 0x905.
		assertTrue(p.wrote(2307, 4 << 12 | 0 << 8 | 15 << 4 | 4));
		assertTrue(p.wrote(1797, 200));
		assertTrue(p.wrote(1798, 300));
		assertTrue(p.wrote(0x905, 1));
	}

	@Test
	public void job9RfMode() {
		// OEM value 140 keeps the RF mode in its second byte; here it reads 2.
		p.oem.put(140, 1 | 2 << 8);
		assertEquals(2, reader.RF_GetRFMode());
		int frames = p.written.size();
		assertEquals(0, reader.RF_SetRFMode(2));
		// Setting the mode it already has sends only three frames and does not reboot.
		assertEquals(frames + 3, p.written.size()); // connect state and the mode read alone
		assertEquals(0, reader.RF_SetRFMode(3));
		// A new mode rewrites the second byte, keeps the low byte 1, and reboots the module.
		assertEquals(1 | 3 << 8, (int) p.oem.get(140));
		boolean rebooted = false;
		for (byte[] b : p.payloads(1)) rebooted |= b[0] == (byte) 0xC0 && b[1] == 2;
		assertTrue(rebooted);
		assertEquals(-3, reader.RF_SetRFMode(4));
	}

	@Test
	public void job9Region() throws Exception {
		p.oem.put(172, 2);
		assertEquals(2, reader.RF_GetRegion());
		// A region change is reported as message 21 at its start and message 22 at its end; during
		// the change RF_GetRegion gives -4.
		assertEquals(0, reader.RF_SetRegion(3));
		assertNotNull(p.await(RF, 21));
		assertEquals(-4, reader.RF_GetRegion());
		Message end = null;
		for (int i = 0; i < 4 && end == null; i++) end = p.await(RF, 22);
		assertEquals(0, end.arg2);
		assertEquals(3, (int) p.oem.get(172));
		assertEquals(3, reader.RF_GetRegion());

		// Setting the region it already has still sends messages 21 and 22, but only two register
		// writes.
		p.messages.clear();
		int frames = p.registerWrites().size();
		assertEquals(0, reader.RF_SetRegion(3));
		assertNotNull(p.await(RF, 21));
		assertNotNull(p.await(RF, 22));
		// only the region read: OEM address and read command
		assertEquals(frames + 2, p.registerWrites().size());
	}

	@Test
	public void carrierWaveUsesTheHoppingTableWords() throws Exception {
		p.oem.put(172, 9); // an EU-type module
		assertEquals(9, reader.RF_GetRegion());
		serial().indyCarrierWaveStart();
		// The carrier wave start writes the hopping-table word for region 9 into register 270.
		assertEquals(336003840, (int) p.registers.get(270));
		serial().indyCarrierWaveStop();

		p.oem.put(172, 13);
		assertEquals(13, reader.RF_GetRegion());
		// With region 13 and setting 'X' at "1", the start writes 0x23dc | 60 << 16 to register
		// 269.
		serial().indySetRegSetting('X', "1", null, null, "0");
		serial().indyCarrierWaveStart();
		assertEquals(0x23dc | 60 << 16, (int) p.registers.get(269));
		serial().indyCarrierWaveStop();
		// Puts settings 'X' and 'x' back to "3" and "1".
		serial().indySetRegSetting('X', "3", null, null, "0");
		serial().indySetRegSetting('x', "1", null, null, "0");
	}

	@Test
	public void regionFollowsTheModelMarker() {
		// Each row pairs a serial number with the region list it must give; a serial with no known
		// marker gives "UNKNOWN=-1".
		String[][] models = {
				{"RFR900J1-01", "RFRegion:JAPAN_1=13;"},
				{"RFR900J2-01", "RFRegion:JAPAN_2=14;"},
				{"RFR900W-01", "RFRegion:ETSI=1;INDIA=9;IRAN=11;JORDAN=15;PAKISTAN=19;MOROCCO=17;RUSSIA=29;"},
				{"RFR900C-01", "RFRegion:CHINA=7;"},
				{"XYZ-01", "RFRegion:UNKNOWN=-1;"}};
		for (String[] m : models) {
			p.sled.put(9, sledText(9, m[0]));
			assertEquals(m[1], reader.RF_GetAvailableRegionAtThisDevice());
		}
		p.sled.put(9, sledText(9, "RFR900N-01"));
		assertTrue(reader.RF_GetAvailableRegionAtThisDevice().startsWith("RFRegion:KOREA=0;FCC=2;"));
		// Regions outside the device's list give -1 and send no radio frame; 31 is out of range
		// and gives -3.
		int frames = p.payloads(1).size();
		assertEquals(-1, reader.RF_SetRegion(1));
		p.sled.put(9, sledText(9, "RFR900J1-01"));
		assertEquals(-1, reader.RF_SetRegion(14));
		p.sled.put(9, sledText(9, "RFR900C-01"));
		assertEquals(-1, reader.RF_SetRegion(2));
		assertEquals(frames, p.payloads(1).size());
		assertEquals(-3, reader.RF_SetRegion(31));
	}

	@Test
	public void job10Selection() {
		SelectionCriterias sc = new SelectionCriterias();
		// makeCriteria arguments: memory type, hex mask, start byte, mask length in bits, action.
		assertEquals(0, sc.makeCriteria(SelectionCriterias.SCMemType.EPC, "E280", 2, 16, 2));
		assertEquals(0, sc.makeCriteria(SelectionCriterias.SCMemType.TID, "E2801160", 0, 32, 0));
		assertEquals(0, reader.RF_SetSelection(sc));

		// RF_GetSelection must give back each criterion with all five fields equal.
		SelectionCriterias back = reader.RF_GetSelection();
		assertEquals(2, back.getCriteria().size());
		for (int i = 0; i < 2; i++) {
			SelectionCriterias.Criteria a = sc.getCriteria().get(i), b = back.getCriteria().get(i);
			assertEquals(a.getSelectMemType(), b.getSelectMemType());
			assertEquals(a.getSelectMask(), b.getSelectMask());
			assertEquals(a.getSelectStartPosByte(), b.getSelectStartPosByte());
			assertEquals(a.getSelectMaskLengthBit(), b.getSelectMaskLengthBit());
			assertEquals(a.getSelectAction(), b.getSelectAction());
		}

		assertEquals(0, reader.RF_RemoveSelection());
		// Removing the selection clears register pos << 16 | 2049 for positions 0 to 7.
		for (int pos = 0; pos < 8; pos++) assertEquals(0, (int) p.registers.getOrDefault(pos << 16 | 2049, 0));
		assertEquals(0, reader.RF_GetSelection().getCriteria().size());
	}

	@Test
	public void selectionRules() {
		SelectionCriterias sc = new SelectionCriterias();
		// Refused: memory type 0, action 8, a null or odd-length mask, start bytes 1 and 64, and 9
		// bits for an 8-bit mask.
		assertEquals(SelectionCriterias.Result.MEMTYPE_ERROR, sc.makeCriteria(0, "E2", 0, 8, 0));
		assertEquals(SelectionCriterias.Result.ACTION_ERROR, sc.makeCriteria(1, "E2", 0, 8, 8));
		assertEquals(SelectionCriterias.Result.MASK_ERROR, sc.makeCriteria(1, null, 0, 8, 0));
		assertEquals(SelectionCriterias.Result.MASK_ERROR, sc.makeCriteria(1, "E28", 0, 8, 0));
		assertEquals(SelectionCriterias.Result.START_POS_ERROR, sc.makeCriteria(1, "E2", 1, 8, 0));
		assertEquals(SelectionCriterias.Result.START_POS_ERROR, sc.makeCriteria(1, "E2", 64, 8, 0));
		assertEquals(SelectionCriterias.Result.MASK_LENGTH_BIT_ERROR, sc.makeCriteria(1, "E2", 0, 9, 0));
		// Eight criteria fit; a ninth gives CRITERIA_COUNT_ERROR.
		for (int i = 0; i < 8; i++) assertEquals(0, sc.makeCriteria(1, "E2", 0, 8, 0));
		assertEquals(SelectionCriterias.Result.CRITERIA_COUNT_ERROR, sc.makeCriteria(1, "E2", 0, 8, 0));

		// RF_SetSelection refuses null, an empty set, and a set holding the same criterion twice,
		// with -3.
		assertEquals(-3, reader.RF_SetSelection(null));
		assertEquals(-3, reader.RF_SetSelection(new SelectionCriterias()));
		sc.getCriteria().add(sc.getCriteria().get(0));
		assertEquals(-3, reader.RF_SetSelection(sc));
	}
}
