package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// GameScreen's name for DrawUtil.drawNumber.
public final class NumberRenderer {
    public static final void drawNumber(Graphics g, Image strip, int value, int x, int y, int glyphW, int glyphH,
                                        int advance, int sy, boolean leftAligned) {
        DrawUtil.drawNumber(g, strip, value, x, y, glyphW, glyphH, advance, sy, leftAligned);
    }
}
