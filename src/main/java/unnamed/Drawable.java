/*
 * Base of the meshes: vertex arrays go in as shorts, and addVertices returns the index of the
 * first vertex added.
 */
package unnamed;

public abstract class Drawable {
	public Geometry geometry;

	// A TriangleMesh.MeshBuffers
	public abstract Object getHolder();

	public abstract int addVertices(short p[], short n[], byte c[], short t[]);

	public abstract void setTexCoordsAt(int i, short[] t);

	public abstract void setPositions(short[] positions);

	public abstract void setDefaultColor(int c);
}
