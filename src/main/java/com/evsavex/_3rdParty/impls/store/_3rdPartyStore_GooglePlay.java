package com.evsavex._3rdParty.impls.store;

import android.util.Log;

import com.evsavex._3rdParty._3rdPartyStore;
import com.google.android.gms.games.Games;

/**
 * Google Play module. It is usable once init has linked it to Google Play Games; the player is
 * signed in at onStart and out at onStop.
 */
public class _3rdPartyStore_GooglePlay extends _3rdPartyStore
{
	private boolean mAvailable = false;
	
	/*==================================================================================================================================*/
	//USER INTERFACE
	public _3rdPartyStore_GooglePlay()
	{
		LOG_TAG = "GooglePlay";
		mStoreID = StoreID.GOOGLE_PLAY;
		
		//Default values. In gotoRateThisApp, %s receives mAppID, the game's package.
		mMoreGamesURL = "market://search?q=pub:EVSAVEX";
		mRateThisAppURL = "market://details?id=%s";
	}

	protected void _Enable(){  }
	
	/*==================================================================================================================================*/
	//INITIALIZATION
	protected void _Init(int propertiesFileId)
	{
		mAppID = mLinkedActivity.getPackageName();
		mAvailable = true;
	}
	
	protected boolean _Usable(){ return mAvailable; }
	
	/*==================================================================================================================================*/
	//LIFECYCLE
	public boolean onStart(){ return super.onStart() && connect(); }
	public boolean onStop(){ return super.onStop() && disconnect(); }
	
	/*==================================================================================================================================*/
	//SOCIAL
	public boolean connect()
	{
		if (!super.connect()) return false;
		Games.signIn();
		return true;
	}
	public boolean disconnect()
	{
		if (!super.disconnect()) return false;
		Games.signOut();
		return true;
	}
	public boolean isConnected(){ return super.isConnected() && Games.isSignedIn(); }
	public boolean isSignedOut(){ return super.isSignedOut() && !Games.isSignedIn(); }
	
	public boolean postAchievement(String achievementKey, boolean onlyIfNotAlreadyUnlocked)
	{
		if (!super.postAchievement(achievementKey, onlyIfNotAlreadyUnlocked)) return false;
		// Unlocking an achievement again changes nothing, so both kinds of post unlock it.
		Games.unlockAchievement(mAchievementsID.get(achievementKey));
		return true;
	}
	public boolean postScore(String leaderboardKey, int scoreToPost)
	{
		if (!super.postScore(leaderboardKey, scoreToPost)) return false;
		Games.submitScore(mLeaderboardsID.get(leaderboardKey), scoreToPost);
		return true;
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
	
	public void gotoMoreGames()
	{
		if (usable())
			openURL(mMoreGamesURL);
		else
			Log.d(LOG_TAG, "gotoMoreGames() isn't available.");
	}
	
	public void gotoRateThisApp()
	{
		if (usable())
			openURL(String.format(mRateThisAppURL, mAppID));
		else
			Log.d(LOG_TAG, "gotoRateThisApp() isn't available.");
	}
}
