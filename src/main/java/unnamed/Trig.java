package unnamed;

public final class Trig {
	// Sine of a whole number of degrees, scaled by 10000 and rounded.
	public static final int sin(int angle) {
		// floor(v + 0.5) rounds halves up; sin(30) gives 5000.
		return (int) Math.floor(Math.sin(Math.toRadians(angle)) * 10000 + 0.5);
	}

	public static final int cos(int angle) {
		// Uses cos(a) = sin(a + 90).
		return sin(angle + 90);
	}
}
