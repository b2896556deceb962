package unnamed;

public final class Vec3 {
	public float x, y, z;

	public final void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	// Replaces the vector by the matrix times the point (x, y, z, 1).
	public final void transform(Matrix2 m) {
		float[] e = ((Matrix) m).elements;
		// New x and y wait in locals, because z is still computed from the old x and y. The fourth
		// matrix row is not used.
		float nx = e[0] * x + e[1] * y + e[2] * z + e[3];
		float ny = e[4] * x + e[5] * y + e[6] * z + e[7];
		z = e[8] * x + e[9] * y + e[10] * z + e[11];
		x = nx;
		y = ny;
	}
}
