/*
 * Checks the expansion-file alarm path: a broadcast to the alarm receiver starts the downloader
 * service only while the main OBB file for the installed version is missing, and the service stops
 * itself after logging a refused licence check.
 */
package com.evsavex.neoturfmasters;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ExpansionDownloadTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Idling the main looper lets the receiver run; the result is the service it started, or null.
	 */
	private Intent alarm()
	{
		app.sendBroadcast(new Intent(app, TFMGPGSAlarmReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void alarmStartsTheServiceOnlyWhileTheFileIsMissingAndTheLicenceIsRefused() throws Exception
	{
		Intent started = alarm();
		assertEquals(TFMGPGSDownloaderService.class.getName(), started.getComponent().getClassName());

		TFMGPGSDownloaderService service = Robolectric.buildService(TFMGPGSDownloaderService.class, started).create().startCommand(0, 1).get();
		assertTrue(shadowOf(service).isStoppedBySelf());
		String check = ShadowLog.getLogsForTag("DownloaderService").get(0).msg;
		// The log line names the key and the salt the check used.
		assertTrue(check, check.contains("key YOUR_BASE64_PUBLIC_KEY and salt " + Arrays.toString(TFMGPGSDownloaderService.SALT) + ": refused"));
		// The refused check starts no further service.
		assertNull(shadowOf(app).getNextStartedService());

		int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app.getPackageName());
		File main = new File(obbDir, "main." + version + "." + app.getPackageName() + ".obb");
		// The non-short-circuit | runs both calls, so this holds if either the folder or the file
		// was created, e.g. when the folder already existed.
		assertTrue(main.getParentFile().mkdirs() | main.createNewFile());
		assertNull(alarm());
	}
}
