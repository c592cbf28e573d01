/*
 * Immutable wrapper around one string, which may be null since nothing checks it.
 */
package norterex;

public class ValueHolder3 {
	private final String value;

	public ValueHolder3(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
