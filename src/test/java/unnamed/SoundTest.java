package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import javax.microedition.media.Player;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class SoundTest {

	/**
	 * Reads the private field "player" by reflection, so renaming that field breaks every test
	 * here with NoSuchFieldException.
	 */
	static int state(SoundPlayer sound) throws Exception {
		Field f = SoundPlayer.class.getDeclaredField("player");
		f.setAccessible(true);
		return ((Player) f.get(sound)).getState();
	}

	@Test
	public void menuMusicStopsInPlayAndEachLandingPlaysTheSnapAgain() throws Exception {
		// sound on at the question: the looped menu music plays in the main menu
		BallGameScreen game = Phone.newGame();
		assertTrue(Phone.untilScreen(1, 200));
		Phone.press(-6);
		assertTrue(Phone.untilScreen(2, 300));
		Phone.frames(25);
		Phone.press(-5);
		assertTrue(Phone.untilScreen(3, 300));
		assertEquals(Player.STARTED, state(BallGameScreen.soundMenu));
		// Mode 14 is the stage mode that the map's first menu entry opens.
		GameScreen.mode = 14;
		game.startLevel(2);
		assertTrue(Phone.untilState(101, 100));
		Phone.press(-5);
		assertTrue(Phone.untilState(104, 100));
		assertTrue(state(BallGameScreen.soundMenu) != Player.STARTED);
		game.shotInterval = 1000;
		PlayTest.drop(0, 0);
		assertEquals(Player.STARTED, state(BallGameScreen.soundSnap));
		// the host closes the player at the end of the sound; the next landing plays it again
		for (int i = 0; i < 100 && state(BallGameScreen.soundSnap) != Player.CLOSED; i++) {
			Thread.sleep(50);
		}
		assertEquals(Player.CLOSED, state(BallGameScreen.soundSnap));
		PlayTest.drop(1, 1);
		assertEquals(Player.STARTED, state(BallGameScreen.soundSnap));
	}
}
