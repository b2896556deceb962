package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

// A SpriteSheet played by actions (format in SpriteSheet); each draw shows one step.
public final class SpriteAnimation extends SpriteSheet {
    /**
     * Index into actions; change it through setAction so that step restarts at 0.
     */
    public int action;
    // set when an action that does not loop has shown its last frame
    public boolean finished;
    private int step;

    public SpriteAnimation(String actPath, String pngPath) throws IOException {
        super(actPath, pngPath);
    }

    public final void setAction(int a) {
        action = a;
        step = 0;
        finished = false;
    }

    public final void draw(Graphics g, int x, int y) {
        byte[] seq = actions[action];
        // seq[0] is the loop flag, so frame numbers start at index 1.
        setFrame(seq[step + 1]);
        super.draw(g, x, y);
        // A next frame exists while step + 2 < seq.length: for {0, 3, 4}, draws show 3, then 4,
        // and finished is set.
        if (step + 2 < seq.length) {
            step++;
        } else if (seq[0] == 1) {
            step = 0;
        } else {
            finished = true;
        }
    }
}
