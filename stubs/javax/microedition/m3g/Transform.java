// Stand-in for M3G (JSR-184): keeps the state it is given and draws nothing.
package javax.microedition.m3g;

public class Transform {
	private float[] matrix = new float[16];

	public void set(float[] matrix) {
		// A short array throws ArrayIndexOutOfBoundsException here, not IllegalArgumentException
		// as in M3G.
		System.arraycopy(matrix, 0, this.matrix, 0, 16);
	}
}
