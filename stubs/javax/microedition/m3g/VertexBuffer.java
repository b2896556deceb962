// Stand-in for M3G (JSR-184): keeps the state it is given and draws nothing.
package javax.microedition.m3g;

public class VertexBuffer {
	private VertexArray positions, normals, colors, texCoords;
	private float positionScale, texCoordScale;
	private int defaultColor = 0xffffffff;

	public void setPositions(VertexArray positions, float scale, float[] bias) {
		this.positions = positions;
		positionScale = scale;
	}

	public void setNormals(VertexArray normals) {
		this.normals = normals;
	}

	public void setColors(VertexArray colors) {
		this.colors = colors;
	}

	/**
	 * Ignores index, keeping one texture unit, while M3G keeps one array per unit.
	 */
	public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
		this.texCoords = texCoords;
		texCoordScale = scale;
	}

	public void setDefaultColor(int ARGB) {
		defaultColor = ARGB;
	}
}
