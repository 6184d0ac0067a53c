/*
 * Ties the game view to the app lifecycle: start creates and shows it once, each tick repaints it,
 * and stop exits and clears the statics.
 */
package app.core;

import com.mr.buniao.ps.BuNiaoPS;
import app.ui.Display;

public class GameHost extends com.mr.buniao.ps.GameApp {
	public static GameHost instance;
	public static GameView gameView;

	@Override
	public final void onStart() {
		if ( gameView == null ) {
			gameView = new GameView();
		}
		Display.getDisplay( instance ).setCurrent( gameView );
		instance.prepare();
		BuNiaoPS.initialize();
		instance.prepare();
		BuNiaoPS.launch();
	}

	@Override
	public final void onTick() {
		if ( gameView != null ) {
			gameView.repaint();
		}
	}

	@Override
	public final void onStop() {
		instance.exit();
		instance = null;
		gameView = null;
	}

	public GameHost() {
		// onStart and onStop use this static, so construction must come first.
		instance = this;
	}
}
