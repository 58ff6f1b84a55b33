package com.welverix.fruitmadness;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

/** The game as the host launches it, played by touch. */
class Play {
	final ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
	final GameActivity activity = controller.get();
	final GameView view = activity.findViewById(R.id.gameview);
	final Game game = ReflectionHelpers.getField(activity, "mGame");

	static File saveFile() {
		return new File(Environment.getExternalStorageDirectory(), Settings.file);
	}

	/** Writes a save file that sets every saved value. */
	static void save(String board, int score, int level, int blocksLevel, int spins, int supers, int... pbScores)
			throws IOException {
		StringBuilder s = new StringBuilder("dxg~" + board + "\ndxs~" + score + "\ndxl~" + level + "\ndxc~"
				+ blocksLevel + "\ndspnc~" + spins + "\ndxsupc~" + supers + "\ndxas~false\n");
		for (int k = 0; k < 5; k++)
			s.append("dxpb" + k + "~" + (k < pbScores.length ? pbScores[k] : 0) + "\n");
		Files.write(saveFile().toPath(), s.toString().getBytes());
	}

	static String saved() throws IOException {
		return new String(Files.readAllBytes(saveFile().toPath()));
	}

	void touch(float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	void touch(Rect r) {
		touch(r.exactCenterX(), r.exactCenterY());
	}

	/** Touches the cell at row * 8 + column. */
	void touchCell(int cell) {
		float size = view.getWidth() / 8f;
		touch((cell % 8 + 0.5f) * size, (cell / 8 + 0.5f) * size);
	}

	/** The new fruit and the reels come in this order, over and over. */
	void fixRandom(final int... values) {
		ReflectionHelpers.setField(game, "random", new Random() {
			int next;

			@Override
			public int nextInt(int bound) {
				return values[next++ % values.length];
			}
		});
	}

	/** The system's part: the surface is created and sized, which starts the game thread. */
	void surfaceCreated() {
		SurfaceHolder holder = view.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
		}
	}

	/** Chooses an item of the options menu that the activity built. */
	void menu(int id) {
		activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(id));
		ShadowLooper.idleMainLooper();
	}

	String board() {
		StringBuilder b = new StringBuilder();
		for (int k : game.board)
			b.append(k);
		return b.toString();
	}
}
