/*
 * Runs SystemOB's readers and setters against Robolectric's shadowed system services and settings.
 * The first test sets up shadow state: StatFs stats, ActivityManager memory info, the telephony
 * network type and cells, the build serial and the rotation settings. It then checks the strings
 * and numbers SystemOB derives from that state. The second test changes wifi, rotation, ringer,
 * music volume and brightness through SystemOB and reads each one back. It also checks the order
 * of the sleep and wake broadcasts SystemOB sends.
 */
package systeminfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** SystemOB on Robolectric's shadows of the device. */
@RunWith(RobolectricTestRunner.class)
public class SystemOBTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void itReadsStorageMemoryBoardScreenNetworkAndCpu() throws Exception {
		// External storage is reported as mounted, so hasSDCard is expected to be true.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The stats are 1024*1024 blocks in total, 0 free and 256*1024 available. ShadowStatFs
		// uses 4096-byte blocks, so that is 4 GiB in total and 1 GiB available, as the asserts
		// below expect.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1024 * 1024, 0, 256 * 1024);
		StorageInfo storage = SystemOB.getSystemStorageInfo();
		assertTrue(storage.hasSDCard);
		assertEquals(4096L * 1024 * 1024, storage.totalSize);
		assertEquals("4G", storage.totalSizeStr);
		assertEquals("1G", storage.availableSizeStr);
		// The rate is used over total: 4G minus the 1G available gives 3G.
		assertEquals("3G/4G", SystemOB.getInternalMemorySizeRate());

		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.totalMem = 2L * 1024 * 1024 * 1024;
		// 1536 KiB of free memory is 1536/1024 = 1.5 MiB, so it is expected as "1.5M"; the 2 GiB
		// total comes out as a whole "2G".
		memory.availMem = 1536L * 1024;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		RuntimeInfo runtime = SystemOB.getRuntimeInfo(app);
		assertEquals("2G", runtime.ramSizeStr);
		assertEquals("1.5M", runtime.ramFreeStr);
		// appMemSize is not set by the test, so it is only required to be positive.
		assertTrue(runtime.appMemSize > 0);

		assertEquals(Build.VERSION.SDK_INT, SystemOB.getBoardInfo().sdk);
		assertEquals(Build.MODEL, SystemOB.getBoardInfo().model);
		int[] screen = SystemOB.getScreenInfo(app);
		assertEquals(app.getResources().getDisplayMetrics().widthPixels, screen[0]);
		assertEquals(app.getResources().getDisplayMetrics().heightPixels, screen[1]);

		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// UMTS is expected as 3G. No cell info is registered yet, so the strength part reads 0dbm.
		shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
		assertEquals("3G 0dbm", SystemOB.getNetWorkTypeAndStrength(app));
		shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_UNKNOWN);
		assertEquals("Unknown", SystemOB.getNetWorkTypeAndStrength(app));
		// 2G with no cell reported, then on a CDMA cell.
		shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_CDMA);
		assertEquals("2G 0dbm", SystemOB.getNetWorkTypeAndStrength(app));
		CellInfoCdma cdma = new CellInfoCdma();
		cdma.getCellSignalStrength().setCdmaDbm(-80);
		shadowOf(telephony).setAllCellInfo(Collections.<CellInfo>singletonList(cdma));
		// The -80 comes from the one CDMA cell in the registered list, so the strength is taken
		// from the cell info once there is some.
		assertEquals("2G -80dbm", SystemOB.getNetWorkTypeAndStrength(app));

		// A serial shorter than 8, as newer systems report without the permission, is repeated to 15.
		ShadowBuild.setSerial("unknown");
		// The 7-character "unknown" repeated once gives 14 characters, and one more "u" completes
		// the 15.
		assertEquals("unknownunknownu", new SystemOB().getBoardId());

		// With only Screen_Rotation set to 1, the rotation is expected as 270. Once sys_rotate
		// holds 90, that value is expected instead, so sys_rotate takes precedence.
		Settings.System.putLong(app.getContentResolver(), "Screen_Rotation", 1);
		assertEquals(270, SystemOB.getScreenRotate(app));
		Settings.System.putInt(app.getContentResolver(), "sys_rotate", 90);
		assertEquals(90, SystemOB.getScreenRotate(app));

		// The CPU frequency comes from the device's sysfs, when the host has it.
		RuntimeInfo cpu = SystemOB.getCpuInfo(new RuntimeInfo());
		// Each frequency must be either "N/A" or digits only. The value is passed as the assertion
		// message, so a failure shows what was read.
		for (String frequency : new String[] {cpu.cpuMaxFreq, cpu.cpuMinFreq, cpu.cpuCurrFreq}) {
			assertTrue(frequency, frequency.equals("N/A") || frequency.matches("\\d+"));
		}
	}

	@Test
	public void itChangesWifiRotationRingerVolumeAndBrightnessAndSleepsOrWakesTheScreen() {
		// Each setting is changed both ways and read back, so a setter that works in only one
		// direction is caught.
		SystemOB.setWifiEnable(app, false);
		assertFalse(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
		SystemOB.setWifiEnable(app, true);
		assertTrue(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());

		SystemOB.setRotation(app, true);
		assertTrue(SystemOB.getRotation(app));
		SystemOB.setRotation(app, false);
		assertFalse(SystemOB.getRotation(app));

		SystemOB.setMute(app, true);
		assertTrue(SystemOB.getMute(app));
		// Muting is expected to put the ringer into silent mode, not just to lower a volume.
		assertEquals(AudioManager.RINGER_MODE_SILENT, SystemOB.getMuteMode(app));
		SystemOB.setMute(app, false);
		assertFalse(SystemOB.getMute(app));

		// Index 1 of getMusicVolume is the maximum and index 0 is the current level.
		int max = SystemOB.getMusicVolume(app)[1];
		SystemOB.setMusicVolumeInTenMax(app, 5);
		// The level is given in tenths of the maximum with integer division; with a maximum of 15,
		// 5 gives 7.
		assertEquals(max * 5 / 10, SystemOB.getMusicVolume(app)[0]);
		// Setting the volume to the maximum lets the raise key below show that the level does not
		// go past the cap.
		SystemOB.setMusicVolume(app, max);
		// The volume key raises by one on release, up to the maximum; the lower key goes down.
		SystemOB.setVolume(app, 157, new KeyEvent(KeyEvent.ACTION_UP, 157));
		assertEquals(max, SystemOB.getMusicVolume(app)[0]);
		// A press (ACTION_DOWN) leaves the volume unchanged; only the release changes it.
		SystemOB.setVolume(app, 156, new KeyEvent(KeyEvent.ACTION_DOWN, 156));
		assertEquals(max, SystemOB.getMusicVolume(app)[0]);
		SystemOB.setVolume(app, 156, new KeyEvent(KeyEvent.ACTION_UP, 156));
		assertEquals(max - 1, SystemOB.getMusicVolume(app)[0]);

		SystemOB.setBrightness(app, 300);
		// 300 is above the 0..255 brightness range, and 255 is expected back.
		assertEquals(255, SystemOB.getBrightness(app));
		SystemOB.setBrightnessMode(app, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, SystemOB.getBrightnessMode(app));

		// Records each broadcast action in the order it arrives.
		final List<String> actions = new CopyOnWriteArrayList<String>();
		IntentFilter filter = new IntentFilter("android.action.adtv.sleep");
		filter.addAction("android.action.adtv.wakeup");
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				actions.add(intent.getAction());
			}
		}, filter, "com.permission.MyBroadcast", null);
		SystemOB.screenSleep(app);
		SystemOB.screenWake(app);
		// The broadcasts are queued on the main looper. Idling it delivers them before the order
		// is checked: sleep first, then wake.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[android.action.adtv.sleep, android.action.adtv.wakeup]", actions.toString());
	}
}
