// Stand-in for M3G (JSR-184): keeps the state it is given and draws nothing.
package javax.microedition.m3g;

public class Appearance {
	/**
	 * Fixed at two units, while M3G takes the count from maxTextureUnits.
	 */
	private Texture2D[] textures = new Texture2D[2];

	public Texture2D getTexture(int index) {
		return textures[index];
	}

	public void setTexture(int index, Texture2D texture) {
		textures[index] = texture;
	}
}
