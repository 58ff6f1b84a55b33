/*
 * Keeps game progress in public static fields and stores it in a text file of lines shaped like
 * key~value. load reads the file line by line, compares each key with a fixed set of keys and
 * parses the value into the matching field. save writes every field back with the same keys. Other
 * code reads and changes the static fields between these calls.
 */
package com.welverix.fruitmadness;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Settings {
	
	Game game;
	public static boolean[] achieved = new boolean[GameActivity.MAXIMUM_ACHIEVEMENT_COUNT];
	private static final String DB_SCORE = "dxs";
	private static final String DB_LEVEL = "dxl";
	private static final String DB_GAME = "dxg";
	private static final String DB_CHAR = "~";
	private static final String DB_CLEAR = "dxc";
	private static final String DB_PBSCORE = "dxpb";
	private static final String DB_SPINCOUNT = "dspnc";
	private static final String DB_SUPERCOUNT = "dxsupc";
	private static final String DB_DSS = "dxdss";
	private static final String DB_FROMSUPER = "dxfs";
	private static final String DB_AUTO = "dxas";
	public static final String file = ".fruitmadness";
	public static int maxLevel = 0;
	public static int level = 1;
	public static int score = 0;
	public static int blocksLevel = 0;
	public static int[] pbScores = new int[5];
	/**
	 * "x" is the value used when no usable board has been saved.
	 */
	public static String board = "x";
	public static int spinCount = 0;
	public static int superCount = 0;
	public static boolean fromSuper = false;
	public static boolean autosignin = false;
	public static int dssupers = 0;
	
	public static void load(FileIO files) {
		BufferedReader in = null;
		try {
			maxLevel = 0;
			in = new BufferedReader(new InputStreamReader(files.readFile(file)));
			String line = in.readLine();

			// A value that is not a number ends the loop through the NumberFormatException catch,
			// so the fields on later lines keep whatever values they held before.
			while (line != null) {
				// For the line "dxs~120", the tokens are "dxs" and "120".
				String[] token = line.split(DB_CHAR);
				if (token[0].equals(DB_GAME)) {
					board = token[1];
					// Any saved board shorter than 10 characters is treated as no board and
					// replaced with "x".
					if(board.length()<10){
						board = "x";
					}
				}
				if (token[0].equals(DB_SCORE)) {
					score = Integer.parseInt(token[1]);
				}
				if (token[0].equals(DB_LEVEL)) {
					level = Integer.parseInt(token[1]);
				}
				if (token[0].equals(DB_DSS)) {
					dssupers = Integer.parseInt(token[1]);
				}
				if (token[0].equals(DB_CLEAR)) {
					blocksLevel = Integer.parseInt(token[1]);
				}
				// The keys dxpb0 to dxpb4 fill pbScores[0] to pbScores[4]. For example,
				// "dxpb3~500" sets pbScores[3] to 500.
				for (int k = 0; k < 5; k++) {
					String pbcheck = DB_PBSCORE + Integer.toString(k);
					if (token[0].equals(pbcheck)) {
						pbScores[k] = Integer.parseInt(token[1]);
					}
				}
				// This clears every achievement flag on each line read, and no key in the file
				// sets them.
				for (int k = 0; k < GameActivity.MAXIMUM_ACHIEVEMENT_COUNT; k++) {
					achieved[k] = false;
				}
				if (token[0].equals(DB_SPINCOUNT)) {
					spinCount = Integer.parseInt(token[1]);
				}
				if (token[0].equals(DB_SUPERCOUNT)) {
					superCount = Integer.parseInt(token[1]);
				}
				if (token[0].equals(DB_FROMSUPER)) {
					// Boolean.parseBoolean gives true only for "true" in any letter case, and
					// false for any other text.
					fromSuper = Boolean.parseBoolean(token[1]);
				}
				if (token[0].equals(DB_AUTO)) {
					autosignin = Boolean.parseBoolean(token[1]);
				}
				line = in.readLine();
			}
		} catch (IOException e) {
		} catch (NumberFormatException e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static void save(FileIO files) {
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new OutputStreamWriter(
					files.writeFile(file)));
			// Each field is written as key, "~", value and a newline. load checks every key on
			// every line, so the order of the lines does not matter.
			out.write(DB_GAME + DB_CHAR + board);
			out.write("\n");
			out.write(DB_SCORE + DB_CHAR + Integer.toString(score));
			out.write("\n");
			out.write(DB_LEVEL + DB_CHAR + Integer.toString(level));
			out.write("\n");
			out.write(DB_CLEAR + DB_CHAR + Integer.toString(blocksLevel));
			out.write("\n");
			out.write(DB_DSS + DB_CHAR + Integer.toString(dssupers));
			out.write("\n");
			for (int k = 0; k < 5; k++) {
				String pbcheck = DB_PBSCORE + Integer.toString(k);
				out.write(pbcheck + DB_CHAR + Integer.toString(pbScores[k]));
				out.write("\n");
			}
			out.write(DB_SPINCOUNT + DB_CHAR + Integer.toString(spinCount));
			out.write("\n");
			out.write(DB_SUPERCOUNT + DB_CHAR + Integer.toString(superCount));
			out.write("\n");
			out.write(DB_FROMSUPER + DB_CHAR + Boolean.toString(fromSuper));
			out.write("\n");
			out.write(DB_AUTO + DB_CHAR + Boolean.toString(autosignin));
			out.write("\n");
		} catch (IOException e) {
			Log.e("Saving", "IO Exception " + e.getMessage());
		} finally {
			// Closing the writer flushes the buffer, so without it the buffered lines might never
			// reach the file.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e("Saving", "IO Exception " + e.getMessage());
				}
			}
		}
	}
}
