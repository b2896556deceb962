// Stand-in for M3G (JSR-184): keeps the state it is given and draws nothing.
package javax.microedition.m3g;

public class Camera {
	private float[] perspective = new float[4];

	/**
	 * No check here, while M3G throws IllegalArgumentException for invalid perspective values.
	 */
	public void setPerspective(float fovy, float aspectRatio, float near, float far) {
		perspective[0] = fovy;
		perspective[1] = aspectRatio;
		perspective[2] = near;
		perspective[3] = far;
	}
}
