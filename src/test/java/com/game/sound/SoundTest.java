/*
 * Drives the game to the menu and into a level, then checks which music each scene plays, that the
 * settings toggle switches sound off and back on, and that pausing, by the in-game toggle or by
 * pausing the Activity, stops and resumes the music.
 */
package com.game.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.core.GameView;
import com.game.ui.UiForm;
import com.mr.buniao.ps.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Music by scene, the sound settings, and music paused and resumed with the game. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest extends GameRun {
	private static SoundManager audio() {
		return GameView.audio;
	}

	private void toSettings() {
		// Opens the pause menu, state 15, then the settings button there, state 16.
		tap(25, 295);
		awaitState(15);
		tap(UiForm.getRect(2, 6));
		awaitState(16);
	}

	@Test
	public void theMenuAndTheLevelPlayTheirMusic() throws InterruptedException {
		toMenu();
		// the game's thread starts the menu music just after it enters the menu
		await("the menu music", () -> audio().playingSoundId == 0 && audio().musicPlayer != null
				&& audio().musicPlayer.isPlaying());
		toLevelSelect();
		playFirstLevel();
		assertEquals("level 1 is scene 1", 1, audio().playingSoundId);
		assertTrue(audio().musicPlayer.isPlaying());
		// a track or an effect that cannot be opened is skipped, and the game goes on
		ShadowMediaPlayer.setMediaInfoProvider(source -> null);
		// Runs on its own daemon thread and is joined with a 5 s limit, so a play call that hangs
		// fails the test without blocking the JVM.
		Thread play = new Thread(() -> {
			audio().play(2);
			new SoundInfo(audio(), audio(), 11, (byte) 1, "Sound/none.mp3");
		});
		play.setDaemon(true);
		play.start();
		play.join(5000);
		assertFalse("play and the sound list return", play.isAlive());
	}

	@Test
	public void soundOffSilencesLaterPlaysAndOnBringsTheMusicBack() {
		toMenu();
		toLevelSelect();
		playFirstLevel();
		toSettings();
		// The toggle at rect (13, 3) switches sound and effects off, releases the music player,
		// and returns to the pause menu.
		tap(UiForm.getRect(13, 3));
		awaitState(15);
		assertFalse(audio().enabled);
		assertFalse(audio().effectsEnabled);
		assertNull(audio().musicPlayer);
		// While sound is off, play does not create a player.
		audio().play(2);
		assertNull("music stays off", audio().musicPlayer);
		toSettingsFromPause();
		tap(UiForm.getRect(13, 3));
		awaitState(15);
		assertTrue(audio().enabled);
		// Switching sound back on restarts the current scene's track, 1 for the first level.
		assertEquals(1, audio().playingSoundId);
		assertTrue(audio().musicPlayer.isPlaying());
	}

	private void toSettingsFromPause() {
		tap(UiForm.getRect(2, 6));
		awaitState(16);
	}

	@Test
	public void thePauseToggleAndThePausedActivityStopAndResumeTheMusic() {
		toMenu();
		toLevelSelect();
		playFirstLevel();
		// (455, 295) is the in-game pause toggle; a second tap resumes.
		tap(455, 295);
		await("the pause", () -> GameView.paused);
		assertFalse(audio().musicPlayer.isPlaying());
		tap(455, 295);
		await("the resume", () -> !GameView.paused);
		assertTrue(audio().musicPlayer.isPlaying());
		// Pausing the Activity removes the game screen (see BuNiaoPS.onPause), and the music stops
		// with it.
		controller.pause();
		assertFalse(audio().musicPlayer.isPlaying());
		controller.resume();
		assertTrue(audio().musicPlayer.isPlaying());
	}
}
