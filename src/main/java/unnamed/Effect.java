package unnamed;

/**
 * A burst of particles around one origin. It lives for lifetime frames (counted in age by the
 * SceneManager); its particles all have origin as parent and the effect as payload.
 */
public class Effect {
	public String name;
	public GameEvent origin = new GameEvent();
	public GameEvent[] particles;
	public float lifetime;
	public int age;
	// 0: palette colours, 1: sprite frames
	public int renderMode;
	public short frameU, frameV, frameSize;
	public int frameCount;
	public float maxAlpha = 1;

	/**
	 * The string is the effect's name (a ball colour, e.g. "y"); no sprite description file is
	 * read. type, drawLayer, numTriangles and textureIndex are not needed here.
	 */
	public Effect(int pool, byte type, String name, float lifetime, int drawLayer, int drawMode,
			int numTriangles, int textureIndex) {
		this.name = name;
		this.lifetime = lifetime;
		// drawMode is kept as renderMode: 0 for palette colours, 1 for sprite frames.
		renderMode = drawMode;
		particles = new GameEvent[pool];
		// A pool of 0 gives an effect without particles.
		for (int i = 0; i < pool; i++) {
			particles[i] = new GameEvent();
			particles[i].parent = origin;
			particles[i].payload = this;
		}
	}
}
