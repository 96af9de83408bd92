/*
 * Tests Reader's inventory and tag-access operations against SledPlayer playing the radio module.
 * Each test puts the frames for a radio command number into p.commands, usually BEGIN, a tag or
 * access reply, and END. It then checks the register writes the operation made, through p.wrote,
 * and the RF Handler message whose arg1 is that operation's code. Setup answers sled codes 7 and 1
 * so that inventory is allowed; later tests change these answers to reach the refusals.
 */
package co.kr.veldazo.ser.protocol;

import static co.kr.veldazo.ser.protocol.SledPlayer.packet;
import static co.kr.veldazo.ser.protocol.SledPlayer.sled;
import static co.kr.veldazo.ser.protocol.SledPlayer.tagAccess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** Inventory and tag-access jobs 11 to 15 through Reader, with the radio module played. */
@RunWith(RobolectricTestRunner.class)
public class InventoryAccessTest {
	private static final int RF = SDConsts.Msg.RFMsg;
	/**
	 * Empty packets, with second argument 0 and 1, that bracket every scripted reply.
	 */
	private static final byte[] BEGIN = packet(0, 0, new byte[0]);
	private static final byte[] END = packet(0, 1, new byte[0]);
	private static final String TAG = "3000E2801160600002054E4A6A25";

	private SledPlayer p;
	private Reader reader;

	@Before
	public void open() throws Exception {
		p = new SledPlayer();
		p.sled.put(113, sled(113, 0));
		p.sled.put(7, sled(7, 0, 0));
		// Sled code 1 answered 60; inventoryOptionsAndRefusals shows that 7 gives -12.
		p.sled.put(1, sled(1, 0, 60));
		p.playRadio();
		reader = p.open();
	}

	@After
	public void close() {
		reader.RF_Close();
	}

	/**
	 * Counts the writes of the given value to register 61440, that is, how many times that radio
	 * command was issued.
	 */
	private int commandsIssued(int command) {
		int n = 0;
		for (int[] w : p.registerWrites())
			if (w[0] == 61440 && w[1] == command) n++;
		return n;
	}

	private List<Object> tags() {
		List<Object> tags = new ArrayList<Object>();
		for (Message m : p.messages)
			if (m.what == RF && m.arg1 == SDConsts.RFCmdMsg.INVENTORY) tags.add(m.obj);
		return tags;
	}

	@Test
	public void job11Inventory() throws Exception {
		p.commands.put(15, new byte[][] {BEGIN, SledPlayer.inventoryTag(TAG, -552), END});
		assertEquals(0, reader.RF_PerformInventory(false, false, false));
		assertNotNull(p.await(RF, 5));
		// An RSSI of -552 is reported in tenths, as ";rssi:-55.2" after the tag.
		assertEquals(TAG + ";rssi:-55.2", p.await(RF, 5).obj);
		assertEquals(0, p.await(RF, 5).arg2);
		// Starting sends exactly one {33, 1} payload on sled channel 0; stopping sends {33, 0}.
		assertEquals(1, p.payloads(0).stream().filter(b -> b.length == 2 && b[0] == 33 && b[1] == 1).count());
		Thread.sleep(200); // the command end follows the tag
		// Only one round has run so far; the next round starts from a delayed main-looper message,
		// so idling 100 ms gives the second.
		assertEquals(1, commandsIssued(15));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(2, commandsIssued(15));
		Thread.sleep(200); // the second round's command end queues the next idle message

		assertEquals(0, reader.RF_StopInventory());
		assertTrue(p.payloads(0).stream().anyMatch(b -> b.length == 2 && b[0] == 33 && b[1] == 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// After the stop, idling no longer starts rounds, so the count stays at 2.
		assertEquals(2, commandsIssued(15));
		// A stop with no inventory running gives -11.
		assertEquals(-11, reader.RF_StopInventory());
	}

	@Test
	public void inventoryOptionsAndRefusals() throws Exception {
		p.commands.put(15, new byte[][] {BEGIN, SledPlayer.inventoryTag(TAG, -552), END});
		reader.RF_SetRssiTrackingState(0);
		assertEquals(0, reader.RF_PerformInventory(false, false, true));
		// With RSSI tracking off and the third flag set, obj is the tag without its first four
		// characters and without an RSSI suffix.
		assertEquals(TAG.substring(4), p.await(RF, 5).obj);
		assertEquals(0, reader.RF_StopInventory());
		// Puts RSSI tracking back to 1.
		reader.RF_SetRssiTrackingState(1);

		p.sled.put(7, sled(7, 0, 1));
		// Sled code 7 answered 1 refuses with -6.
		assertEquals(-6, reader.RF_PerformInventory(false, false, false));
		p.sled.put(7, sled(7, 0, 0));
		p.sled.put(1, sled(1, 0, 7));
		assertEquals(-12, reader.RF_PerformInventory(false, false, false));
	}

	@Test
	public void turboStopsThroughTheAbort() throws Exception {
		assertEquals(0, reader.RF_PerformInventory(true, false, false));
		// A turbo inventory writes 65535 to register 0x700.
		assertTrue(p.wrote(0x700, 65535));
		p.commands.put(-1, new byte[][] {SledPlayer.radio(new byte[] {0x40, 3, (byte) 0xBF, (byte) 0xFC, (byte) 0xBF, (byte) 0xFC, (byte) 0xBF, (byte) 0xFC})});
		// With an answer scripted for the abort, the stop succeeds.
		assertEquals(0, reader.RF_StopInventory());

		assertEquals(0, reader.RF_PerformInventory(true, false, false));
		// While RF_StopInventory waits, this thread moves the shadow clock 3.1 s ahead after 200
		// ms, and the stop then returns -17.
		new Thread(() -> {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				return;
			}
			ShadowSystemClock.advanceBy(Duration.ofMillis(3100));
		}).start();
		assertEquals(-17, reader.RF_StopInventory());
	}

	@Test
	public void job12Read() throws Exception {
		p.commands.put(16, new byte[][] {BEGIN, tagAccess(0, 0xC2, 0, 0, "1234ABCD"), END});
		assertEquals(0, reader.RF_READ(3, 2, 2, "00000000", false));
		// RF_READ(3, 2, 2, password) writes bank 3 to 0xA02, offset 2 to 0xA03, length 2 to 0xA04
		// and the password value 0 to 0xA06.
		assertTrue(p.wrote(0xA02, 3));
		assertTrue(p.wrote(0xA03, 2));
		assertTrue(p.wrote(0xA04, 2));
		assertTrue(p.wrote(0xA06, 0));
		Message m = p.await(RF, 7);
		assertEquals(0, m.arg2);
		// The access reply's data text becomes the message obj.
		assertEquals("1234ABCD", m.obj);

		// Bank 4 and a four-character password are both refused with -3 before anything is sent.
		assertEquals(-3, reader.RF_READ(4, 0, 1, "00000000", false));
		assertEquals(-3, reader.RF_READ(1, 0, 1, "0000", false));
	}

	@Test
	public void readErrors() throws Exception {
		// Each row gives the first, third and fourth tagAccess arguments, then the arg2 expected
		// on message 7; for example {1, 0, 3, 13} must report 13.
		int[][] cases = {{2, 3, 0, 3}, {2, 0, 0, -1}, {1, 0, 3, 13}, {1, 0, 65535, 10}};
		for (int[] c : cases) {
			p.messages.clear();
			p.commands.put(16, new byte[][] {BEGIN, tagAccess(c[0], 0xC2, c[1], c[2], "00000000"), END});
			assertEquals(0, reader.RF_READ(1, 2, 2, "00000000", false));
			assertEquals(c[3], p.await(RF, 7).arg2);
		}

		p.messages.clear();
		p.commands.remove(16);
		// With no reply scripted, the read waits. The sleep lets it start before the clock jumps
		// 3001 ms, and the BEGIN/END that follow carry no data, so message 7 reports -32.
		assertEquals(0, reader.RF_READ(1, 2, 2, "00000000", false));
		Thread.sleep(100);
		ShadowSystemClock.advanceBy(Duration.ofMillis(3001));
		p.port.send(BEGIN);
		p.port.send(END);
		assertEquals(-32, p.await(RF, 7).arg2);
	}

	/**
	 * Scripts an access reply for the command and checks that the given message arrives with
	 * result 0.
	 */
	private void access(int command, int message) throws InterruptedException {
		p.commands.put(command, new byte[][] {BEGIN, tagAccess(0, 0xC3, 0, 0, ""), END});
		Message m = p.await(RF, message);
		assertNotNull("message " + message, m);
		assertEquals(0, m.arg2);
	}

	@Test
	public void job13Writes() throws Exception {
		// Every write call shares command 17; only the message code tells them apart: 8, 9, 10 and
		// 11.
		p.commands.put(17, new byte[][] {BEGIN, tagAccess(0, 0xC3, 0, 0, ""), END});
		assertEquals(0, reader.RF_WRITE(3, 4, "1234ABCD", "00000000", false));
		assertTrue(p.wrote(0xA09, 0x1234));
		// "1234ABCD" is split into 16-bit words: 0x1234 to 0xA09, and 0xABCD with 1 << 16 to
		// 0xA0A; the length of 2 words goes to 0xA04.
		assertTrue(p.wrote(0xA0A, 1 << 16 | 0xABCD));
		assertTrue(p.wrote(0xA04, 2));
		access(17, 8);
		assertEquals(0, reader.RF_WriteAccessPassword("11112222", "00000000", false));
		assertTrue(p.wrote(0xA03, 2));
		access(17, 9);
		assertEquals(0, reader.RF_WriteKillPassword("33334444", "00000000", false));
		access(17, 10);
		assertEquals(0, reader.RF_WriteTagID(2, "3000", "00000000", false));
		assertTrue(p.wrote(0xA02, 1));
		access(17, 11);
	}

	@Test
	public void job14LockAndKill() throws Exception {
		p.commands.put(18, new byte[][] {BEGIN, tagAccess(0, 0xC5, 0, 0, ""), END});
		assertEquals(0, reader.RF_LOCK("0003", "0002", "12345678", false));
		// The lock strings "0003" and "0002" are packed as 2 | 3 << 10 into 0xA05, and the
		// password goes to 0xA06 as a 32-bit value.
		assertTrue(p.wrote(0xA05, 2 | 3 << 10));
		assertTrue(p.wrote(0xA06, 0x12345678));
		access(18, 15);
		// Either lock string with other than four characters is refused with -3.
		assertEquals(-3, reader.RF_LOCK("003", "0002", "12345678", false));
		assertEquals(-3, reader.RF_LOCK("0003", "00002", "12345678", false));

		p.commands.put(19, new byte[][] {BEGIN, tagAccess(0, 0xC4, 0, 0, ""), END});
		assertEquals(0, reader.RF_KILL("AABBCCDD", "12345678", false));
		// The kill password is written as one 32-bit value.
		assertTrue(p.wrote(0xA07, 0xAABBCCDD));
		access(19, 16);
	}

	@Test
	public void job15BlockOperations() throws Exception {
		// Block write, erase and permalock use commands 31, 30 and 46 and report on messages 12,
		// 14 and 13.
		p.commands.put(31, new byte[][] {BEGIN, tagAccess(0, 0xC7, 0, 0, ""), END});
		assertEquals(0, reader.RF_BlockWrite(3, 0, "11112222", "00000000"));
		access(31, 12);
		p.commands.put(30, new byte[][] {BEGIN, tagAccess(0, 0xC8, 0, 0, ""), END});
		assertEquals(0, reader.RF_BlockErase(3, 0, 2, "00000000"));
		access(30, 14);
		p.commands.put(46, new byte[][] {BEGIN, tagAccess(0, 0xC9, 0, 0, ""), END});
		assertEquals(0, reader.RF_BlockPermalock(0, 1, 1, "00000000"));
		assertTrue(p.wrote(0xA09, 1));
		access(46, 13);
	}

	@Test
	public void selectionIsAppliedFirst() throws Exception {
		p.commands.put(16, new byte[][] {BEGIN, tagAccess(0, 0xC2, 0, 0, "1234"), END});
		assertEquals(0, reader.RF_READ(1, 2, 1, "00000000", true));
		// With the selection flag true, a read also writes 3 << 7 to register 2304 and 0x4001 to
		// 2305.
		assertTrue(p.wrote(2304, 3 << 7));
		assertTrue(p.wrote(2305, 0x4001));
		assertNotNull(p.await(RF, 7));
	}
}
