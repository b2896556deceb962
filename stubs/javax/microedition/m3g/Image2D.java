// Stand-in for M3G (JSR-184): keeps the state it is given and draws nothing.
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D {
	public static final int RGB = 99;
	public static final int RGBA = 100;
	private int format, width, height;

	// Only the size of the lcdui Image is kept, not its pixels.
	public Image2D(int format, Object image) {
		// Any format and size are accepted, while M3G throws IllegalArgumentException for an
		// unknown format.
		this.format = format;
		width = ((Image) image).getWidth();
		height = ((Image) image).getHeight();
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
