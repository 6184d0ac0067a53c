/*
 * Static helpers shared by the game: fixed-point trigonometry over the GameTables cosine tables,
 * big-endian byte decoding, length-prefixed array reading and writing for data streams, text
 * wrapping, and drawing of text and digit strips. The digit routines treat an image as a row of
 * equal cells, clip to one cell and shift the whole image left so only the wanted glyph shows;
 * each routine resets the clip to the full 480x320 area when done. Rectangles come in two layouts:
 * contains and isInside read x, y, width, height, while moveRect and rectsIntersect read two
 * corners.
 */
package app.core;

import app.tables.GameTables;
import app.ui.Canvas;
import app.ui.Font;
import app.ui.Image;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

public final class Util {
	/**
	 * Shared generator used by randomPercent.
	 */
	static Random random = new Random();
	private static int lastFrame = 0;
	private static String lastText = "";
	static final int digit0Index = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".indexOf( 48 );
	static final int upperAIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".indexOf( 65 );
	static final int lowerAIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".indexOf( 97 );
	static final int radix = 36;

	/**
	 * The modulo by 101 maps the magnitude of the draw onto 0..100.
	 */
	public static int randomPercent() {
		return Math.abs( random.nextInt() ) % 101 + 0;
	}

	/**
	 * Angles use 256 units per turn and the result is scaled by scale/4096. The angle is folded
	 * into 0..64: values of 128 or more become 256-a, then values above 64 become 128-a. Example:
	 * a=160 folds to 96 and then 32, and because 160 lies between 64 and 192 the table value is
	 * negated.
	 */
	public static int sinScaled( int scale, int normalizedAngle ) {
		int normalized180Angle = normalizedAngle >= 128 ? 256 - normalizedAngle : normalizedAngle;
		int normalized90Angle = normalized180Angle > 64 ? 128 - normalized180Angle : normalized180Angle;
		// Table entries times scale are shifted right by 12, so a table entry of 4096 returns
		// scale unchanged.
		int sinVal = ( GameTables.cosineTableMirror[normalized90Angle] * scale ) >> 12;
		if ( normalizedAngle > 64 && normalizedAngle < 192 ) {
			sinVal = -sinVal;
		}

		return sinVal;
	}

	/**
	 * Reads maxIndex bytes starting at offset, most significant first. Each byte is masked to 8
	 * bits at its shift so sign extension cannot spill into higher bytes. Example: bytes FF FE
	 * with maxIndex 2 build 0xFFFE, which the short cast returns as -2.
	 */
	public static final int readBigEndian( byte[] data, int offset, int maxIndex ) {
		int v = 0;
		int i = maxIndex - 1;

		while ( i >= 0 ) {
			int s = ( maxIndex - i - 1 ) << 3;
			v |= ( data[offset + i] << s ) & ( 255 << s );
			i--;
		}

		// Widths 1 and 2 are sign-extended through the cast. Width 4 is already a full int, and
		// width 3 stays unsigned.
		switch ( maxIndex ) {
		case 1:
			return ( byte ) v;

		case 2:
			return ( short ) v;
		}

		return v;
	}

	/**
	 * Appends ".png" to the name. Any exception returns null, so callers must handle a missing
	 * image.
	 */
	public static final Image loadImage( String filename ) {
		Image image = null;

		try {
			image = Image.createImage( filename + ".png" );
		} catch ( Exception e ) {
		}

		return image;
	}

	public static short bytesToShort( byte high, byte low ) {
		// The low byte is masked so its sign bits do not overwrite the high byte. Example: high
		// 0x01, low (byte) 0xFF gives 0x01FF = 511.
		return ( short ) ( ( high << 8 ) | ( low & 0xFF ) );
	}

	/**
	 * Fills the whole 480x320 area with colour 0 and leaves the clip at full screen and the
	 * current colour at 0.
	 */
	public static void resetClip( Canvas graphics ) {
		graphics.setClip( 0, 0, 480, 320 );
		graphics.setColor( 0 );
		graphics.fillRect( 0,
						0,
						480,
						320 );
		graphics.setClip( 0, 0, 480, 320 );
	}

	public static final void fillRectColored( Canvas graphics, int x, int y, int width, int height, int color ) {
		// The caller's colour is saved and restored, so the fill leaves no colour change behind.
		int tmp = graphics.getColor();
		graphics.setColor( color );
		graphics.fillRect( x, y, width, height );
		graphics.setColor( tmp );
	}

	/**
	 * Cell width is image width / 10, and the strip is centred vertically in rect's height
	 * (rect[3]). ':' uses cell 10, '/' uses cell 11, and any other character uses its code minus
	 * '0'. Example: with a 120-pixel image, digitWidth is 12; '5' at position 1 is clipped to
	 * x+12..x+24 and the image is drawn at x+12-60, so cell 5 falls inside the clip.
	 */
	public static final void drawDigits( Canvas graphics, Image image, String text, int rect[] ) {
		int digitWidth = image.getWidth() / 10;
		int digitHeight = image.getHeight();
		int x = rect[0];
		int y = rect[1] + ( rect[3] - image.getHeight() ) / 2;

		for ( int digitIterator = 0; digitIterator < text.length(); ++digitIterator ) {
			int num = 0;

			switch ( text.charAt( digitIterator ) ) {
			case 58:
				num = 10;
				break;

			case 47:
				num = 11;
				break;

			default:
				num = text.charAt( digitIterator ) - 48;
			}

			graphics.setClip( x + digitIterator * digitWidth,
							y,
							digitWidth,
							digitHeight );
			graphics.drawImage( image,
							-( num * digitWidth ) + x + digitIterator * digitWidth,
							y,
							20 );
		}

		graphics.setClip( 0,
						0,
						480,
						320 );
	}

	/**
	 * Same drawing as the int[] overload, for rectangles stored as shorts.
	 */
	public static final void drawDigits( Canvas graphics, Image image, String text, short[] rect ) {
		int digitWidth = image.getWidth() / 10;
		int digitHeight = image.getHeight();
		short x = rect[0];
		int y = rect[1] + ( rect[3] - image.getHeight() ) / 2;

		for ( int digitIterator = 0; digitIterator < text.length(); ++digitIterator ) {
			int num = 0;

			switch ( text.charAt( digitIterator ) ) {
			case 58:
				num = 10;
				break;

			case 47:
				num = 11;
				break;

			default:
				num = text.charAt( digitIterator ) - 48;
			}

			graphics.setClip( x + digitIterator * digitWidth,
							y,
							digitWidth,
							digitHeight );
			graphics.drawImage( image,
							-( num * digitWidth ) + x + digitIterator * digitWidth,
							y,
							20 );
		}

		graphics.setClip( 0,
						0,
						480,
						320 );
	}

	public static void drawOutlined( Canvas g, String text, int x, int y, int align, int color, int borderColor ) {
		// x == -1 centres the text on the 480-pixel width, measured with the fixed8 font that is
		// set just below.
		if ( x == -1 ) {
			x = ( 480 - GameTables.fixed8.stringWidth( text ) ) / 2;
		}

		g.setFont( GameTables.fixed8 );

		int i;
		// A negative borderColor skips the outline. Otherwise the text is drawn one pixel off in
		// each of the four directions, and the main colour is drawn over it last.
		if ( borderColor >= 0 ) {
			i = x;
			g.setColor( borderColor );
			g.drawString( text, i + 1, y, align );
			g.drawString( text, i - 1, y, align );
			g.drawString( text, i, y + 1, align );
			g.drawString( text, i, y - 1, align );
		}
		i = x;
		g.setColor( color );
		g.drawString( text, i, y, align );
	}

	/**
	 * '&' and '|' force a line break and are themselves dropped. A line also breaks before a
	 * character that would make it wider than width. Example: "ab|c" gives ["ab", "c"]. Two
	 * separators in a row yield an empty line, a trailing separator adds no empty line, and empty
	 * text returns null, not an empty array.
	 */
	public static String[] wrapText( String text, Font font, int width ) {
		Vector substrVector = new Vector( 10, 5 );
		StringBuffer substrBuf = new StringBuffer();
		int textLength = text.length();
		int i;

		for ( i = 0; i < textLength; ++i ) {
			char cur = text.charAt( i );

			if ( cur == '&' || cur == '|' ) {
				substrVector.addElement( substrBuf.toString() );
				substrBuf.delete( 0, substrBuf.length() );
			} else {
				if ( font.stringWidth( substrBuf.toString() ) + font.charWidth( cur ) > width ) {
					substrVector.addElement( substrBuf.toString() );
					substrBuf.delete( 0, substrBuf.length() );
				}
				substrBuf.append( cur );
			}
		}

		if ( i == textLength && substrBuf.length() > 0 ) {
			substrVector.addElement( substrBuf.toString() );
		}

		String[] substrings = null;
		int substringAmount = substrVector.size();
		if ( substringAmount > 0 ) {
			substrings = new String[substringAmount];

			for ( int j = 0; j < substringAmount; ++j ) {
				substrings[j] = ( String ) substrVector.elementAt( j );
			}
		}

		return substrings;
	}

	/**
	 * Expects a short count followed by that many shorts, which is the layout writeShortArray
	 * produces. A negative count makes the array allocation throw.
	 */
	public static final short[] readShortArray( DataInputStream dis ) throws IOException {
		short[] shortArray = new short[dis.readShort()];

		for ( short shortArrayIterator = 0; shortArrayIterator < shortArray.length; ++shortArrayIterator ) {
			shortArray[shortArrayIterator] = dis.readShort();
		}

		return shortArray;
	}

	/**
	 * Uses the same angle folding as sinScaled but negates only for angles above 128. Example:
	 * angle 192 folds to 64 and then 64, and the result is negated.
	 */
	public static int cosScaled( int scale, int angle ) {
		int angleMapped180 = angle >= 128 ? 256 - angle : angle;
		int angleMapped90 = angleMapped180 > 64 ? 128 - angleMapped180 : angleMapped180;
		int cosVal = ( GameTables.cosineTable[angleMapped90] * scale ) >> 12;

		if ( angle > 128 ) {
			cosVal = -cosVal;
		}

		return cosVal;
	}

	/**
	 * Centres the text on rect[0]. For a string of n cells, the first cell starts n half-cells to
	 * the left of x: odd lengths use linePadding * n and even lengths use digitWidth * (n/2).
	 * Example: digitWidth 12 and "123" start at x-18. Here '/' maps to cell 10 and ':' to cell 11.
	 */
	public static final void drawRightAligned( Canvas g, Image image, String text, short[] rect ) {
		int digitWidth = image.getWidth() / 10;
		int digitHeight = image.getHeight();
		int linePadding = digitWidth / 2;
		short x = rect[0];
		int y = rect[1] + ( rect[3] - image.getHeight() ) / 2;

		for ( int i = 0; i < text.length(); ++i ) {
			int offset = i;
			int xVal = x;
			int charOffset = 0;

			switch ( text.charAt( i ) ) {
			case 47:
				charOffset = 10;
				break;

			case 58:
				charOffset = 11;
				break;

			default:
				charOffset = text.charAt( i ) - 48;
			}

			// Only lengths 1 to 13 match a case. Other lengths draw nothing.
			switch ( text.length() ) {
			case 1:
				g.setClip( xVal - linePadding,
								y,
								digitWidth,
								digitHeight );
				g.drawImage( image,
								( xVal - linePadding ) - ( charOffset * digitWidth ) + offset * digitWidth,
								y,
								20 );
				break;

			case 2:
				g.setClip( xVal - digitWidth + offset * digitWidth,
								y,
								digitWidth,
								digitHeight );
				g.drawImage( image,
								( xVal - digitWidth ) - ( charOffset * digitWidth ) + offset * digitWidth,
								y,
								20 );
				break;

			case 3:
				g.setClip( xVal - linePadding * 3 + offset * digitWidth,
								y,
								digitWidth,
								digitHeight );
				g.drawImage( image,
								( xVal - linePadding * 3 ) - ( digitWidth * charOffset ) + offset * digitWidth,
								y,
								20 );
				break;

			case 4:
				g.setClip( xVal - digitWidth * 2 + offset * digitWidth,
								y,
								digitWidth,
								digitHeight );
				g.drawImage( image,
								( xVal - digitWidth * 2 ) - ( digitWidth * charOffset ) + offset * digitWidth,
								y,
								20 );
				break;

			case 5:
				g.setClip( xVal - linePadding * 5 + offset * digitWidth,
								y,
								digitWidth,
								digitHeight );
				g.drawImage( image,
								( xVal - linePadding * 5 ) - ( digitWidth * charOffset ) + offset * digitWidth,
								y,
								20 );
				break;

			case 6:
				g.setClip( xVal - digitWidth * 3 + offset * digitWidth,
								y,
								digitWidth,
								digitHeight );
				g.drawImage( image,
								( xVal - digitWidth * 3 ) - ( digitWidth * charOffset ) + offset * digitWidth,
								y,
								20 );
				break;

			case 7:
				g.setClip( xVal - linePadding * 7 + offset * digitWidth,
								y,
								digitWidth,
								digitHeight );
				g.drawImage( image,
								( xVal - linePadding * 7 ) - ( digitWidth * charOffset ) + offset * digitWidth,
								y,
								20 );
				break;

			case 8:
				g.setClip( xVal - digitWidth * 4 + offset * digitWidth,
								y,
								digitWidth,
								digitHeight );
				g.drawImage( image,
								( xVal - digitWidth * 4 ) - ( digitWidth * charOffset ) + offset * digitWidth,
								y,
								20 );
				break;

			case 9:
				g.setClip( xVal - linePadding * 9 + offset * digitWidth,
								y,
								digitWidth,
								digitHeight );
				g.drawImage( image,
								( xVal - linePadding * 9 ) - ( digitWidth * charOffset ) + offset * digitWidth,
								y,
								20 );
				break;

			case 10:
				g.setClip( xVal - digitWidth * 5 + offset * digitWidth,
								y,
								digitWidth,
								digitHeight );
				g.drawImage( image,
								( xVal - digitWidth * 5 ) - ( digitWidth * charOffset ) + offset * digitWidth,
								y,
								20 );
				break;

			case 11:
				g.setClip( xVal - linePadding * 11 + offset * digitWidth,
								y,
								digitWidth,
								digitHeight );
				g.drawImage( image,
								( xVal - linePadding * 11 ) - ( digitWidth * charOffset ) + offset * digitWidth,
								y,
								20 );
				break;

			case 12:
				g.setClip( xVal - digitWidth * 6 + offset * digitWidth,
								y,
								digitWidth,
								digitHeight );
				g.drawImage( image,
								( xVal - digitWidth * 6 ) - ( digitWidth * charOffset ) + offset * digitWidth,
								y,
								20 );
				break;

			case 13:
				g.setClip( xVal - linePadding * 13 + offset * digitWidth,
								y,
								digitWidth,
								digitHeight );
				g.drawImage( image,
								( xVal - linePadding * 13 ) - ( digitWidth * charOffset ) + offset * digitWidth,
								y,
								20 );
			}
		}

		g.setClip( 0,
						0,
						480,
						320 );
	}

	/**
	 * Rect is x, y, width, height, and all edges count as inside. isInside performs the same test
	 * with the arguments in a different order.
	 */
	public static boolean contains( short[] rect, int x, int y ) {
		return rect[0] <= x && rect[0] + rect[2] >= x && rect[1] <= y && rect[1] + rect[3] >= y;
	}

	/**
	 * Expects a short count followed by that many ints, matching writeIntArray.
	 */
	public static final int[] readIntArray( DataInputStream dis ) throws IOException {
		int[] intArray = new int[dis.readShort()];

		for ( int intArrayIterator = 0; intArrayIterator < intArray.length; ++intArrayIterator ) {
			intArray[intArrayIterator] = dis.readInt();
		}

		return intArray;
	}

	/**
	 * The length is written as a short, so it must fit in a short for readIntArray to read it
	 * back.
	 */
	public static final void writeIntArray( int[] intArray, DataOutputStream dos ) throws IOException {
		int intArrayLength = intArray.length;
		dos.writeShort( intArrayLength );

		for ( int intArrayIterator = 0; intArrayIterator < intArrayLength; ++intArrayIterator ) {
			dos.writeInt( intArray[intArrayIterator] );
		}
	}

	/**
	 * Treats rect as corners x1, y1, x2, y2 and shifts both corners.
	 */
	public static final void moveRect( short[] rect, int dx, int dy ) {
		rect[0] += dx;
		rect[2] += dx;
		rect[1] += dy;
		rect[3] += dy;
	}

	/**
	 * The length is written as a short, so readShortArray can read back only arrays that fit in a
	 * short count.
	 */
	public static final void writeShortArray( short[] shortArray, DataOutputStream dos ) throws IOException {
		int shortArrayLength = shortArray.length;
		dos.writeShort( shortArrayLength );

		for ( int shortArrayIterator = 0; shortArrayIterator < shortArrayLength; ++shortArrayIterator ) {
			dos.writeShort( shortArray[shortArrayIterator] );
		}
	}

	public static boolean isInside( int x, int y, short[] rect ) {
		return rect[0] <= x && rect[0] + rect[2] >= x && rect[1] <= y && rect[1] + rect[3] >= y;
	}

	/**
	 * Uses the corner layout with inclusive edges. A rectangle whose x1 equals x2 is treated as
	 * empty and never intersects.
	 */
	public static boolean rectsIntersect( short[] r1, short[] r2 ) {
		return r1[0] != r1[2] && r2[0] != r2[2] && r1[0] <= r2[2] && r1[2] >= r2[0] && r1[1] <= r2[3] && r1[3] >= r2[1];
	}
}
