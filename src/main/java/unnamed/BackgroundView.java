/*
 * Holds an M3G Background; setImage converts an LCDUI image to an RGB Image2D and assigns it,
 * printing the stack trace of any exception instead of throwing it.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Image2D;

/**
 * Fullscreen background image manager.
 */
public final class BackgroundView extends GroundMesh {

    public Background background;

    public BackgroundView() {
        super();

        background = new Background();
    }

    public final void setImage(Image image) {
        try {
            Image2D image2d = new Image2D(Image2D.RGB, image);
            background.setImage(image2d);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
