/*
 * Configures the game's main activity on top of DEMainActivity. It turns on the Google Play
 * extension when the class loads, answers the base class's setting hooks, and registers
 * achievements and leaderboards for whichever store is in use. Scores the game posts are routed to
 * a leaderboard chosen from the difficulty value.
 */
package com.evsavex.neoturfmasters;

import android.os.Bundle;

import com.evsavex.game.base.activities.DEMainActivity;

public final class TFMMainActivity extends DEMainActivity
{
	// ENABLE GOOGLE PLAY EXTENSION ----------------------------------------------
	static
	{
		// Runs once when the class is initialised, before any instance exists, so the extension is
		// already enabled when onCreate runs.
		mExtGooglePlay.enable();
	}
	
	// OVERRIDDEN METHODS --------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected String getGameUUID()
	{
		return null;
	}
	
	@Override
	protected boolean getProcessMotionAsKey()
	{
		return true;
	}
	
	@Override
	protected boolean getInfinitGame()
	{
		return false;
	}
	
	@Override
	protected void buildAchievementsList()
	{
		// Only Google Play gets achievements; Amazon and any other store add none.
		switch(mStoreInUse.getStoreID())
		{
			case GOOGLE_PLAY:
				// Google Play
				mStoreInUse.addAchievement(getString(R.string.ach_001), "CgkI0aHj9M4QEAIQAA");
				mStoreInUse.addAchievement(getString(R.string.ach_002), "CgkI0aHj9M4QEAIQAQ");
				mStoreInUse.addAchievement(getString(R.string.ach_003), "CgkI0aHj9M4QEAIQAg");
				mStoreInUse.addAchievement(getString(R.string.ach_004), "CgkI0aHj9M4QEAIQAw");
				
				mStoreInUse.addAchievement(getString(R.string.ach_005), "CgkI0aHj9M4QEAIQBA");
				mStoreInUse.addAchievement(getString(R.string.ach_006), "CgkI0aHj9M4QEAIQBQ");
				mStoreInUse.addAchievement(getString(R.string.ach_007), "CgkI0aHj9M4QEAIQBg");
				mStoreInUse.addAchievement(getString(R.string.ach_008), "CgkI0aHj9M4QEAIQBw");

				mStoreInUse.addAchievement(getString(R.string.ach_009), "CgkI0aHj9M4QEAIQCA");
				mStoreInUse.addAchievement(getString(R.string.ach_010), "CgkI0aHj9M4QEAIQCQ");
				mStoreInUse.addAchievement(getString(R.string.ach_011), "CgkI0aHj9M4QEAIQCg");
				mStoreInUse.addAchievement(getString(R.string.ach_012), "CgkI0aHj9M4QEAIQCw");

				mStoreInUse.addAchievement(getString(R.string.ach_013), "CgkI0aHj9M4QEAIQDA");
				mStoreInUse.addAchievement(getString(R.string.ach_014), "CgkI0aHj9M4QEAIQDQ");
				mStoreInUse.addAchievement(getString(R.string.ach_015), "CgkI0aHj9M4QEAIQDg");
				break;
				
			case AMAZON:
				break;
				
			default:
				break;
		}
	}
	
	@Override
	protected void buildLeaderboardsList()
	{
		switch(mStoreInUse.getStoreID())
		{
			// Each leaderboard pairs a localized name with a Google Play identifier string.
			case GOOGLE_PLAY:
				// Google Play
				mStoreInUse.addLeaderboard(getString(R.string.lead_easy), "CgkI0aHj9M4QEAIQEA");
				mStoreInUse.addLeaderboard(getString(R.string.lead_normal), "CgkI0aHj9M4QEAIQEQ");
				mStoreInUse.addLeaderboard(getString(R.string.lead_hard), "CgkI0aHj9M4QEAIQEg");
				mStoreInUse.addLeaderboard(getString(R.string.lead_very_hard), "CgkI0aHj9M4QEAIQEw");
				break;
				
			// Amazon leaderboards use the localized name as both the display name and the
			// identifier.
			case AMAZON:
				// Amazon
				mStoreInUse.addLeaderboard(getString(R.string.lead_easy), getString(R.string.lead_easy));
				mStoreInUse.addLeaderboard(getString(R.string.lead_normal), getString(R.string.lead_normal));
				mStoreInUse.addLeaderboard(getString(R.string.lead_hard), getString(R.string.lead_hard));
				mStoreInUse.addLeaderboard(getString(R.string.lead_very_hard), getString(R.string.lead_very_hard));
				break;
				
			default:
				break;
		}
	}
	
	@Override
	protected void gamePostLeaderboard(int score, int difficulty, int fastControlState, int gameTag)
	{
		// The index is the difficulty itself: 0 and 1 give easy, 2 and 3 normal, 4 and 5 hard, 6
		// and 7 very hard, so difficulty 5 posts to the lead_hard name. A value outside 0 to 7
		// posts nothing rather than indexing past the array.
		int[]	lLevelID	=	{	R.string.lead_easy,
									R.string.lead_easy,
									R.string.lead_normal,
									R.string.lead_normal,
									R.string.lead_hard,
									R.string.lead_hard,
									R.string.lead_very_hard,
									R.string.lead_very_hard};

		// Two difficulty values map to each leaderboard
		if (difficulty >= 0 && difficulty <= 7)
			postScore(getString(lLevelID[difficulty]), score);
	}
}
