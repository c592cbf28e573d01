package norterex;

/**
 * Signals that an object cannot be written to or read from a settings document: an element or
 * property is missing, has the wrong type, or a referenced object is unknown.
 */
public class SettingsException extends DataException {

	public SettingsException(String message) {
		super(message);
	}

	public SettingsException(Exception cause) {
		super(cause);
	}
}
