/*
 * Holds static viewport bounds that default to 100 by 100 at the origin, the ready flag Renderer
 * uses as its depth-buffer flag, and a lookup of the M3G version system property.
 */
package unnamed;

public final class Screen {
	public static int x = 0;
	public static int y = 0;
	public static int width = 100;
	public static int height = 100;
	public static final void setBounds(final int left, final int top, final int w, final int h) {
		x = left;
		y = top;
		width = w;
		height = h;
	}
	public static boolean ready = false;
	public static final String getM3gVersion() {
		return System.getProperty("microedition.m3g.version");
	}

}
