package unnamed;

/** Receives each particle of an effect when the effect ends. */
public interface GameListener {
	/**
	 * Called once per particle, so an effect with n particles gives n calls.
	 */
	public void onEvent(GameEvent event);
}
