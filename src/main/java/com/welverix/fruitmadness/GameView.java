package com.welverix.fruitmadness;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView implements SurfaceHolder.Callback {
	public static final int AD = 1;
	private Game thread;
	private SurfaceHolder mSurfaceHolder=getHolder();
	
	public GameView(Context context, AttributeSet attrs) {
		super(context,attrs);
		
		mSurfaceHolder.addCallback(this);

		setFocusable(true); // make sure we get key events
	}

	/**
	 * Creates the game thread for this view.
	 * 
	 * @return the game thread
	 */
	public Game createThread(SurfaceHolder mSurfaceHolder,Context mContext) {
		// pass an empty handler
		thread = new Game(mSurfaceHolder,mContext,new Handler() {});
		return thread;
	}
	
	public void setThread(Game thread){
		this.thread=thread;
		this.thread.setContext(this.getContext());
		this.thread.setHolder(mSurfaceHolder);
	}

	/**
	 * Passes touch events to the game unless its mode is -1.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// In mode -1, touches are consumed and never reach the game.
		return (thread.getMode()!=-1 ? thread.doTouchEvent(event) : true);
	}

	/**
	 * Standard window-focus override. Notice focus lost so we can pause on
	 * focus lost. e.g. user switches to take a call.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {

		if (!hasWindowFocus)
			thread.pause();
		else
			thread.unpause();
	}

	/**
	 * Callback invoked when the surface dimensions change.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		thread.setSurfaceSize(width, height);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height comes from the width alone at a 2:3 ratio, for example width 480 gives height
		// 720. The height spec is ignored.
		int width=MeasureSpec.getSize(widthMeasureSpec);
		int height=(int)(width*1.5);
		setMeasuredDimension(width, height);
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		thread.onSizeChanged(w,h,oldw,oldh);
	}
	
	/*
	 * Callback invoked when surface is created.
	 */
	public void surfaceCreated(SurfaceHolder holder) {

		// surfaceCreated runs again whenever the surface is recreated. A Thread can be started
		// only once, so start is skipped if the thread is already alive.
		thread.setRunning(true);
		if (!thread.isAlive())
			thread.start();
		if (thread.getMode()!=-1)
			thread.showFields(false);
		thread.unpause();
	}

	/**
	 * Callback invoked when the Surface has been destroyed and must no longer
	 * be touched. WARNING: after this method returns, the Surface/Canvas must
	 * never be touched again!
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The thread is only paused so it can continue when the surface returns. It is stopped in
		// the activity's onDestroy.
		thread.pause();
	}
}
