package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class StageMapTest {

	// main menu, Play, then the stage map of mode menu entry 0 (mode 14) or 1 (mode 15), with the
	// given level states
	static BallGameScreen toMap(int entry, byte[] states) {
		Phone.toMainMenu();
		// Only the first 15 bytes are copied, so the states array needs at least 15.
		System.arraycopy(states, 0, Phone.game.levelLocked, 0, 15);
		Phone.settle();
		Phone.choose(0);
		assertTrue(Phone.untilScreen(8, 60));
		Phone.settle();
		Phone.choose(entry);
		assertTrue(Phone.untilScreen(14 + entry, 60));
		Phone.frames(25);
		return Phone.game;
	}

	/**
	 * The cleared index gets 2 (done hint), the open index 0 (open hint), and the rest 1 (locked
	 * hint). Passing -1 matches no index, so states(-1, 0) gives {0, 1, 1, ...}.
	 */
	static byte[] states(int cleared, int open) {
		byte[] s = new byte[15];
		for (int i = 0; i < 15; i++) {
			s[i] = (byte) (i == cleared ? 2 : i == open ? 0 : 1);
		}
		return s;
	}

	// the shown hint has its placeholders filled in
	static void assertHint(int id, String part) {
		Phone.frames(1);
		assertEquals(id, GameScreen.textIndex);
		String shown = GameScreen.hintText;
		// '#', '*' and '$' are placeholders, so none of them may still be shown. An empty part
		// always matches, so it checks only the id.
		assertTrue(shown, shown.indexOf('#') < 0 && shown.indexOf('*') < 0 && shown.indexOf('$') < 0);
		assertTrue(shown, shown.indexOf(part) >= 0);
	}

	// fire on the stage: the grid closes, the level starts (103), its intro box opens (100, 101),
	// where fire will start play
	static void enter(BallGameScreen game, int level) {
		Phone.press(-5);
		assertTrue(Phone.untilScreen(9, 40));
		// The frame counts are exact: 103 lasts one frame and the intro box takes 16, so timing
		// changes break these steps.
		Phone.frames(1);
		assertEquals(level, game.levelIndex);
		assertEquals(103, game.state);
		Phone.frames(1);
		assertEquals(100, game.state);
		Phone.frames(16);
		assertEquals(101, game.state);
	}

	@Test
	public void stageModeMapMovesScrollsHintsAndEntersOnlyOpenStages() {
		BallGameScreen game = toMap(0, states(0, 1));
		assertEquals(0, GameScreen.cursor);
		assertEquals(97, GameScreen.scrollY);
		assertHint(BaseCanvas.HINT_LEVEL_DONE, "1-1");
		Phone.press(-2);
		// The cursor reads as row times 256 plus column: 256 is row 1, column 0, and 257 is its
		// right neighbour.
		assertEquals(256, GameScreen.cursor);
		assertEquals(16, GameScreen.scrollTargetY);
		// Scrolling is animated, so right after the press it sits between 97 and the target 16 and
		// reaches it within four frames.
		assertTrue(GameScreen.scrollY < 97 && GameScreen.scrollY > 16);
		Phone.frames(4);
		assertEquals(16, GameScreen.scrollY);
		assertHint(BaseCanvas.HINT_LEVEL_OPEN, "2-1");
		Phone.press(-4);
		assertEquals(257, GameScreen.cursor);
		assertHint(BaseCanvas.HINT_STAGE_LOCKED, "");
		// a locked stage cannot be entered
		Phone.press(-5);
		// If the screen is still 14 after 30 frames, the fire was ignored.
		Phone.frames(30);
		assertEquals(14, GameScreen.screenId);
		// job 14: *#1# opens every level
		Phone.press(42);
		Phone.press(35);
		Phone.press(49);
		Phone.press(35);
		for (int i = 0; i < 15; i++) {
			assertEquals(0, game.levelLocked[i]);
		}
		enter(game, 2);
		Phone.press(-5);
		Phone.frames(10);
		assertEquals(104, game.state);
	}

	@Test
	public void challengeModeShowsRecordsAndEntersOnlyClearedStages() {
		byte[] s = states(0, 1);
		s[3] = 2;
		BallGameScreen game = toMap(1, s);
		assertEquals(15, GameScreen.mode);
		// stage 1-1 is a defense stage: its best score replaces '$'
		assertHint(BaseCanvas.HINT_LEVEL_TYPE_1, game.getLevelRecord(0));
		Phone.press(-2);
		assertHint(BaseCanvas.HINT_STAGE_LOCKED, "");
		Phone.press(-5);
		Phone.frames(30);
		assertEquals(15, GameScreen.screenId);
		// stage 3-1 is a speed stage: its best time is shown as m:ss
		Phone.press(-2);
		assertEquals(512, GameScreen.cursor);
		assertHint(BaseCanvas.HINT_LEVEL_TYPE_0, ":");
		enter(game, 3);
		assertTrue(game.tutorialDone);
	}

	@Test
	public void firstStageTutorialPagesThenSkipBackToIntro() {
		BallGameScreen game = toMap(0, states(-1, 0));
		enter(game, 0);
		assertFalse(game.tutorialDone);
		// Each fire shows the next page of tutorialTextIds while the state stays 101.
		assertEquals(BaseCanvas.tutorialTextIds[0], GameScreen.textIndex);
		Phone.press(-5);
		assertEquals(BaseCanvas.tutorialTextIds[1], GameScreen.textIndex);
		Phone.press(-5);
		assertEquals(BaseCanvas.tutorialTextIds[2], GameScreen.textIndex);
		assertEquals(101, game.state);
		// left soft skips the rest: the intro box plays again, then fire starts play
		Phone.press(-6);
		assertTrue(game.tutorialDone);
		assertEquals(100, game.state);
		Phone.frames(16);
		assertEquals(101, game.state);
		Phone.press(-5);
		Phone.frames(10);
		assertEquals(104, game.state);
	}
}
