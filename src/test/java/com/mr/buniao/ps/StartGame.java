package com.mr.buniao.ps;

import app.core.GameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the game as its users do (the Activity BuNiaoPS, here under Robolectric), lets it run to
 * the main menu and writes a screenshot. Not a test: run it with mvn -B test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame extends GameRun {
	@Test
	public void toMainMenu() throws Exception {
		start();
		// State 3 is the main menu; five more frames let it draw before the screenshot.
		awaitState(3);
		frames(5);
		screenshot("target/menu.png");
		System.out.println("BuNiaoPS started: the game reached state " + GameView.state
				+ " (main menu); screenshot written to target/menu.png");
	}
}
