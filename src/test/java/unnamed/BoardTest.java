package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class BoardTest {
	/**
	 * Distance from the hub of a ball landed first on an axis.
	 */
	static final float D = PlayTest.S + PlayTest.R;

	static Board start(float[] params) {
		// A 1000 s interval keeps the game from spawning balls of its own.
		PlayTest.play(14, 2, params).shotInterval = 1000;
		return Phone.game.cannon;
	}

	static void stack(int side, int[] types) {
		for (int i = 0; i < types.length; i++) {
			PlayTest.drop(side, types[i]);
		}
	}

	static void turn(int key) {
		Phone.press(key);
		// press takes two frames; three more let the turn finish before the checks.
		Phone.frames(3);
	}

	@Test
	public void arrowsTurnTheAxesTheirBallsAndTheGuideAboutWorldAxes() {
		Board c = start(new float[0]);
		Ball a = PlayTest.drop(0, 0);
		// Key codes: -4 right, -2 down, -1 up, -3 left.
		turn(-4);
		// right: a quarter turn about z, x+ to y+
		assertEquals(0, c.getColumn(2).id);
		assertEquals(D, a.getY(), 0.0001f);
		turn(-2);
		// down: a quarter turn about x, y+ to z+; y- went to x+ and x- to y-
		assertEquals(0, c.getColumn(4).id);
		assertEquals(D, a.getZ(), 0.0001f);
		assertEquals(3, c.getColumn(0).id);
		// the drawn guide turned the same way about the world axes
		float[] t = ((Matrix) c.tiltTransform).elements, p = ((Matrix) c.pieceTransform).elements;
		assertEquals(1, t[8], 0.0001f);
		assertEquals(1, p[8], 0.0001f);
		// a ball from x+ lands on the axis now facing x+
		Ball b = PlayTest.fly(0, 1);
		// Up to 60 frames for the ball to land.
		for (int i = 0; i < 60 && !b.inGoal; i++) {
			Phone.frames(1);
		}
		assertSame(b, c.getColumn(0).getItem(0));
		assertEquals(D, b.getX(), 0.0001f);
		// up then left undo both turns
		turn(-1);
		turn(-3);
		for (int i = 0; i < 6; i++) {
			assertEquals(i, c.getColumn(i).id);
		}
		assertEquals(D, a.getX(), 0.0001f);
		assertEquals(-D, b.getY(), 0.0001f);
		assertEquals(1, t[0], 0.0001f);
	}

	@Test
	public void runsClearWithTheSharedRowsAndSlidingBallsForDoublingBonuses() throws Exception {
		Board c = start(new float[0]);
		stack(0, new int[] { 0, 1, 0, 0 });
		stack(1, new int[] { 2, 0, 1, 1 });
		stack(2, new int[] { 0, 2, 1, 2 });
		stack(3, new int[] { 2, 0, 2, 0 });
		// No run of three yet, so this frame scores nothing.
		Phone.frames(1);
		assertEquals(0, PlayTest.get("score"), 0);
		// a run of three 1s on side 1 also takes the 1 from the two rows all sides still share,
		// on side 0: 4 balls; the 1 in row 2 of side 2 stays
		PlayTest.drop(1, 1);
		assertEquals(80, PlayTest.get("score"), 0);
		assertEquals(2, c.getColumn(1).size());
		assertEquals(3, c.getColumn(0).size());
		assertEquals(4, c.getColumn(2).size());
		// the three 0s that slid together on side 0 clear on the next frame
		Phone.frames(1);
		assertEquals(0, c.getColumn(0).size());
		assertEquals(120, PlayTest.get("score"), 0);
		// hitCount counts every cleared ball: 4 + 3 = 7.
		assertEquals(7, PlayTest.get("hitCount"), 0);
	}

	@Test
	public void bombsChargeEachBombTimeUpToNineAndFireClearsRowZero() throws Exception {
		// Sets levels column 8 to 1, which gives a charge each second.
		Board c = start(new float[] { 8, 1 });
		stack(0, new int[] { 0, 1 });
		stack(1, new int[] { 1 });
		stack(2, new int[] { 2 });
		// no charge yet: fire does nothing
		Phone.press(-5);
		assertEquals(2, c.getColumn(0).size());
		// 1 s is 19 frames; the charge comes the frame after
		Phone.frames(17);
		assertEquals(0, PlayTest.get("bombCharges"), 0);
		Phone.frames(1);
		assertEquals(1, PlayTest.get("bombCharges"), 0);
		// 250 frames are far more than eight more seconds; charges stop at 9.
		Phone.frames(250);
		assertEquals(9, PlayTest.get("bombCharges"), 0);
		Phone.press(-5);
		assertEquals(8, PlayTest.get("bombCharges"), 0);
		// The type-1 ball from row 1 of side 0 slid down into row 0.
		assertEquals(1, c.getColumn(0).getItem(0).colorIndex);
		assertEquals(D, c.getColumn(0).getItem(0).getX(), 0.0001f);
		assertEquals(0, c.getColumn(1).size() + c.getColumn(2).size());
		assertEquals(40, PlayTest.get("score"), 0);
	}
}
