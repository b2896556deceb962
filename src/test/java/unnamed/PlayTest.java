package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class PlayTest {
	static final float R = BallGameScreen.ballRadius, S = BallGameScreen.scaleFactor;

	// from the main menu into play (state 104) of a level in menu mode 14 or 15; params holds
	// pairs of GameConfig.levels column and value, set for this start only
	static BallGameScreen play(int mode, int level, float[] params) {
		Phone.toMainMenu();
		GameScreen.mode = mode;
		// Row kept aside so that the table is restored once startLevel has read the changed
		// values.
		float[] row = GameConfig.levels[level], old = (float[]) row.clone();
		for (int i = 0; i < params.length; i += 2) {
			row[(int) params[i]] = params[i + 1];
		}
		Phone.game.startLevel(level);
		System.arraycopy(old, 0, row, 0, old.length);
		// State 101 waits for fire; 104 is play.
		until(101, 100);
		Phone.press(-5);
		until(104, 100);
		return Phone.game;
	}

	static void until(int state, int max) {
		assertTrue(Phone.untilState(state, max));
	}

	// a free ball slot launched from the side, as spawnBall does
	static Ball fly(int side, int type) {
		Ball[] balls = Phone.game.balls;
		// No bound: throws when all slots are active.
		for (int i = 0;; i++) {
			if (!balls[i].active) {
				balls[i].launch(type, side, R);
				balls[i].active = true;
				return balls[i];
			}
		}
	}

	// a ball landed on the axis facing the side, as updateBalls lands it
	static Ball drop(int side, int type) {
		Ball b = fly(side, type);
		// Lands the ball at once, without flight frames.
		Phone.game.cannon.dropPiece(b);
		return b;
	}

	// a private number of the game (score, clocks, counters)
	static float get(String name) throws Exception {
		Field f = BallGameScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return ((Number) f.get(Phone.game)).floatValue();
	}

	static int launched() {
		int n = 0;
		for (int i = 0; i < 50; i++) {
			// Only active balls with a side count as launched.
			n += Phone.game.balls[i].active && Phone.game.balls[i].side >= 0 ? 1 : 0;
		}
		return n;
	}

	@Test
	public void ballsSpawnEachIntervalFlyAtSpeedAndLandOnTheFacingAxis() {
		BallGameScreen game = play(14, 2, new float[0]);
		game.shotInterval = 1;
		game.ballSpeed = 4;
		// 1 s is 19 frames of 0.055 s
		Phone.frames(18);
		assertEquals(0, launched());
		Phone.frames(1);
		assertEquals(1, launched());
		Ball b = null;
		for (int i = 0; i < 50; i++) {
			if (game.balls[i].active && game.balls[i].side >= 0) {
				b = game.balls[i];
			}
		}
		float[] edge = Board.edgeOffsets[b.side];
		// A ball starts 14R + S from the hub and moves 4 * 0.055 = 0.22 in its first frame, so its
		// position is the edge scaled by k.
		float k = (14 * R + S - 4 * 0.055f) / (14 * R + S);
		assertEquals(edge[0] * k, b.getX(), 0.001f);
		assertEquals(edge[1] * k, b.getY(), 0.001f);
		// The second launch comes 19 frames after the first.
		Phone.frames(18);
		assertEquals(1, launched());
		Phone.frames(1);
		assertEquals(2, launched());
		Axis axis = game.cannon.getColumn(b.side);
		for (int i = 0; i < 100 && !b.inGoal; i++) {
			Phone.frames(1);
		}
		assertSame(b, axis.getItem(0));
		assertEquals(b.side, axis.id);
		// Landed at S + R from the hub along its side's direction.
		assertEquals(edge[0] / (14 * R + S) * (S + R), b.getX(), 0.001f);
		assertEquals(edge[1] / (14 * R + S) * (S + R), b.getY(), 0.001f);
		// the game's own spawns come from all four sides
		game.shotInterval = 0.05f;
		game.ballSpeed = 0;
		Phone.frames(40);
		boolean[] seen = new boolean[4];
		for (int i = 0; i < 50; i++) {
			if (game.balls[i].active && game.balls[i].side >= 0) {
				seen[game.balls[i].side] = true;
			}
		}
		assertTrue(seen[0] && seen[1] && seen[2] && seen[3]);
	}

	@Test
	public void ballsAreDrawnFarToNearOverFreeSlots() {
		BallGameScreen game = play(14, 2, new float[0]);
		game.shotInterval = 1000;
		game.ballSpeed = 0;
		// the eye is on the -y side: a near ball, a free slot, then a far ball
		fly(3, 0);
		Ball free = fly(0, 0);
		fly(2, 0);
		free.active = false;
		Phone.frames(1);
		float depth = Float.MAX_VALUE;
		for (int i = 0; i < 50; i++) {
			if (game.balls[i].active) {
				// Depth never rises across active slots.
				assertTrue(game.balls[i].depth <= depth);
				depth = game.balls[i].depth;
			}
		}
	}

	@Test
	public void speedModeWinsOnYellowBalls() {
		// target 3 yellow balls (6 "y" events), 10 s
		play(14, 1, new float[] { 1, 3, 7, 10 }).shotInterval = 1000;
		for (int i = 0; i < 3; i++) {
			// Type 0 is not yellow, so these do not count.
			drop(0, 0);
		}
		// 20 frames let those effects end: they report after their 16-frame lifetime.
		Phone.frames(20);
		assertEquals(104, Phone.game.state);
		for (int i = 0; i < 3; i++) {
			// Type 2 is yellow: three balls make the six events.
			drop(1, 2);
		}
		until(80, 20);
	}

	// ballsPerAxis balls of alternating colours fit on side 0, then one more flies in there
	static void overfill() {
		Phone.game.shotInterval = 1000;
		// Alternating colours make no run of three, so nothing clears.
		for (int i = 0; i < Phone.game.ballsPerAxis; i++) {
			assertTrue(Phone.game.cannon.dropPiece(fly(0, i % 2)));
		}
		Phone.frames(1);
		assertEquals(104, Phone.game.state);
		fly(0, 2);
	}

	@Test
	public void defenseModeWinsOnTheClockAndFailsOnAnOverfullAxis() {
		// A 1 s clock runs out within 19 frames, and the defense level wins (80).
		play(14, 2, new float[] { 7, 1 });
		until(80, 20);

		play(14, 2, new float[0]);
		overfill();
		// 106 is the failed state.
		until(106, 5);
	}

	@Test
	public void limitModeCountsUpAndAnOverfullAxisWinsWithTheTimeAsRecord() throws Exception {
		// 130 s: past the level's 120 s default record and past its clock, set to 100 s
		play(15, 4, new float[] { 7, 100 }).shotInterval = 1000;
		// 2364 frames * 0.055 s = 130.02 s.
		Phone.frames(2364);
		assertEquals(104, Phone.game.state);
		assertEquals(130, get("remainingTime"), 0.1f);
		overfill();
		until(80, 5);
		// The record is the time as String.valueOf of the float.
		assertEquals(String.valueOf(get("remainingTime")), Phone.game.getLevelRecord(4));
	}

	@Test
	public void cameraLookAtGivesTheRigItsRightAndUp() {
		CameraRig rig = new CameraRig();
		float[] e = ((Matrix) rig.holder.view).elements;
		for (int i = 0; i < 16; i++) {
			// Identity before lookAt: the diagonal is every fifth element.
			assertEquals(i % 5 == 0 ? 1 : 0, e[i], 0);
		}
		// the game's eye, looking at the hub with +z up
		rig.lookAt(new float[] { 0, -3, 4 }, new float[] { 0, 0, 0 }, new float[] { 0, 0, 1 });
		float[] right = new float[3], up = new float[3];
		rig.getRight(right);
		rig.getUp(up);
		assertEquals(1, right[0], 0.0001f);
		assertEquals(0, right[1], 0.0001f);
		assertEquals(0.8f, up[1], 0.0001f);
		assertEquals(0.6f, up[2], 0.0001f);
		// e[7] and e[11] hold the eye's y and z.
		assertEquals(-3, e[7], 0);
		assertEquals(4, e[11], 0);
	}
}
