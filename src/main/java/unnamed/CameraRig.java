/*
 * Pairs an M3G Camera with a view Matrix2 inside a CameraHolder, which Renderer fetches through
 * getView. Width and height are copied from Screen at construction, so later setBounds calls do
 * not change the aspect ratio setPerspective uses. The constructor aims the view from the origin
 * down -z with +y up.
 */
package unnamed;

import javax.microedition.m3g.Camera;

public final class CameraRig implements Camera2 {
	static final class CameraHolder {
		public Camera camera;
		public Matrix2 view;

		public CameraHolder() {
			camera = new Camera();
			view = new Matrix();
		}
	}

	public CameraHolder holder;
	public int width;
	public int height;

	public CameraRig() {
		holder = new CameraHolder();
		width = Screen.width;
		height = Screen.height;
		lookAt(new float[] { 0, 0, 0 }, new float[] { 0, 0, -1 }, new float[] { 0, 1,
				0 });

	}

	/**
	 * Does the same as setLookAt; both rebuild the view matrix in place.
	 */
	public final void lookAt(float[] eye, float[] center, float[] up) {
		holder.view.lookAt(eye, center, up);
	}

	public final void setLookAt(float[] eye, float[] center, float[] up) {
		holder.view.lookAt(eye, center, up);
	}

	/**
	 * The arguments are reordered for M3G, which takes fovy first and the aspect ratio second.
	 */
	public final void setPerspective(float zNear, float zFar, float fovy) {
		holder.camera.setPerspective(fovy, (float) width / (float) height, zNear,
				zFar);
	}

	public final Object getView() {
		return holder;
	}

	// second column of the view matrix, normalized
	public final void getUp(float[] v) {
		v[0] = ((Matrix) this.holder.view).elements[1];
		v[1] = ((Matrix) this.holder.view).elements[5];
		v[2] = ((Matrix) this.holder.view).elements[9];

		// A column of all zeros gives m = 0, and the divisions then yield NaN.
		float m = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
		v[0] /= m;
		v[1] /= m;
		v[2] /= m;
	}

	// first column of the view matrix, normalized
	public final void getRight(float[] v) {
		v[0] = ((Matrix) this.holder.view).elements[0];
		v[1] = ((Matrix) this.holder.view).elements[4];
		v[2] = ((Matrix) this.holder.view).elements[8];

		float m = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
		v[0] /= m;
		v[1] /= m;
		v[2] /= m;
	}
}
