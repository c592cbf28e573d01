package norterex;

/**
 * Told when the lines of a versioned text source change, either edited in place or replaced as a
 * whole.
 */
public interface SourceListener {

	/**
	 * Some lines were edited.
	 */
	void onChanged();

	/**
	 * The whole content was replaced.
	 */
	void onReset();
}
