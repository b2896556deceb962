/*
 * Wraps an M3G VertexBuffer and TriangleStripArray in MeshBuffers, which Renderer draws through
 * getHolder. initialize sizes the arrays for capacity vertices and splits them into strips of 3 or
 * 4. addVertices appends at count, while the set methods overwrite from index 0 or from a given
 * index. Positions are scaled by 1/256, and texture coordinates by texScale, which is 1 divided by
 * the larger side of the appearance's texture.
 */
package unnamed;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class TriangleMesh extends Drawable {
	public static final class MeshBuffers {
		public VertexBuffer vertices;
		public IndexBuffer indices;
	}

	public VertexArray positions, colors, normals, texCoords;
	public float texScale = 1;

	// 0: triangles, 1: quads
	public int primitiveType;
	public int capacity;
	public int count;

	public MeshBuffers buffers;

	public TriangleMesh(int primitiveType, Geometry parent, int capacity) {
		initialize(primitiveType, parent, capacity);
	}

	public TriangleMesh(short[] positions, short[] normals, byte[] colors,
			short[] texCoords, int primitiveType, Geometry parent) {
		// Capacity equals the vertex count given, so the mesh is exactly full after this.
		initialize(primitiveType, parent, positions.length / 3);
		addVertices(positions, normals, colors, texCoords);
	}

	public final void initialize(int primitiveType, Geometry parent, int capacity) {
		this.primitiveType = primitiveType;

		this.setParent(parent);

		Appearance appearance;
		Texture2D texture;
		int textureWidth = 0;

		// For a 128 by 64 texture, texScale becomes 1/128, so texel coordinates 0 to 128 map to 0
		// to 1; each further initialize call divides texScale again.
		if ((appearance = ((Appearance) geometry.getAppearance())) != null)
			if ((texture = appearance.getTexture(0)) != null)
				textureWidth = Math.max(texture.getImage().getWidth(), texture
						.getImage().getHeight());

		if (textureWidth > 0)
			texScale /= textureWidth;
		this.capacity = capacity;

		this.buffers = new MeshBuffers();
		buffers.vertices = new VertexBuffer();

		int[] stripLengths = null;

		// Each 4-vertex strip draws a quad as two triangles; vertices left over when capacity is
		// not a multiple of 3 or 4 get no strip.
		if (primitiveType == 0) {
			stripLengths = new int[this.capacity / 3];
			for (int i = 0; i < stripLengths.length; i++) {
				stripLengths[i] = 3;
			}
		} else if (primitiveType == 1) {
			stripLengths = new int[this.capacity / 4];
			for (int i = 0; i < stripLengths.length; i++) {
				stripLengths[i] = 4;
			}
		}

		buffers.indices = new TriangleStripArray(0, stripLengths);
		// Component size 2 means short components; colours use 1-byte components.
		positions = new VertexArray(this.capacity, 3, 2);
		texCoords = new VertexArray(this.capacity, 2, 2);
	}

	public final int addVertices(short p[], short n[], byte c[], short t[]) {
		if (p == null) {
			return -1;
		}
		int newCount = p.length / 3;
		// Input that would overflow capacity is rejected whole, and nothing is written.
		if (count + newCount > capacity) {
			return -1;
		}
		this.positions.set(count, newCount, p);
		// 0.00390625 is 1/256, so a short of 256 is one unit.
		buffers.vertices.setPositions(positions, 0.00390625F, null);

		if (n != null) {
			if (this.normals == null) {
				this.normals = new VertexArray(this.capacity, 3, 2);
			}

			// Exactly three shorts per vertex is taken as per-vertex normals.
			if (n.length == newCount * 3) {
				this.normals.set(count, newCount, n);
			}

			// One normal per face is expanded to four copies, one per quad vertex.
			if (this.primitiveType == 0
					&& n.length == newCount
					|| this.primitiveType == 1
					&& n.length / 3 == newCount / 4) {
				short[] allNormals = new short[n.length * 4];

				// Each 12-short block of output copies the 3-short source normal at f/4, once for
				// each of four vertices.
				for (int f = 0; f < allNormals.length; f += 12) {
					int i = f / 4;
					short x = n[i];
					short y = n[i + 1];
					short z = n[i + 2];
					allNormals[f + 0] = x;
					allNormals[f + 1] = y;
					allNormals[f + 2] = z;

					allNormals[f + 3] = x;
					allNormals[f + 4] = y;
					allNormals[f + 5] = z;

					allNormals[f + 6] = x;
					allNormals[f + 7] = y;
					allNormals[f + 8] = z;

					allNormals[f + 9] = x;
					allNormals[f + 10] = y;
					allNormals[f + 11] = z;

				}
				this.normals.set(count, newCount, allNormals);
			}
			buffers.vertices.setNormals(normals);
		}

		// Colours are accepted only at 4 bytes per vertex, which is when c.length * 3 equals
		// p.length * 4.
		if (c != null && c.length * 3 == p.length * 4) {
			if (this.colors == null) {
				this.colors = new VertexArray(this.capacity, 4, 1);
			}
			this.colors.set(count, newCount, c);
			buffers.vertices.setColors(colors);
		}

		if (t != null && t.length / 2 == newCount) {
			this.texCoords.set(count, newCount, t);
			buffers.vertices.setTexCoords(0, texCoords, texScale, null);
		}
		count += newCount;
		// Returns the index of the first vertex just added.
		return count - newCount;
	}

	public final void setPositionsAt(int i, short[] p) {
		positions.set(i, p.length / 3, p);
		buffers.vertices.setPositions(positions, 0.00390625F, null);
	}

	public final void setTexCoordsAt(int i, short[] t) {
		texCoords.set(i, t.length / 2, t);
		buffers.vertices.setTexCoords(0, texCoords, texScale, null);
	}

	public final Object getHolder() {
		return buffers;
	}

	public final void setParent(Geometry geo) {
		geometry = geo;
	}

	public final void setPositions(short[] positions) {
		// Arrays larger than capacity are silently ignored.
		if (positions.length > capacity * 3) {
			return;
		}
		this.positions.set(0, positions.length / 3, positions);
		buffers.vertices.setPositions(this.positions, 0.00390625F, null);
	}

	public final void setTexCoords(short[] t) {
		this.texCoords.set(0, t.length / 2, t);
		buffers.vertices.setTexCoords(0, texCoords, texScale, null);
	}

	public final void setColors(byte[] c) {
		if (c == null)
			return;
		if (this.colors == null) {
			this.colors = new VertexArray(this.capacity, 4, 1);
		}
		// Only a full-capacity array or a single colour is used; other lengths change nothing,
		// although the colour array is still allocated.
		if (c.length == capacity * 4) {
			this.colors.set(0, c.length / 4, c);
			buffers.vertices.setColors(colors);
		} else if (c.length == 4) {
			// RGBA bytes packed into ARGB
			int i = (c[3] & 0xff) << 24 | (c[0] & 0xff) << 16
					| (c[1] & 0xff) << 8 | (c[2] & 0xff);
			buffers.vertices.setDefaultColor(i);
		}
	}

	public final void setColorsAt(int i, byte[] c) {
		if (colors == null) {
			colors = new VertexArray(capacity, 4, 1);
		}
		colors.set(i, c.length / 4, c);
		buffers.vertices.setColors(colors);
	}

	public final void setDefaultColor(int c) {
		buffers.vertices.setDefaultColor(c);
	}
}
