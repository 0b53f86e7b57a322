/*
 * STAND-IN for Google Play Games services, a sign-in service that can't be had here. It is not the
 * real library: it keeps in memory whether the player is signed in, the unlocked achievement IDs
 * and the best score per leaderboard ID. Unlocks and scores are taken only while signed in.
 */
package com.google.android.gms.games;

import java.util.HashMap;
import java.util.HashSet;

public final class Games
{
	private static boolean sSignedIn = false;
	private static final HashSet<String> sUnlocked = new HashSet<String>();
	private static final HashMap<String, Long> sBestScores = new HashMap<String, Long>();

	public static synchronized void signIn() { sSignedIn = true; }
	public static synchronized void signOut() { sSignedIn = false; }
	public static synchronized boolean isSignedIn() { return sSignedIn; }

	public static synchronized void unlockAchievement(String id)
	{
		if (sSignedIn)
			sUnlocked.add(id);
	}

	public static synchronized boolean isUnlocked(String id)
	{ return sUnlocked.contains(id); }

	public static synchronized void submitScore(String leaderboardId, long score)
	{
		if (sSignedIn)
			sBestScores.merge(leaderboardId, score, Math::max);
	}

	/** The best score under that leaderboard ID, or null when none was taken. */
	public static synchronized Long getBestScore(String leaderboardId)
	{ return sBestScores.get(leaderboardId); }
}
