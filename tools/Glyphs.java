import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Lays words in the machine's sans-serif font for make_assets.py (java tools/Glyphs.java): each input line
 * "w h text" gives the text at the largest size up to h that fits w, as a line "w h" and then h lines of w
 * coverage bytes in hex.
 */
public class Glyphs {
	public static void main(String[] args) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			// A limit of 3 keeps any spaces inside the text.
			String[] field = line.split(" ", 3);
			int width = Integer.parseInt(field[0]);
			int height = Integer.parseInt(field[1]);
			// This 1 by 1 image is only for measuring fonts.
			Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY).createGraphics();
			FontMetrics metrics;
			// One above the height, since the loop lowers the size before its first try.
			int size = height + 1;
			do {
				metrics = g.getFontMetrics(new Font(Font.SANS_SERIF, Font.BOLD, --size));
			} while (size > 6 && (metrics.stringWidth(field[2]) > width || metrics.getAscent() + metrics.getDescent() > height));
			int w = metrics.stringWidth(field[2]);
			int h = metrics.getAscent() + metrics.getDescent();
			BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
			g = image.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setFont(metrics.getFont());
			// The baseline at the ascent puts the tallest glyph's top at row 0.
			g.drawString(field[2], 0, metrics.getAscent());
			StringBuilder out = new StringBuilder(w + " " + h + "\n");
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// Two hex digits per pixel, 00 to ff, so a row 30 pixels wide is 60
					// characters.
					out.append(String.format("%02x", image.getRaster().getSample(x, y, 0)));
				}
				out.append('\n');
			}
			System.out.print(out);
		}
	}
}
