/*
 * Handles a broadcast by asking the expansion downloader library to start TFMGPGSDownloaderService
 * if a download is still required; a failed package lookup is printed and otherwise ignored.
 */
package com.evsavex.neoturfmasters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class TFMGPGSAlarmReceiver extends BroadcastReceiver 
{
	@Override
    public void onReceive(Context context, Intent intent) 
	{
        try 
        {
        	DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, TFMGPGSDownloaderService.class);
		} 
        catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
    }
}
