package com.engine.script;

import app.core.GameView;
import app.sprite.Actor;

/**
 * Level scripts: script variables, dialog texts and the counters of the actors that a script moves.
 * The levels of this game carry no scripts, so nothing here is ever started; the members keep the
 * values GameView and Actor read when no script runs.
 */
public final class ScriptData {
    public static short[] vars;
    public static byte[] varTypes;
    public static byte[][][] scripts;
    public static byte[][][] labels;
    public static String[] texts;
    public static short[][] textMarks;
    // true while a script holds the scene
    public static boolean active;
    // actors running a scripted action / a scripted move
    public static int moveCount;
    public static int eventCount;
    // the script being run, null when none
    public static ScriptData current;
    // the running script stops the scene when its actors are done
    public boolean blocksScene;

    public static void init() {
        vars = new short[0];
        varTypes = new byte[0];
    }

    // A level has no scripts and no dialog texts.
    public static void load(int level) {
        texts = new String[0];
        textMarks = new short[0][];
    }

    public static Actor getActor(int actorId) {
        return actorId == 0 ? GameView.player : GameView.getActor(actorId);
    }

    public static boolean eventsRunning() {
        return eventCount != 0;
    }

    public static boolean movesRunning() {
        return moveCount != 0;
    }

    // Scans the script of the actor (Actor.kind); with no scripts there is nothing to start.
    public static void track(Actor actor) {
    }
}
