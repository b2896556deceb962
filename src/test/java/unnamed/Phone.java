package unnamed;

import java.io.File;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Test runner and driver. The runner starts demo.MainMIDlet on MicroEmulator's headless 240x320
 * device, stops the MIDlet's own loop and runs the test class inside the MIDlet's class loader, so
 * the game's classes and resources load as they do on the phone. The tests then step a game of
 * their own, a frame at a time, as the loop does.
 */
public final class Phone extends BlockJUnit4ClassRunner {
	private static MIDletClassLoader loader;

	public Phone(Class testClass) throws Exception {
		// JUnit gets the copy of the test class loaded by the MIDlet's loader.
		super(load(testClass));
	}

	private static synchronized Class load(Class testClass) throws Exception {
		// The emulator starts once; later test classes reuse its loader.
		if (loader == null) {
			Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml", "demo.MainMIDlet" });
			MIDlet midlet;
			// Polls until the MIDlet exists and shows a displayable.
			while ((midlet = MIDletBridge.getCurrentMIDlet()) == null || Display.getDisplay(midlet).getCurrent() == null) {
				Thread.sleep(50);
			}
			Object engine = Display.getDisplay(midlet).getCurrent();
			// Called by name, as the displayable's class comes from the MIDlet's loader.
			engine.getClass().getMethod("stop", new Class[0]).invoke(engine, new Object[0]);
			// Gives the MIDlet's loop a second to stop before the tests step the game.
			Thread.sleep(1000);
			loader = (MIDletClassLoader) midlet.getClass().getClassLoader();
			// Lets the MIDlet's loader find the test classes too.
			loader.addURL(new File("target/test-classes").toURI().toURL());
			// JUnit's annotations must be the runner's own
			String[] shared = { "Test", "Test$None", "Before", "After", "runner.RunWith" };
			for (int i = 0; i < shared.length; i++) {
				loader.disableClassPreporcessing("org.junit." + shared[i]);
			}
		}
		return loader.loadClass(testClass.getName());
	}

	// the driver, used from inside the MIDlet's class loader
	static BallGameScreen game;
	private static Graphics g;

	static BallGameScreen newGame() {
		// An off-screen image the size of the device's 240x320 screen.
		g = Image.createImage(240, 320).getGraphics();
		// as on a phone just started: no sound until the question is answered
		BallGameScreen.soundEnabled = false;
		game = new BallGameScreen();
		game.setViewport(0, 0, 240, 320);
		return game;
	}

	static void frames(int count) {
		for (int i = 0; i < count; i++) {
			// 0.055 s a frame, so 19 frames make 1.045 s, just over one second.
			game.update(0.055f);
			// Translation and clip are reset each frame, as draw can leave them changed.
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			g.setClip(0, 0, 240, 320);
			game.draw(g);
		}
	}

	// frames until GameScreen shows the screen; false when it does not within the count
	static boolean untilScreen(int screenId, int maxFrames) {
		for (int i = 0; i < maxFrames && GameScreen.screenId != screenId; i++) {
			frames(1);
		}
		return GameScreen.screenId == screenId;
	}

	// a new game, started as a player does, up to the main menu (sound off)
	static BallGameScreen toMainMenu() {
		return toMainMenu("0");
	}

	// the same with url as the value that loadUrlParam read from URL_ECAP_GMG on the first frame
	static BallGameScreen toMainMenu(String url) {
		newGame();
		frames(1);
		// Set after the first frame, so that it replaces the value loadUrlParam read then.
		GameScreen.unlockUrl = url;
		untilScreen(1, 200);
		// Right soft (-7) answers the sound question and keeps the sound off.
		press(-7);
		untilScreen(2, 300);
		frames(25);
		press(-5);
		untilScreen(3, 300);
		return game;
	}

	// frames until the game is in the state; false when it is not within the count
	static boolean untilState(int state, int maxFrames) {
		for (int i = 0; i < maxFrames && game.state != state; i++) {
			frames(1);
		}
		return game.state == state;
	}

	// frames until the menu animation has finished
	static void settle() {
		for (int i = 0; i < 60 && !GameScreen.transitionDone; i++) {
			frames(1);
		}
		// One more frame after the animation has finished.
		frames(1);
	}

	// moves down the menu to the entry and picks it with fire
	static void choose(int index) {
		for (int i = 0; i < 8 && GameScreen.selectedIndex != index; i++) {
			press(-2);
		}
		// Fails when eight presses do not reach the entry.
		org.junit.Assert.assertEquals(index, GameScreen.selectedIndex);
		press(-5);
	}

	static void type(int[] keys) {
		for (int i = 0; i < keys.length; i++) {
			press(keys[i]);
		}
	}

	// a key pressed for one frame, then let go
	static void press(int keyCode) {
		GameScreen.pressKey(keyCode);
		// Press and release fall on separate frames.
		frames(1);
		GameScreen.releaseKey(keyCode);
		frames(1);
	}
}
