/*
 * Walks a new game from splash through the sound question, loading and title to the main menu,
 * checking screen ids and the sound flag.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class StartTest {

	@Test
	public void splashSoundQuestionLoadingTitleThenMainMenu() {
		Phone.newGame();
		assertTrue(Phone.untilScreen(1, 200));
		Phone.press(-6);
		assertEquals(7, GameScreen.screenId);
		// The left soft key answers the sound question, yet the flag stays false on screen 7 until
		// screen 2.
		assertTrue(BallGameScreen.soundEnabled == false);
		assertTrue(Phone.untilScreen(2, 300));
		assertTrue(BallGameScreen.soundEnabled);
		Phone.frames(25);
		Phone.press(-5);
		assertTrue(Phone.untilScreen(3, 300));
		assertEquals(1, Phone.game.state);
	}
}
