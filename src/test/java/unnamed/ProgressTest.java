/*
 * Checks that saved challenge progress is loaded, updated by a won challenge and loaded again by a
 * new game, and that key sequences typed during play either toggle debug mode with a restart or
 * force a win. Both tests start from PlayTest.play, and the game's private fields are read by
 * reflection.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import demo.MainMIDlet;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class ProgressTest {

	static byte[] breakRecords(BallGameScreen game) throws Exception {
		Field field = BallGameScreen.class.getDeclaredField("breakRecords");
		field.setAccessible(true);
		// A copy, so the value taken before a new game stays as it was after later writes.
		return (byte[]) ((byte[]) field.get(game)).clone();
	}

	@Test
	public void challengeRecordCountsAndTitleSurviveARestart() throws Exception {
		// saved before: level 1's record 165 s, broken twice; no titles yet
		SaveStore store = SaveStore.open();
		store.write("3dumc_level_record1", "165");
		byte[] breaks = new byte[15];
		breaks[1] = 2;
		store.write("3dumc_record_break", breaks);
		store.write("3dumc_player_title", new byte[] { 1, 1, 1, 1, 1 });
		// Taken before the level starts, because starting a challenge level adds one to that
		// level's count.
		int[] counts = (int[]) Phone.toMainMenu().challengeTimes.clone();
		BallGameScreen game = PlayTest.play(15, 1, new float[0]);
		assertEquals(counts[1] + 1, game.challengeTimes[1]);
		// This four-key sequence forces a win (state 81); the win box then ignores keys for 15
		// frames.
		Phone.type(new int[] { 42, 35, 50, 35 });
		Phone.frames(15);
		Phone.press(-5);
		assertTrue(Phone.untilState(84, 30));
		// a faster time than 165 s is a new record; the third break earns the speed title
		Phone.press(-5);
		assertEquals(85, game.state);
		assertEquals(counts[0] + 1, game.challengeTimes[0]);
		// The win came a few frames after the start, so the new record is under one second.
		assertTrue(Float.parseFloat(game.getLevelRecord(1)) < 1);
		assertEquals(3, breakRecords(game)[1]);
		assertEquals(0, game.playerTitle[1]);
		Phone.press(-5);
		assertTrue(Phone.untilState(88, 40));
		Phone.press(-5);
		assertTrue(Phone.untilState(1, 200));
		assertEquals(15, GameScreen.screenId);
		// a new game loads the same progress
		byte[] titles = (byte[]) game.playerTitle.clone();
		int[] times = (int[]) game.challengeTimes.clone();
		String record = game.getLevelRecord(1);
		breaks = breakRecords(game);
		// The new game reads the save on its first frame, so one frame is enough before comparing.
		BallGameScreen next = Phone.newGame();
		Phone.frames(1);
		assertArrayEquals(titles, next.playerTitle);
		assertArrayEquals(times, next.challengeTimes);
		assertEquals(record, next.getLevelRecord(1));
		assertArrayEquals(breaks, breakRecords(next));
	}

	@Test
	public void debugCodeTogglesAndRestartsOnlyWholeSequencesMatch() {
		BallGameScreen game = PlayTest.play(14, 1, new float[0]);
		try {
			Phone.type(new int[] { 42, 35, 48, 35 });
			assertTrue(MainMIDlet.isDebugMode);
			assertEquals(104, game.state);
			// The last key is pressed by hand so that the state is read one frame after the press,
			// before the restart moves on.
			Phone.type(new int[] { 42, 35, 48 });
			GameScreen.pressKey(35);
			Phone.frames(1);
			GameScreen.releaseKey(35);
			assertFalse(MainMIDlet.isDebugMode);
			assertEquals(103, game.state);
		} finally {
			// isDebugMode is static, so it is reset here to keep it from leaking into later tests.
			MainMIDlet.isDebugMode = false;
		}
		assertTrue(Phone.untilState(101, 40));
		Phone.press(-5);
		assertTrue(Phone.untilState(104, 20));
		// another key inside the sequence, or the history consumed, means no win
		Phone.type(new int[] { 42, 35, 50, 57, 35 });
		assertEquals(104, game.state);
		Phone.type(new int[] { 42, 35, 50 });
		// Clears the typed history, so the 35 that follows has no sequence to finish.
		Input.consume();
		Phone.press(35);
		assertEquals(104, game.state);
		Phone.type(new int[] { 42, 35, 50, 35 });
		assertEquals(81, game.state);
	}
}
