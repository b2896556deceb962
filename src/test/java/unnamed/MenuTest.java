package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class MenuTest {

	static void moveTo(int index) {
		// Eight presses of down (-2) wrap any menu here, at most six entries, and keep a test from
		// hanging.
		for (int i = 0; i < 8 && GameScreen.selectedIndex != index; i++) {
			Phone.press(-2);
		}
		assertEquals(index, GameScreen.selectedIndex);
	}

	// a panel screen (10, 12, 17): right soft goes back to the main menu at the same entry
	static void backFromPanel(int screenId, int index) {
		assertTrue(Phone.untilScreen(screenId, 60));
		// Waits 17 frames, then right soft (-7).
		Phone.frames(17);
		Phone.press(-7);
		assertTrue(Phone.untilScreen(3, 30));
		Phone.settle();
		assertEquals(index, GameScreen.selectedIndex);
	}

	@Test
	public void mainMenuWrapsTypesHintsAndHasNoMoreGamesWithoutUrl() {
		Phone.toMainMenu();
		Phone.settle();
		// job 13: no URL_ECAP_GMG, so the menu without the more-games entry
		assertSame(GameScreen.menuStart, GameScreen.currentMenu);
		moveTo(0);
		// Up (-1) from entry 0 wraps to exit, entry 5, whose hint is HINT_MAIN_MENU + 6.
		Phone.press(-1);
		assertEquals(5, GameScreen.selectedIndex);
		assertEquals(BaseCanvas.HINT_MAIN_MENU + 6, GameScreen.textIndex);
		// the exit hint is typed out two letters a frame
		int length = GameScreen.strings[GameScreen.textIndex].length();
		// Longer than one frame's two letters, so the hint is not fully shown yet.
		assertTrue(length > 6);
		int shown = GameScreen.revealCount;
		assertTrue(shown < length);
		Phone.frames(1);
		assertEquals(shown + 2, GameScreen.revealCount);
		// length frames are more than enough at two letters a frame.
		Phone.frames(length);
		assertEquals(length, GameScreen.revealCount);
		Phone.press(-2);
		assertEquals(0, GameScreen.selectedIndex);
		assertEquals(BaseCanvas.HINT_MAIN_MENU, GameScreen.textIndex);
		assertTrue(GameScreen.revealCount < GameScreen.strings[GameScreen.textIndex].length());
		// without more games, About (index 4) still gets the About hint
		Phone.choose(4);
		// Without the URL, entry 4 gets hint + 5, since + 4 is the more-games hint.
		assertEquals(BaseCanvas.HINT_MAIN_MENU + 5, GameScreen.textIndex);
	}

	@Test
	public void moreGamesIsTheFifthEntryWithTheUrl() {
		Phone.toMainMenu("http://localhost/more-games");
		Phone.settle();
		assertSame(GameScreen.menuStartFull, GameScreen.currentMenu);
		// the fifth entry shows the more-games hint; choosing it would end the test's MIDlet
		moveTo(4);
		assertEquals(BaseCanvas.HINT_MAIN_MENU + 4, GameScreen.textIndex);
	}

	@Test
	public void playOpensModeMenuWithStageChallengeTitlesAndBack() {
		Phone.toMainMenu();
		Phone.settle();
		Phone.choose(0);
		assertTrue(Phone.untilScreen(8, 60));
		Phone.settle();
		assertSame(GameScreen.menuLevels, GameScreen.currentMenu);
		// Mode entries 0 to 2 open screens 14, 15 and 16; only the first two also set mode. Entry
		// 3 goes back to screen 3.
		int[] targets = { 14, 15, 16 };
		for (int i = 0; i < targets.length; i++) {
			Phone.choose(i);
			assertTrue(Phone.untilScreen(targets[i], 60));
			if (i < 2) {
				assertEquals(targets[i], GameScreen.mode);
			}
			Phone.settle();
			// Waits 22 frames before right soft leaves the screen.
			Phone.frames(22);
			Phone.press(-7);
			assertTrue(Phone.untilScreen(8, 60));
			Phone.settle();
			assertEquals(i, GameScreen.selectedIndex);
			assertEquals(BaseCanvas.HINT_MODE_MENU + i, GameScreen.textIndex);
		}
		Phone.choose(3);
		assertTrue(Phone.untilScreen(3, 60));
	}

	@Test
	public void statisticsOptionsHelpAboutAndExitPrompt() {
		Phone.toMainMenu();
		Phone.settle();
		Phone.choose(1);
		backFromPanel(10, 1);
		// options: fire toggles the sound, the back entry returns
		Phone.choose(2);
		assertTrue(Phone.untilScreen(11, 60));
		Phone.settle();
		// Off, because newGame cleared soundEnabled and toMainMenu answered the question with
		// sound off.
		assertFalse(BallGameScreen.soundEnabled);
		assertSame(GameScreen.menuSoundOff, GameScreen.currentMenu);
		Phone.press(-5);
		assertTrue(BallGameScreen.soundEnabled);
		assertSame(GameScreen.menuSoundOn, GameScreen.currentMenu);
		Phone.press(-5);
		assertFalse(BallGameScreen.soundEnabled);
		// Entry 1 of the options menu is back.
		Phone.choose(1);
		assertEquals(BaseCanvas.HINT_OPTIONS, GameScreen.textIndex);
		assertTrue(Phone.untilScreen(3, 60));
		Phone.settle();
		assertEquals(2, GameScreen.selectedIndex);
		Phone.choose(3);
		backFromPanel(17, 3);
		Phone.choose(4);
		backFromPanel(12, 4);
		// exit asks first; its first entry means "no" (choosing "yes" would end the test's MIDlet)
		Phone.choose(5);
		assertTrue(Phone.untilScreen(18, 60));
		Phone.settle();
		assertSame(GameScreen.menuConfirm, GameScreen.currentMenu);
		assertEquals(0, GameScreen.selectedIndex);
		// Fire on entry 0 ("no") returns to the main menu at the exit entry.
		Phone.press(-5);
		assertTrue(Phone.untilScreen(3, 60));
		Phone.settle();
		assertEquals(5, GameScreen.selectedIndex);
		assertEquals(BaseCanvas.HINT_MAIN_MENU + 6, GameScreen.textIndex);
	}
}
