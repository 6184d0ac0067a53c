/*
 * Holds global debug switches and a shared font, plus console helpers: trace prints only while
 * traceEnabled is set, and checkAssert reports a failed condition without stopping execution.
 */
package app.core;

import app.ui.Font;

public final class DebugLog {
	public static long lastTick = 0;
	public static int activeActorCount;
	public static boolean debugFlagA = false;
	public static boolean debugFlagB = true;
	public static boolean debugFlagC = false;
	public static boolean debugFlagD = true;
	public static boolean debugFlagE = false;
	public static boolean traceEnabled = false;
	public static boolean warnMissingAnimations = true;
	public static boolean debugFlagG = false;
	public static boolean showTileTypes = true;
	public static boolean freezeMap = false;
	public static boolean showSplash = true;
	public static Font pool = Font.getFont( 8 );

	/**
	 * The count always increases; tracing only adds a printed line, and the inner check skips
	 * building the message when tracing is off.
	 */
	public static void incrementActorCount() {
		activeActorCount++;
		if ( traceEnabled ) {
			trace( " ++ _active_actors_count " + activeActorCount );
		}
	}

	public static void trace( String message ) {
		if ( traceEnabled ) {
			System.out.print( "Trace > " );
			System.out.println( message );
		}
	}

	/**
	 * A null message suppresses the report even when the condition fails.
	 */
	public static void checkAssert( boolean condition, String errorMessage ) {
		if ( !condition && errorMessage != null ) {
			try {
				System.out.print( " !!! ASSERT: " );
				System.out.println( errorMessage );
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}
	}
}
