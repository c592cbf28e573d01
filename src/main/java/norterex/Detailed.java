package norterex;

/**
 * Something that carries a detail text for display besides its message.
 */
public interface Detailed {

	/**
	 * Returns the detail text for display.
	 */
	String getDetail();
}
