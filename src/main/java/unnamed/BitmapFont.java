package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A font read from an .ssf stream: charHeight and lineSpacing (one byte each), the character map
 * (writeUTF string), one width byte per mapped character, and the glyph strip PNG (int length,
 * then the bytes). The glyphs stand side by side in the strip in map order, charHeight high. A
 * character missing from the map (such as the space) draws nothing and advances charHeight / 2.
 */
public final class BitmapFont {
    public int lineHeight;
    public int charHeight;
    public int lineSpacing;
    private String map;
    private byte[] widths;
    private int[] offsets;
    private Image strip;
    private boolean clipping;
    private int clipTop;
    private int clipBottom;

    public BitmapFont(DataInputStream in) {
        try {
            // readByte is signed, so a height or spacing above 127 would come back negative.
            charHeight = in.readByte();
            lineSpacing = in.readByte();
            lineHeight = charHeight + lineSpacing;
            map = in.readUTF();
            // One width per map character, so widths, offsets and map share their indexes.
            widths = BallGameScreen.readBytes(in, map.length());
            offsets = new int[widths.length];
            // offsets[i] is glyph i's x in the strip, the sum of the widths before it; widths 5,
            // 7, 4 give offsets 0, 5, 12.
            for (int i = 1; i < offsets.length; i++) {
                offsets[i] = offsets[i - 1] + widths[i - 1];
            }
            byte[] png = BallGameScreen.readBytes(in, in.readInt());
            strip = Image.createImage(png, 0, png.length);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final int charWidth(char c) {
        int i = map.indexOf(c);
        return i < 0 ? charHeight / 2 : widths[i];
    }

    /**
     * Breaks s into lines no wider than maxWidth, between any two characters. Each line is
     * {start, end} in s; there is always at least one line.
     */
    public final short[][] wrapText(String s, int maxWidth) {
        Vector lines = new Vector();
        int start = 0;
        int width = 0;
        for (int i = 0; i < s.length(); i++) {
            int w = charWidth(s.charAt(i));
            // i > start keeps at least one character per line, so a character wider than maxWidth
            // gets a line of its own; e.g. maxWidth 10 and widths 6, 6 give {0, 1} and {1, 2}.
            if (width + w > maxWidth && i > start) {
                // Positions are stored as short, so they hold only up to 32767.
                lines.addElement(new short[] {(short) start, (short) i});
                start = i;
                width = 0;
            }
            width += w;
        }
        // The last line is always added, so an empty string gives one line {0, 0}.
        lines.addElement(new short[] {(short) start, (short) s.length()});
        short[][] result = new short[lines.size()][];
        lines.copyInto(result);
        return result;
    }

    /**
     * Wraps s to the box width and places the lines in the box by the anchor: HCENTER or RIGHT
     * per line, VCENTER for the block; otherwise left and top.
     */
    public final void drawTextBox(Graphics g, String s, int x, int y, int w, int h, int anchor) {
        short[][] lines = wrapText(s, w);
        if ((anchor & Graphics.VCENTER) != 0) {
            // The block is lines * lineHeight minus the spacing after the last line; e.g. h 100, 3
            // lines of height 20 and spacing 4 give y += (100 - 56) / 2 = 22.
            y += (h - lines.length * lineHeight + lineSpacing) / 2;
        }
        for (int i = 0; i < lines.length; i++, y += lineHeight) {
            // A line is drawn when any of its rows falls within clipTop..clipBottom.
            if (!clipping || y + charHeight > clipTop && y < clipBottom) {
                drawLine(g, s, lines[i][0], lines[i][1], x, y, w, anchor);
            }
        }
    }

    // One line with its top at y; x is its left, centre or right end as in Graphics.drawString.
    public final void drawText(Graphics g, String s, int x, int y, int anchor) {
        // With w 0, HCENTER centres the line on x and RIGHT ends it at x.
        drawLine(g, s, 0, s.length(), x, y, 0, anchor);
    }

    // While on, only the lines that reach into rows y..y+h are drawn (the scrolled help text).
    public final void setClipping(boolean on, int x, int y, int w, int h) {
        clipping = on;
        clipTop = y;
        clipBottom = y + h;
    }

    private final void drawLine(Graphics g, String s, int start, int end, int x, int y, int w, int anchor) {
        int width = 0;
        for (int i = start; i < end; i++) {
            width += charWidth(s.charAt(i));
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            // A line wider than w gives a negative shift and starts left of x.
            x += (w - width) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x += w - width;
        }
        for (int i = start; i < end; i++) {
            int c = map.indexOf(s.charAt(i));
            if (c >= 0) {
                // Every glyph is cut from the top charHeight rows of the strip.
                DrawUtil.drawRegion(g, strip, x, y, offsets[c], 0, widths[c], charHeight);
            }
            x += charWidth(s.charAt(i));
        }
    }
}
