package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * One sound, played through MIDP media.
 */
public final class SoundPlayer {
	private Player player;

	// loopCount -1 repeats the sound until it is stopped
	public final void load(String path, String mime, int loopCount) {
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(path), mime);
			player.realize();
			player.prefetch();
			player.setLoopCount(loopCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// starts the sound from its beginning
	public final void play() {
		try {
			player.stop();
			player.setMediaTime(0);
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void stop() {
		try {
			player.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
