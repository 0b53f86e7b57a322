/*
 * STAND-IN for the APK expansion downloader library (not served by any registry here), with only
 * what the game calls. It decides from the installed package whether the main expansion file is
 * missing, and starts the game's downloader service if so.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DownloaderClientMarshaller
{
	/**
	 * Returns true when the main expansion file of the installed version is missing from the
	 * app's OBB folder on shared storage and the service was started, false when no download is required.
	 */
	public static boolean startDownloadServiceIfRequired(Context context, Intent intent, Class<?> serviceClass)
			throws PackageManager.NameNotFoundException
	{
		PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName());
		File main = new File(obbDir, "main." + info.versionCode + "." + context.getPackageName() + ".obb");
		if (main.isFile())
		{
			Log.i("Downloader", "No download required: " + main);
			return false;
		}
		Log.i("Downloader", "Download required: " + main + " is missing");
		context.startService(new Intent(context, serviceClass).putExtras(intent));
		return true;
	}
}
