package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Texture2D;

public final class Factory {
	// A new identity matrix on every call.
	public static final Matrix2 identity() {
		return new Matrix();
	}

	// Fixed point with 256 to the unit, the scale TriangleMesh gives its positions.
	public static final short toShort(float f) {
		// The cast truncates toward zero; 1.5 gives 384, and values of 128 or more in size
		// overflow the short.
		return (short) (f * 256);
	}

	public static final TriangleMesh createStrip(int primitiveType, Geometry parent, int capacity) {
		return new TriangleMesh(primitiveType, parent, capacity);
	}

	public static final TriangleMesh createMesh(short[] positions, short[] normals, byte[] colors,
			short[] texCoords, int primitiveType, Geometry parent) {
		return new TriangleMesh(positions, normals, colors, texCoords, primitiveType, parent);
	}

	// Type 0, the only one used, is a batch of camera-facing quads.
	public static final MeshBatch createMesh(byte type, Geometry parent, int capacity) {
		return new MeshBatch(parent, capacity);
	}

	public static final Renderer2 createRenderer() {
		return new Renderer();
	}

	public static final Camera2 createCamera() {
		return new CameraRig();
	}

	public static final GroundMesh createGroundMesh() {
		// The ground is a BackgroundView.
		return new BackgroundView();
	}

	/**
	 * The PNG becomes the texture in unit 0, so meshes made with the result can read its size. The
	 * other arguments, always (1, path, 0, 1, 0), are not used. A failed load is printed and leaves
	 * the appearance without a texture.
	 */
	public static final Geometry loadGeometry(int type, String path, int blend, int filter,
			int wrap) {
		Appearance a = new Appearance();
		try {
			// Image.createImage throws IOException when the resource is missing, which the catch
			// below takes.
			a.setTexture(0, new Texture2D(new Image2D(Image2D.RGBA, Image.createImage(path))));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new Geometry(a);
	}
}
