/*
 * Runs a minimal game whose static block enables the TStore module before any onCreate, so
 * DEMainActivity picks TStore instead of Google Play. With the module's client package installed,
 * init reads the game properties and the store pages open under the onestore scheme. Without it,
 * an alert shows the client error and both page calls start nothing.
 */
package com.evsavex.game.base.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.evsavex.installer.activities.DEInstallerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TStoreTest
{
	/** A game that enables the TStore module instead of Google Play. */
	public static class TStoreGame extends DEMainActivity
	{
		static { mExtTStore.enable(); }
		/**
		 * The hooks return nothing and build empty lists, so only the store's own behaviour is
		 * exercised.
		 */
		protected String getGameUUID(){ return null; }
		protected boolean getProcessMotionAsKey(){ return false; }
		protected boolean getInfinitGame(){ return false; }
		protected void buildAchievementsList(){}
		protected void buildLeaderboardsList(){}
		protected void gamePostLeaderboard(int score, int difficulty, int fastControlState, int gameTag){}
	}

	@Test
	public void withClientTakesPropertiesAndOpensStorePages()
	{
		PackageInfo client = new PackageInfo();
		client.packageName = "com.skt.skaf.A000Z00040";
		client.applicationInfo = new android.content.pm.ApplicationInfo();
		client.applicationInfo.packageName = client.packageName;
		// The client must be on the application's package manager before the activity is built,
		// since init runs in onCreate.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(client);

		DEMainActivity game = Robolectric.buildActivity(TStoreGame.class).setup().get();
		assertSame(DEMainActivity.mExtTStore, game.mStoreInUse);
		assertTrue(game.mStoreInUse.usable());
		assertTrue(game.mStoreInUse.onPause());
		// These values come from the game properties resource that init read.
		assertEquals("YOUR_TSTORE_APP_ID", game.mStoreInUse.mAppID);
		assertEquals("YOUR_TSTORE_PID", DEMainActivity.mExtTStore.mPID);

		game.mStoreInUse.gotoMoreGames();
		Intent more = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		// The seller name from the properties fills the search URL.
		assertEquals("onestore://common/search/YOUR_SELLER_NAME", more.getDataString());
		game.mStoreInUse.gotoRateThisApp();
		assertEquals("onestore://common/product/YOUR_TSTORE_APP_ID?view_type=1", shadowOf(game).getNextStartedActivity().getDataString());
	}

	@Test
	public void withoutClientAlertsAndOpensNothing()
	{
		DEMainActivity game = Robolectric.buildActivity(TStoreGame.class).setup().get();
		assertEquals(DEInstallerActivity.strings.getString("tstore_client_error"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Without the client the module stays unusable, which keeps both goto calls from opening
		// anything.
		assertFalse(game.mStoreInUse.usable());

		game.mStoreInUse.gotoMoreGames();
		game.mStoreInUse.gotoRateThisApp();
		assertNull(shadowOf(game).getNextStartedActivity());
	}
}
