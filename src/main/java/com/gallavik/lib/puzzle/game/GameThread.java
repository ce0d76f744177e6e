/*
 * Redraws a game view on its own thread: while the running flag is set, it locks the canvas, has
 * the view update physics and draw while holding the holder's lock, posts the canvas and sleeps
 * 300 ms. Any exception, an interrupted sleep included, ends the loop and is logged.
 */
package com.gallavik.lib.puzzle.game;

import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

class GameThread extends Thread {

	private SurfaceHolder holder = null;
	private GameView gameView = null;
	private boolean running = false;

	//-----------------------------------------

	public GameThread( SurfaceHolder holder, GameView gameView ) {
		this.holder = holder;
		this.gameView = gameView;
	}

	//-----------------------------------------

	public SurfaceHolder getSurfaceHolder() {
		return holder;
	}

	//-----------------------------------------

	public void setRunning( boolean run ) {
		running = run;
	}

	@Override
	public void run() {
		try {
			while ( running ) {
				Canvas canvas = null;
				try {
					canvas = holder.lockCanvas( null );
					if ( canvas != null && holder != null && gameView != null )
						synchronized (holder) {
							gameView.updatePhysics();
							gameView.onDraw( canvas );
						}
				} finally {
					// Posting in finally releases the canvas even if drawing throws.
					if ( canvas != null ) holder.unlockCanvasAndPost( canvas );
				}
				sleep( 300 );
			}

		} catch ( Exception e ) {
			Log.e( "GameThread", "drawing stopped", e );
		}
	}
}
