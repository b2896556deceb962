/*
 * Meter draws a flat square mesh whose half-size follows a level that moves halfway toward a
 * target on each update. Its colour can pulse from fromColor to toColor and back again. init must
 * run first, because it creates the drawable that setLevel, easeTowardTarget and animate write to.
 * render switches the shared texture2 mode to 2 only while it draws.
 */
package unnamed;

public class Meter {
	public float level, target, peak, end, speed, progress;
	public short baseY;
	public int fromColor, toColor;
	public BallGameScreen game;
	public Drawable drawable;
	public Matrix2 transform;

	public static final int[] COLORS = { 0xff00b104, 0xff0062da, 0xfff2b600,
			0xffe80c00, 0xfff900a4, 0xff000000, };

	public Meter(BallGameScreen game) {
		transform = Factory.identity();
		progress = 0;
		peak = 1;
		end = 2;
		speed = 0.1f;
		this.game = game;
	}

	public void setLevel(float level, float baseY) {
		this.level = level;
		this.target = level;

		this.progress = 0;
		// Making both colours -1 (0xffffffff) means animate only sets opaque white as the default
		// colour.
		this.setColors(-1, -1, 0);
		this.animate();

		short halfSize = Factory.toShort(level);
		this.baseY = Factory.toShort(baseY);

		// Sixteen vertices, four quads covering the four quadrants of a square centred on the
		// origin, each side halfSize long, all with baseY as the third coordinate; that fills
		// exactly the 48 shorts init allocates.
		short[] vertices = { halfSize, halfSize, this.baseY, 0, halfSize,
				this.baseY, halfSize, 0, this.baseY, 0, 0, this.baseY,
				(short) -halfSize, halfSize, this.baseY, (short) -halfSize, 0,
				this.baseY, 0, halfSize, this.baseY, 0, 0, this.baseY, 0, 0,
				this.baseY, (short) -halfSize, 0, this.baseY, 0,
				(short) -halfSize, this.baseY, (short) -halfSize,
				(short) -halfSize, this.baseY, 0, 0, this.baseY, 0,
				(short) -halfSize, this.baseY, halfSize, 0, this.baseY,
				halfSize, (short) -halfSize, this.baseY, };

		this.drawable.setPositions(vertices);
	}

	public void render(Renderer2 r) {
		// The previous mode is saved and restored so that other draws using texture2 are
		// unaffected.
		int t = game.texture2.getMode();
		game.texture2.setMode(2);
		r.renderScene(drawable, transform);

		game.texture2.setMode(t);

	}

	public void setColors(int from, int to, float speed) {
		this.fromColor = from;
		this.toColor = to;
		this.speed = speed;
		this.progress = 0;
	}

	public void setTarget(float level) {
		this.target = level;

		// Only targets strictly below the empty-axis extent (scaleFactor + ballRadius) collapse to
		// zero.
		if (this.target < BallGameScreen.scaleFactor + BallGameScreen.ballRadius) {
			this.target = 0;
		}
	}

	public void update(float level) {
		this.setTarget(level);
		this.easeTowardTarget();
		this.animate();
	}

	// Blends from fromColor to toColor and back, then clears the blend.
	public void animate() {
		int c;
		if (this.fromColor == this.toColor) {
			this.drawable.setDefaultColor(this.fromColor);
			return;
		}

		// With peak 1, end 2 and speed 0.1, the blend rises over about ten calls; the second
		// branch then uses t = 2 - progress, so progress 1.5 gives 0.5; once progress passes end,
		// the colours reset.
		if (this.progress >= 0 && this.progress <= this.peak) {
			this.progress += this.speed;
			c = Spark.lerpColor(this.fromColor, this.toColor, Math
					.abs(this.progress));
			// lerpColor returns only RGB, so full alpha is ORed back in.
			this.drawable.setDefaultColor(0xff000000 | (c & 0xffffff));
		} else if (this.progress <= this.end) {
			this.progress += this.speed;
			c = Spark.lerpColor(this.fromColor, this.toColor, Math.abs(peak
					- (progress - peak)));
			this.drawable.setDefaultColor(0xff000000 | (c & 0xffffff));
		} else {
			this.setColors(-1, -1, 0f);
		}
	}

	public void easeTowardTarget() {
		if (Math.abs(this.target - this.level) <= 0.001f) {
			return;
		}
		// Halving the gap each call moves level from 0 toward 8 as 4, 6, 7, 7.5 and so on,
		// stopping within 0.001.
		this.level += ((this.target - this.level) / 2);

		short halfSize = Factory.toShort(level);

		short[] vertices = { halfSize, halfSize, this.baseY, 0, halfSize,
				this.baseY, halfSize, 0, this.baseY, 0, 0, this.baseY,
				(short) -halfSize, halfSize, this.baseY, (short) -halfSize, 0,
				this.baseY, 0, halfSize, this.baseY, 0, 0, this.baseY, 0, 0,
				this.baseY, (short) -halfSize, 0, this.baseY, 0,
				(short) -halfSize, this.baseY, (short) -halfSize,
				(short) -halfSize, this.baseY, 0, 0, this.baseY, 0,
				(short) -halfSize, this.baseY, halfSize, 0, this.baseY,
				halfSize, (short) -halfSize, this.baseY, };

		this.drawable.setPositions(vertices);
	}

	public void init(float level, float baseY, short[] c) {
		// The position buffer holds 16 vertices of 3 shorts, the layout setLevel writes.
		drawable = Factory.createMesh(new short[12 * 4], null, null, c, 1,
				game.texture2);
		this.setLevel(level, baseY);
	}
}
