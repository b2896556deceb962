package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames cut from one image. The .dat (or .act) stream holds a short frame count, then six shorts
 * per frame: source x, y, width, height and the anchor point inside the frame that is drawn at
 * the given position. Then come a byte action count and per action a byte length and that many
 * bytes: a loop flag (1 = loops) followed by the frame numbers shown one per draw. Only
 * SpriteAnimation uses actions; a .dat has none.
 */
public class SpriteSheet {
    private Image image;
    private short[] frames;
    protected byte[][] actions;
    private int frame;

    public SpriteSheet(String datPath, String pngPath) throws IOException {
        image = Image.createImage(pngPath);
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream(datPath));
        // Six shorts per frame, so frame f starts at f * 6.
        frames = new short[in.readShort() * 6];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = in.readShort();
        }
        // Counts and lengths are signed bytes, so at most 127 of each.
        actions = new byte[in.readByte()][];
        for (int i = 0; i < actions.length; i++) {
            actions[i] = new byte[in.readByte()];
            in.readFully(actions[i]);
        }
        in.close();
    }

    /**
     * f must be below the frame count, as draw indexes frames[f * 6] to frames[f * 6 + 5].
     */
    public final void setFrame(int f) {
        frame = f;
    }

    /**
     * Draws the frame with its anchor point at (x, y), whatever the current clip (the character is
     * drawn after a panel has left the clip on the panel); the clip is put back afterwards.
     */
    public void draw(Graphics g, int x, int y) {
        int i = frame * 6;
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        // Moves from the anchor point to the frame's top-left corner.
        x -= frames[i + 4];
        y -= frames[i + 5];
        // The clip is the frame's size, so only this cell of the image shows.
        g.setClip(x, y, frames[i + 2], frames[i + 3]);
        // The image is shifted by the cell's source position so that the cell lands at (x, y).
        g.drawImage(image, x - frames[i], y - frames[i + 1], Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
    }
}
