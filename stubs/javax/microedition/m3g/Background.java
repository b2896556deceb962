// Stand-in for M3G (JSR-184): keeps the state it is given and draws nothing.
package javax.microedition.m3g;

public class Background {
	private Image2D image;

	/**
	 * No check here, while M3G throws IllegalArgumentException unless the image is RGB or RGBA.
	 */
	public void setImage(Image2D image) {
		this.image = image;
	}
}
