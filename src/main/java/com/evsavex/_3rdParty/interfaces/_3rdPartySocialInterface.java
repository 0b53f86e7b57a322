package com.evsavex._3rdParty.interfaces;

/**
 * Achievements, leaderboards and sign-in of a store's game service. Names are the caller's; the
 * module maps them to the service's own IDs.
 */
public interface _3rdPartySocialInterface
{
	public boolean postAchievement(String achievementKey, boolean onlyIfNotAlreadyUnlocked);
	public boolean loadAchievements();
	public boolean showAchievements();
	public boolean postScore(String leaderboardKey, int scoreToPost);
	public boolean showLeaderboards();
	public boolean showDashboard();
	public boolean connect();
	public boolean isConnected();
	public boolean disconnect();
	public boolean isSignedOut();
}
