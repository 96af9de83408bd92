/*
 * Stand-in for the handheld platform's sled serial port, handed out as the system service "sled".
 * It is a loopback port with no device logic: each frame written goes to the sled player (a test
 * or the example), and the bytes that player supplies come back from BBSledRead.
 */
package com.bluebird.sled;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class SledManager {
	private final LinkedBlockingQueue<byte[]> mIncoming = new LinkedBlockingQueue<byte[]>();
	private volatile Consumer<byte[]> mPlayer;

	/** The one hook for whoever plays the sled: it sees each written frame. */
	public void setPlayer(Consumer<byte[]> player) {
		mPlayer = player;
	}

	/** Bytes the sled sends; BBSledRead returns them in order. */
	public void send(byte[] bytes) {
		mIncoming.add(bytes.clone());
	}

	public int BBSledOpen() {
		return 0;
	}

	public int BBSledClose() {
		return 0;
	}

	public int BBSledWakeup() {
		return 0;
	}

	public int BBSledWrite(byte[] frame) {
		Consumer<byte[]> player = mPlayer;
		if (player != null) player.accept(frame.clone());
		return frame.length;
	}

	/** Returns the next bytes from the sled, or null when none came within 10 ms. */
	public byte[] BBSledRead() {
		try {
			return mIncoming.poll(10, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}
}
