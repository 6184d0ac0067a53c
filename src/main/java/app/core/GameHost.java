package app.core;

import com.mr.buniao.ps.BuNiaoPS;
import app.ui.Display;

public class GameHost extends com.mr.buniao.ps.GameApp {
	public static GameHost instance;
	public static GameView actorManager;

	@Override
	public final void onStart() {
		if ( actorManager == null ) {
			actorManager = new GameView();
		}
		Display.getDisplay( instance ).setCurrent( actorManager );
		instance.prepare();
		BuNiaoPS.initialize();
		instance.prepare();
		BuNiaoPS.launch();
	}

	@Override
	public final void onTick() {
		if ( actorManager != null ) {
			actorManager.repaint();
		}
	}

	@Override
	public final void onStop() {
		instance.exit();
		instance = null;
		actorManager = null;
	}

	public GameHost() {
		instance = this;
	}
}
