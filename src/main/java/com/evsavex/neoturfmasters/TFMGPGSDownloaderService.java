package com.evsavex.neoturfmasters;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Downloader service for the expansion files. Its key, salt and alarm receiver are read through
 * the overrides below.
 */
public class TFMGPGSDownloaderService extends DownloaderService
{
	// You must use the public key belonging to your publisher account
	public static String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	
	// You should also modify this salt
	public static byte[] SALT = new byte[] { 1, 2, 3, 4, 5,
		6, 7, 8, 9, 10, 11, 12, 13, 14,
		15, 16, 17, 18, 19, 20
	};

	@Override
	public String getPublicKey() 
	{
		return BASE64_PUBLIC_KEY;
	}

	@Override
	public byte[] getSALT() 
	{
		return SALT;
	}

	@Override
	public String getAlarmReceiverClassName() 
	{
		// This receiver must name a class that restarts this same service, as TFMGPGSAlarmReceiver
		// does.
		return TFMGPGSAlarmReceiver.class.getName();
	}
}
