package unnamed;

import javax.microedition.m3g.Transform;

public final class Matrix implements Matrix2 {
	// 4x4 row-major, elements[row * 4 + col], acting on column vectors like m3g's Transform.
	public float[] elements = new float[16];
	private Transform transform = new Transform();

	public Matrix() {
		setIdentity();
	}

	public final void setIdentity() {
		for (int i = 0; i < 16; i++) {
			// True for 0, 5, 10 and 15, the diagonal.
			elements[i] = i % 5 == 0 ? 1 : 0;
		}
	}

	public final void rotateX(float angle) {
		rotate(angle, 1, 2);
	}

	public final void rotateY(float angle) {
		rotate(angle, 2, 0);
	}

	public final void rotateZ(float angle) {
		rotate(angle, 0, 1);
	}

	// M = R * M, where R turns axis a toward axis b, so rows a and b are mixed.
	private final void rotate(float angle, int a, int b) {
		float c = (float) Math.cos(Math.toRadians(angle));
		float s = (float) Math.sin(Math.toRadians(angle));
		for (int j = 0; j < 4; j++) {
			float u = elements[a * 4 + j];
			float v = elements[b * 4 + j];
			// Both values use the old u and v; at 90 degrees with a 0 and b 1, row a becomes minus
			// old row b and row b becomes old row a, so x turns into y.
			elements[a * 4 + j] = c * u - s * v;
			elements[b * 4 + j] = s * u + c * v;
		}
	}

	public final void setTo(Matrix2 m) {
		// m must be a Matrix; any other Matrix2 throws ClassCastException.
		System.arraycopy(((Matrix) m).elements, 0, elements, 0, 16);
	}

	// Overwrites the matrix with the camera-to-world transform: its columns are right, up, -forward
	// and the eye, so the eye at the origin looking down -z with +y up gives the identity.
	public final void lookAt(float[] eye, float[] center, float[] up) {
		float[] f = { center[0] - eye[0], center[1] - eye[1], center[2] - eye[2] };
		// f parallel to up makes r zero, and normalize then divides by zero.
		float[] r = cross(f, up);
		// u is r × f, so the given up need only not lie along the view direction.
		float[] u = cross(r, f);
		// Normalising after the crosses is enough, as a cross product's direction does not depend
		// on length.
		normalize(f);
		normalize(r);
		normalize(u);
		for (int i = 0; i < 3; i++) {
			elements[i * 4] = r[i];
			elements[i * 4 + 1] = u[i];
			elements[i * 4 + 2] = -f[i];
			elements[i * 4 + 3] = eye[i];
			elements[12 + i] = 0;
		}
		elements[15] = 1;
	}

	public final Object getTransform() {
		// Fills the one Transform this matrix owns, so each call returns the same object with new
		// values.
		transform.set(elements);
		return transform;
	}

	private static final float[] cross(float[] a, float[] b) {
		return new float[] { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2],
				a[0] * b[1] - a[1] * b[0] };
	}

	private static final void normalize(float[] v) {
		float m = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
		v[0] /= m;
		v[1] /= m;
		v[2] /= m;
	}
}
