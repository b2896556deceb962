package unnamed;

public interface Renderer2 {
	// The target is the lcdui Graphics of the frame.
	public void bindTarget(Object o);

	public void releaseTarget();

	public void setCamera(Camera2 camera);

	/**
	 * m positions d in the world; MeshBatch passes its own transform.
	 */
	public void renderScene(Drawable d, Matrix2 m);
}
