// Stand-in for M3G (JSR-184): keeps the state it is given and draws nothing.
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {
	private int firstIndex;
	private int[] stripLengths;

	/**
	 * No check here, while M3G throws IllegalArgumentException for any strip length under three.
	 */
	public TriangleStripArray(int firstIndex, int[] stripLengths) {
		this.firstIndex = firstIndex;
		this.stripLengths = stripLengths;
	}
}
