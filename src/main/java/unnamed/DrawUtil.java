package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawUtil {
    /**
     * Copies the rectangle (sx, sy, w, h) of img to (dx, dy) within the current clip, which is put
     * back afterwards.
     */
    public static final void drawRegion(Graphics g, Image img, int dx, int dy, int sx, int sy, int w, int h) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        // clipRect intersects the clip already set, so the copy never paints outside the caller's
        // area.
        g.clipRect(dx, dy, w, h);
        // The whole image is drawn shifted so the source rectangle lands at dx, dy; the clip cuts
        // off the rest.
        g.drawImage(img, dx - sx, dy - sy, Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * Draws value with a strip of digit glyphs (digit d at source x d * glyphW, source y sy), one
     * glyph every advance pixels. With leftAligned, x is the left edge of the first digit;
     * otherwise it is the left edge of the last digit and the number grows to the left.
     */
    public static final void drawNumber(Graphics g, Image strip, int value, int x, int y, int glyphW, int glyphH,
                                        int advance, int sy, boolean leftAligned) {
        String s = Integer.toString(value);
        if (!leftAligned) {
            // e.g. three digits with advance 8 start 16 pixels left of x.
            x -= (s.length() - 1) * advance;
        }
        for (int i = 0; i < s.length(); i++) {
            // value must be zero or more: a '-' has no glyph and would give a negative source x.
            drawRegion(g, strip, x + i * advance, y, (s.charAt(i) - '0') * glyphW, sy, glyphW, glyphH);
        }
    }
}
