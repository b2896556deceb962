package unnamed;

/**
 * One ball slot: it flies in from a side, lands on the axis facing that side, and then follows
 * the axis as the board turns. getX/getY/getZ are the logical centre; meshX/meshY/meshZ are the
 * centre as drawn, which adds the landing squash and the board's rotation ease.
 */
public final class Ball {
	/**
	 * Scratch matrix and point shared by every ball, so no two balls may be turned at the same
	 * time.
	 */
	private static final Matrix2 rotation = Factory.identity();
	private static final Vec3 point = new Vec3();

	private BallGameScreen game;
	private float x, y, z;
	// how far the ball is pushed toward the hub by a landing; halves every frame
	private float squash;

	public boolean active, inGoal, collidable, hasTexture;
	// side: 0..3 come from x+, x-, y+, y-; column: the side, i.e. the direction of the axis it joins
	public int type, colorIndex, side, column;
	public float meshX, meshY, meshZ, meshScale;
	// squared distance from the eye; sortBalls draws larger values first
	public float depth;
	public short[] texCoords;

	public Ball(BallGameScreen game, float radius, int type, int side) {
		this.game = game;
		launch(type, side, radius);
	}

	/**
	 * Starts the ball at the edge of its side; side -1 leaves it at the hub. The ball stays
	 * inactive until the caller sets active.
	 */
	public final void launch(int type, int side, float radius) {
		this.type = type;
		colorIndex = type;
		this.side = side;
		column = side;
		meshScale = radius;
		active = false;
		inGoal = false;
		collidable = side >= 0;
		squash = 0;
		if (side >= 0) {
			setPosition(Board.edgeOffsets[side][0], Board.edgeOffsets[side][1], Board.edgeOffsets[side][2]);
		} else {
			setPosition(0, 0, 0);
		}
		// eye is null here, so depth keeps its old value until the next flight update or draw.
		place(null, x, y, z);
	}

	public final void setPosition(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Only the landed flag is kept; the axis is not read.
	 */
	public final void setAxis(boolean landed, Axis axis) {
		inGoal = landed;
	}

	/**
	 * Only the squash is kept; r is not read.
	 */
	public final void setSpacing(float r, float accumulate) {
		squash = accumulate;
	}

	/** Moves the ball n diameters toward the hub along its own axis. */
	public final void shift(int n) {
		// The ball must not be at the hub: a length of 0 divides by zero.
		float len = (float) Math.sqrt(x * x + y * y + z * z);
		// The position is shortened by n diameters; e.g. length 10, ballRadius 1 and n 2 give k =
		// 0.6.
		float k = (len - n * 2 * BallGameScreen.ballRadius) / len;
		setPosition(x * k, y * k, z * k);
	}

	/** Turns the ball about z with the board, by the same matrix the axes get. */
	public final void update(float angle) {
		rotation.setIdentity();
		rotation.rotateZ(angle);
		turn();
	}

	/** Turns the ball about x with the board. */
	public final void setProgress(float angle) {
		rotation.setIdentity();
		rotation.rotateX(angle);
		turn();
	}

	private final void turn() {
		point.set(x, y, z);
		point.transform(rotation);
		setPosition(point.x, point.y, point.z);
	}

	/** Flight: ballSpeed units a second from the edge straight toward the hub. */
	public final void update(float dt, float[] eye, float[] unused) {
		if (collidable) {
			// k is the share of the edge offset covered this frame, with edgeOffsets[0][0] as the
			// edge distance of every side; e.g. speed 4, dt 0.05 and edge 10 give k = -0.02. z
			// never changes in flight.
			float k = -game.ballSpeed * dt / Board.edgeOffsets[0][0];
			x += Board.edgeOffsets[side][0] * k;
			y += Board.edgeOffsets[side][1] * k;
		}
		place(eye, x, y, z);
	}

	/**
	 * A stacked ball is drawn where the eased board is now: the part of the turn the board has not
	 * shown yet is turned back, and the squash pulls it toward the hub.
	 */
	public final void draw(float dt, float[] eye, float[] unused) {
		Board b = game.cannon;
		// The position shrinks by squash units toward the hub; e.g. length 8 and squash 2 give k =
		// 0.75.
		float k = 1 - squash / (float) Math.sqrt(x * x + y * y + z * z);
		// Halving every frame (2, 1, 0.5, ...) lets the squash fade without a reset.
		squash /= 2;
		rotation.setIdentity();
		// Current angle minus target is the turn not yet shown, so applying it puts the ball where
		// the board is drawn.
		rotation.rotateZ(b.angleZ - b.targetAngleZ);
		rotation.rotateX(b.angleX - b.targetAngleX);
		point.set(x * k, y * k, z * k);
		point.transform(rotation);
		place(eye, point.x, point.y, point.z);
	}

	/** Places the cursor at the offset (the hub). */
	public final void move(int unused, float[] eye, float[] offset) {
		setPosition(offset[0], offset[1], offset[2]);
		place(eye, x, y, z);
	}

	public final void setScale(int unusedX, int unusedY, float scale) {
		meshScale = scale;
	}

	public final void setRenderable(boolean on, Object unused) {
		active = on;
	}

	private final void place(float[] eye, float px, float py, float pz) {
		meshX = px;
		meshY = py;
		meshZ = pz;
		if (eye != null) {
			// Squared, as only the order of depths matters for sorting.
			depth = (px - eye[0]) * (px - eye[0]) + (py - eye[1]) * (py - eye[1]) + (pz - eye[2]) * (pz - eye[2]);
		}
	}

	public final float getX() {
		return x;
	}

	public final float getY() {
		return y;
	}

	public final float getZ() {
		return z;
	}

	public final int getType() {
		return type;
	}
}
