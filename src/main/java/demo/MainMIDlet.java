/*
 * Starts the game once: the first startApp builds the Engine canvas, shows it and starts its loop
 * thread, and later calls do nothing. Quitting stops the loop and the sounds.
 */
package demo;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Engine;

/**
 * The MIDlet: shows the game canvas full screen and ends the program on request.
 */
public final class MainMIDlet extends MIDlet {
	public static boolean isDebugMode = false;
	private static MainMIDlet instance;
	private Engine engine;

	public MainMIDlet() {
		instance = this;
	}

	public static final MainMIDlet getInstance() {
		return instance;
	}

	public static final void quitApp() {
		// destroyApp is called by hand here because the platform does not call it after
		// notifyDestroyed.
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}

	protected final void startApp() {
		if (engine == null) {
			engine = new Engine();
			Display.getDisplay(this).setCurrent(engine);
			engine.start();
		}
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
		engine.stop();
		Engine.stopSounds();
	}
}
