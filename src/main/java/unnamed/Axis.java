/*
 * Axis keeps a stack of Ball objects along one of six signed coordinate directions on a Board.
 * addItem places a new ball just past the current outer extent and then recomputes every ball's
 * spacing. The board's selectCoords is called with false when the first ball arrives and with true
 * when the last one leaves. transform rotates the axis vector and re-derives direction from it.
 * draw, update and setProgress forward to each ball in stack order.
 */
package unnamed;

import java.util.Vector;

public final class Axis {
	// 0..5: x+, x-, y+, y-, z+, z-; -1 when off-axis
	public int direction;
	private Vector items;
	private Vec3 axisVec;
	public int id;
	
	private Board board;

	public Axis(Board b, int d, int i) {
		axisVec = new Vec3();
		items = new Vector();
		board = b;
		direction = d;
		id = i;

		// Sets the unit vector for the direction; any other value leaves axisVec as the Vec3
		// constructor made it.
		switch (direction) {
		case 0:
			axisVec.set(1, 0, 0);
			break;
		case 1:
			axisVec.set(-1, 0, 0);
			break;
		case 2:
			axisVec.set(0, 1, 0);
			break;
		case 3:
			axisVec.set(0, -1, 0);
			break;
		case 4:
			axisVec.set(0, 0, 1);
			break;
		case 5:
			axisVec.set(0, 0, -1);
			break;
		default:
			break;
		}
	}

	public final void removeItem(Ball m) {
		items.removeElement(m);
		// Emptying the axis calls selectCoords(id, true), the counterpart of the false call
		// addItem makes when the first ball arrives.
		if(items.size() == 0) {
			board.selectCoords(id, true);
		}
	}

	public final void removeItemAt(int i) {
		items.removeElementAt(i);
		if(items.size() == 0) {
			board.selectCoords(id, true);
		}
	}

	public final Ball getItem(int index) {
		return (Ball) items.elementAt(index);
	}

	public final int size() {
		return items.size();
	}

	public final void transform(Matrix2 m) {
		axisVec.transform(m);
		updateAxis();
	}

	public final String toString() {
		String s = "";
		if (direction == 0) {
			s = "x+";
		} else if (direction == 1) {
			s = "x-";
		} else if (direction == 2) {
			s = "y+";
		} else if (direction == 3) {
			s = "y-";
		} else if (direction == 4) {
			s = "z+";
		} else if (direction == 5) {
			s = "z-";
		}

		s = "axis:" + s + "  id:" + id;
		return s;
	}

	/**
	 * Takes the first component beyond ±0.5, testing x before y before z, so (0.7, 0.7, 0) gives 0
	 * (x+); a vector near no axis gives -1, which toString prints as an empty label and addItem
	 * treats as the origin.
	 */
	private final void updateAxis() {
		if (axisVec.x > 0.5) {
			direction = 0;
		} else if (axisVec.x < -0.5) {
			direction = 1;
		} else if (axisVec.y > 0.5) {
			direction = 2;
		} else if (axisVec.y < -0.5) {
			direction = 3;
		} else if (axisVec.z > 0.5) {
			direction = 4;
		} else if (axisVec.z < -0.5) {
			direction = 5;
		} else {
			direction = -1;
		}
	}

	/**
	 * With two balls this is scaleFactor + 5 * ballRadius, the centre of the next ball to be
	 * added.
	 */
	public final float getExtent() {
		return BallGameScreen.scaleFactor + BallGameScreen.ballRadius
				+ items.size() * BallGameScreen.ballRadius * 2;
	}

	public final void draw(float progress, float[] offset) {
		Ball b;
		for (int i = 0; i < items.size(); i++) {
			b = (Ball) items.elementAt(i);
			b.draw(progress, offset, null);
		}
	}

	public final void update(float progress) {
		Ball b;

		for (int i = 0; i < items.size(); i++) {
			b = (Ball) items.elementAt(i);
			b.update(progress);
		}
	}

	public final void setProgress(float p) {
		Ball b;

		for (int i = 0; i < items.size(); i++) {
			b = (Ball) items.elementAt(i);
			b.setProgress(p);
		}
	}

	/**
	 * Places a ball at the outer end of this axis and respaces the stack.
	 * 
	 * @param m
	 *            the ball to add
	 */
	public final void addItem(Ball m) {
		// The position is computed before addElement, so getExtent counts only the balls already
		// on the axis.
		float x = 0;
		float y = 0;
		float z = 0;

		if (direction == 0) {
			x = getExtent();
		} else if (direction == 1) {
			x = -getExtent();
		} else if (direction == 2) {
			y = getExtent();
		} else if (direction == 3) {
			y = -getExtent();
		} else if (direction == 4) {
			z = getExtent();
		} else if (direction == 5) {
			z = -getExtent();
		}

		m.setPosition(x, y, z);
		m.setAxis(true, this);

		items.addElement(m);

		float accumulate = 0;

		// Determining how to redistribute the marks
		float r;
		// The ball at index i gets radius / (3 + size - i), so the outermost gets radius/4 and the
		// next radius/5; with two balls the sum is radius/4 + radius/5.
		for (int i = items.size() - 1; i >= 0; i--) {
			r = BallGameScreen.ballRadius / (3 + items.size() - i);
			accumulate += r;
		}

		Ball t;
		// Walking inward from the outermost ball, each ball receives its own share and the sum
		// still remaining, which includes its own share.
		for (int i = items.size() - 1; i >= 0; i--) {
			r = BallGameScreen.ballRadius / (3 + items.size() - i);
			t = (Ball) items.elementAt(i);
			t.setSpacing(r, accumulate);
			accumulate -= r;
		}

		// A size of one means this call added the first ball.
		if(items.size() == 1) {
			board.selectCoords(id, false);
		}
	}

}
