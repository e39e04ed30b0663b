/*
 * Base MIDlet that passes the start and destroy callbacks to overridable hooks; destroy runs its
 * hook, clears the screen, then reports that the MIDlet has ended.
 */
package com.alverex.util.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * game起動クラス
 * 終了：MIDlet.notifyDestroyed()
 */

public abstract class AlverexStartGame extends MIDlet{

	/**
	 * Final, so subclasses change startup only by overriding onStart.
	 */
	protected final void startApp() throws MIDletStateChangeException {
		onStart();
	}
	
	/**
	 * 初期化処理
	 */
	public void onStart() throws MIDletStateChangeException{
	}

	/**
	 *デストロイ処理
	 */
	protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		onDestroy();
		
		// Runs after onDestroy, so the hook still has the current screen set.
		Display.getDisplay(this).setCurrent(null);
		notifyDestroyed();
	}
	
	/**
	 * デストロイ処理
	 */
	public void onDestroy() throws MIDletStateChangeException{
	}
	

}
