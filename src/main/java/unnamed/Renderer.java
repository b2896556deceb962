/*
 * Renders Drawables through the M3G Graphics3D singleton, which gets one ambient light at
 * construction. Every renderScene call reloads the camera from the current Camera2's CameraHolder,
 * then draws the drawable's vertex and index buffers with its appearance and model transform.
 * bindTarget must come before rendering and releaseTarget after it. setCamera must be called
 * first, and the Camera2 must be a CameraRig.
 */
package unnamed;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Transform;

public final class Renderer implements Renderer2 {
	public Graphics3D graphics;
	public Camera2 camera;

	public Renderer() {
		graphics = Graphics3D.getInstance();

		Light light = new Light();
		light.setMode(Light.AMBIENT);
		light.setIntensity(2);
		graphics.addLight(light, null);
	}

	public final void bindTarget(Object o) {
		// Screen.ready is passed as the depth-buffer flag, with no rendering hints.
		graphics.bindTarget(o, Screen.ready, 0);
	}

	public final void releaseTarget() {
		graphics.releaseTarget();
	}

	public final void renderScene(Drawable d, Matrix2 m) {
		CameraRig.CameraHolder h = (CameraRig.CameraHolder) (camera.getView());
		// The camera is reapplied on every draw, so a camera change between draws takes effect.
		graphics.setCamera(h.camera, (Transform) h.view.getTransform());

		Appearance a = (Appearance) d.geometry.getAppearance();
		TriangleMesh.MeshBuffers b = (TriangleMesh.MeshBuffers) d.getHolder();

		graphics.render(b.vertices, b.indices, a, (Transform) m.getTransform());
	}

	public final void setCamera(Camera2 camera) {
		this.camera = camera;
	}

	public final Camera2 getCamera() {
		return camera;
	}
}
