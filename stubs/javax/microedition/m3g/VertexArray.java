// Stand-in for M3G (JSR-184): keeps the state it is given and draws nothing.
package javax.microedition.m3g;

public class VertexArray {
	private int components;
	private short[] shorts;
	private byte[] bytes;

	public VertexArray(int numVertices, int numComponents, int componentSize) {
		components = numComponents;
		// Sizes other than 1 select shorts, while M3G accepts only 1 or 2.
		if (componentSize == 1)
			bytes = new byte[numVertices * numComponents];
		else
			shorts = new short[numVertices * numComponents];
	}

	public void set(int firstVertex, int numVertices, short[] values) {
		System.arraycopy(values, 0, shorts, firstVertex * components, numVertices * components);
	}

	public void set(int firstVertex, int numVertices, byte[] values) {
		System.arraycopy(values, 0, bytes, firstVertex * components, numVertices * components);
	}
}
