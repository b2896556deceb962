package unnamed;

/**
 * One particle of an Effect, and what a GameListener receives when the effect ends; payload is
 * the effect, whose name tells which ball colour it came from.
 */
public final class GameEvent {
	public boolean expired;
	public float life, decay, alpha;
	public int color, frame;
	public float[] position = new float[3];
	/**
	 * setVelocity and setAcceleration keep the caller's arrays, so later changes to those arrays
	 * show here.
	 */
	public float[] velocity, acceleration;
	public int[] palette;
	// four vertices BL, BR, TL, TR as (u, v)
	public short[] texCoords = new short[8];
	/**
	 * Effect sets this to its origin for every particle.
	 */
	public GameEvent parent;
	public Effect payload;

	public final void setPosition(float x, float y, float z) {
		position[0] = x;
		position[1] = y;
		position[2] = z;
	}

	public final void setVelocity(float[] v) {
		velocity = v;
	}

	public final void setAcceleration(float[] a) {
		acceleration = a;
	}

	public final void setPalette(int[] p) {
		palette = p;
	}
}
