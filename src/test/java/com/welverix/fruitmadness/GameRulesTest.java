package com.welverix.fruitmadness;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.games.GamesClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The rules of play, on boards restored from a save file. Away from the cells that a test plants,
 * the board repeats (column + 3 x row) % 6, where no swap makes a run; new fruit come in as 3, 4, 5,
 * which leaves no swap either, so a test that plays on holds a spin.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
	/** Swapping cells 58 and 59 makes a row of three, 0 0 0, at the bottom left. */
	private static final String ROW = GameTest.BOARD;
	/** As ROW, and the fruit that fall after it make a second row of three, 2 2 2. */
	private static final String CASCADE = "0123450134501234012345013450123401234501345012340223450100201234";
	/** Swapping cells 50 and 58 makes a row of four, 0 0 0 0. */
	private static final String FOUR = "0123450134501234012345013450123401234501345012340103450100501234";
	/** No swap makes a run. */
	private static final String DEAD = "0123450134501234012345013450123401234501345012340123450134501234";

	private Play play(String board, int level, int blocksLevel, int spins, int supers, int... pbScores)
			throws Exception {
		Play.save(board, 0, level, blocksLevel, spins, supers, pbScores);
		Play play = new Play();
		play.fixRandom(3, 4, 5);
		play.touch(play.game.playRect);
		return play;
	}

	private static int field(Play play, String name) {
		return ReflectionHelpers.getField(play.game, name);
	}

	@Test
	public void anInvalidSwapIsUndoneAndAValidOneClearsScoresAndCascades() throws Exception {
		Play play = play(CASCADE, 1, 0, 1, 0);
		play.touchCell(60);
		play.touchCell(61);
		assertEquals(CASCADE, play.board());
		assertTrue(Settings.achieved[GameActivity.ACHIEVEMENT_KEEPTRYING]);
		assertTrue(Settings.achieved[GameActivity.ACHIEVEMENT_ORANGE]);

		play.touchCell(58);
		play.touchCell(59);
		// 3 fruit x 10 at step 1, then 3 fruit x 10 x 2 for the row that the fall makes
		assertEquals(90, field(play, "score"));
		assertEquals(6, field(play, "blocksLevel"));
		assertTrue(play.board().matches("[0-5]{64}"));
		// the fruit above fell into the bottom row
		assertTrue(play.board().endsWith("04531234"));
		assertTrue(Settings.achieved[GameActivity.ACHIEVEMENT_MATCH3]);
		assertEquals(1, play.game.getMode());
	}

	@Test
	public void theLevelGoesUpAt50TimesTheLevel() throws Exception {
		Play play = play(CASCADE, 3, 148, 1, 0);
		play.touchCell(58);
		play.touchCell(59);
		assertEquals(4, field(play, "level"));
		assertEquals(3, field(play, "blocksLevel"));
		assertEquals(3 * 10 * 3 + 3 * 10 * 4 * 2, field(play, "score"));
		assertTrue(Settings.achieved[GameActivity.ACHIEVEMENT_LEVEL4]);
	}

	@Test
	public void aRowOfFourEarnsASpinThatTheReelsReward() throws Exception {
		Play play = play(FOUR, 1, 0, 0, 0);
		play.touchCell(50);
		play.touchCell(58);
		assertEquals(1, field(play, "spinCount"));
		assertTrue(Settings.achieved[GameActivity.ACHIEVEMENT_MATCH4]);
		int score = field(play, "score");

		play.touch(play.game.spinRect);
		assertEquals(-1, play.game.getMode());
		assertTrue(play.game.isPlaying());
		assertEquals(0, field(play, "spinCount"));
		play.surfaceCreated();
		long end = System.currentTimeMillis() + 10000;
		while (play.game.getMode() == -1 && System.currentTimeMillis() < end)
			Thread.sleep(50);
		play.controller.pause().stop().destroy();
		assertFalse(play.game.isPlaying());
		// the reels stop on three different fruit: 100 x level points
		assertEquals(score + 100, field(play, "score"));
	}

	@Test
	public void aSuperClearsEveryFruitOfTheTouchedKind() throws Exception {
		Play play = play(DEAD, 1, 0, 0, 1);
		play.touch(play.game.superRect);
		play.touchCell(0);
		assertEquals(0, field(play, "superCount"));
		// twelve fruit of kind 0 at step 1
		assertTrue(field(play, "score") >= 120);
		assertTrue(Settings.achieved[GameActivity.ACHIEVEMENT_INTIMIDATED]);
	}

	@Test
	public void gameOverRanksTheScoreAndSendsIt() throws Exception {
		Play play = play(ROW, 1, 0, 0, 0, 100, 50, 20, 10, 0);
		play.menu(4);
		play.touchCell(58);
		play.touchCell(59);
		assertEquals(2, play.game.getMode());
		assertArrayEquals(new int[] { 100, 50, 30, 20, 10 }, Settings.pbScores);
		GamesClient client = ReflectionHelpers.callInstanceMethod(play.activity, "getGamesClient");
		assertEquals(30L, (long) client.bestScores.get(play.activity.getString(R.string.leaderboard_fm)));
		assertTrue(client.unlocked.contains(play.activity.getString(R.string.achievement_firstmove)));
		assertTrue(Play.saved().startsWith("dxg~x\n"));

		play.touch(1, 1);
		assertEquals(0, play.game.getMode());
		ReflectionHelpers.setField(play.game, "random", new java.util.Random());
		play.touch(play.game.playRect);
		GameTest.assertNewGame(play);
	}
}
