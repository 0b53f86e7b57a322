/*
 * Store layer over the module base. Only one store may be enabled per process, and init turns off
 * a store that never set its StoreID. Each lifecycle and social call first checks usable and
 * returns false when the store cannot act. Social calls also need isConnected and, for
 * achievements and scores, a non-empty ID looked up by the caller's key in tables filled by
 * addAchievement and addLeaderboard. Subclasses set mStoreID and default URLs in their
 * constructor, load properties in _Init, and supply validate, gotoRateThisApp, gotoMoreGames and
 * gotoContact.
 */
package com.evsavex._3rdParty;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.evsavex._3rdParty.interfaces._3rdPartyActivityInterface;
import com.evsavex._3rdParty.interfaces._3rdPartySocialInterface;
import com.evsavex.neogeo.R;

import java.util.Hashtable;

public abstract class _3rdPartyStore extends _3rdParty implements _3rdPartyActivityInterface, _3rdPartySocialInterface
{
	/**
	 * Static, so every store instance in the process shares it. Nothing resets it, so once one
	 * store is enabled, any later enable call, on another store or the same one, is refused.
	 */
	private static boolean mSingleStoreAlreadyEnabled = false;
	
	public String mAppID = "";
	// these are data pased form properties file
	protected boolean mCustomURLs = false;
	public String mMoreGamesURL = "";
	public String mRateThisAppURL ="";
	public String mContactURL = "";
	
	/**
	 * Both tables map a caller's key to the store's own ID; Hashtable throws NullPointerException
	 * for a null key or value, in put and in get alike.
	 */
	protected Hashtable<String, String> mAchievementsID = new Hashtable<String, String>();
	protected Hashtable<String, String> mLeaderboardsID = new Hashtable<String, String>();
	
	
	public static enum StoreID
	{
		__NONE__,
		GOOGLE_PLAY,
		AMAZON,
		TSTORE, 
		WORKERBEE,
	}
	
	/**
	 * Stays __NONE__ unless a subclass constructor sets it, and init then disables the store.
	 */
	protected StoreID mStoreID = StoreID.__NONE__;

	/*==================================================================================================================================*/
	//OPTIONS
	public void addAchievement(String achievementKey, String achievementID)
	{ mAchievementsID.put(achievementKey, achievementID); }
	
	public void addLeaderboard(String leaderboardKey, String leaderboardID)
	{ mLeaderboardsID.put(leaderboardKey, leaderboardID); }
	
	/*==================================================================================================================================*/
	//USER INTERFACE
	public StoreID getStoreID(){ return mStoreID; }
	public boolean isStoreID(StoreID storeID){ return mStoreID == storeID; }
	public void enable()
	{ 
		// super.enable sets the enabled flag and runs _Enable before the static flag is set.
		if (!mSingleStoreAlreadyEnabled)
		{
			super.enable();
			mSingleStoreAlreadyEnabled = true;
		}
		else
			notifyMSG("You can't enable more than one store (" + LOG_TAG + ")");
	}
	
	
	/*==================================================================================================================================*/
	//INIT
	public void init(Activity activity, int propertiesFileId)
	{
		super.init(activity, propertiesFileId);
		
		// Checked after super.init so the toast can use the activity linked there. disable clears
		// only the enabled flag, so usable turns false while the activity stays linked.
		if (mStoreID == StoreID.__NONE__)
		{
			notifyMSG("Store ID must be set");
			disable();
		}
	}
	

	/*==================================================================================================================================*/
	//UTILS
	
	protected void openURL(String url) 
	{
		// Does nothing when not usable; ACTION_VIEW lets the system pick an app that handles the
		// URL's scheme.
		if (usable())
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			mLinkedActivity.startActivity(intent);
		}
	}

	
	/**
	 * Each lifecycle hook only reports whether the store can act: true means usable, and any real
	 * work is left to overriding methods.
	 */
	public boolean onCreate()
	{ 
		if (!usable())
		{
			Log.d(LOG_TAG, "onCreate() isn't available.");
			return false;
		}
		
		return true; 
	}
	public boolean onDestroy()
	{ 
		if (!usable())
		{
			Log.d(LOG_TAG, "onDestroy() isn't available.");
			return false;
		}
		
		return true; 
	}
	public boolean onStart()
	{ 
		if (!usable())
		{
			Log.d(LOG_TAG, "onStart() isn't available.");
			return false;
		}
		
		return true; 
	}
	public boolean onStop()
	{ 
		if (!usable())
		{
			Log.d(LOG_TAG, "onStop() isn't available.");
			return false;
		}
		
		return true; 
	}
	public boolean onResume()
	{ 
		if (!usable())
		{
			Log.d(LOG_TAG, "onResume() isn't available.");
			return false;
		}
		
		return true; 
	}
	public boolean onPause()
	{ 
		if (!usable())
		{
			Log.d(LOG_TAG, "onPause() isn't available.");
			return false;
		}

		return true; 
	}
	public boolean onBackPressed()
	{
		if (!usable())
		{
			Log.d(LOG_TAG, "onBackPressed() isn't available.");
			return false;
		}

		return true; 
	}
	/**
	 * As in the other hooks, the request code, result code and data are not read here.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (!usable())
		{
			Log.d(LOG_TAG, "onActivityResult() isn't available.");
			return false;
		}
		
		return true; 
	}

	/*==================================================================================================================================*/
	//SOCIAL
	public boolean postAchievement(String achievementKey, boolean onlyIfNotAlreadyUnlocked)
	{ 
		if (!usable()){ Log.d(LOG_TAG, "postAchievement() isn't available."); return false;}
		// Checks run in order: usable, then connection, then ID. Each failure returns false, but
		// only the connection failure shows a toast instead of a log line.
		if (!isConnected()){ notifyMSG(R.string.ggs_error_show_achiev); return false;}
		
		String ID = mAchievementsID.get(achievementKey);
		// A key that was never added, or was added with an empty ID, fails here. For example,
		// postAchievement("boss", true) with no addAchievement("boss", ...) logs and returns
		// false.
		if (ID == null || ID.length() == 0){ Log.d(LOG_TAG, "Missing achievement ID for " + achievementKey); return false;}
		
		return true;
	}
	public boolean loadAchievements()
	{
		if (!usable()){ Log.d(LOG_TAG, "loadAchievements() isn't available."); return false;}
		if (!isConnected()){ notifyMSG(R.string.ggs_error); return false;}
		
		return true;
	}
	public boolean showAchievements()
	{
		if (!usable()){ Log.d(LOG_TAG, "showAchievements() isn't available."); return false;}
		if (!isConnected()){ notifyMSG(R.string.ggs_error); return false;}
		
		return true;
	}
	public boolean postScore(String leaderboardKey, int scoreToPost)
	{
		if (!usable()){ Log.d(LOG_TAG, "postScore() isn't available."); return false;}
		if (!isConnected()){ notifyMSG(R.string.ggs_error_show_achiev); return false;}
		
		String ID = mLeaderboardsID.get(leaderboardKey);
		// Same lookup as for achievements, against the leaderboard table.
		if (ID == null || ID.length() == 0){ Log.d(LOG_TAG, "Missing leaderboard ID for " + leaderboardKey); return false;}

		return true;
	}
	public boolean showLeaderboards()
	{
		if (!usable()){ Log.d(LOG_TAG, "showLeaderboards() isn't available."); return false;}
		if (!isConnected()){ notifyMSG(R.string.ggs_error); return false;}
		
		return true;
	}
	public boolean showDashboard()
	{
		if (!usable()){ Log.d(LOG_TAG, "showDashboard() isn't available."); return false;}
		if (!isConnected()){ notifyMSG(R.string.ggs_error); return false;}
		
		return true;
	}
	public boolean connect()
	{
		if (!usable()){ Log.d(LOG_TAG, "connect() isn't available."); return false;}
		
		return true;
	}
	public boolean isConnected()
	{
		// In this class the connection state follows usable alone, so any social call that passes
		// usable also passes isConnected.
		if (!usable()){ Log.d(LOG_TAG, "isConnected() isn't available."); return false;}
		
		return true;
	}
	public boolean disconnect()
	{
		if (!usable()){ Log.d(LOG_TAG, "disconnect() isn't available."); return false;}
		
		return true;
	}
	public boolean isSignedOut()
	{
		if (!usable()){ Log.d(LOG_TAG, "isSignedOut() isn't available."); return false;}
		
		return true;
	}
	
	public abstract void validate();
	
	public abstract void gotoRateThisApp();
	
	public abstract void gotoMoreGames();

	public abstract void gotoContact();
}
