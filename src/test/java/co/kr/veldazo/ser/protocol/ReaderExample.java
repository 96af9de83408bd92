/*
 * Runs Reader the way an app does, against SledPlayer playing the sled, the radio and a registered
 * custom property service. It prints each call with its result and the inventory tags that reach
 * the Handler. The sled answers are set up front, and the code 8 answer is switched between
 * SD_Connect and the calls that follow.
 */
package co.kr.veldazo.ser.protocol;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.mypidion.custommanager.CustomPropertyStore;
import com.mypidion.custommanager.ICustomService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * The library's example: plays the host and the sled, then uses Reader as an app does and prints
 * each call with its result. Run it with: mvn -B -q test -Dtest=ReaderExample
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderExample {
	@Test
	public void run() throws Exception {
		SledPlayer p = new SledPlayer();
		ShadowServiceManager.addBinderService("customservice", ICustomService.class, new CustomPropertyStore());
		// Sled code 8 answered 0, so SD_Connect starts from the disconnected state.
		p.sled.put(8, SledPlayer.sled(8, 0, 0));
		p.sled.put(112, SledPlayer.sled(112, 0));
		p.sled.put(113, SledPlayer.sled(113, 0));
		p.sled.put(0, SledPlayer.sledText(0, "RFR900-20170101"));
		p.sled.put(1, SledPlayer.sled(1, 0, 80));
		p.sled.put(7, SledPlayer.sled(7, 0, 0));
		p.playRadio();
		// Two tags with RSSI -552 and -610 between the BEGIN and END packets for inventory command
		// 15.
		p.commands.put(15, new byte[][] {SledPlayer.packet(0, 0, new byte[0]),
				SledPlayer.inventoryTag("3000E2801160600002054E4A6A25", -552),
				SledPlayer.inventoryTag("3000E2801160600002054E4A6A26", -610),
				SledPlayer.packet(0, 1, new byte[0])});

		Reader reader = Reader.getReader(p.app, p.handler);
		System.out.println("getReader(context, handler) = " + reader);
		System.out.println("RF_Open() = " + reader.RF_Open());
		// Pauses before the first sled query after opening.
		Thread.sleep(700);
		System.out.println("SD_GetConnectState() = " + reader.SD_GetConnectState());
		int connect = reader.SD_Connect();
		// Changed only after SD_Connect, so the later calls see code 8 answered 1.
		p.sled.put(8, SledPlayer.sled(8, 0, 1));
		System.out.println("SD_Connect() = " + connect);
		System.out.println("SD_GetVersion() = " + reader.SD_GetVersion());
		System.out.println("SD_GetBatteryStatus() = " + reader.SD_GetBatteryStatus());
		System.out.println("RF_SetRadioPowerState(25) = " + reader.RF_SetRadioPowerState(25));
		System.out.println("RF_GetRadioPowerState() = " + reader.RF_GetRadioPowerState());
		System.out.println("RF_PerformInventory(false, false, false) = " + reader.RF_PerformInventory(false, false, false));
		// The sleep lets the tags arrive; idling the main looper then delivers them to the Handler
		// before p.messages is read.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		for (Message m : p.messages)
			if (m.what == SDConsts.Msg.RFMsg && m.arg1 == SDConsts.RFCmdMsg.INVENTORY)
				System.out.println("  tag to the Handler: " + m.obj);
		System.out.println("RF_StopInventory() = " + reader.RF_StopInventory());
		System.out.println("BC_SetBarcodeKeyFormat(2) = " + reader.BC_SetBarcodeKeyFormat(SDConsts.BCKeyFormat.PTT_PTT));
		System.out.println("BC_GetBarcodeKeyFormat() = " + reader.BC_GetBarcodeKeyFormat());
		System.out.println("RF_Close() = " + reader.RF_Close());
	}
}
