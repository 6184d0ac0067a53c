package app.core;

// Advances loading until the step counter reaches 100.
final class GameThread extends Thread {
	@Override
	public final void run() {
		try {
			while ( GameView.loadCounter < 100 ) {
				GameView.loadNextStep();
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
}
