package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * One sound, played through MIDP media.
 */
public final class SoundPlayer {
	private Player player;
	private String path, mime;
	private int loopCount;

	// loopCount -1 repeats the sound until it is stopped
	public final void load(String path, String mime, int loopCount) {
		// Kept so that play can load the player again after the host closed it.
		this.path = path;
		this.mime = mime;
		this.loopCount = loopCount;
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(path), mime);
			player.realize();
			// Prefetched here so that play does not wait to acquire the media.
			player.prefetch();
			player.setLoopCount(loopCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// starts the sound from its beginning; a player the host closed at the end of its media is
	// loaded again
	public final void play() {
		try {
			if (player.getState() == Player.CLOSED) {
				load(path, mime, loopCount);
			}
			// Stopped first so that play restarts from the beginning even while the sound is
			// playing.
			player.stop();
			player.setMediaTime(0);
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// a player the host closed at the end of its media has stopped already
	public final void stop() {
		try {
			if (player.getState() != Player.CLOSED) {
				player.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
