package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The game canvas and its loop: one persistent Graphics, update(dt in seconds) then draw, about 18
 * frames a second. Key events go to GameScreen's queue; Input publishes them once a frame.
 */
public final class Engine extends GameCanvas implements Runnable {
	/**
	 * Written by Input.poll once a frame and read during update.
	 */
	public static int keysPressed;
	public static int keysHeld;
	/**
	 * 55 ms a frame is about 18 frames a second; a frame that runs longer is not made up.
	 */
	private static final int FRAME_MILLIS = 55;
	private final BallGameScreen game;
	/**
	 * volatile so the loop thread sees stop() called from the MIDlet's thread.
	 */
	private volatile boolean running;

	public Engine() {
		// false keeps key events coming to keyPressed and keyReleased.
		super(false);
		setFullScreenMode(true);
		game = new BallGameScreen();
		// The viewport is 240 x 320 whatever the screen size, and run clips to the same rectangle.
		game.setViewport(0, 0, 240, 320);
	}

	public static final boolean isPressed(int mask) {
		return (keysPressed & mask) != 0;
	}

	public static final void stopSounds() {
		BallGameScreen.shutdown(0);
	}

	public final void start() {
		running = true;
		new Thread(this).start();
	}

	public final void stop() {
		running = false;
	}

	public final void run() {
		Graphics g = getGraphics();
		long last = System.currentTimeMillis();
		while (running) {
			long now = System.currentTimeMillis();
			// a long load or a pause counts as one short step
			game.update(Math.min(now - last, 200) / 1000.0f);
			// e.g. a gap of 3 s still gives a dt of 0.2.
			last = now;
			// The same Graphics serves every frame, so any translation left by the last draw is
			// undone first.
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			g.setClip(0, 0, 240, 320);
			game.draw(g);
			flushGraphics();
			// Sleeps only for what is left of 55 ms; a frame that took 70 ms goes straight on.
			long wait = FRAME_MILLIS - (System.currentTimeMillis() - now);
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	protected final void keyPressed(int keyCode) {
		// Locks Input.class, the lock of the synchronized Input.poll, so no key is queued while a
		// frame drains the queue.
		synchronized (Input.class) {
			GameScreen.pressKey(keyCode);
		}
	}

	protected final void keyReleased(int keyCode) {
		synchronized (Input.class) {
			GameScreen.releaseKey(keyCode);
		}
	}
}
