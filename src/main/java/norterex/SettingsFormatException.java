package norterex;

/**
 * Signals that a settings file is not well-formed, or holds an element the reader does not know.
 */
public class SettingsFormatException extends Exception {

	public SettingsFormatException(String message) {
		super(message);
	}

	public SettingsFormatException(Throwable cause) {
		super(cause);
	}
}
