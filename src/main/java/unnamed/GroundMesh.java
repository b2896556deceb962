/*
 * A scene background that takes its picture as an lcdui Image.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract class GroundMesh {
	public abstract void setImage(Image image);
}
