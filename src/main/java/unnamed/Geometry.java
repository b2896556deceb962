package unnamed;

import javax.microedition.m3g.Appearance;

/**
 * A shared texture: the m3g Appearance every mesh made with it draws with, plus the mode and texture
 * numbers the callers switch between draws. The stand-in renderer reads no texture state.
 */
public final class Geometry {
	public Appearance appearance;
	/**
	 * Only stored: each getter returns what its setter last put.
	 */
	public int mode, texture;

	public Geometry(Appearance appearance) {
		this.appearance = appearance;
	}

	public final Object getAppearance() {
		return appearance;
	}

	/**
	 * Does nothing with the unit, like selectUnit.
	 */
	public final void enableUnit(int unit) {
	}

	public final void selectUnit(int unit) {
	}

	public final int getMode() {
		return mode;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final int getTexture() {
		return texture;
	}

	public final void setTexture(int texture) {
		this.texture = texture;
	}
}
