/*
 * Tests the game's screens, touches and saving through a Play, which gives access to the activity,
 * its view and the Game; private state is read and set by reflection. Each test starts from a
 * saved x board, so nothing is resumed unless the test saves a board first.
 */
package com.welverix.fruitmadness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The game's screens, touch and saving, through GameActivity and its GameView. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * The bottom row is 0 0 5 0 1 2 3 4, so swapping cells 58 and 59 gives 0 0 0 in cells 56 to
	 * 58.
	 */
	static final String BOARD = "0123450134501234012345013450123401234501345012340123450100501234";
	/**
	 * These are the options menu item ids that Play.menu selects.
	 */
	private static final int MENU_QUIT = 1, MENU_OPTIONS = 2, MENU_HELP = 3;

	@Before
	public void noSavedGame() throws Exception {
		Play.save("x", 0, 1, 0, 0, 0);
	}

	/** A new game: score 0, level 1, no run of three and at least one swap that makes one. */
	static void assertNewGame(Play play) {
		String b = play.board();
		for (int i = 0; i < 64; i++) {
			// i % 8 < 6 keeps the three cells within one row, and i < 48 keeps them within one
			// column.
			assertFalse(i % 8 < 6 && b.charAt(i + 1) == b.charAt(i) && b.charAt(i + 2) == b.charAt(i));
			assertFalse(i < 48 && b.charAt(i + 8) == b.charAt(i) && b.charAt(i + 16) == b.charAt(i));
		}
		assertTrue((Boolean) ReflectionHelpers.callInstanceMethod(play.game, "hasValidSwap"));
		assertEquals(0, (int) ReflectionHelpers.getField(play.game, "score"));
		assertEquals(1, (int) ReflectionHelpers.getField(play.game, "level"));
	}

	@Test
	public void playShowsANewBoardThatATouchUncoversAfterTheSurfaceReturns() {
		Play play = new Play();
		play.touch(play.game.playRect);
		assertEquals(1, play.game.getMode());
		assertNewGame(play);

		// Once the surface returns, the board is hidden: the first touch only uncovers it, and the
		// second selects cell 0.
		play.surfaceCreated();
		play.touchCell(0);
		assertEquals(-1, (int) ReflectionHelpers.getField(play.game, "selected"));
		play.touchCell(0);
		assertEquals(0, (int) ReflectionHelpers.getField(play.game, "selected"));
		play.controller.pause().stop().destroy();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void everyScreenDrawsAndPlayShowsTheFruit() throws Exception {
		Play.save(BOARD, 0, 1, 0, 0, 0);
		Play play = new Play();
		Bitmap shot = Bitmap.createBitmap(play.view.getWidth(), play.view.getHeight(), Bitmap.Config.ARGB_8888);
		for (int mode : new int[] { 0, 2, 4, 5, -1, 1 }) {
			// Each mode is drawn in turn onto the same bitmap, and play comes last, so the board
			// is what the pixel check sees.
			ReflectionHelpers.setField(play.game, "mode", mode);
			ReflectionHelpers.callInstanceMethod(play.game, "doDraw", ClassParameter.from(Canvas.class, new Canvas(shot)));
		}
		// The sampled pixel is the centre of cell 0.
		int cell = play.view.getWidth() / 8;
		// the board's first fruit is kind 0, the red one of fruiticonssix
		assertEquals(0xffe53935, shot.getPixel(cell / 2, cell / 2));
	}

	@Test
	public void helpAndOptionsReturnToTheScreenBefore() {
		Play play = new Play();
		play.touch(play.game.playRect);
		play.menu(MENU_HELP);
		assertEquals(4, play.game.getMode());
		// Any touch leaves help for the screen it was opened from.
		play.touch(1, 1);
		assertEquals(1, play.game.getMode());

		play.menu(MENU_OPTIONS);
		assertEquals(5, play.game.getMode());
		// Sign-in from options completes once the main looper runs, and Back then returns to play.
		play.touch(play.game.signInRect);
		ShadowLooper.idleMainLooper();
		assertTrue(play.activity.signedIn());
		play.touch(play.game.backRect);
		assertEquals(1, play.game.getMode());
	}

	@Test
	public void quitSavesAndReturnsToTheTitleFromPlayOnly() throws Exception {
		Play.save(BOARD, 120, 1, 7, 0, 0);
		Play play = new Play();
		// Deleting the file first shows that quitting from the title writes nothing.
		Play.saveFile().delete();
		play.menu(MENU_QUIT);
		assertEquals(0, play.game.getMode());
		assertFalse(Play.saveFile().exists());

		play.touch(play.game.playRect);
		play.menu(MENU_QUIT);
		assertEquals(0, play.game.getMode());
		// Quitting in play writes the board with the score 120 and the 7 given as Play.save's
		// fourth value.
		assertTrue(Play.saved().contains("dxg~" + BOARD + "\ndxs~120\n"));
		assertTrue(Play.saved().contains("\ndxc~7\n"));
	}

	@Test
	public void aGameLeftGoesOnInANewActivity() throws Exception {
		Play play = new Play();
		play.touch(play.game.playRect);
		String board = play.board();
		// Pausing saves the game; with Settings.board reset to x, the new activity can only get
		// the board back from the file.
		play.controller.pause();
		assertTrue(Play.saved().contains("dxg~" + board + "\n"));
		play.controller.stop().destroy();

		Settings.board = "x";
		play = new Play();
		play.touch(play.game.playRect);
		assertEquals(board, play.board());
	}

	@Test
	public void aMissingOrBrokenSaveFileStartsANewGame() throws Exception {
		Play.saveFile().delete();
		Settings.board = "x";
		Play play = new Play();
		play.touch(play.game.playRect);
		assertNewGame(play);

		// A board that is not 64 digits from 0 to 5 and a score that is no number also lead to a
		// new game.
		java.nio.file.Files.write(Play.saveFile().toPath(), "dxg~0123456789abcdef\ndxs~many\n".getBytes());
		play = new Play();
		play.touch(play.game.playRect);
		assertNewGame(play);
	}
}
