/*
 * Checks GameActivity under Robolectric. Each test builds a Play, drives the activity's lifecycle
 * through its controller and its options menu through item ids, and reads the results from the
 * shadows and from the GamesClient the activity returns. The tests cover the start-up layout and
 * game thread, signing in and out, signing in again on resume, what reaches the games client
 * before and after sign-in, and what destroy takes down.
 */
package com.welverix.fruitmadness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.AdView;
import com.google.android.gms.games.GamesClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The start, and the activity's sign-in, achievements, ads and billing through the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	/**
	 * These are the options menu item ids that Play.menu selects.
	 */
	private static final int MENU_LOGIN = 4, MENU_ACHIEVEMENTS = 5, MENU_LEADERBOARD = 6;

	@Before
	public void noSavedGame() throws Exception {
		// A board of x loads as no game, so each test starts on the title with nothing to resume.
		Play.save("x", 0, 1, 0, 0, 0);
	}

	@Test
	public void startRunsTheGameThreadUntilDestroyed() {
		Play play = new Play();
		// The view is half again as tall as it is wide, which leaves room under the square board
		// for the score, the bar and the buttons.
		assertEquals(play.view.getWidth() * 3 / 2, play.view.getHeight());
		RelativeLayout adSpace = play.activity.findViewById(R.id.adspace);
		assertTrue(adSpace.getChildAt(0) instanceof AdView);
		// Running the main looper's queued work lets the billing service connect and set mService.
		ShadowLooper.idleMainLooper();
		assertNotNull(play.activity.mService);

		// The game thread starts with the surface and opens on the title, and destroy must end it.
		play.surfaceCreated();
		assertTrue(play.game.isAlive());
		assertEquals(0, play.game.getMode());
		play.controller.pause().stop().destroy();
		assertFalse(play.game.isAlive());
	}

	@Test
	public void logInMenuSignsInAndOut() {
		Play play = new Play();
		play.menu(MENU_LOGIN);
		assertEquals("Log Out", shadowOf(play.activity).getOptionsMenu().findItem(MENU_LOGIN).getTitle());
		assertTrue(play.activity.signedIn());
		assertTrue(Settings.autosignin);

		play.menu(MENU_LOGIN);
		assertEquals("Log In", shadowOf(play.activity).getOptionsMenu().findItem(MENU_LOGIN).getTitle());
		assertFalse(play.activity.signedIn());
		assertFalse(Settings.autosignin);

		ConnectivityManager cm = (ConnectivityManager) play.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, Log In leaves the player signed out and the menu title
		// unchanged.
		shadowOf(cm).setActiveNetworkInfo(null);
		play.menu(MENU_LOGIN);
		assertEquals("Log In", shadowOf(play.activity).getOptionsMenu().findItem(MENU_LOGIN).getTitle());
		assertFalse(play.activity.signedIn());
	}

	@Test
	public void resumeSignsInAgainAfterStop() {
		Play play = new Play();
		play.menu(MENU_LOGIN);
		// Stopping signs out; because autosignin stayed true, resume signs in again once the main
		// looper runs.
		play.controller.pause().stop();
		assertFalse(play.activity.signedIn());
		play.controller.restart().resume();
		ShadowLooper.idleMainLooper();
		assertTrue(play.activity.signedIn());
	}

	@Test
	public void achievementsAndScoresReachTheGamesClientOnlyWhenSignedIn() {
		Play play = new Play();
		GamesClient client = ReflectionHelpers.callInstanceMethod(play.activity, "getGamesClient");
		play.activity.setAchievement(GameActivity.ACHIEVEMENT_ORANGE);
		play.activity.setHighScore(500);
		play.menu(MENU_ACHIEVEMENTS);
		// Before sign-in, nothing reaches the client, and the achievements menu starts no
		// activity.
		assertTrue(client.unlocked.isEmpty());
		assertTrue(client.bestScores.isEmpty());
		assertNull(shadowOf(play.activity).getNextStartedActivity());

		play.menu(MENU_LOGIN);
		play.activity.setAchievement(GameActivity.ACHIEVEMENT_ORANGE);
		// An incremental achievement takes a step count, and these 2 steps land on the 100-spins
		// id.
		play.activity.setAchievement(GameActivity.ACHIEVEMENT_EARNSPIN, 2);
		play.activity.setHighScore(500);
		assertTrue(client.unlocked.contains(play.activity.getString(R.string.achievement_orange)));
		assertEquals(2, (int) client.steps.get(play.activity.getString(R.string.achievement_100spins)));
		assertEquals(500L, (long) client.bestScores.get(play.activity.getString(R.string.leaderboard_fm)));
		play.menu(MENU_ACHIEVEMENTS);
		assertEquals(client.getAchievementsIntent().getAction(),
				shadowOf(play.activity).getNextStartedActivity().getAction());
		play.menu(MENU_LEADERBOARD);
		assertEquals(client.getAllLeaderboardsIntent().getAction(),
				shadowOf(play.activity).getNextStartedActivity().getAction());
	}

	@Test
	public void destroyTakesDownTheBannerAndBilling() {
		Play play = new Play();
		View ad = ((RelativeLayout) play.activity.findViewById(R.id.adspace)).getChildAt(0);
		play.controller.pause().stop().destroy();
		assertEquals(View.GONE, ad.getVisibility());
		// Destroy hides the banner and unbinds the billing service connection.
		assertTrue(shadowOf(play.activity.getApplication()).getUnboundServiceConnections()
				.contains(play.activity.mServiceConn));
	}
}
