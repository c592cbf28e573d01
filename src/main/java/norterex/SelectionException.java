package norterex;

/**
 * Signals that the selected commits do not suit the requested operation; the message tells the
 * user what to select.
 */
public class SelectionException extends Exception {

	public SelectionException(String message) {
		super(message);
	}
}
