/*
 * Stand-in for the games sign-in helper (Google Play game services' sample helper), which no
 * registry here serves. Sign-in succeeds when the device has an active network connection and fails
 * otherwise; no server is reached.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.GamesClient;

public class GameHelper {

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private final Activity mActivity;
	private final GameHelperListener mListener;
	private final GamesClient mGamesClient = new GamesClient();
	private boolean mSignedIn;

	public GameHelper(Activity activity, GameHelperListener listener) {
		mActivity = activity;
		mListener = listener;
	}

	public boolean isSignedIn() {
		return mSignedIn;
	}

	public GamesClient getGamesClient() {
		return mGamesClient;
	}

	/** The result reaches the listener later, on the main thread, as a real sign-in's would. */
	public void beginUserInitiatedSignIn() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				NetworkInfo netInfo = ((ConnectivityManager) mActivity
						.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				mSignedIn = netInfo != null && netInfo.isConnected();
				if (mSignedIn)
					mListener.onSignInSucceeded();
				else
					mListener.onSignInFailed();
			}
		});
	}

	public void signOut() {
		mSignedIn = false;
	}

	/** The connection is gone: signed out until the next sign-in. */
	public void onDisconnected() {
		mSignedIn = false;
	}
}
