/*
 * Checks Util's hit tests on {x, y, w, h} rects with edges included, the scaled sine and cosine
 * where angle 64 is a quarter turn, and wrapText, which breaks lines at '&' and at the given
 * width.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.tables.GameTables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hit tests every touch rests on, the trigonometry of the hook's angles and the text wrapping of pages. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	@Test
	public void touchRectsIncludeTheirEdges() {
		// This rect covers x 10..40 and y 20..60 with both ends included; contains takes the rect
		// first, isInside takes it last.
		short[] rect = {10, 20, 30, 40};
		assertTrue(Util.contains(rect, 10, 20));
		assertTrue(Util.isInside(40, 60, rect));
		// x 41 is one past the right edge, 10 + 30.
		assertFalse(Util.contains(rect, 41, 30));
		assertFalse(Util.isInside(20, 19, rect));
		short[] box = {0, 0, 10, 10};
		// Boxes that meet only at the corner (10, 10) still count as intersecting.
		assertTrue(Util.rectsIntersect(box, new short[] {10, 10, 20, 20}));
		assertFalse(Util.rectsIntersect(box, new short[] {11, 0, 20, 10}));
		// A box of width 0 never intersects anything.
		assertFalse("an empty box hits nothing", Util.rectsIntersect(new short[] {5, 0, 5, 10}, box));
	}

	@Test
	public void hookAnglesRunFromHorizontalToStraightDown() {
		// sinScaled gives the x part: angle 0 is horizontal and 64 points straight down.
		assertEquals("angle 0: all along x", 100, Util.sinScaled(100, 0));
		assertEquals(0, Util.cosScaled(100, 0));
		assertEquals("a quarter turn: all along y", 0, Util.sinScaled(100, 64));
		assertEquals(100, Util.cosScaled(100, 64));
		// At angle 32, an eighth of a turn, both parts match within 1 for rounding.
		int x45 = Util.sinScaled(100, 32);
		assertEquals(x45, Util.cosScaled(100, 32), 1);
	}

	@Test
	public void textWrapsAtAmpersandsAndAtTheWidth() {
		// '&' forces a break even though 400 is wide enough for the whole text.
		assertArrayEquals(new String[] {"ab", "cd"}, Util.wrapText("ab&cd", GameTables.fixed8, 400));
		int width = GameTables.fixed8.stringWidth("aaaa");
		// The width fits exactly four letters, so ten letters wrap as 4, 4 and 2, which is three
		// lines.
		String[] lines = Util.wrapText("aaaaaaaaaa", GameTables.fixed8, width);
		assertEquals("aaaa", lines[0]);
		assertEquals(3, lines.length);
	}
}
