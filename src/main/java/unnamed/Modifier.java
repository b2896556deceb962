package unnamed;

/** Applied to each particle after it moves (Spark.update). */
public interface Modifier {
	/**
	 * e is the particle that has just moved.
	 */
	public void apply(GameEvent e);
}
