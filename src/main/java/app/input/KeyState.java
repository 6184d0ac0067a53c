package app.input;

import app.core.GameView;

import java.util.Vector;

public final class KeyState {
    // Bitmask of currently held keys
    public static int currentKeys = 0;
    
    // Bitmask of keys just pressed this frame
    public static int pressedKeys = 0;
    
    // Bitmask of keys just released this frame
    public static int releasedKeys = 0;
    
    // Bitmask of keys pressed twice in quick succession this frame
    public static int doubleTapKeys = 0;
    
    // Keys of the last press, kept for double-tap detection
    public static int lastKeys = 0;
    
    // Frame timer used to detect quick double taps
    public static int stableFrames = 0;
    
    // Raw key state used when the key log is empty
    public static int bits = 0;
    
    // Replay mode active
    public static boolean replaying = false;
    
    public static int playbackCounter = 0;
    
    // Circular buffer of recorded key presses
    private static int readPos = 0;
    private static int writePos = 0;
    private static int[] keyLog = new int[6];
    
    // Recorded replay events, four entries each (key index, type, frames left, repeats left)
    public static Vector eventQueue = new Vector();
    
    /**
     * Reset key state to initial values.
     */
    public static void clear() {
        currentKeys = 0;
        pressedKeys = 0;
        releasedKeys = 0;
        doubleTapKeys = 0;
        lastKeys = 0;
        stableFrames = 0;
        bits = 0;
        playbackCounter = 0;
        for (int i = 0; i < 6; i++) {
            keyLog[i] = 0;
        }
        writePos = 0;
        readPos = 0;
    }
    
    /**
     * Check if a key was pressed this frame.
     */
    public static boolean isPressed(int keyBit) {
        return (pressedKeys & keyBit) != 0;
    }
    
    /**
     * Map input key code to internal key bit mask.
     */
    public static int bitsFor(int keyCode) {
        if (keyCode < 0) {
            keyCode = -keyCode;
        }
        int mask = 0;
        switch (keyCode) {
            case 0x1:  // up
            case 50:   // key_2
                mask = 1;
                break;
            case 0x2:  // down
            case 56:   // key_8
                mask = 2;
                break;
            case 0x3:  // left
            case 52:   // key_4
                mask = 4;
                break;
            case 0x4:  // right
            case 54:   // key_6
                mask = 8;
                break;
            case 0x5:  // fire
            case 53:   // key_5
                mask = 16384;
                break;
            case 0x6:  // kSoft1
                mask = 4096;
                break;
            case 0x7:  // kSoft2
                mask = 8192;
                break;
            case 42:   // key_star
                mask = 1024;
                break;
            case 35:   // key_pound
                mask = 2048;
                break;
            case 48:   // key_0
                mask = 16;
                break;
            case 49:   // key_1
                mask = 32;
                break;
            case 51:   // key_3
                mask = 64;
                break;
            case 55:   // key_7
                mask = 256;
                break;
            case 57:   // key_9
                mask = 512;
                break;
            case -1:   // unreachable after the sign flip
                mask = 32768;
                break;
        }
        return mask;
    }
    
    /**
     * Capture key state for this frame.
     * 
     * During normal play: reads from circular buffer (keyLog).
     * During replay: reads stored events from eventQueue.
     * 
     * Double-tap detection with 4-frame window:
     * - If the same keys are pressed again within 4 frames of the previous press, they are flagged as double-tapped.
     * - Counter reset on every press that is not a double tap.
     */
    public static void poll() {
        if (replaying) {
            // ===== REPLAY MODE: READ FROM STORED EVENTS =====
            if (eventQueue.size() == 0) {
                // Event queue exhausted, end replay
                replaying = false;
                if (GameView.state == 17) {
                    GameView.setState(GameView.state);
                }
                return;
            }
            
            // Read FIFO from eventQueue
            int timestamp = Integer.parseInt((String) eventQueue.elementAt(2));
            int eventType = Integer.parseInt((String) eventQueue.elementAt(1));
            int eventCount = Integer.parseInt((String) eventQueue.elementAt(3));
            
            // Convert key index to key mask
            int mask = -1;
            int keyCode = Integer.parseInt((String) eventQueue.elementAt(0));
            switch (keyCode) {
                case 0: mask = 16; break;     // key_0
                case 1: mask = 32; break;     // key_1
                case 2: mask = 1;  break;     // key_2
                case 3: mask = 64; break;     // key_3
                case 4: mask = 4;  break;     // key_4
                case 5: mask = 16384; break;  // key_5
                case 6: mask = 8;  break;     // key_6
                case 7: mask = 256; break;    // key_7
                case 8: mask = 2;  break;     // key_8
                case 9: mask = 512; break;    // key_9
                case 10: mask = 1024; break;  // key_star
                case 11: mask = 2048; break;  // key_pound
            }
            
            // Type 2 releases the key first
            if (eventType == 2) {
                currentKeys &= ~mask;
            }
            
            // Process event
            if (timestamp == 0) {
                // Frames used up: no keys this frame
                mask &= ~mask;
                
                if (eventCount > 0) {
                    // Keys stay cleared while repeats remain
                    clear();
                    eventQueue.removeElementAt(3);
                    eventQueue.insertElementAt(String.valueOf(eventCount - 1), 3);
                    return;
                }
                eventQueue.removeElementAt(3);
                eventQueue.removeElementAt(2);
                eventQueue.removeElementAt(1);
                eventQueue.removeElementAt(0);
            } else if (timestamp > 0) {
                // Count down the event's frames
                eventQueue.removeElementAt(2);
                eventQueue.insertElementAt(String.valueOf(timestamp - 1), 2);
            }
            
            // Calculate deltas
            pressedKeys = ~currentKeys & mask;
            releasedKeys = currentKeys & ~mask;
            currentKeys = mask;
            
        } else {
            // ===== NORMAL PLAY MODE: READ FROM CIRCULAR BUFFER =====
            int mask;
            
            if (readPos == writePos) {
                // Buffer empty, use raw key state
                mask = bits;
            } else {
                // Read from buffer and advance
                mask = keyLog[writePos];
                writePos = (writePos + 1) % 6;
            }
            
            // Calculate deltas
            pressedKeys = ~currentKeys & mask;
            releasedKeys = currentKeys & ~mask;
            currentKeys = mask;
        }
        
        // ===== DOUBLE-TAP DETECTION =====
        stableFrames++;
        
        if (pressedKeys != 0) {
            // A key was just pressed (rising edge)
            
            if (lastKeys != 0 && stableFrames < 4 && lastKeys == pressedKeys) {
                // Same key pressed within 4 frames of last press → DOUBLE-TAP
                doubleTapKeys = pressedKeys;
                lastKeys = 0;
            } else {
                // Normal press or first press in awhile
                stableFrames = 0;
                doubleTapKeys = 0;
                lastKeys = pressedKeys;
            }
        } else if (doubleTapKeys != 0) {
            // Not a press this frame, reset double-tap flag
            doubleTapKeys = 0;
        }
    }
}
