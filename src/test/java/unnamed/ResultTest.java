/*
 * Drives the end-of-level flows: a stage win that opens neighbouring levels and saves the lock
 * table, the fail box with its retry and leave keys, and the pause menu. Each test starts from the
 * main menu and reads the game's state and GameScreen's statics after each press.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class ResultTest {

	@Test
	public void stageWinClearsLevelOpensNeighboursShowsTitleAndSaves() {
		BallGameScreen game = Phone.toMainMenu();
		GameScreen.cursor = 256;
		for (int i = 0; i < 15; i++) {
			// Only level 1 starts open, so the levels opened by the win are easy to spot.
			game.levelLocked[i] = (byte) (i == 1 ? 0 : 1);
		}
		GameScreen.mode = 14;
		game.startLevel(1);
		assertTrue(Phone.untilState(101, 40));
		Phone.press(-5);
		assertTrue(Phone.untilState(104, 20));
		// A sequence ending in 51 leaves play running; only the one ending in 50 wins.
		Phone.type(new int[] { 42, 35, 51, 35 });
		assertEquals(104, game.state);
		Phone.type(new int[] { 42, 35, 50, 35 });
		assertEquals(81, game.state);
		// level 1 (stage 2-1) is cleared; its neighbours 0, 2, 3 and 4 open
		assertArrayEquals(new byte[] { 0, 2, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 }, game.levelLocked);
		// the win box ignores keys for 15 frames, then closes and the result screen counts up
		Phone.press(-5);
		// This first press falls inside the 15 frames and is ignored.
		assertEquals(81, game.state);
		Phone.frames(15);
		Phone.press(-5);
		assertTrue(Phone.untilState(84, 30));
		Phone.frames(20);
		// no record in stage mode: straight to closing, then the queued title
		Phone.press(-5);
		assertEquals(86, game.state);
		assertTrue(Phone.untilState(88, 40));
		// The title box stays open until a key is pressed.
		Phone.frames(5);
		assertEquals(88, game.state);
		Phone.press(-5);
		assertTrue(Phone.untilState(1, 200));
		assertEquals(14, GameScreen.screenId);
		// Reads back the stored lock table: level 0 is open and level 1 is cleared.
		byte[] saved = SaveStore.open().readBytes("3dumc_level_lock");
		assertEquals(0, saved[0]);
		assertEquals(2, saved[1]);
	}

	@Test
	public void failBoxRetriesWithFireOrLeftSoftAndRightSoftLeavesToMap() {
		float time = GameConfig.levels[1][7];
		// GameConfig.levels is static and shared, so the short clock is put back in finally.
		GameConfig.levels[1][7] = 0.3f;
		try {
			BallGameScreen game = PlayTest.play(14, 1, new float[0]);
			// the speed level's clock runs out before the yellow balls are in
			assertTrue(Phone.untilState(107, 10));
			// Fire and left soft each retry through states 103 and 101; right soft leaves to the
			// map, screen 14.
			int[] keys = { -5, -6, -7 };
			for (int i = 0; i < keys.length; i++) {
				Phone.press(keys[i]);
				assertEquals(107, game.state);
				Phone.frames(15);
				Phone.press(keys[i]);
				assertEquals(108, game.state);
				if (i < 2) {
					assertTrue(Phone.untilState(103, 12));
					assertTrue(Phone.untilState(101, 40));
					Phone.press(-5);
					assertTrue(Phone.untilState(107, 30));
				}
			}
			assertTrue(Phone.untilState(1, 200));
			assertEquals(14, GameScreen.screenId);
		} finally {
			GameConfig.levels[1][7] = time;
		}
	}

	@Test
	public void pauseContinuesTogglesSoundShowsHelpAndLeavesToMainMenu() throws Exception {
		BallGameScreen game = PlayTest.play(14, 1, new float[0]);
		Phone.press(-7);
		assertEquals(24, game.state);
		assertEquals(112, GameScreen.screenId);
		Phone.settle();
		Phone.press(-5);
		assertTrue(Phone.untilState(104, 30));
		assertEquals(111, GameScreen.screenId);
		// The clock has to keep running after continue, so it is sampled before three more frames.
		float time = PlayTest.get("remainingTime");
		Phone.frames(3);
		assertEquals(104, game.state);
		assertTrue(PlayTest.get("remainingTime") < time);
		// pause again: the sound entry, help and back, then the main menu
		Phone.press(-7);
		assertEquals(24, game.state);
		Phone.settle();
		boolean sound = GameScreen.soundOn;
		Phone.choose(1);
		assertEquals(!sound, GameScreen.soundOn);
		assertEquals(!sound, BallGameScreen.soundEnabled);
		// The sound entry shows the opposite of the new setting.
		assertEquals(sound ? BaseCanvas.ITEM_SOUND_OFF : BaseCanvas.ITEM_SOUND_ON, GameScreen.currentMenu[1]);
		Phone.choose(2);
		assertTrue(Phone.untilScreen(115, 30));
		Phone.frames(17);
		Phone.press(-7);
		assertTrue(Phone.untilScreen(112, 20));
		// Coming back from help leaves the selection on the help entry.
		assertEquals(2, GameScreen.selectedIndex);
		assertEquals(24, game.state);
		Phone.settle();
		Phone.choose(3);
		assertTrue(Phone.untilScreen(3, 200));
		assertEquals(1, game.state);
	}
}
