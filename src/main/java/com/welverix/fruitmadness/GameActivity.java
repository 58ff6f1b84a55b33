/*
 * Hosts the game screen: onCreate builds the Game thread from the layout's GameView and gives it
 * file access, a font, the connectivity state and an ad banner, and binds the in-app billing
 * service. The options menu turns into game state changes or sign-in actions, and setAchievement
 * and setHighScore pass progress to the games client only while signed in. The lifecycle methods
 * must stay paired: onResume takes a wake lock, reattaches and unpauses the thread and loads
 * settings, while onPause releases the lock, stops the loop and saves the board. onDestroy stops
 * and joins the thread, and Settings.autosignin carries the sign-in outcome from the callbacks to
 * the next onResume.
 */
package com.welverix.fruitmadness;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.vending.billing.IInAppBillingService;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.google.example.games.basegameutils.GameHelper;

/**
 * Acts as the sign-in listener, and the game receives this activity through setActivity in
 * onCreate.
 */
public class GameActivity extends BaseGameActivity implements GameHelper.GameHelperListener {

	/**
	 * Item ids for the options menu; each value is distinct because onOptionsItemSelected switches
	 * on them.
	 */
	private static final int MENU_QUIT = 1;
	private static final int MENU_OPTIONS = 2;
	private static final int MENU_HELP = 3;
	private static final int MENU_LOGIN = 4;
	private static final int MENU_ACHIEVEMENTS = 5;
	private static final int MENU_LEADERBOARD = 6;
	/**
	 * Kept so its title can be flipped between Log In and Log Out from login,
	 * onOptionsItemSelected and onSignInFailed; it is null until the menu is first built, hence
	 * the null checks.
	 */
	private MenuItem loginMenu;
	
	/**
	 * Achievement ids run from 0 to 16 and are matched in setAchievement; an id with no case there
	 * falls to the default branch and does nothing.
	 */
	final static public int ACHIEVEMENT_MATCH3 = 0;
	final static public int ACHIEVEMENT_MATCH4 = 1;
	final static public int ACHIEVEMENT_MATCH5 = 2;
	final static public int ACHIEVEMENT_2SUPERS = 3;
	final static public int ACHIEVEMENT_3SUPERS = 4;
	final static public int ACHIEVEMENT_EARNSPIN = 5;
	final static public int ACHIEVEMENT_LEVEL4 = 6;
	final static public int ACHIEVEMENT_LEVEL7 = 7;
	final static public int ACHIEVEMENT_LEVEL10 = 8;
	final static public int ACHIEVEMENT_10FRUIT = 9;
	final static public int ACHIEVEMENT_FIRSTMOVE = 10;
	final static public int ACHIEVEMENT_SPINTOSPIN = 11;
	final static public int ACHIEVEMENT_SPINTOSUPER = 12;
	final static public int ACHIEVEMENT_KEEPTRYING = 13;
	final static public int ACHIEVEMENT_MILLIONAIRE = 14;
	final static public int ACHIEVEMENT_ORANGE = 15;
	final static public int ACHIEVEMENT_INTIMIDATED = 16;
	final static public int MAXIMUM_ACHIEVEMENT_COUNT = 25;
	
	protected static int width;
    protected static int height;
	/**
	 * A new lock is created on every onResume and released in onPause, so the two calls must stay
	 * balanced.
	 */
	protected PowerManager.WakeLock mWakeLock;
	
	//ads
    private static final String MY_AD_UNIT_ID = "a14f75bf1b5d94e";
	private AdView ad;
	private RelativeLayout mAdSpace;
	/**
	 * Created in onCreate on the UI thread, so tasks posted through it in showAd run on that
	 * thread.
	 */
	private Handler mHandler;
	
	// For in-app purchase
    Typeface tf;
    /**
     * Stays null until the asynchronous bind in onCreate connects, and becomes null again on
     * disconnect, so any caller must check it first.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn = new ServiceConnection() {
       @Override
       public void onServiceDisconnected(ComponentName name) {
           mService = null;
       }
       @Override
       public void onServiceConnected(ComponentName name, 
          IBinder service) {
           mService = IInAppBillingService.Stub.asInterface(service);
       }
    };
	
	//create the game
	private GameView mGameView;
	private Game mGame;
	private AndroidFileIO fileIO;
	
	/**
	 * The login title reflects the sign-in state only when the menu is built; later changes rename
	 * the saved item instead.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
	        super.onCreateOptionsMenu(menu);
	        String title;
	        if (isSignedIn()){
	        	title="Log Out";
	        }
	        else{
	        	title="Log In";
	        }
	        menu.add(0, MENU_QUIT, 0, R.string.menu_quit);
	        menu.add(0, MENU_OPTIONS, 0, R.string.menu_options);
	        menu.add(0, MENU_HELP, 0, R.string.menu_help);
	        menu.add(0, MENU_LOGIN, 0, title);
	        menu.add(0, MENU_ACHIEVEMENTS, 0, "Achievements");
	        menu.add(0, MENU_LEADERBOARD, 0, "Leaderboard");
	        loginMenu=menu.findItem(MENU_LOGIN);
	        return true;
	    }
	
	public boolean signedIn(){
		return isSignedIn();
	}
	
	/**
	 * The title changes to Log Out as soon as sign-in begins, before its outcome is known;
	 * onSignInFailed sets it back.
	 */
	public void login(){
		if (!isSignedIn()) {
			beginUserInitiatedSignIn();
			if (loginMenu!=null)
				loginMenu.setTitle("Log Out");
        }
	}
	
	/**
	 * Returns true for every id added in onCreateOptionsMenu and false otherwise, so the system
	 * handles any other item.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = false;
	    switch (item.getItemId()) {
	    case MENU_QUIT:
	        int mode=mGame.getMode();
	    	// In mode 0 the quit item does nothing.
	    	if (mode!=0)
	    		mGame.setQuit();
	    	handled = true;
	        break;
	    case MENU_OPTIONS:
	    	// Options and Help are reached by setting the game's last state to 5 and 4
	    	// respectively.
	    	mGame.setLastState(5);
	    	handled = true;
	        break;
	    case MENU_HELP:
	    	mGame.setLastState(4);
	    	handled = true;
	        break;
	    case MENU_LOGIN:
	    	loginMenu=item;
	    	//sign in functions
	    	if (!isSignedIn()) {
	            beginUserInitiatedSignIn();
	            loginMenu.setTitle("Log Out");
	        } else {
	            signOut();
	            // Clearing the flag on sign-out keeps onResume from signing the user back in.
	            Settings.autosignin=false;
	            loginMenu.setTitle("Log In");
	        }
	    	handled = true;
	    	break;
	    case MENU_LEADERBOARD:
	    	if (isSignedIn())
	    		startActivityForResult(getGamesClient().getAllLeaderboardsIntent(), 1);	
	    	handled = true;
	    	break;
	    case MENU_ACHIEVEMENTS:
	    	if (isSignedIn())
	    		startActivityForResult(getGamesClient().getAchievementsIntent(), 1);	
	    	handled = true;
	    	break;
	    	
	    }
	    return handled;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		
		// The handler is created before super.onCreate.
		mHandler = new Handler();
		
		super.onCreate(savedInstanceState);
		// File IO reads through the asset manager and must exist before the game receives it.
		fileIO=new AndroidFileIO(getAssets());
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    tf = Typeface.createFromAsset(getAssets(), "fonts/messagetext.ttf");
	    
	    // For in-app purchace
	    Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
	    serviceIntent.setPackage("com.android.vending");
        // Binding is asynchronous, so the billing service is not available when onCreate returns.
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

	    
		// The layout must be set before findViewById can return the game view and ad space.
		setContentView(R.layout.layout);
		
		//init the game
		mGameView = findViewById(R.id.gameview);
		// The game thread comes from the view so it shares that view's surface holder and context.
		mGame=mGameView.createThread(mGameView.getHolder(),mGameView.getContext());
		// Connectivity is checked once here; the game gets that single snapshot.
		mGame.setActivity(this, tf, isOnline());
		mGame.setFileIO(fileIO);

		//set up ads
		mAdSpace = findViewById(R.id.adspace);
		mAdSpace.setVisibility(View.VISIBLE);
		// Create the adView
	    ad = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID);
	    // Add the adView to it
	    mAdSpace.addView(ad);
	    mGame.setAds(ad);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		PowerManager pm=(PowerManager)getSystemService(Context.POWER_SERVICE);
		// The dim-screen lock keeps the display on while the activity is in the foreground.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"My Tag");
		mWakeLock.acquire();

		mGameView = findViewById(R.id.gameview);
		// The same Game object is reattached to the current view, so it keeps its state across
		// pause and resume.
		mGameView.setThread(mGame);
		mGame.setContext(mGameView.getContext());
		mGame.setHolder(mGameView.getHolder());
		mGame.unpause();	
		mGame.loadFromSettings();
		
		// autosignin is true after a successful sign-in, so a returning user is signed in again
		// without using the menu.
		if (Settings.autosignin && !isSignedIn()){
            beginUserInitiatedSignIn();
        }
	}   
	
	@Override
	protected void onPause() {
		super.onPause();
		mWakeLock.release();
		// The loop is stopped only if the game is playing, but the board is saved on every pause.
		if (mGame.isPlaying())
			mGame.stopLoop();
		mGame.saveBoard();
	}   

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		mGame.clearImages();
		ad.destroy();

		if (mServiceConn != null) {
            unbindService(mServiceConn);
        }
		// setRunning(false) asks the thread to finish and join waits for it; an interrupt is
		// swallowed and the join is retried, so onDestroy blocks until the thread has ended.
		boolean retry = true;
		mGame.setRunning(false);
		while (retry) {
			try {
				mGame.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
		
		System.gc();
	}

	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    // With no active network the result is null, and the method returns false.
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnected()) {
	        return true;
	    }
	    return false;
	}
	
	public void showAd(boolean vis){
		// the visibility argument is ignored; only an empty task is posted to the UI thread
		Thread runnable = new Thread(){
			public void run(){
				GameActivity.this.mHandler.post(new Thread(){
					public void run(){
						this.interrupt();
					}
				});
				this.interrupt();
			}
		};
		(new Thread(runnable)).start();
	}
	
	public void setAchievement(int achievementID){
		// A plain unlock passes an increment of 1, which only the incremental achievement uses.
		setAchievement(achievementID,1);
	}
	
	/**
	 * Submits an achievement if signed in, otherwise only logs it.
	 * @param achievementID
	 * @param increment steps for incremental achievements
	 */
	public void setAchievement(int achievementID,int increment){
		// While signed out the achievement is only logged at error level and is dropped, not
		// queued for later.
		if (!isSignedIn()){
			Log.e("Achievement","Not Connected for "+ achievementID);
		}
		else{
			switch(achievementID){
			case ACHIEVEMENT_MATCH3:
				Log.e("Achievement","Match 3");
				getGamesClient().unlockAchievement(getString(R.string.achievement_match3));
				break;
			case ACHIEVEMENT_MATCH4:
				Log.e("Achievement","Match 4");
				getGamesClient().unlockAchievement(getString(R.string.achievement_match4));
				break;
			case ACHIEVEMENT_MATCH5:
				Log.e("Achievement","Match 5");
				getGamesClient().unlockAchievement(getString(R.string.achievement_match5));
				break;
			case ACHIEVEMENT_2SUPERS:
				Log.e("Achievement","2 Supers");
				getGamesClient().unlockAchievement(getString(R.string.achievement_2supers));
				break;
			case ACHIEVEMENT_3SUPERS:
				Log.e("Achievement","3 Supers");
				getGamesClient().unlockAchievement(getString(R.string.achievement_3supers));
				break;
			case ACHIEVEMENT_LEVEL4:
				Log.e("Achievement","Level 4");
				getGamesClient().unlockAchievement(getString(R.string.achievement_level4));
				break;
			case ACHIEVEMENT_LEVEL7:	
				Log.e("Achievement","Level 7");
				getGamesClient().unlockAchievement(getString(R.string.achievement_level7));
				break;
			case ACHIEVEMENT_LEVEL10:
				Log.e("Achievement","Level 10");
				getGamesClient().unlockAchievement(getString(R.string.achievement_level10));
				break;
			case ACHIEVEMENT_10FRUIT:
				Log.e("Achievement","10 Fruit");
				getGamesClient().unlockAchievement(getString(R.string.achievement_10fruit));
				break;
			case ACHIEVEMENT_FIRSTMOVE:
				Log.e("Achievement","1 Move Loss");
				getGamesClient().unlockAchievement(getString(R.string.achievement_firstmove));
				break;
			case ACHIEVEMENT_SPINTOSPIN:
				Log.e("Achievement","Spin to Spin");
				getGamesClient().unlockAchievement(getString(R.string.achievement_spintospin));
				break;
			case ACHIEVEMENT_SPINTOSUPER:
				Log.e("Achievement","Spin to Super");
				getGamesClient().unlockAchievement(getString(R.string.achievement_spintosuper));
				break;
			case ACHIEVEMENT_KEEPTRYING:
				Log.e("Achievement","That Doesn't Work");
				getGamesClient().unlockAchievement(getString(R.string.achievement_keeptrying));
				break;
			case ACHIEVEMENT_MILLIONAIRE:
				Log.e("Achievement","One Million Points");
				getGamesClient().unlockAchievement(getString(R.string.achievement_millionaire));
				break;
			case ACHIEVEMENT_ORANGE:
				Log.e("Achievement","Swap Orange and Banana");
				getGamesClient().unlockAchievement(getString(R.string.achievement_orange));
				break;
			case ACHIEVEMENT_INTIMIDATED:
				Log.e("Achievement","Super With No Matches");
				getGamesClient().unlockAchievement(getString(R.string.achievement_intimidated));
				break;
			// This is the only incremental achievement: it advances by the given increment instead
			// of unlocking at once.
			case ACHIEVEMENT_EARNSPIN:
				Log.e("Achievement","Spin Earned");
				getGamesClient().incrementAchievement(getString(R.string.achievement_100spins), increment);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Change Leaderboard.
	 * 
	 * @param newScore new high score
	 */
	public void setHighScore(int newScore){
		// A score submitted while signed out is logged and discarded.
		if (isSignedIn()){
			Log.e("High Score",""+newScore);
			getGamesClient().submitScore( getString(R.string.leaderboard_fm), newScore);
		}
		else{
			Log.e("High Score","Not Connected");
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		mHelper.onDisconnected();
	}

	@Override
	public void onSignInFailed() {
		// A failed sign-in turns off auto sign-in, so each resume does not start another attempt.
		Settings.autosignin=false;
		if (loginMenu!=null)
			loginMenu.setTitle("Log In");
	}

	@Override
	public void onSignInSucceeded() {
		// Success enables automatic sign-in on later resumes.
		Settings.autosignin=true;
	}
}
