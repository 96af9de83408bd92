/*
 * Stands in for the sled hardware behind the SledManager stub. The constructor makes the port the
 * "sled" system service and hooks onFrame to it. Each frame the library writes is unwrapped there:
 * acks are counted, everything else is recorded, and the matching replies are queued back through
 * port.send for the library's next reads. Sled commands are answered from the sled map, and radio
 * payloads through the radio function, which playRadio swaps for an emulated register file.
 * Messages posted to handler are copied into messages whenever the main looper runs, which await
 * drives.
 */
package co.kr.veldazo.ser.protocol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bluebird.sled.SledManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import org.robolectric.RuntimeEnvironment;

/**
 * Plays the sled through the SledManager stand-in: answers each frame the library writes with the
 * frames a test set up, and records what was written and what reached the app's Handler.
 */
class SledPlayer {
	final Application app = RuntimeEnvironment.getApplication();
	final SledManager port = new SledManager();
	/** Every frame written except acks, as {destination, payload...}. */
	final List<byte[]> written = new CopyOnWriteArrayList<byte[]>();
	/** Sled command (unsigned) to the reply frame sent each time the library sends it. */
	final Map<Integer, byte[]> sled = new ConcurrentHashMap<Integer, byte[]>();
	/** Radio payload to the frames the radio answers with; null answers nothing. */
	volatile Function<byte[], byte[][]> radio = payload -> null;
	/** Acks written, true or false. */
	final java.util.concurrent.atomic.AtomicInteger acks = new java.util.concurrent.atomic.AtomicInteger();
	final List<Message> messages = new CopyOnWriteArrayList<Message>();
	/**
	 * Bound to the main looper, so messages reach the list only when that looper is run, as await
	 * does.
	 */
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Copies the message because the looper recycles the original once handleMessage
			// returns.
			messages.add(Message.obtain(msg));
		}
	};

	SledPlayer() {
		port.setPlayer(this::onFrame);
		// Makes a lookup of the "sled" system service on this application return the stub port.
		shadowOf(app).setSystemService("sled", port);
		phoneBattery(50);
		// Default answer to sled command 8 is result 0 with one value byte 1; tests may replace it
		// in the map.
		sled.put(8, sled(8, 0, 1));
	}

	/** Opens the reader and waits out the read thread's start-up flush. */
	Reader open() throws InterruptedException {
		Reader reader = Reader.getReader(app, handler);
		reader.RF_Open();
		Thread.sleep(700);
		return reader;
	}

	void phoneBattery(int level) {
		// Replaces the sticky intent, so receivers registered later see this level.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level));
	}

	private void onFrame(byte[] frame) {
		// Library frames are taken to have the layout frame() builds: two header bytes,
		// destination at 2, length at 3..4, payload from 5, then two checksum bytes. data keeps
		// the destination plus the payload, so a 10-byte frame gives 4 bytes.
		byte[] data = new byte[frame.length - 6];
		data[0] = frame[2];
		System.arraycopy(frame, 5, data, 1, data.length - 1);
		// An ack is a sled-bound frame whose two-byte payload starts with 0x20; it is only
		// counted, not recorded or answered.
		if (data[0] == 0 && data.length == 3 && data[1] == 0x20) {
			acks.incrementAndGet();
			return;
		}
		written.add(data);
		// A sled command gets the one frame stored for its unsigned command byte, or none; radio
		// payloads are passed without the destination byte.
		byte[][] replies = data[0] == 0 ? new byte[][] {sled.get(data[1] & 0xFF)}
				: radio.apply(java.util.Arrays.copyOfRange(data, 1, data.length));
		// Replies are queued in order, so the library reads them back in that order; null entries
		// are skipped.
		if (replies != null)
			for (byte[] reply : replies)
				if (reply != null) port.send(reply);
	}

	/** Payloads written to a destination (0 sled, 1 radio). */
	List<byte[]> payloads(int destination) {
		List<byte[]> list = new ArrayList<byte[]>();
		for (byte[] data : written)
			if (data[0] == destination) list.add(java.util.Arrays.copyOfRange(data, 1, data.length));
		return list;
	}

	/** Radio register writes as {address, value}. */
	List<int[]> registerWrites() {
		List<int[]> list = new ArrayList<int[]>();
		// An 8-byte radio payload starting 1, 0 is a register write; {1, 0, 0x00, 0x05, 42, 0, 0,
		// 0} gives address 1280 and value 42.
		for (byte[] p : payloads(1))
			if (p.length == 8 && p[0] == 1 && p[1] == 0) list.add(new int[] {address(p), value(p)});
		return list;
	}

	boolean wrote(int address, int value) {
		for (int[] w : registerWrites())
			if (w[0] == address && w[1] == value) return true;
		return false;
	}

	/** A message that already reached the Handler, or null. */
	Message find(int what, int arg1) {
		// Unlike await, this does not run the main looper, so it sees only messages already
		// delivered.
		for (Message m : messages)
			if (m.what == what && m.arg1 == arg1) return m;
		return null;
	}

	static int address(byte[] p) {
		return (p[2] & 0xFF) | (p[3] & 0xFF) << 8;
	}

	static int value(byte[] p) {
		return (p[4] & 0xFF) | (p[5] & 0xFF) << 8 | (p[6] & 0xFF) << 16 | (p[7] & 0xFF) << 24;
	}

	/** Waits up to 5 s (real time) for a message to the Handler and returns it, or null. */
	Message await(int what, int arg1) throws InterruptedException {
		// 500 rounds of 10 ms make the 5 s limit.
		for (int i = 0; i < 500; i++) {
			// Runs the tasks queued on the main looper so messages posted from the library's
			// threads reach handleMessage.
			shadowOf(Looper.getMainLooper()).idle();
			for (Message m : messages)
				if (m.what == what && m.arg1 == arg1) return m;
			Thread.sleep(10);
		}
		return null;
	}

	/** Waits for the library's worker thread of that name to end. */
	static void join(String name) throws InterruptedException {
		// Joins every live thread of that name, up to 10 s each, and returns at once if none runs;
		// threads started after this snapshot are not waited for.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (name.equals(t.getName())) t.join(10000);
	}

	static byte[] frame(int h0, int h1, byte[] payload) {
		byte[] f = new byte[payload.length + 7];
		f[0] = (byte) h0;
		f[1] = (byte) h1;
		f[2] = 3;
		// Big-endian total length including header and checksum: a 3-byte payload gives 0, 10.
		f[3] = (byte) (f.length >> 8);
		f[4] = (byte) f.length;
		System.arraycopy(payload, 0, f, 5, payload.length);
		int sum = 0;
		// The checksum is the unsigned sum of every byte before the last two, kept to its low 16
		// bits and stored big-endian.
		for (int i = 0; i < f.length - 2; i++) sum += f[i] & 0xFF;
		f[f.length - 2] = (byte) (sum >> 8);
		f[f.length - 1] = (byte) sum;
		return f;
	}

	/** Sled reply: command echoed, result, then the value bytes. */
	static byte[] sled(int cmd, int result, int... value) {
		byte[] p = new byte[value.length + 2];
		p[0] = (byte) cmd;
		p[1] = (byte) result;
		for (int i = 0; i < value.length; i++) p[i + 2] = (byte) value[i];
		return frame('S', 'P', p);
	}

	static byte[] sledText(int cmd, String text) {
		// Characters outside ASCII become '?'; the result byte at 1 stays 0.
		byte[] t = text.getBytes(StandardCharsets.US_ASCII);
		byte[] p = new byte[t.length + 2];
		p[0] = (byte) cmd;
		System.arraycopy(t, 0, p, 2, t.length);
		return frame('S', 'P', p);
	}

	static byte[] notice(int kind, int value) {
		return frame('c', '`', new byte[] {(byte) kind, (byte) value, 0});
	}

	static byte[] radio(byte[] payload) {
		return frame('C', '@', payload);
	}

	/** Register-read reply: address at 2..3 and value at 4..7, little-endian. */
	static byte[] register(int address, int value) {
		return radio(new byte[] {0, 0, (byte) address, (byte) (address >> 8),
				(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)});
	}

	/** Radio packet: flags, type at 2..3, length in words at 4..5, after an 8-byte header. */
	static byte[] packet(int flags, int type, byte[] body) {
		byte[] p = new byte[8 + body.length];
		p[0] = 1;
		p[1] = (byte) flags;
		p[2] = (byte) type;
		p[3] = (byte) (type >> 8);
		// The body length is stored in 32-bit words, so it must be a multiple of 4, which the
		// builders below round up to; bytes 6..7 stay zero.
		p[4] = (byte) (body.length / 4);
		p[5] = (byte) (body.length / 4 >> 8);
		System.arraycopy(body, 0, p, 8, body.length);
		return radio(p);
	}

	/** Inventory packet for one tag (PC and EPC in hex), RSSI in tenths of a dBm. */
	static byte[] inventoryTag(String pcEpc, int rssi) {
		byte[] tag = Utils.hexToBytes(pcEpc);
		// 12 bytes before the tag and 2 after it, rounded up to whole words: a 14-byte or a
		// 12-byte PC+EPC both give 28.
		byte[] body = new byte[(12 + tag.length + 2 + 3) / 4 * 4];
		body[8] = (byte) rssi;
		body[9] = (byte) (rssi >> 8);
		System.arraycopy(tag, 0, body, 12, tag.length);
		// Bits 6..7 of the flags carry the pad bytes beyond the tag and its 2 trailing bytes: 28 -
		// 14 - 12 = 2 gives 128 for a 12-byte tag.
		return packet((body.length - 14 - tag.length) << 6, 5, body);
	}

	/** Tag-access packet: command byte, tag error, protocol error, then data in hex. */
	static byte[] tagAccess(int flags, int command, int tagError, int protocolError, String data) {
		byte[] d = Utils.hexToBytes(data);
		// 12 bytes before the data, rounded up to words: 2 data bytes give 16.
		byte[] body = new byte[(12 + d.length + 3) / 4 * 4];
		body[4] = (byte) command;
		body[5] = (byte) tagError;
		body[6] = (byte) protocolError;
		body[7] = (byte) (protocolError >> 8);
		System.arraycopy(d, 0, body, 12, d.length);
		// The pad count is ORed into bits 6..7 of the caller's flags: 16 - 12 - 2 = 2 adds 128.
		return packet(flags | (body.length - 12 - d.length) << 6, 6, body);
	}

	/** The radio module's registers (descriptor registers 2049..2060 keyed by selector << 16). */
	final Map<Integer, Integer> registers = new ConcurrentHashMap<Integer, Integer>();
	/**
	 * OEM data by address; playRadio takes the address from register 1280 and the stored value
	 * from register 1281.
	 */
	final Map<Integer, Integer> oem = new ConcurrentHashMap<Integer, Integer>();
	/** Command register values to the packets the radio answers them with. */
	final Map<Integer, byte[][]> commands = new ConcurrentHashMap<Integer, byte[][]>();

	private int key(int address) {
		// Descriptor registers 2049..2060 are kept per selector held in register 2048: selector 3
		// with address 2050 gives key 198658; other addresses are their own key.
		return address >= 2049 && address <= 2060 ? registers.getOrDefault(2048, 0) << 16 | address : address;
	}

	/** Plays the radio module: registers, OEM data, reboot, one abort (key -1) and the commands set up. */
	void playRadio() {
		// Replaces the radio function, so this affects only payloads written after the call.
		radio = p -> {
			if (p.length != 8) return null;
			if (p[0] == (byte) 0xC0 && p[1] == 2) return new byte[][] {register(0xFDBF, 0xFDBF << 16)};
			// remove means only the first 0x40 0x03 request gets the packets under key -1; later
			// ones get none.
			if (p[0] == 0x40 && p[1] == 3) return commands.remove(-1);
			int address = address(p);
			// A read answers with the stored value, or 0 for a register never written.
			if (p[0] == 0 && p[1] == 0) return new byte[][] {register(address, registers.getOrDefault(key(address), 0))};
			if (p[0] != 1 || p[1] != 0) return null;
			// Writes store the value and answer nothing; a write to 61440 instead runs the command
			// given by its value.
			if (address != 61440) {
				registers.put(key(address), value(p));
				return null;
			}
			int oemAddress = registers.getOrDefault(1280, 0);
			// Command 3 reads OEM data: a 48-byte answer with the address at 24 and its value at
			// 28, little-endian, 0 if never written.
			if (value(p) == 3) {
				byte[] answer = new byte[48];
				java.nio.ByteBuffer.wrap(answer).order(java.nio.ByteOrder.LITTLE_ENDIAN)
						.putInt(24, oemAddress).putInt(28, oem.getOrDefault(oemAddress, 0));
				return new byte[][] {radio(answer)};
			}
			if (value(p) == 2) {
				// Command 2 stores register 1281 at that OEM address and answers with 32 zero
				// bytes.
				oem.put(oemAddress, registers.getOrDefault(1281, 0));
				return new byte[][] {radio(new byte[32])};
			}
			// Other commands get their packets from commands, or nothing; get, not remove, so a
			// repeated command is answered the same each time.
			return commands.get(value(p));
		};
	}
}
