package unnamed;

/**
 * Takes the key masks GameScreen queued since the last frame and publishes the frame's new presses
 * (Engine.keysPressed) and held keys (Engine.keysHeld). It also remembers the last keys typed, for
 * the key codes such as *#1#.
 */
public final class Input {
	private static int lastMask;
	private static int[] typed = new int[4];

	public static final synchronized void poll() {
		int pressed = 0;
		int mask;
		while ((mask = GameScreen.dequeueEvent()) != -1) {
			// Bits set now but not in the previous mask, so a held key counts only once.
			int down = mask & ~lastMask;
			if (down != 0) {
				pressed |= down;
				// Drops the oldest of the four typed entries; one entry is a whole mask, so keys
				// pressed together count as one.
				System.arraycopy(typed, 1, typed, 0, typed.length - 1);
				typed[typed.length - 1] = down;
			}
			lastMask = mask;
		}
		Engine.keysPressed = pressed;
		// lastMask carries over between frames, so a key held for several frames stays in keysHeld
		// but is pressed once.
		Engine.keysHeld = lastMask;
	}

	// true when the last keys typed are the sequence, in order
	public static final boolean pressed(int[] sequence) {
		// A sequence longer than four gives a negative start and throws.
		int start = typed.length - sequence.length;
		for (int i = 0; i < sequence.length; i++) {
			if (typed[start + i] != sequence[i]) {
				return false;
			}
		}
		return true;
	}

	public static final void consume() {
		// After this, a sequence matches only once it is typed again in full.
		for (int i = 0; i < typed.length; i++) {
			typed[i] = 0;
		}
	}

	// a key in the mask was pressed this frame
	public static final boolean held(int mask) {
		return Engine.isPressed(mask);
	}

	public static final boolean anyPressed() {
		return Engine.keysPressed != 0;
	}
}
