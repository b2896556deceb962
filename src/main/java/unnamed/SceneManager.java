package unnamed;

import java.util.Vector;

/**
 * Runs the particle effects: one two-spark burst per scored ball, named after the ball's colour.
 * When a burst's lifetime is over, each of its sparks goes to the game's onEvent, so one yellow
 * ball ("y") counts twice.
 */
public final class SceneManager {
	// ball colours in Meter.COLORS order: green, blue, yellow, red, pink, black
	private static final String[] NAMES = { "g", "b", "y", "r", "p", "k" };
	// sparks drawn at most at once; effects beyond that still run and report
	private static final int MAX_SPARKS = 64;
	// frames an effect lives
	private static final int LIFETIME = 16;

	private BallGameScreen game;
	private Vector effects = new Vector();
	private MeshBatch mesh;
	/**
	 * One mesh instance per spark slot, made in init; render fills slots from 0 and hides the rest
	 * every frame.
	 */
	private int[] ids = new int[MAX_SPARKS];

	public SceneManager(BallGameScreen game) {
		this.game = game;
	}

	public final void init() {
		// An empty shape, since render places or hides every instance each frame.
		short[] quad = new short[12];
		mesh = Factory.createMesh((byte) 0, game.texture2, MAX_SPARKS * 4);
		for (int i = 0; i < MAX_SPARKS; i++) {
			ids[i] = mesh.addInstance(quad, null);
		}
	}

	/**
	 * Running effects are dropped without passing their sparks to onEvent.
	 */
	public final void reset() {
		effects.removeAllElements();
	}

	/**
	 * type indexes NAMES, so it must be 0 to 5.
	 */
	public final void spawnEffect(int type, float[] pos) {
		emit(NAMES[type], pos);
	}

	/** The bomb: one burst at the hub. */
	public final void start() {
		// A new float[3] is the origin, the hub.
		emit("bomb", new float[3]);
	}

	private final void emit(String name, float[] pos) {
		Spark s = new Spark(2, (byte) 0, name, LIFETIME, 0, 0, 2, 2);
		// sparks fly out in every direction and fade out just as the effect ends
		s.params[4] = 180;
		s.params[2] = 1f / LIFETIME;
		s.origin.setPosition(pos[0], pos[1], pos[2]);
		for (int i = 0; i < s.particles.length; i++) {
			s.reset(s.particles[i], s.random.nextFloat());
		}
		effects.addElement(s);
	}

	public final void update(int cannonIndex) {
		// Walks backwards so that removeElementAt(i) does not skip the next effect.
		for (int i = effects.size() - 1; i >= 0; i--) {
			Spark s = (Spark) effects.elementAt(i);
			GameEvent[] p = s.particles;
			// An effect reports on the first update after its age passes lifetime; until then its
			// sparks move.
			if (++s.age > s.lifetime) {
				effects.removeElementAt(i);
				for (int j = 0; j < p.length; j++) {
					game.onEvent(p[j]);
				}
			} else {
				for (int j = 0; j < p.length; j++) {
					s.update(p[j], s.random.nextFloat());
				}
			}
		}
	}

	public final void render(Renderer2 renderer, int cannonIndex) {
		int n = 0;
		for (int i = 0; i < effects.size(); i++) {
			GameEvent[] p = ((Effect) effects.elementAt(i)).particles;
			for (int j = 0; j < p.length && n < MAX_SPARKS; j++) {
				// a spark grows and shrinks with its alpha, up to half a ball radius
				mesh.setInstance(ids[n++], game.camera, p[j].position[0], p[j].position[1],
						p[j].position[2], p[j].alpha * BallGameScreen.ballRadius / 2, null);
			}
		}
		// Hides the slots left over, so sparks of finished effects or of fewer effects are not
		// drawn again.
		while (n < MAX_SPARKS) {
			mesh.hideInstance(ids[n++]);
		}
		mesh.render(renderer);
	}
}
