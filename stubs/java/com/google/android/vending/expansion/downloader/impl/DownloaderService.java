/*
 * STAND-IN for the APK expansion downloader library's service (not served by any registry here).
 * A started service checks the game's licence, with its public key and salt, before any download.
 * Google Play's licence server can't be had: its stand-in, checkLicense, refuses every check, so
 * no download ever starts and the service stops.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Arrays;

public abstract class DownloaderService extends Service
{
	public abstract String getPublicKey();
	public abstract byte[] getSALT();
	public abstract String getAlarmReceiverClassName();

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String check = "Licence check for " + getPackageName() + " with key " + getPublicKey()
				+ " and salt " + Arrays.toString(getSALT());
		if (!checkLicense(getPublicKey(), getSALT()))
			Log.w("DownloaderService", check + ": refused, no download started");
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	// The licence server stand-in: it always refuses.
	private boolean checkLicense(String publicKey, byte[] salt)
	{
		return false;
	}
}
