/*
 * The camera the scenes draw through: perspective, eye placement, and its right and up vectors
 * written into the caller's array.
 */
package unnamed;

public interface Camera2 {
	public void setPerspective(float zNear, float zFar, float fovy);

	public void lookAt(float[] eye, float[] center, float[] up);

	// A CameraRig.CameraHolder
	public Object getView();

	public void getUp(float[] v);

	public void getRight(float[] v);
}
