/*
 * Store module tied to a store client app that it looks for on the device. _Init checks whether
 * that client is installed and loads URLs and IDs from the properties resource, and _Usable
 * reports whether the client was found. gotoMoreGames and gotoRateThisApp open store URLs through
 * openURL, while validate and gotoContact do nothing.
 */
package com.evsavex._3rdParty.impls.store;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.evsavex._3rdParty._3rdPartyStore;
import com.evsavex.installer.activities.DEInstallerActivity;
import com.evsavex.utils.GameProperties;

import java.util.IllegalFormatException;
import java.util.List;

public class _3rdPartyStore_TStore extends _3rdPartyStore
{
	private boolean mAvailable = false;
	public String mPID = "";
	
	/*==================================================================================================================================*/
	//USER INTERFACE
	public _3rdPartyStore_TStore()
	{
		// Setting the store ID here lets init in the store base accept this store; the URLs below
		// are defaults used when no properties resource is given.
		LOG_TAG = "TStore";
		mStoreID = StoreID.TSTORE;
		
		//Default values.
		mMoreGamesURL = "onestore://common/search/EVSAVEX";
		// A format pattern: gotoRateThisApp fills %s with mAppID unless custom URLs were loaded.
		mRateThisAppURL = "onestore://common/product/%s?view_type=1";
	}

	protected void _Enable(){  }
	
	/*==================================================================================================================================*/
	//INITIALIZATION
	protected void _Init(int propertiesFileId)
	{
		// Runs on each init and needs mLinkedActivity, which the base links before calling _Init;
		// when the client is missing, a dialog appears right away.
		mAvailable = checkAvailability();
		
		// An id of zero or less means no properties resource, so the defaults stay and mCustomURLs
		// stays false.
		if (propertiesFileId <= 0)
			Log.d(LOG_TAG, "Nothing loaded from file.");
		else
		{
			GameProperties properties = GameProperties.getInstance(mLinkedActivity, propertiesFileId);
			
			if (properties != null)
			{
				mMoreGamesURL = properties.getString("TStore.MoreGamesURL");
				mContactURL = properties.getString("TStore.ContactURL");
				mRateThisAppURL = properties.getString("TStore.RateThisAppURL");
				mAppID = properties.getString("TStore.AppID");
				mPID = properties.getString("TStore.PID");
				
				// Set whenever properties load, so gotoRateThisApp then opens the rate URL as is
				// instead of formatting it.
				mCustomURLs = true;
			}
		}
	}
	
	protected boolean _Usable(){ return mAvailable; }
	

	/*==================================================================================================================================*/
	//OPTIONS
	public boolean checkAvailability()
	{
		PackageManager pm = mLinkedActivity.getPackageManager();
		List<ApplicationInfo> appList = pm.getInstalledApplications(0);
		int nSize= appList.size();

		// Returns on the first package whose name contains the search string, so a partial match
		// also counts.
		for(int i=0; i<nSize; i++) 
		{
			ApplicationInfo app = appList.get(i);
				
			// TSTORE
			if (app.packageName.indexOf("com.skt.skaf.A000Z00040") != -1)
				return true;
			
		}
		Log.i(LOG_TAG, "App TSTORE is NOT installed");
			
		// The dialog only informs: its button does nothing, and the store stays unusable until
		// _Init runs again.
		AlertDialog.Builder builder = new AlertDialog.Builder(mLinkedActivity);
		builder.setMessage(DEInstallerActivity.strings.getString("tstore_client_error")).setPositiveButton(DEInstallerActivity.strings.getString("ok"), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.show();
	
		return false;
	}
	
	/*==================================================================================================================================*/
	//STORE
	public void validate()
	{
		//nothing
	}
	
	public void gotoContact()
	{
		// nothing
	}
	/*==================================================================================================================================*/
	//STORE
	public void gotoMoreGames()
	{
		if (usable())
		{
			if (mMoreGamesURL == null || mMoreGamesURL.length() <= 0)
				Log.d(LOG_TAG, "Invalid More Games URL.");
			else
				openURL(mMoreGamesURL);
		}
		else
			Log.d(LOG_TAG, "gotoMoreGames() isn't available.");
	}
	
	public void gotoRateThisApp()
	{
		// Both mAppID and the rate URL must be non-empty, even when a custom URL would not use the
		// AppID.
		if (usable())
		{
			// Check for mandatory AppID & its format
			if (mAppID == null || mAppID.length() <= 0 || mRateThisAppURL == null || mRateThisAppURL.length() <= 0)
				Log.d(LOG_TAG, "Invalid AppID or Rate URL.");
			else
			{
				// Rate URL specified in Properties ? (no String formatting operated)
				if (mCustomURLs)
					openURL(mRateThisAppURL);
				else
				{
					// Else we rely on String formatting
					try
					{
						// For example, the pattern ".../product/%s?view_type=1" with mAppID
						// "ABC123" gives ".../product/ABC123?view_type=1"; a pattern with a bad
						// conversion throws IllegalFormatException, which is logged.
						String url = String.format(mRateThisAppURL, mAppID);
						if (url.length() > 0)
							openURL(url);
					}
					catch(IllegalFormatException e)
					{
						Log.d(LOG_TAG, "Invalid Rate URL.");
					}
				}
			}
		}
		else
			Log.d(LOG_TAG, "gotoRateThisApp() isn't available.");
	}



}
