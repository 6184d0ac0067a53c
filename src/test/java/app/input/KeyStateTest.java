/*
 * Checks KeyState: how key codes map to game bits, and how poll turns the raw held bits into a
 * press seen on one frame only and into released bits.
 */
package app.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The key rules every screen reads: key codes to bits, and a held key counts as pressed once. */
public class KeyStateTest {
	@Test
	public void keyCodesMapToTheGameBits() {
		assertEquals("fire", 16384, KeyState.bitsFor(5));
		// Raw J2ME codes are negative, so 5 and -5 map to the same bit.
		assertEquals("J2ME raw codes are negative", 16384, KeyState.bitsFor(-5));
		// 53 is the character code of '5'.
		assertEquals("key 5 fires too", 16384, KeyState.bitsFor(53));
		assertEquals("left soft key", 4096, KeyState.bitsFor(6));
		assertEquals("right soft key", 8192, KeyState.bitsFor(7));
		// The character codes for '0', '1', '3', '7' and '9' each map to their own item bit.
		int[] itemKeys = {48, 49, 51, 55, 57};
		int[] itemBits = {16, 32, 64, 256, 512};
		for (int i = 0; i < itemKeys.length; i++) {
			assertEquals(itemBits[i], KeyState.bitsFor(itemKeys[i]));
		}
		assertEquals(0, KeyState.bitsFor(23));
	}

	@Test
	public void aHeldKeyIsPressedOnlyOnItsFirstFrame() {
		KeyState.clear();
		// bits holds the raw held keys; isPressed only reports what poll derives from them.
		KeyState.bits = 16384;
		KeyState.poll();
		assertTrue(KeyState.isPressed(16384));
		KeyState.poll();
		assertFalse("still held, no longer new", KeyState.isPressed(16384));
		KeyState.bits = 0;
		// The poll after a key goes up reports that key in releasedKeys.
		KeyState.poll();
		assertEquals(16384, KeyState.releasedKeys);
		KeyState.bits = 8192;
		// A key that is already down when clear runs is not reported as a new press by the next
		// poll.
		KeyState.clear();
		KeyState.poll();
		assertFalse(KeyState.isPressed(8192));
	}
}
