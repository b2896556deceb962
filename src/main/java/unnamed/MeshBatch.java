package unnamed;

/**
 * Camera-facing quads of four vertices each in one quad mesh; an instance id is the index of its
 * first vertex.
 */
public final class MeshBatch {
	public TriangleMesh mesh;
	public Matrix2 transform = Factory.identity();
	/**
	 * Scratch space for 4 corners of 3 coordinates, used by every instance.
	 */
	private short[] quad = new short[12];
	private float[] right = new float[3];
	private float[] up = new float[3];
	/**
	 * All zeros, so all four corners sit at the origin.
	 */
	private static final short[] HIDDEN = new short[12];

	public MeshBatch(Geometry parent, int capacity) {
		mesh = new TriangleMesh(1, parent, capacity);
	}

	public final int addInstance(short[] p, short[] t) {
		// No normals or colours; the returned index is the id that setInstance and hideInstance
		// take.
		return mesh.addVertices(p, null, null, t);
	}

	// A square of half side scale around (x, y, z), facing the camera; its corners run bottom
	// left, bottom right, top left, top right, the order of the texture coordinates.
	public final void setInstance(int id, Camera2 camera, float x, float y, float z, float scale,
			short[] t) {
		camera.getRight(right);
		camera.getUp(up);
		for (int i = 0; i < 4; i++) {
			// Bit 0 picks left or right and i < 2 picks bottom, so i 0..3 runs BL, BR, TL, TR.
			float h = (i & 1) == 0 ? -scale : scale;
			float v = i < 2 ? -scale : scale;
			// e.g. x 1, scale 0.5 and right (1, 0, 0) put corner 0 at x 0.5, which is 128 in fixed
			// point.
			quad[i * 3] = Factory.toShort(x + h * right[0] + v * up[0]);
			quad[i * 3 + 1] = Factory.toShort(y + h * right[1] + v * up[1]);
			quad[i * 3 + 2] = Factory.toShort(z + h * right[2] + v * up[2]);
		}
		mesh.setPositionsAt(id, quad);
	}

	// Collapses the quad to a point, which covers no pixels.
	public final void hideInstance(int id) {
		mesh.setPositionsAt(id, HIDDEN);
	}

	public final void render(Renderer2 r) {
		r.renderScene(mesh, transform);
	}
}
