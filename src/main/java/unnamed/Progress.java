package unnamed;

/**
 * The timer bar: one square of half side level at height baseY, drawn with a single quad of
 * texture coordinates instead of Meter's cross.
 */
public final class Progress extends Meter {
	public Progress(BallGameScreen game) {
		super(game);
	}

	public final void init(float level, float baseY, short[] c) {
		// Twelve zeros: the four corners of one quad, which place fills in.
		drawable = Factory.createMesh(new short[12], null, null, c, 1, game.texture2);
		this.reset(level, baseY);
	}

	public final void reset(float level, float baseY) {
		this.setLevel(level, baseY);
	}

	// Jumps to the level at once and keeps baseY and any colour blend that is running.
	public final void reset(float level) {
		this.level = level;
		this.target = level;
		this.place();
	}

	// Meter's sixteen vertices do not fit the one-quad mesh, which ignores them, so the quad is
	// written after each of Meter's position updates.
	public final void setLevel(float level, float baseY) {
		super.setLevel(level, baseY);
		this.place();
	}

	public final void easeTowardTarget() {
		super.easeTowardTarget();
		this.place();
	}

	private final void place() {
		// Half side in fixed point with 256 to the unit; level 0.5 gives 128.
		short h = Factory.toShort(level);
		// Corners BL, BR, TL, TR at baseY, the order of the texture coordinates; baseY is already
		// fixed point.
		drawable.setPositions(new short[] { (short) -h, (short) -h, baseY, h, (short) -h, baseY,
				(short) -h, h, baseY, h, h, baseY });
	}
}
