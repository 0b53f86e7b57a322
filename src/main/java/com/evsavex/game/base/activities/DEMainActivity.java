package com.evsavex.game.base.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evsavex._3rdParty._3rdPartyStore;
import com.evsavex._3rdParty.impls.store._3rdPartyStore_GooglePlay;
import com.evsavex._3rdParty.impls.store._3rdPartyStore_TStore;
import com.evsavex.game.multiplayer.MultiplayerAndroid;
import com.evsavex.neogeo.R;

/**
 * Base activity of a game on the engine. A game enables one store module in its static block;
 * onCreate links it, builds the game's achievement and leaderboard lists and starts the engine.
 */
public abstract class DEMainActivity extends Activity
{
	// Store modules a game may enable. Only one store can be enabled per process.
	protected static _3rdPartyStore_GooglePlay mExtGooglePlay = new _3rdPartyStore_GooglePlay();
	protected static _3rdPartyStore_TStore mExtTStore = new _3rdPartyStore_TStore();

	// The game's UUID, taken at onCreate. Multiplayer uses it as the Bluetooth service UUID.
	public static String mGameUUID = null;

	protected _3rdPartyStore mStoreInUse = null;

	static
	{
		System.loadLibrary("neogeo");
	}

	/*==================================================================================================================================*/
	//GAME HOOKS
	protected abstract String getGameUUID();
	protected abstract boolean getProcessMotionAsKey();
	protected abstract boolean getInfinitGame();
	protected abstract void buildAchievementsList();
	protected abstract void buildLeaderboardsList();
	// Called by the engine at a game's end.
	protected abstract void gamePostLeaderboard(int score, int difficulty, int fastControlState, int gameTag);

	private native void setGameOptions(boolean processMotionAsKey, boolean infinitGame);

	/*==================================================================================================================================*/
	//LIFECYCLE
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mGameUUID = getGameUUID();

		// The enabled module is the store in use. With none enabled, Google Play's is linked and
		// stays unusable.
		mStoreInUse = mExtTStore.isEnabled() ? mExtTStore : mExtGooglePlay;
		mStoreInUse.init(this, R.raw.game_properties);
		buildAchievementsList();
		buildLeaderboardsList();

		MultiplayerAndroid.Singleton().ActivityChanged(this);
		setGameOptions(getProcessMotionAsKey(), getInfinitGame());
		mStoreInUse.onCreate();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		mStoreInUse.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		mStoreInUse.onStop();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mStoreInUse.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mStoreInUse.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mStoreInUse.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		mStoreInUse.onBackPressed();
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		mStoreInUse.onActivityResult(requestCode, resultCode, data);
		MultiplayerAndroid.Singleton().ActivityResult(requestCode, resultCode, data);
	}

	/*==================================================================================================================================*/
	//SOCIAL
	protected void postScore(String leaderboard, int score)
	{ mStoreInUse.postScore(leaderboard, score); }
}
