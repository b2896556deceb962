// Stand-in for M3G (JSR-184): keeps the state it is given and draws nothing.
package javax.microedition.m3g;

public class Light {
	public static final int AMBIENT = 128;
	/**
	 * Starts at 0, not OMNI as in M3G, and setMode accepts any value.
	 */
	private int mode;
	private float intensity = 1;

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setIntensity(float intensity) {
		this.intensity = intensity;
	}
}
