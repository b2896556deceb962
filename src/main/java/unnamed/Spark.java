/*
 * Spark animates GameEvent particles. reset respawns a particle at its parent's position, with a
 * random speed and a heading taken from params, and gives it either a blended palette or the first
 * sprite frame. update ages the particle by its decay and fades alpha in and out. It then moves
 * it, applies the optional modifier, and advances its colour or sprite frame, respawning it once
 * life falls below zero. params, palettes and thresholds are shared by every particle this effect
 * drives.
 */
package unnamed;

import java.util.Random;

public final class Spark extends Effect {
	public Random random = null;
	// 0 min speed, 1 max speed, 2 decay, 3 angle, 4 angle spread,
	// 5 fade-in, 6 fade-out, 7 start life, 8 end speed
	public float[] params = new float[9];
	public Modifier modifier;

	public int[][] palettes = {
		{ 0x00ff0000, 0x00ffff00, 0x00ffffff } , 
		{ 0x0000ff00, 0x000000ff, 0x00ffffff } ,
		{ 0x00ff0000, 0x00ffff00, 0x00ffffff } };
	public float[] thresholds = { 0.0f, 0.5f, 1.0f };

	public Spark(int pool, byte type, String name, float lifetime,
			int drawLayer, int drawMode, int numTriangles, int textureIndex) {
		super(pool, type, name, lifetime, drawLayer, drawMode,
				numTriangles, textureIndex);

		this.initParams();
	}

	private final void initParams() {
		this.random = new Random();

		// params[8] (end speed) is not set here and stays 0 until setParam or setParams changes
		// it; with equal min and max, every particle starts at speed 0.1.
		this.params[0] = 0.1f;
		this.params[1] = 0.1f;
		this.params[2] = 0.01f;
		this.params[3] = 90;
		this.params[4] = 15;
		this.params[5] = 0.25f;
		this.params[6] = 0.25f;
		this.params[7] = 1.0f;

	}

	public final void reset(GameEvent e, float seed) {

		e.expired = false;
		e.life = this.params[7];
		e.setPosition(e.parent.position[0], e.parent.position[1], e.parent.position[2]);
		float[] v = new float[3];
		float vel = this.random.nextFloat()
				* (this.params[1] - this.params[0])
				+ this.params[0];

		e.decay = this.params[2];
		// With the defaults the heading is 90 ± 15, which is truncated to an int in the range 75
		// to 105.
		int angle = (int) (this.params[3]
				+ this.random.nextFloat()
				* this.params[4] * 2 - this.params[4]);

		float c = Trig.cos(angle) / 10000f;
		float s = Trig.sin(angle) / 10000f;
		// sin feeds x and cos feeds y, so the angle is measured from +y toward +x.
		v[0] = vel * s;
		v[1] = vel * c;
		v[2] = 0;
		e.setVelocity(v);
		float[] a = new float[3];
		// Acceleration points along the heading and scales the gap to the end speed by decay: with
		// the defaults, (0 - 0.1) * 0.01 = -0.001, so the particle slows.
		float ad = (this.params[8] - vel)
				* this.params[2];
		a[0] = ad * s;
		a[1] = ad * c;
		a[2] = 0;

		e.setAcceleration(a);
		if (this.renderMode == 0) {
			int index = 0;
			float t = 0;
			// A seed below 0.5 blends palettes 0 and 1 with t = seed * 2; otherwise it blends
			// palettes 1 and 2, so seed 0.75 gives t = 0.5.
			if (seed < this.thresholds[1]) {
				index = 1;
				t = (seed - this.thresholds[0])
						* (1f / (this.thresholds[1] - this.thresholds[0]));
			} else {
				index = 2;
				t = (seed - this.thresholds[1])
						* (1f / (this.thresholds[2] - this.thresholds[1]));
			}

			int[] pal = new int[this.palettes[index].length];

			for (int i = 0; i < this.palettes[index].length; i++)
				pal[i] = lerpColor(this.palettes[index - 1][i],
						this.palettes[index][i], t);

			e.setPalette(pal);

			e.color = pal[0];

		} else if (this.renderMode == 1) {

			// Writes the four corner UVs of the first sprite frame, using the origin and size set
			// by configure.
			short[] uv = e.texCoords;
			uv[0 * 2] = this.frameU;
			uv[0 * 2 + 1] = (short) (this.frameV + this.frameSize);

			uv[1 * 2] = (short) (this.frameU + this.frameSize);
			uv[1 * 2 + 1] = (short) (this.frameV + this.frameSize);

			uv[2 * 2] = this.frameU;
			uv[2 * 2 + 1] = this.frameV;

			uv[3 * 2] = (short) (this.frameU + this.frameSize);
			uv[3 * 2 + 1] = this.frameV;

		}

		// Alpha starts at zero so the fade-in begins from invisible.
		e.alpha = 0;
		e.frame = 0;
	}

	public final void configure(short u, short v, short size,
			int frames) {
		this.frameU = u;
		this.frameV = v;
		this.frameSize = size;
		this.frameCount = frames;
	}

	public final void update(GameEvent e, float seed) {
		e.life -= e.decay;
		// The small negative tolerance lets a particle whose life reaches exactly 0 be drawn once
		// more before it respawns.
		if (e.life < -0.001f) {
			this.reset(e, seed);
			return;
		}

		// Fades in over the first params[5] of life and out over the last params[6]: with 0.25,
		// life 0.9 gives maxAlpha * 0.4 and life 0.1 also gives 0.4.
		if ((1f - e.life) < this.params[5]) {
			e.alpha = this.maxAlpha
					* ((1f - e.life) / this.params[5]);
		} else if ((e.life) < this.params[6]) {
			e.alpha = this.maxAlpha
					* ((e.life) / this.params[6]);
		} else {
			e.alpha = this.maxAlpha;
		}

		// Position advances with the old velocity before acceleration is added.
		e.position[0] += e.velocity[0];
		e.position[1] += e.velocity[1];
		e.position[2] += e.velocity[2];

		e.velocity[0] += e.acceleration[0];
		e.velocity[1] += e.acceleration[1];
		e.velocity[2] += e.acceleration[2];

		if (this.modifier != null) {
			this.modifier.apply(e);
		}

		if (this.renderMode == 0) {
			int index = 0;
			float t = 0;

			// Above half life the colour blends palette entries 0 to 1, below it entries 1 to 2;
			// life 0.75 gives t = 0.5.
			if (e.life > .5f) {
				index = 1;
				t = (1f - e.life) * 2;
			} else {
				index = 2;
				t = (.5f - e.life) * 2;
			}

			int c = lerpColor(e.palette[index - 1], e.palette[index], t);
			e.color = 0xff000000 | (c & 0xffffff);

		} else if (this.renderMode == 1) {
			short[] uv = e.texCoords;

			// advance the sprite frame as life runs out
			int currentTimestep = (int) ((1f - e.life) * this.frameCount);

			if (currentTimestep > e.frame && currentTimestep < this.frameCount) {
				// Stepping by 2 touches only the u values, so each advance slides the quad one
				// frame width along a horizontal strip.
				for (int i = 0; i < uv.length; i += 2) {
					uv[i] += this.frameSize;
				}

				e.frame = currentTimestep;
			}
		}

	}

	public final void setParam(short index, float value) {
		this.params[index] = value;
	}

	public final void setParams(float[] v) {
		// An array longer than params throws ArrayIndexOutOfBoundsException partway through, after
		// the earlier entries are written.
		for (int i = 0; i < v.length; i++)
			this.setParam((short) i, v[i]);
	}

	/**
	 * Works on RGB only and returns zero alpha; blending 0xff0000 to 0x0000ff at t = 0.5 gives r =
	 * 255 - 127 = 128 and b = 127, so 0x80007f.
	 */
	public static final int lerpColor(int from, int to, float t) {
		int r1 = (from >> 16) & 0xff;
		int g1 = (from >> 8) & 0xff;
		int b1 = from & 0xff;

		int r2 = (to >> 16) & 0xff;
		int g2 = (to >> 8) & 0xff;
		int b2 = to & 0xff;

		int r = r1 + (int) ((r2 - r1) * t);
		int g = g1 + (int) ((g2 - g1) * t);
		int b = b1 + (int) ((b2 - b1) * t);

		return r << 16 | g << 8 | b;
	}
}
