// Stand-in for M3G (JSR-184): keeps the state it is given and draws nothing.
package javax.microedition.m3g;

public class Graphics3D {
	private static Graphics3D instance;
	private Object target;
	private Camera camera;
	private Light light;

	public static Graphics3D getInstance() {
		if (instance == null)
			instance = new Graphics3D();
		return instance;
	}

	public int addLight(Light light, Transform transform) {
		this.light = light;
		return 0;
	}

	public void bindTarget(Object target, boolean depthBuffer, int hints) {
		this.target = target;
	}

	public void releaseTarget() {
		target = null;
	}

	public void setCamera(Camera camera, Transform transform) {
		this.camera = camera;
	}

	/**
	 * Empty here, while M3G draws the submesh into the bound target.
	 */
	public void render(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance,
			Transform transform) {
	}
}
