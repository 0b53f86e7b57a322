package com.evsavex.utils;

import android.app.Activity;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

/**
 * The game's properties, read from a raw resource in java.util.Properties form.
 */
public class GameProperties
{
	private Properties mProperties = new Properties();

	/**
	 * Returns null when the resource can't be found or read.
	 */
	public static GameProperties getInstance(Activity activity, int propertiesFileId)
	{
		GameProperties properties = new GameProperties();
		try
		{
			InputStream in = activity.getResources().openRawResource(propertiesFileId);
			try
			{
				properties.mProperties.load(in);
			}
			finally
			{
				in.close();
			}
		}
		catch(Exception e)
		{
			Log.e("GameProperties", "Can't read properties " + propertiesFileId + " - " + e);
			return null;
		}
		return properties;
	}

	public String getString(String key)
	{ return mProperties.getProperty(key); }
}
