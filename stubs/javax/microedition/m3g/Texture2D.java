// Stand-in for M3G (JSR-184): keeps the state it is given and draws nothing.
package javax.microedition.m3g;

public class Texture2D {
	private Image2D image;

	/**
	 * No check here, while M3G rejects a null image or sizes that are not powers of two.
	 */
	public Texture2D(Image2D image) {
		this.image = image;
	}

	public Image2D getImage() {
		return image;
	}
}
