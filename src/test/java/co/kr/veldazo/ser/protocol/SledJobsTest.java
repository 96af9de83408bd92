/*
 * Tests Reader's sled calls: connection, information, settings, sled notices and broadcasts, and
 * sled firmware update. SledPlayer plays the sled: p.sled answers by command code, p.port.send
 * pushes frames from the sled, and p.payloads(0) shows what was sent to it. The firmware version
 * "RFR900-20161216" set in open() decides which calls are supported; tests that change it, or that
 * answer code 8 with 0 to disconnect, do so before the calls they check.
 */
package co.kr.veldazo.ser.protocol;

import static co.kr.veldazo.ser.protocol.SledPlayer.sled;
import static co.kr.veldazo.ser.protocol.SledPlayer.sledText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** Sled jobs 2 to 6 through Reader, with the test helper playing the sled. */
@RunWith(RobolectricTestRunner.class)
public class SledJobsTest {
	private static final int SD = SDConsts.Msg.SDMsg;
	private static final int BC = SDConsts.Msg.BCMsg;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private SledPlayer p;
	private Reader reader;

	@Before
	public void open() throws Exception {
		p = new SledPlayer();
		p.sled.put(0, sledText(0, "RFR900-20161216"));
		p.sled.put(113, sled(113, 0));
		reader = p.open();
	}

	@After
	public void close() {
		reader.RF_Close();
	}

	/**
	 * True when an exact payload, given as bytes, was sent on sled channel 0.
	 */
	private boolean sent(int... payload) {
		byte[] expected = new byte[payload.length];
		for (int i = 0; i < payload.length; i++) expected[i] = (byte) payload[i];
		for (byte[] b : p.payloads(0))
			if (java.util.Arrays.equals(b, expected)) return true;
		return false;
	}

	@Test
	public void job2Link() throws Exception {
		assertEquals(1, reader.SD_GetConnectState());
		// Connecting while already connected gives -10.
		assertEquals(-10, reader.SD_Connect());
		reader.SD_GetBatteryStatus(); // unanswered, so it stays pending
		// The pending battery query does not block the disconnect, which sends 113.
		assertEquals(0, reader.SD_Disconnect());
		assertTrue(sent(113));

		p.sled.put(8, sled(8, 0, 0));
		p.sled.put(112, sled(112, 0));
		assertEquals(0, reader.SD_GetConnectState());
		// Disconnecting while disconnected gives -9; connecting sends 112 and some radio frames.
		assertEquals(-9, reader.SD_Disconnect());
		int radioFrames = p.payloads(1).size();
		assertEquals(0, reader.SD_Connect());
		assertTrue(sent(112));
		assertTrue(p.payloads(1).size() > radioFrames);

		assertEquals(0, reader.SD_Wakeup());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		// The wakeup message comes between 800 and 860 ms.
		assertNull(p.find(SD, SDConsts.SDCmdMsg.SLED_WAKEUP));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
		assertNotNull(p.find(SD, SDConsts.SDCmdMsg.SLED_WAKEUP));
	}

	@Test
	public void job3Information() {
		p.sled.put(9, sledText(9, "RFR900N-0001"));
		p.sled.put(24, sledText(24, "BL-1.2"));
		p.sled.put(23, sledText(23, "BT-3.4"));
		p.sled.put(1, sled(1, 0, 77));
		p.sled.put(20, sled(20, 0, 1));
		assertEquals("RFR900-20161216", reader.SD_GetVersion());
		assertEquals("RFR900N-0001", reader.SD_GetSerialNumber());
		assertEquals("BL-1.2", reader.SD_GetBootLoaderVersion());
		// The BT version is not supported for firmware dated 20161216, but is for 30000000.
		assertEquals("Not Supported API", reader.SD_GetBTVersion());
		assertEquals(77, reader.SD_GetBatteryStatus());
		assertEquals(1, reader.SD_GetChargeState());
	}

	@Test
	public void versionRulesFollowTheFirmwareDate() {
		p.sled.put(24, sledText(24, "BL-1.2"));
		p.sled.put(23, sledText(23, "BT-3.4"));
		p.sled.put(0, sledText(0, "RFR900-20160607"));
		// With 20160607 the boot loader version is not supported and the reset gives -36.
		assertEquals("Not Supported API", reader.SD_GetBootLoaderVersion());
		assertEquals(-36, reader.SD_ResetConfiguration());
		p.sled.put(0, sledText(0, "RFR900-30000000"));
		assertEquals("BT-3.4", reader.SD_GetBTVersion());

		p.sled.put(8, sled(8, 0, 0));
		assertEquals("Error", reader.SD_GetVersion());
		assertEquals("Error", reader.SD_GetSerialNumber());
		assertEquals("Error", reader.SD_GetBootLoaderVersion());
		assertEquals("Error", reader.SD_GetBTVersion());
	}

	@Test
	public void job4Settings() {
		// Each pair is a setter code and its value; the setter must send exactly {code, value}.
		int[][] setters = {{0x90, 1}, {0x85, 2}, {0x89, 0}, {0x86, 6}, {0x93, 1}, {0x94, 0}};
		for (int[] s : setters) p.sled.put(s[0], sled(s[0], 0));
		assertEquals(0, reader.SD_SetTriggerMode(1));
		assertEquals(0, reader.SD_SetBuzzerLevel(2));
		assertEquals(0, reader.SD_SetBuzzerEnable(0));
		assertEquals(0, reader.SD_SetAutoSleepTimeout(6));
		assertEquals(0, reader.SD_SetModeKeyEnable(1));
		assertEquals(0, reader.SD_SetTriggerKeyEnable(0));
		for (int[] s : setters) assertTrue(sent(s[0], s[1]));

		// Each getter code is answered with the value that its getter returns.
		int[][] getters = {{7, 1}, {17, 2}, {19, 0}, {18, 6}, {21, 1}, {22, 0}};
		for (int[] g : getters) p.sled.put(g[0], sled(g[0], 0, g[1]));
		assertEquals(1, reader.SD_GetTriggerMode());
		assertEquals(2, reader.SD_GetBuzzerLevel());
		assertEquals(0, reader.SD_GetBuzzerState());
		assertEquals(6, reader.SD_GetAutoSleepTimeout());
		assertEquals(1, reader.SD_GetModeKeyEnableState());
		assertEquals(0, reader.SD_GetTriggerKeyEnableState());

		p.sled.put(0xA0, sled(0xA0, 0));
		assertEquals(0, reader.SD_ResetConfiguration());
		assertTrue(sent(0xA0));
	}

	@Test
	public void settingsRefuseBadValuesBusyAndDisconnected() throws Exception {
		// Refused values must not send anything, so the frame count stays the same.
		int frames = p.written.size();
		assertEquals(-3, reader.SD_SetTriggerMode(2));
		assertEquals(-3, reader.SD_SetBuzzerLevel(3));
		assertEquals(-3, reader.SD_SetBuzzerEnable(-1));
		assertEquals(-3, reader.SD_SetAutoSleepTimeout(7));
		assertEquals(-3, reader.SD_SetModeKeyEnable(2));
		assertEquals(-3, reader.SD_SetTriggerKeyEnable(-1));
		assertEquals(frames, p.written.size());

		// the sled does not answer the battery query, so it stays pending
		reader.SD_GetBatteryStatus();
		// While the battery query is pending, other calls give -4 busy.
		assertEquals(-4, reader.SD_SetBuzzerLevel(1));
		assertEquals(-4, reader.SD_GetConnectState());
		// The clock jump and the sleep let the pending query lapse, so the disconnected sled then
		// gives -5.
		ShadowSystemClock.advanceBy(Duration.ofMillis(300));
		Thread.sleep(100);
		p.sled.put(8, sled(8, 0, 0));
		assertEquals(-5, reader.SD_SetBuzzerLevel(1));
		assertEquals(-5, reader.SD_GetBatteryStatus());
	}

	@Test
	public void job5Events() throws Exception {
		// Each row: notice type and value, then the Handler what and arg1 it must produce; for
		// example {2, 55} gives SD 43 with arg2 55.
		int[][] notices = {{0, 0, SD, 41}, {1, 0, SD, 42}, {0, 1, BC, 81}, {1, 1, BC, 82}, {2, 55, SD, 43}, {3, 1, SD, 45}};
		for (int[] n : notices) {
			p.port.send(SledPlayer.notice(n[0], n[1]));
			Message m = p.await(n[2], n[3]);
			assertNotNull("notice " + n[0] + "/" + n[1], m);
			p.messages.clear();
		}
		p.port.send(SledPlayer.notice(2, 55));
		assertEquals(55, p.await(SD, 43).arg2);
		p.port.send(SledPlayer.notice(3, 1));
		assertEquals(1, p.await(SD, 45).arg2);

		int acks = p.acks.get();
		// Notice type 8 makes the host send two acks.
		p.port.send(SledPlayer.notice(8, 0));
		for (int i = 0; i < 100 && p.acks.get() < acks + 2; i++) Thread.sleep(10);
		assertEquals(acks + 2, p.acks.get());

		p.sled.put(7, sled(7, 0, 0));
		p.sled.put(1, sled(1, 0, 50));
		assertEquals(0, reader.RF_PerformInventory(false, false, false));
		// Notice 5 with 3 during an inventory is reported as message 46 with 3 and ends the
		// inventory, so the stop gives -11.
		p.port.send(SledPlayer.notice(5, 3));
		assertEquals(3, p.await(SD, 46).arg2);
		assertEquals(-11, reader.RF_StopInventory());

		// a sled battery of 7 or less during an inventory stops it as low battery
		p.messages.clear();
		assertEquals(0, reader.RF_PerformInventory(false, false, false));
		p.port.send(SledPlayer.notice(2, 7));
		// The low battery is reported on message 46 as -12.
		assertEquals(-12, p.await(SD, 46).arg2);
		assertEquals(-11, reader.RF_StopInventory());
	}

	@Test
	public void job5Broadcasts() throws Exception {
		reader.SD_GetBatteryStatus(); // left pending: the sled does not answer
		p.app.sendBroadcast(new Intent("kr.co.bluebird.android.sled.action.SLED_DETACHED"));
		// A detach broadcast gives message 51, and the state stays 1 even with a query pending.
		assertNotNull(p.await(SD, 51));
		assertEquals(1, reader.SD_GetConnectState());
		p.app.sendBroadcast(new Intent("kr.co.bluebird.android.sled.action.SLED_TRIGGER_PRESSED"));
		assertNotNull(p.await(BC, 81));
		p.app.sendBroadcast(new Intent("kr.co.bluebird.android.sled.action.SLED_TRIGGER_RELEASED"));
		assertNotNull(p.await(BC, 82));
	}

	/**
	 * Writes size data bytes, i * 7, followed by the version text, which the update reads from the
	 * end of the file.
	 */
	private File firmware(String version, int size) throws Exception {
		File f = folder.newFile();
		try (FileOutputStream out = new FileOutputStream(f)) {
			for (int i = 0; i < size; i++) out.write(i * 7);
			out.write(version.getBytes("US-ASCII"));
		}
		return f;
	}

	@Test
	public void job6FirmwareUpdate() throws Exception {
		p.sled.put(20, sled(20, 0, 1));
		p.sled.put(0xF1, sled(0xF1, 0));
		p.sled.put(0xF2, sled(0xF2, 0));
		p.sled.put(0xF3, sled(0xF3, 0));
		File f = firmware("RFR900-20170101", 300);
		assertEquals(0, reader.SD_UpdateSLEDFirmware(f.getPath()));
		assertEquals(0, p.await(SD, 48).arg2);
		Message progress = p.await(SD, 49);
		assertNotNull(progress);
		// Waits until the last recorded message carries progress 100.
		for (int i = 0; i < 100 && p.messages.get(p.messages.size() - 1).arg2 != 100; i++) p.await(-1, -1);
		Message last = p.messages.get(p.messages.size() - 1);
		assertEquals(49, last.arg1);
		assertEquals(100, last.arg2);
		SledPlayer.join("sledUpdateFW");
		// The final message 50 arrives between 1.9 and 2.1 s after the update thread ends.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(p.find(SD, 50));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(0, p.find(SD, 50).arg2);

		List<byte[]> toSled = p.payloads(0);
		long sum = 0;
		// Sums only the 300 data bytes; the version trailer is not part of the sum or of the data
		// sent.
		for (int i = 0; i < 300; i++) sum += (i * 7) & 0xFF;
		int start = -1;
		// Finds the last start frame, 0xF1, which carries the sum as two bytes, high byte first.
		for (int i = 0; i < toSled.size(); i++) if ((toSled.get(i)[0] & 0xFF) == 0xF1) start = i;
		assertArrayEquals(new byte[] {(byte) 0xF1, 0, 0, (byte) (sum >> 8), (byte) sum}, toSled.get(start));
		// 300 bytes go out as 128 + 128 + 44, each chunk with one leading byte: 129, 129 and 45;
		// 0xF3 ends the update.
		assertEquals(129, toSled.get(start + 1).length);
		assertEquals(129, toSled.get(start + 2).length);
		assertEquals(45, toSled.get(start + 3).length);
		assertArrayEquals(new byte[] {(byte) 0xF3}, toSled.get(start + 4));
	}

	@Test
	public void firmwareUpdateRefusals() throws Exception {
		p.sled.put(20, sled(20, 0, 1));
		assertEquals(-3, reader.SD_UpdateSLEDFirmware(null));
		assertEquals(-13, reader.SD_UpdateSLEDFirmware(new File(folder.getRoot(), "none").getPath()));
		File older = firmware("RFR900-20161215", 10);
		p.sled.put(0xF3, sled(0xF3, 0));
		// Smart update with a version older than the sled's firmware returns 0 but reports -1 on
		// messages 48 and 50, and sends no 0xF1.
		assertEquals(0, reader.SD_SmartUpdateSLEDFirmware(older.getPath()));
		assertEquals(-1, p.await(SD, 48).arg2);
		assertEquals(-1, p.await(SD, 50).arg2);
		assertFalse(sent(0xF1));

		p.sled.put(0, sledText(0, "RFR900-20160522"));
		// With sled firmware 20160522, smart update gives -36.
		assertEquals(-36, reader.SD_SmartUpdateSLEDFirmware(older.getPath()));
		p.sled.put(20, sled(20, 0, 0));
		// Sled code 20 answered 0 refuses the update with -14.
		assertEquals(-14, reader.SD_UpdateSLEDFirmware(older.getPath()));
	}
}
