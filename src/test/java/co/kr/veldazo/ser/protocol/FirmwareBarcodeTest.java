/*
 * Tests Reader's RFID firmware update and its barcode calls against a SledPlayer that plays the
 * sled, the radio and the app context. Each test opens a Reader with answers set for sled codes
 * 113 and 20, and closes it afterwards. The firmware tests install a radio callback through
 * playFirmware, then check the Handler messages and the packets that were captured. The barcode
 * tests send scanner broadcasts and look at the outgoing trigger intents. Handler messages collect
 * in p.messages, which find scans without waiting and which some tests clear between steps.
 */
package co.kr.veldazo.ser.protocol;

import static co.kr.veldazo.ser.protocol.SledPlayer.sled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Message;

import com.mypidion.custommanager.CustomPropertyStore;
import com.mypidion.custommanager.ICustomService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

/** RFID firmware update and barcode jobs 16 to 19 through Reader. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareBarcodeTest {
	private static final int RF = SDConsts.Msg.RFMsg;
	private static final int BC = SDConsts.Msg.BCMsg;
	/**
	 * Action prefix shared by the intents the reader sends to the scanner and by those fromScanner
	 * sends back; an action name is appended to it.
	 */
	private static final String BARCODE = "kr.co.bluebird.android.bbapi.action.";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private SledPlayer p;
	private Reader reader;

	@Before
	public void open() throws Exception {
		p = new SledPlayer();
		p.sled.put(113, sled(113, 0));
		// rfidFirmwareUpdateRefusals replaces this code 20 answer with value 0, and the update is
		// then refused with -14.
		p.sled.put(20, sled(20, 0, 1));
		reader = p.open();
	}

	@After
	public void close() {
		// Closes the Reader opened in open() after every test.
		reader.RF_Close();
	}

	/**
	 * Builds an all-zero reply of size bytes with only b[index] set, wrapped by SledPlayer.radio;
	 * for example, answer(16, 12, 0x0A) is 16 zero bytes except b[12] = 0x0A.
	 */
	private static byte[] answer(int size, int index, int status) {
		byte[] b = new byte[size];
		b[index] = (byte) status;
		return SledPlayer.radio(b);
	}

	/**
	 * MSB-first CRC-32 with polynomial 0x04C11DB7, no reflection and no final XOR. It continues
	 * from the crc passed in, so two byte ranges can be chained by feeding one result into the
	 * next call.
	 */
	private static long crc32(byte[] b, int from, int to, long crc) {
		for (int i = from; i < to; i++) {
			// Folds the next byte into the top 8 bits of the 32-bit register held in the long.
			crc ^= (b[i] & 0xFFL) << 24;
			// One shift per bit; when the bit that leaves is set the polynomial is XORed in, and
			// the mask keeps the long to 32 bits.
			for (int k = 0; k < 8; k++) crc = (crc & 0x80000000L) != 0 ? (crc << 1 ^ 0x04C11DB7L) & 0xFFFFFFFFL : crc << 1 & 0xFFFFFFFFL;
		}
		return crc;
	}

	/** The radio answers the start with the given status, and each packet, the end and the reboot. */
	private List<byte[]> playFirmware(int startStatus) {
		// A thread-safe list, because the radio callback adds packets while the test thread reads
		// them later.
		List<byte[]> packets = new CopyOnWriteArrayList<byte[]>();
		p.radio = b -> {
			// Start frame: its status sits at offset 60 of a 64-byte reply; 0x0E lets the update
			// run (message 23 arg2 0), while 1 makes it report -1.
			if (b[0] == 1 && b[3] == (byte) 0xF0) return new byte[][] {answer(64, 60, startStatus)};
			// Data packets, with third byte 1, are recorded and each gets status 0 at offset 12.
			if (b[0] == 0x0D && b[1] == (byte) 0xF0 && b[2] == 1) {
				packets.add(b);
				return new byte[][] {answer(16, 12, 0)};
			}
			// End frame, with third byte 2, is answered with 0x0A.
			if (b[0] == 0x0D && b[1] == (byte) 0xF0 && b[2] == 2) return new byte[][] {answer(16, 12, 0x0A)};
			if (b[0] == (byte) 0xC0) return new byte[][] {SledPlayer.register(0xFDBF, 0xFDBF << 16)};
			return null;
		};
		return packets;
	}

	@Test
	public void job16RfidFirmwareUpdate() throws Exception {
		List<byte[]> packets = playFirmware(0x0E);
		File f = folder.newFile();
		byte[] data = new byte[100];
		for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 3);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		// A return of 0 only means the update was accepted; its outcome comes through the Handler
		// as messages 23, 24 and 25.
		assertEquals(0, reader.RF_UpdateRFIDFirmware(f.getPath()));
		assertEquals(0, p.await(RF, 23).arg2);
		// Waits up to ten more rounds for the progress message with arg2 100.
		for (int i = 0; i < 10 && find(RF, 24, 100) == null; i++) p.await(-1, -1);
		assertNotNull(find(RF, 24, 100));
		SledPlayer.join("indyUpdateFW");
		// After the update thread ends, the final message 25 is absent at 3900 ms and present by
		// 4100 ms on the main looper, so that report is delayed by a time in that window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
		assertNull(find(RF, 25, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertNotNull(find(RF, 25, 0));

		// 100 data bytes go out in chunks of at most 44: 44 + 44 + 12, giving three packets.
		assertEquals(3, packets.size());
		int[] sizes = {44, 44, 12};
		for (int i = 0; i < 3; i++) {
			byte[] b = packets.get(i);
			// Each packet is a 20-byte header followed by its chunk.
			assertEquals(20 + sizes[i], b.length);
			// The little-endian address at offset 8 starts at 0x104000 and grows by 44 per packet:
			// 0x104000, 0x10402C, 0x104058.
			assertEquals(0x104000 + 44 * i, java.nio.ByteBuffer.wrap(b, 8, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt());
			// The CRC at offset 12 covers bytes 0 to 11 and then 16 to the end, so only the CRC
			// field itself is left out.
			assertEquals(crc32(b, 16, b.length, crc32(b, 0, 12, 0)),
					java.nio.ByteBuffer.wrap(b, 12, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL);
			// Chunk i starts at data[44 * i] and is placed from offset 20.
			assertEquals(data[44 * i], b[20]);
		}
	}

	/**
	 * Returns the first recorded message with all three fields equal, or null; it does not wait.
	 */
	private Message find(int what, int arg1, int arg2) {
		for (Message m : p.messages)
			if (m.what == what && m.arg1 == arg1 && m.arg2 == arg2) return m;
		return null;
	}

	@Test
	public void rfidFirmwareUpdateRefusals() throws Exception {
		File f = folder.newFile();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[10]);
		}
		// A null path gives -3 and a path to no file gives -13; both are returned directly rather
		// than as messages.
		assertEquals(-3, reader.RF_UpdateRFIDFirmware(null));
		assertEquals(-13, reader.RF_UpdateRFIDFirmware(new File(folder.getRoot(), "none").getPath()));
		// A start status of 1 still returns 0 from the call, but messages 23 and 25 then carry -1.
		playFirmware(1);
		assertEquals(0, reader.RF_UpdateRFIDFirmware(f.getPath()));
		assertEquals(-1, p.await(RF, 23).arg2);
		SledPlayer.join("indyUpdateFW");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
		assertNotNull(find(RF, 25, -1));
		p.sled.put(20, sled(20, 0, 0));
		assertEquals(-14, reader.RF_UpdateRFIDFirmware(f.getPath()));
	}

	/**
	 * Plays the scanner: fixed barcode bytes plus data2. Decoded data arrives as message 80 with a
	 * ";sym:" suffix, so 5 gives "4006381333931;sym:5"; failure -6 becomes -32 on message 80 and
	 * -5 becomes -12 on message 85.
	 */
	private void fromScanner(String action, int data2) {
		p.app.sendBroadcast(new Intent(BARCODE + action).putExtra("EXTRA_INT_DATA2", data2)
				.putExtra("EXTRA_BARCODE_DECODING_DATA", "4006381333931".getBytes()));
	}

	@Test
	public void job17BarcodeTriggerAndData() throws Exception {
		// Sled code 7 answered with 1; barcodeTriggerRefusals answers 0 and gets -6 instead.
		p.sled.put(7, sled(7, 0, 1));
		assertEquals(0, reader.BC_SetTriggerState(true));
		assertNotNull(p.await(BC, 81));
		assertEquals(0, reader.BC_SetTriggerState(false));
		assertNotNull(p.await(BC, 82));
		// Only the trigger intents are counted, and they must come in call order: 1 for true, then
		// 0 for false.
		List<Intent> sent = shadowOf(p.app).getBroadcastIntents();
		int[] triggers = {1, 0};
		int n = 0;
		for (Intent i : sent)
			if ((BARCODE + "BARCODE_SET_TRIGGER").equals(i.getAction()))
				assertEquals(triggers[n++], i.getIntExtra("EXTRA_INT_DATA2", -1));
		assertEquals(2, n);

		fromScanner("BARCODE_CALLBACK_DECODING_DATA", 5);
		Message m = p.await(BC, 80);
		assertEquals(0, m.arg2);
		assertEquals("4006381333931;sym:5", m.obj);
		// Cleared so that the next await for message 80 finds the failure, not the earlier scan.
		p.messages.clear();
		fromScanner("BARCODE_CALLBACK_REQUEST_FAILED", -6);
		assertEquals(-32, p.await(BC, 80).arg2);
		fromScanner("BARCODE_CALLBACK_REQUEST_FAILED", -5);
		assertEquals(-12, p.await(BC, 85).arg2);
		// After the -5 failure the state is 1, the value job18PauseResumeState sees after
		// BC_PauseBarcode.
		assertEquals(1, reader.BC_GetBarcodeState());
	}

	/** A screen's context: it keeps its own receivers, as the platform does. */
	private static class Screen extends ContextWrapper {
		/**
		 * Records the receivers registered through this context, so the test can see whether the
		 * Reader left any behind here.
		 */
		final List<BroadcastReceiver> receivers = new CopyOnWriteArrayList<BroadcastReceiver>();

		Screen(Context base) {
			super(base);
		}

		@Override
		public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
			if (receiver != null) receivers.add(receiver);
			return super.registerReceiver(receiver, filter);
		}

		@Override
		public void unregisterReceiver(BroadcastReceiver receiver) {
			// Like the platform, unregistering a receiver that is not held here throws, so a
			// second or wrong unregister fails the test.
			if (!receivers.remove(receiver)) throw new IllegalArgumentException("Receiver not registered: " + receiver);
			super.unregisterReceiver(receiver);
		}
	}

	@Test
	public void secondScreenGetsEachScanOnce() throws Exception {
		Screen a = new Screen(p.app);
		Screen b = new Screen(p.app);
		// The Reader is first bound to screen a, then getReader is called again with screen b
		// after RF_Open. One scan must then give exactly one message 80, and a must hold no
		// receivers.
		Reader.getReader(a, p.handler);
		reader.RF_Open();
		Reader.getReader(b, p.handler);
		p.messages.clear();
		fromScanner("BARCODE_CALLBACK_DECODING_DATA", 5);
		assertNotNull(p.await(BC, 80));
		// Runs the main looper dry so that any duplicate delivery would be in p.messages before
		// the count.
		shadowOf(Looper.getMainLooper()).idle();
		int scans = 0;
		for (Message m : p.messages)
			if (m.what == BC && m.arg1 == 80) scans++;
		assertEquals(1, scans);
		assertEquals(0, a.receivers.size());
	}

	@Test
	public void barcodeTriggerRefusals() {
		p.sled.put(7, sled(7, 0, 0));
		p.sled.put(21, sled(21, 0, 1));
		// Sled code 7 answered 0 refuses the trigger with -6; code 21 answered 1 leaves the next
		// refusal to the phone battery.
		assertEquals(-6, reader.BC_SetTriggerState(true));
		p.phoneBattery(4);
		// A phone battery of 4 refuses with -12; the battery is then set to 50.
		assertEquals(-12, reader.BC_SetTriggerState(true));
		p.phoneBattery(50);
		assertEquals(1, reader.BC_GetBarcodeState());
	}

	@Test
	public void job18PauseResumeState() {
		assertEquals(0, reader.BC_GetBarcodeState());
		// Resuming while not paused gives -33, and pausing twice gives -34; state 0 is running and
		// 1 is paused.
		assertEquals(-33, reader.BC_ResumeBarcode());
		assertEquals(0, reader.BC_PauseBarcode());
		assertEquals(1, reader.BC_GetBarcodeState());
		assertEquals(-34, reader.BC_PauseBarcode());
		assertEquals(0, reader.BC_ResumeBarcode());
		assertEquals(0, reader.BC_GetBarcodeState());
	}

	@Test
	public void job19KeyFormat() throws Exception {
		// Before the "customservice" binder is registered, setting fails with -1 and getting reads
		// 0.
		assertEquals(-1, reader.BC_SetBarcodeKeyFormat(1));
		assertEquals(0, reader.BC_GetBarcodeKeyFormat());
		CustomPropertyStore store = new CustomPropertyStore();
		ShadowServiceManager.addBinderService("customservice", ICustomService.class, store);
		assertEquals(0, reader.BC_SetBarcodeKeyFormat(2));
		// The key format is stored as a text property in the registered store.
		assertEquals("2", store.getBBProperty("persist.bluebird.key_custom"));
		assertEquals(2, reader.BC_GetBarcodeKeyFormat());
		// 4 and -1 are outside the accepted values and give -3.
		assertEquals(-3, reader.BC_SetBarcodeKeyFormat(4));
		assertEquals(-3, reader.BC_SetBarcodeKeyFormat(-1));
	}
}
