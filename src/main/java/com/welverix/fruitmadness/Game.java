/*
 * Runs the game on its own thread: run calls update and doDraw about every 20 ms on the view's
 * surface, while doTouchEvent, called by the view, turns touches into moves on an 8 by 8 board of
 * fruit kinds 0 to 5. The loop, touch handling, saving and loading all take the lock of
 * mSurfaceHolder, so they do not run at once. A valid swap or a super goes through markRuns and
 * clearFruit, which score, cascade and raise the level, and then through checkGameOver; a spin
 * sets mode -1, and update stops the reels by elapsed time. saveBoard and loadFromSettings copy
 * the game to and from Settings through the FileIO that setFileIO supplies.
 */
package com.welverix.fruitmadness;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.google.ads.AdView;

import java.util.Arrays;
import java.util.Random;

/**
 * The game thread: it runs the screens (title, play, spin, game over, help, options), takes the
 * touches that GameView hands on and draws on the view's surface. Modes: -1 while the spin reels
 * turn, 0 title, 1 play, 2 game over, 4 help, 5 options.
 */
class Game extends Thread {
	private static final int SIZE = 8;
	private static final int CELLS = SIZE * SIZE;
	/**
	 * Milliseconds between reel stops: update stops the next reel once elapsed / 650 exceeds
	 * reelsStopped, so the three reels stop at 650, 1300 and 1950 ms.
	 */
	private static final int REEL_STOP_MS = 650;
	private static final String[] HELP = { "Swap two fruit side by side", "to make a row of three or more.",
			"Rows of four or more earn a spin.", "Three alike on the reels earn", "a super, which clears every",
			"fruit of the kind you touch.", "The game ends when no swap is", "left and no spin or super.", "",
			"Touch to return" };

	private SurfaceHolder mSurfaceHolder;
	private Context mContext;
	private GameActivity activity;
	private FileIO fileIO;
	private AdView ads;
	private boolean online;
	/**
	 * These are set from other threads and read by the game loop, hence volatile.
	 */
	private volatile boolean mRun = false;
	private volatile boolean mPaused = false;
	private volatile int mode = 0;
	/**
	 * The mode to go back to when help or options is left.
	 */
	private int lastState = 0;
	/**
	 * While false the board is hidden, and the next touch in play only uncovers it.
	 */
	private boolean fieldsShown = true;

	// the game, kept in Settings by saveBoard
	int[] board;
	/**
	 * blocksLevel counts the fruit cleared in this level, and the level goes up at 50 x level;
	 * moves counts valid swaps and is checked at game over.
	 */
	private int score, level = 1, blocksLevel, spinCount, superCount, moves;
	/**
	 * The index of the first cell picked for a swap, or -1 when none is picked.
	 */
	private int selected = -1;
	/**
	 * Set by the Super button, so the next board touch clears the touched kind instead of
	 * selecting a cell.
	 */
	private boolean superArmed;
	/**
	 * The three results are drawn when a spin starts; the first reelsStopped of them are shown as
	 * stopped.
	 */
	private final int[] reels = new int[3];
	private int reelsStopped;
	private long spinStart;
	private final Random random = new Random();

	private Bitmap fruit, logo, button, gear, help, progress, gplus;
	private SoundPool sounds;
	/**
	 * These are SoundPool ids. loopStream is the stream id of the looping spin sound, and it is 0
	 * when none plays.
	 */
	private int badMove, mTone, spinSound, spinStop, loopStream;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Both start at 1, so the layout and divisions by cell work before the surface reports its
	 * size.
	 */
	private int mCanvasWidth = 1, cell = 1;
	/**
	 * These are the hit areas for touches, rebuilt by setSize whenever the width changes.
	 */
	Rect playRect, helpRect, optionsRect, signInRect, backRect, spinRect, superRect;

	/**
	 * Decodes every bitmap and loads every sound up front; setSize(1) gives each Rect a value
	 * before the real width arrives.
	 */
	public Game(SurfaceHolder surfaceHolder, Context context, Handler handler) {
		mSurfaceHolder = surfaceHolder;
		mContext = context;
		fruit = BitmapFactory.decodeResource(context.getResources(), R.drawable.fruiticonssix);
		logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.fmlogofour);
		button = BitmapFactory.decodeResource(context.getResources(), R.drawable.bigbuttons);
		gear = BitmapFactory.decodeResource(context.getResources(), R.drawable.gear);
		help = BitmapFactory.decodeResource(context.getResources(), R.drawable.help);
		progress = BitmapFactory.decodeResource(context.getResources(), R.drawable.progress);
		gplus = BitmapFactory.decodeResource(context.getResources(), R.drawable.gplus);
		sounds = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		badMove = sounds.load(context, R.raw.badmove, 1);
		mTone = sounds.load(context, R.raw.mtone, 1);
		spinSound = sounds.load(context, R.raw.spinsound4, 1);
		spinStop = sounds.load(context, R.raw.spinstop2, 1);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		setSize(1);
	}

	/**
	 * The online flag decides whether options draws the sign-in button and answers touches on it.
	 */
	public void setActivity(GameActivity activity, Typeface tf, boolean online) {
		this.activity = activity;
		this.online = online;
		textPaint.setTypeface(tf);
	}

	public void setFileIO(FileIO fileIO) {
		this.fileIO = fileIO;
	}

	public void setAds(AdView ads) {
		this.ads = ads;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public void setHolder(SurfaceHolder holder) {
		mSurfaceHolder = holder;
	}

	public void setRunning(boolean b) {
		mRun = b;
	}

	public void pause() {
		mPaused = true;
	}

	public void unpause() {
		mPaused = false;
	}

	public int getMode() {
		return mode;
	}

	public void showFields(boolean show) {
		fieldsShown = show;
	}

	@Override
	public void run() {
		// Each pass updates and draws under the holder lock, then sleeps 20 ms, so the loop tops
		// out near 50 frames a second; while paused, nothing is updated or drawn.
		while (mRun) {
			if (!mPaused) {
				Canvas c = null;
				try {
					// lockCanvas gives null when the surface is not ready; update still runs so a
					// spin can end, and only a locked canvas is posted.
					c = mSurfaceHolder.lockCanvas(null);
					synchronized (mSurfaceHolder) {
						update();
						if (c != null)
							doDraw(c);
					}
				} finally {
					if (c != null)
						mSurfaceHolder.unlockCanvasAndPost(c);
				}
			}
			// An interrupt only ends the sleep early; the loop ends when setRunning(false) clears
			// mRun.
			try {
				sleep(20);
			} catch (InterruptedException e) {
			}
		}
	}

	public void setSurfaceSize(int width, int height) {
		synchronized (mSurfaceHolder) {
			setSize(width);
		}
	}

	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		setSurfaceSize(w, h);
	}

	/** Lays the screens out: the board is the square top of the view, its controls below it. */
	private void setSize(int width) {
		// cell is a whole eighth of the width and at least 1, so touchPlay never divides by zero;
		// a width of 500 gives a cell of 62 and a board of 496 pixels.
		mCanvasWidth = width;
		cell = Math.max(1, width / SIZE);
		textPaint.setTextSize(width / 16f);
		// The rects scale with the width alone, so a y of 1.0 is the bottom of the square board,
		// and the Spin and Super buttons at 1.2 need a view taller than it is wide.
		playRect = rect(0.25, 0.4, 0.5, 0.15);
		helpRect = rect(0.2, 0.6, 0.2, 0.2);
		optionsRect = rect(0.6, 0.6, 0.2, 0.2);
		signInRect = rect(0.2, 0.4, 0.6, 0.15);
		backRect = rect(0.25, 0.7, 0.5, 0.15);
		spinRect = rect(0.05, 1.2, 0.4, 0.15);
		superRect = rect(0.55, 1.2, 0.4, 0.15);
	}

	/** A rectangle given in parts of the view's width. */
	private Rect rect(double x, double y, double w, double h) {
		// With a width of 480, rect(0.25, 0.4, 0.5, 0.15) gives left 120, top 192, right 360 and
		// bottom 264.
		int l = (int) (x * mCanvasWidth), t = (int) (y * mCanvasWidth);
		return new Rect(l, t, l + (int) (w * mCanvasWidth), t + (int) (h * mCanvasWidth));
	}

	private void setMode(int newMode) {
		// The banner shows on the title and game-over screens and hides in play, and the other
		// modes leave it as it is; activity must be set before any mode change.
		mode = newMode;
		if (newMode == 0 || newMode == 2)
			activity.showAd(true);
		else if (newMode == 1)
			activity.showAd(false);
	}

	/** Opens a screen (4 help, 5 options) and remembers the one shown, to return there. */
	public void setLastState(int state) {
		synchronized (mSurfaceHolder) {
			// Moving from help to options keeps the earlier lastState, so returning lands on the
			// screen shown before both, not on help.
			if (mode != 4 && mode != 5)
				lastState = mode;
			setMode(state);
		}
	}

	public void setQuit() {
		synchronized (mSurfaceHolder) {
			// Stops any looping spin sound and saves before showing the title; the board stays in
			// memory, so Play resumes it.
			stopLoop();
			saveBoard();
			setMode(0);
		}
	}

	public boolean doTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN acts, so one tap counts once, and returning true keeps the gesture's
		// later events coming. Touches in mode -1 match no case and are ignored until the reels
		// stop.
		if (event.getAction() != MotionEvent.ACTION_DOWN)
			return true;
		int x = (int) event.getX(), y = (int) event.getY();
		synchronized (mSurfaceHolder) {
			switch (mode) {
			case 0:
				if (playRect.contains(x, y)) {
					// A loaded or unfinished board is resumed; a new game starts only when there
					// is none, as after game over or with no save.
					if (board == null)
						newGame();
					fieldsShown = true;
					setMode(1);
				} else if (helpRect.contains(x, y))
					setLastState(4);
				else if (optionsRect.contains(x, y))
					setLastState(5);
				break;
			case 1:
				touchPlay(x, y);
				break;
			case 2:
			case 4:
				// Game over always returns to the title, while help returns to the screen it was
				// opened from.
				setMode(mode == 2 ? 0 : lastState);
				break;
			case 5:
				// When offline, the sign-in area is no button, and the touch falls through to the
				// Back check.
				if (online && signInRect.contains(x, y)) {
					if (!activity.signedIn())
						activity.login();
				} else if (backRect.contains(x, y))
					setMode(lastState);
				break;
			}
		}
		return true;
	}

	private void touchPlay(int x, int y) {
		if (!fieldsShown) {
			fieldsShown = true;
		} else if (spinRect.contains(x, y)) {
			if (spinCount > 0)
				spin();
		} else if (superRect.contains(x, y)) {
			// Arms only while a super is held, so touching it with none left disarms it.
			superArmed = superCount > 0;
		} else if (y < SIZE * cell && x < SIZE * cell) {
			// With a cell of 60 pixels, a touch at (130, 70) gives row 1 and column 2, which is
			// cell 10.
			int touched = (y / cell) * SIZE + x / cell;
			if (superArmed) {
				useSuper(touched);
			} else if (selected >= 0 && isNeighbour(selected, touched)) {
				swap(selected, touched);
				selected = -1;
			} else {
				selected = touched;
			}
		}
	}

	private static boolean isNeighbour(int a, int b) {
		// Cells 7 and 8 differ by 1 but lie in different rows, so a swap never wraps around a row
		// end.
		int d = Math.abs(a - b);
		return d == SIZE || (d == 1 && a / SIZE == b / SIZE);
	}

	/** A new game: no run of three on the board, and at least one swap that makes one. */
	private void newGame() {
		score = 0;
		level = 1;
		blocksLevel = 0;
		spinCount = 0;
		superCount = 0;
		moves = 0;
		selected = -1;
		superArmed = false;
		board = new int[CELLS];
		do {
			// Filling with -1 first means inRun(i) only sees cells already placed, since -1 never
			// matches a kind from 0 to 5. Each cell is redrawn until it makes no run, and the
			// whole board is redrawn if no swap exists.
			Arrays.fill(board, -1);
			for (int i = 0; i < CELLS; i++)
				do
					board[i] = random.nextInt(6);
				while (inRun(i));
		} while (!hasValidSwap());
	}

	/** Whether the fruit at cell stands in a run of three or more in its row or column. */
	private boolean inRun(int cell) {
		// Counts equal fruit on each side of the cell along its row and its column, with the cell
		// itself counted once in each.
		int k = board[cell], row = cell / SIZE, col = cell % SIZE, h = 1, v = 1;
		for (int c = col - 1; c >= 0 && board[row * SIZE + c] == k; c--)
			h++;
		for (int c = col + 1; c < SIZE && board[row * SIZE + c] == k; c++)
			h++;
		for (int r = row - 1; r >= 0 && board[r * SIZE + col] == k; r--)
			v++;
		for (int r = row + 1; r < SIZE && board[r * SIZE + col] == k; r++)
			v++;
		return h >= 3 || v >= 3;
	}

	private void swapCells(int a, int b) {
		int t = board[a];
		board[a] = board[b];
		board[b] = t;
	}

	private boolean hasValidSwap() {
		// Tries each right and down neighbour once: a + 1 at column 7 fails isNeighbour, and a +
		// SIZE past cell 63 fails the bound. Each trial swap is undone, so the board is left as it
		// was found.
		for (int a = 0; a < CELLS; a++)
			for (int b : new int[] { a + 1, a + SIZE })
				if (b < CELLS && isNeighbour(a, b)) {
					swapCells(a, b);
					boolean run = inRun(a) || inRun(b);
					swapCells(a, b);
					if (run)
						return true;
				}
		return false;
	}

	/** The cell at place i of a line: lines 0 to 7 are the rows, 8 to 15 the columns. */
	private static int at(int line, int i) {
		return line < SIZE ? line * SIZE + i : i * SIZE + line - SIZE;
	}

	/**
	 * Marks every run of three or more; each run of four or more earns a spin.
	 * 
	 * @return the longest run, 0 when there is none
	 */
	private int markRuns(boolean[] cleared) {
		int longest = 0;
		for (int line = 0; line < 2 * SIZE; line++) {
			int run = 1;
			// i runs up to SIZE, so a run that reaches the line's end is closed too: with places
			// 5, 6 and 7 equal, run is 3 at i = 7, and the step at i = 8 marks places 5 to 7. A
			// cell can be marked by its row and its column alike. Each run of four or more adds
			// one spin, so two crossing runs of four add two.
			for (int i = 1; i <= SIZE; i++) {
				if (i < SIZE && board[at(line, i)] == board[at(line, i - 1)]) {
					run++;
					continue;
				}
				if (run >= 3) {
					for (int j = i - run; j < i; j++)
						cleared[at(line, j)] = true;
					if (run >= 4) {
						spinCount++;
						activity.setAchievement(GameActivity.ACHIEVEMENT_EARNSPIN, 1);
					}
					longest = Math.max(longest, run);
				}
				run = 1;
			}
		}
		return longest;
	}

	/**
	 * Clears the marked fruit, lets the fruit above fall and new fruit come in from the top, then
	 * clears the runs that this makes until none is left. Each fruit scores 10 x level x step.
	 */
	private void clearFruit(boolean[] cleared) {
		int total = 0;
		// Each pass moves the kept fruit of every column down over the cleared cells, tops the
		// column up with random fruit, then marks the runs this makes for the next pass. A pass
		// that clears nothing copies each fruit onto itself and ends the loop.
		for (int step = 1;; step++) {
			int count = 0;
			for (int col = 0; col < SIZE; col++) {
				// to is the lowest slot still to fill; a column with two cleared cells gets new
				// fruit in rows 0 and 1.
				int to = SIZE - 1;
				for (int row = SIZE - 1; row >= 0; row--)
					if (cleared[row * SIZE + col])
						count++;
					else
						board[to-- * SIZE + col] = board[row * SIZE + col];
				for (; to >= 0; to--)
					board[to * SIZE + col] = random.nextInt(6);
			}
			if (count == 0)
				break;
			total += count;
			// At level 1, three fruit at step 1 score 30 and three more from the cascade at step 2
			// score 60, which makes 90.
			addScore(10 * level * step * count);
			blocksLevel += count;
			// At level 3 with blocksLevel 148, three more fruit make 151, which is at least 150,
			// so level 4 starts from 0 and the next pass scores at level 4.
			if (blocksLevel >= 50 * level) {
				level++;
				blocksLevel = 0;
				if (level >= 4)
					achieve(GameActivity.ACHIEVEMENT_LEVEL4);
				if (level >= 7)
					achieve(GameActivity.ACHIEVEMENT_LEVEL7);
				if (level >= 10)
					achieve(GameActivity.ACHIEVEMENT_LEVEL10);
			}
			// Runs made by the fall are found afresh, and runs of four here earn spins as well.
			cleared = new boolean[CELLS];
			markRuns(cleared);
		}
		if (total >= 10)
			achieve(GameActivity.ACHIEVEMENT_10FRUIT);
		playSound(mTone);
	}

	private void swap(int a, int b) {
		// Swapping kinds 1 and 2 earns this achievement even when the swap proves invalid.
		if ((board[a] == 1 && board[b] == 2) || (board[a] == 2 && board[b] == 1))
			achieve(GameActivity.ACHIEVEMENT_ORANGE);
		swapCells(a, b);
		boolean[] cleared = new boolean[CELLS];
		int longest = markRuns(cleared);
		// With no run, the swap is undone, so the board is unchanged and moves is not counted.
		if (longest == 0) {
			swapCells(a, b);
			playSound(badMove);
			achieve(GameActivity.ACHIEVEMENT_KEEPTRYING);
			return;
		}
		moves++;
		// A longest run of five or more counts as MATCH5.
		achieve(longest == 3 ? GameActivity.ACHIEVEMENT_MATCH3
				: longest == 4 ? GameActivity.ACHIEVEMENT_MATCH4 : GameActivity.ACHIEVEMENT_MATCH5);
		clearFruit(cleared);
		checkGameOver();
	}

	private void useSuper(int touched) {
		superArmed = false;
		// Checked before clearing, so it marks a super used when no swap was left.
		if (!hasValidSwap())
			achieve(GameActivity.ACHIEVEMENT_INTIMIDATED);
		superCount--;
		boolean[] cleared = new boolean[CELLS];
		for (int i = 0; i < CELLS; i++)
			cleared[i] = board[i] == board[touched];
		clearFruit(cleared);
		checkGameOver();
	}

	private void spin() {
		spinCount--;
		for (int i = 0; i < reels.length; i++)
			reels[i] = random.nextInt(6);
		reelsStopped = 0;
		spinStart = System.currentTimeMillis();
		// A loop count of -1 repeats the sound until stopLoop, and a failed play returns stream 0,
		// which isPlaying reads as not playing.
		loopStream = sounds.play(spinSound, 1, 1, 1, -1, 1);
		setMode(-1);
	}

	/** Stops the reels one by one while they turn, then gives the spin's reward. */
	private void update() {
		// Does nothing outside the spin mode, and at most one reel stops in each pass once enough
		// time has gone by.
		if (mode != -1 || (System.currentTimeMillis() - spinStart) / REEL_STOP_MS <= reelsStopped)
			return;
		reelsStopped++;
		playSound(spinStop);
		if (reelsStopped < reels.length)
			return;
		stopLoop();
		// Three alike earn a super, two alike give the spin back, and three different fruit score
		// 100 x level.
		if (reels[0] == reels[1] && reels[1] == reels[2]) {
			superCount++;
			achieve(GameActivity.ACHIEVEMENT_SPINTOSUPER);
			if (superCount >= 2)
				achieve(GameActivity.ACHIEVEMENT_2SUPERS);
			if (superCount >= 3)
				achieve(GameActivity.ACHIEVEMENT_3SUPERS);
		} else if (reels[0] == reels[1] || reels[1] == reels[2] || reels[0] == reels[2]) {
			spinCount++;
			achieve(GameActivity.ACHIEVEMENT_SPINTOSPIN);
		} else {
			addScore(100 * level);
		}
		// Play resumes before a game-over check, since the spin may have been the last thing left.
		setMode(1);
		checkGameOver();
	}

	private void addScore(int points) {
		score += points;
		if (score >= 1000000)
			achieve(GameActivity.ACHIEVEMENT_MILLIONAIRE);
	}

	/** Game over when no swap is valid and no spin or super is left. */
	private void checkGameOver() {
		if (hasValidSwap() || spinCount > 0 || superCount > 0)
			return;
		if (moves == 1)
			achieve(GameActivity.ACHIEVEMENT_FIRSTMOVE);
		int s = score;
		// Inserts the score into the best list, which is kept in falling order, by carrying each
		// displaced value down. 30 into 100, 50, 20, 10, 0 gives 100, 50, 30, 20, 10, and the last
		// value drops off; an equal score goes below the one already there.
		for (int k = 0; k < Settings.pbScores.length; k++)
			if (s > Settings.pbScores[k]) {
				int t = Settings.pbScores[k];
				Settings.pbScores[k] = s;
				s = t;
			}
		activity.setHighScore(score);
		// Clearing the board before saving stores x, so Play on the title starts a new game.
		board = null;
		saveBoard();
		setMode(2);
	}

	/** Sends an achievement once. */
	private void achieve(int id) {
		// Settings.achieved records each id, so an id reaches the activity only the first time.
		if (!Settings.achieved[id]) {
			Settings.achieved[id] = true;
			activity.setAchievement(id);
		}
	}

	private void playSound(int id) {
		sounds.play(id, 1, 1, 1, 0, 1);
	}

	public boolean isPlaying() {
		// True from the start of a spin until stopLoop.
		return loopStream != 0;
	}

	public void stopLoop() {
		sounds.stop(loopStream);
		loopStream = 0;
	}

	/** Puts the game into Settings and saves it: the board is one character a cell, row by row. */
	public void saveBoard() {
		synchronized (mSurfaceHolder) {
			// Each cell is one digit from 0 to 5, so a saved board is 64 characters long.
			StringBuilder b = new StringBuilder();
			if (board == null)
				b.append('x');
			else
				for (int k : board)
					b.append(k);
			Settings.board = b.toString();
			Settings.score = score;
			Settings.level = level;
			Settings.blocksLevel = blocksLevel;
			Settings.spinCount = spinCount;
			Settings.superCount = superCount;
			Settings.save(fileIO);
		}
	}

	/** Loads the saved game; a board that is not 64 fruit means there is none. */
	public void loadFromSettings() {
		synchronized (mSurfaceHolder) {
			Settings.load(fileIO);
			// Only exactly 64 digits from 0 to 5 give a board; x or any short or damaged text
			// leaves none, and Play on the title then starts a new game.
			board = Settings.board.matches("[0-5]{64}") ? new int[CELLS] : null;
			for (int i = 0; board != null && i < CELLS; i++)
				board[i] = Settings.board.charAt(i) - '0';
			score = Settings.score;
			level = Settings.level;
			blocksLevel = Settings.blocksLevel;
			spinCount = Settings.spinCount;
			superCount = Settings.superCount;
		}
	}

	public void clearImages() {
		// Recycled bitmaps and a released SoundPool can no longer be used, so nothing may draw or
		// play after this.
		for (Bitmap b : new Bitmap[] { fruit, logo, button, gear, help, progress, gplus })
			b.recycle();
		sounds.release();
	}

	private void doDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(32, 32, 64));
		int w = mCanvasWidth;
		// The line spacing is taken before help shrinks the text, so the help lines keep the
		// larger spacing.
		float line = textPaint.getTextSize() * 1.4f;
		switch (mode) {
		case 0:
			canvas.drawBitmap(logo, null, rect(0.1, 0.05, 0.8, 0.3), paint);
			drawButton(canvas, playRect, "Play", true);
			canvas.drawBitmap(help, null, helpRect, paint);
			canvas.drawBitmap(gear, null, optionsRect, paint);
			canvas.drawText("Personal Bests", w / 2, w * 0.95f, textPaint);
			for (int k = 0; k < Settings.pbScores.length; k++)
				canvas.drawText((k + 1) + ". " + Settings.pbScores[k], w / 2, w * 0.95f + line * (k + 1), textPaint);
			break;
		case 2:
			canvas.drawText("Game Over", w / 2, w * 0.4f, textPaint);
			canvas.drawText("Score: " + score, w / 2, w * 0.4f + line, textPaint);
			canvas.drawText("Touch to continue", w / 2, w * 0.4f + 3 * line, textPaint);
			break;
		case 4:
			// The smaller help text fits all its lines; the size is reset afterwards because every
			// screen shares textPaint.
			textPaint.setTextSize(w / 20f);
			for (int k = 0; k < HELP.length; k++)
				canvas.drawText(HELP[k], w / 2, w * 0.15f + line * k, textPaint);
			textPaint.setTextSize(w / 16f);
			break;
		case 5:
			if (online) {
				drawButton(canvas, signInRect, activity.signedIn() ? "Signed in" : "Sign in", true);
				canvas.drawBitmap(gplus, null, new Rect(signInRect.left, signInRect.top,
						signInRect.left + signInRect.height(), signInRect.bottom), paint);
			}
			drawButton(canvas, backRect, "Back", true);
			break;
		// Play (1) and spin (-1) both draw the board, and during a spin the reels are drawn over
		// it.
		default:
			drawPlay(canvas, line);
		}
	}

	/** The board, the score and level, the progress bar and the Spin and Super buttons. */
	private void drawPlay(Canvas canvas, float line) {
		int w = mCanvasWidth;
		if (fieldsShown) {
			for (int i = 0; i < CELLS; i++) {
				Rect dst = new Rect((i % SIZE) * cell, (i / SIZE) * cell, (i % SIZE + 1) * cell, (i / SIZE + 1) * cell);
				drawFruit(canvas, board[i], dst);
				if (i == selected) {
					// The selection outline uses textPaint in stroke style, which is reset to fill
					// so that text still draws solid.
					textPaint.setStyle(Paint.Style.STROKE);
					canvas.drawRect(dst, textPaint);
					textPaint.setStyle(Paint.Style.FILL);
				}
			}
		} else {
			canvas.drawText("Touch to continue", w / 2, w / 2, textPaint);
		}
		canvas.drawText("Score: " + score + "   Level: " + level, w / 2, w + line, textPaint);
		Rect bar = rect(0.05, 1.1, 0.9, 0.05);
		// The bar grows with blocksLevel over 50 x level: at level 2 with 25 fruit, a bar of 360
		// pixels shows 90.
		bar.right = bar.left + bar.width() * blocksLevel / (50 * level);
		canvas.drawBitmap(progress, null, bar, paint);
		drawButton(canvas, spinRect, "Spin " + spinCount, spinCount > 0);
		drawButton(canvas, superRect, (superArmed ? "Armed " : "Super ") + superCount, superCount > 0);
		if (mode == -1) {
			for (int i = 0; i < reels.length; i++) {
				// Stopped reels show their result, while turning reels draw a new random fruit
				// each frame.
				int k = i < reelsStopped ? reels[i] : random.nextInt(6);
				// The reels cover rows 3 and 4 and the column pairs 1-2, 3-4 and 5-6, each inset
				// by 2 pixels.
				Rect dst = new Rect((1 + 2 * i) * cell + 2, 3 * cell, (3 + 2 * i) * cell - 2, 5 * cell);
				canvas.drawRect(dst, textPaint);
				drawFruit(canvas, k, dst);
			}
		}
	}

	/** Fruit of kind k, the k-th of the six side by side in fruiticonssix. */
	private void drawFruit(Canvas canvas, int k, Rect dst) {
		// k must be from 0 to 5, and each frame is a sixth of the sheet's width.
		int fw = fruit.getWidth() / 6;
		canvas.drawBitmap(fruit, new Rect(k * fw, 0, (k + 1) * fw, fruit.getHeight()), dst, paint);
	}

	/** A button: bigbuttons with its word, faded when it can't be used. */
	private void drawButton(Canvas canvas, Rect r, String text, boolean enabled) {
		// Disabled buttons draw at alpha 90, and both shared paints are put back afterwards
		// because other drawing uses them.
		paint.setAlpha(enabled ? 255 : 90);
		canvas.drawBitmap(button, null, r, paint);
		paint.setAlpha(255);
		textPaint.setColor(Color.BLACK);
		// Lowering the baseline by a third of the text size roughly centres the word on the
		// button.
		canvas.drawText(text, r.centerX(), r.centerY() + textPaint.getTextSize() / 3, textPaint);
		textPaint.setColor(Color.WHITE);
	}
}
