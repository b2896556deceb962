package unnamed;

public interface Matrix2 {
	public void setIdentity();

	// Angles in degrees; each turn is about a world axis (the matrix is pre-multiplied).
	public void rotateX(float angle);

	public void rotateY(float angle);

	public void rotateZ(float angle);

	/**
	 * Copies m's values into this matrix.
	 */
	public void setTo(Matrix2 m);

	public void lookAt(float[] eye, float[] center, float[] up);

	// An m3g Transform holding this matrix.
	public Object getTransform();
}
