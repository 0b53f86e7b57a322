/*
 * Runs TFMMainActivity under Robolectric with the in-memory Games class and checks the Google Play
 * module it picks: sign-in follows the lifecycle, scores and achievements reach the mapped IDs,
 * out-of-range difficulties and unmapped names post nothing, and the store pages open for the
 * game's package.
 */
package com.evsavex.game.base.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evsavex._3rdParty._3rdPartyStore.StoreID;
import com.evsavex.neoturfmasters.R;
import com.evsavex.neoturfmasters.TFMMainActivity;
import com.google.android.gms.games.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest
{
	/**
	 * setup runs create, start and resume, so onStart has already signed in through connect.
	 */
	private final ActivityController<TFMMainActivity> controller = Robolectric.buildActivity(TFMMainActivity.class).setup();
	private final DEMainActivity game = controller.get();

	@Test
	public void startsWithGooglePlayAndPostsScoresAndAchievements()
	{
		// No TStore was enabled, so onCreate fell back to the Google Play module.
		assertSame(DEMainActivity.mExtGooglePlay, game.mStoreInUse);
		assertEquals(StoreID.GOOGLE_PLAY, game.mStoreInUse.getStoreID());
		assertNull(DEMainActivity.mGameUUID);
		assertTrue(game.mStoreInUse.isConnected());

		// The engine hook maps difficulty 5 to the leaderboard ID checked next.
		game.gamePostLeaderboard(1200, 5, 0, 0);
		assertEquals(Long.valueOf(1200), Games.getBestScore("CgkI0aHj9M4QEAIQEg"));

		assertTrue(game.mStoreInUse.postAchievement(game.getString(R.string.ach_001), true));
		// Both kinds of post unlock, whatever onlyIfNotAlreadyUnlocked says.
		assertTrue(game.mStoreInUse.postAchievement(game.getString(R.string.ach_003), false));
		assertTrue(Games.isUnlocked("CgkI0aHj9M4QEAIQAA"));
		assertTrue(Games.isUnlocked("CgkI0aHj9M4QEAIQAg"));
	}

	@Test
	public void difficultyOutsideZeroToSevenPostsNothing()
	{
		game.gamePostLeaderboard(777, 8, 0, 0);
		game.gamePostLeaderboard(777, -1, 0, 0);
		for (String id : new String[] {"CgkI0aHj9M4QEAIQEA", "CgkI0aHj9M4QEAIQEQ", "CgkI0aHj9M4QEAIQEg", "CgkI0aHj9M4QEAIQEw"})
			assertNotEquals(Long.valueOf(777), Games.getBestScore(id));
	}

	@Test
	public void signedOutAfterStopRefusesScoresWithToast()
	{
		// Stopping signs out through disconnect, yet the module stays usable.
		controller.pause().stop();
		assertTrue(game.mStoreInUse.usable());
		assertFalse(game.mStoreInUse.isConnected());
		assertTrue(game.mStoreInUse.isSignedOut());

		assertFalse(game.mStoreInUse.postScore(game.getString(R.string.lead_easy), 500));
		// The refusal shows up as a toast with that string.
		assertEquals(game.getString(R.string.ggs_error_show_achiev), ShadowToast.getTextOfLatestToast());
		// Nothing reaches Games because the post is refused before submitScore.
		assertNull(Games.getBestScore("CgkI0aHj9M4QEAIQEA"));
	}

	@Test
	public void namesWithNoMappingAreRefused()
	{
		// Keys with no entry in the game's lists are refused rather than posted.
		assertFalse(game.mStoreInUse.postAchievement("no such achievement", false));
		assertFalse(game.mStoreInUse.postScore("no such leaderboard", 10));
	}

	@Test
	public void googlePlayPagesOpenForThisPackage()
	{
		game.mStoreInUse.gotoMoreGames();
		Intent more = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals("market://search?q=pub:EVSAVEX", more.getDataString());

		game.mStoreInUse.gotoRateThisApp();
		// The package name fills the %s of the rate URL.
		assertEquals("market://details?id=com.evsavex.neoturfmasters", shadowOf(game).getNextStartedActivity().getDataString());
	}
}
