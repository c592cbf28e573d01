/*
 * Immutable wrapper around an action's identifier string with value equality, plus helpers that
 * write it to a ValueWriter and read it from a ValueReader under a given key.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ActionId {
	private final String value;
	
	public static ActionId of(@NotNull String name) {
		if (name == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		return new ActionId(name);
	}
	
	private ActionId(String name) {
		value = name;
	}
	
	@Override
	public String toString() {
		return value;
	}
	
	@Override
	public int hashCode() {
		return value.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		// Equality needs the exact same class and equal strings, and the hash follows the string,
		// so ids work as map keys.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		var other = (ActionId) obj;
		return value.equals(other.value);
	}
	
	public String getValue() {
		return value;
	}
	
	public void writeTo(String name, ValueWriter writer) {
		writer.putString(name, value);
	}
	
	public static ActionId read(String name, ValueReader reader) throws DataException {
		// Reading with a null default lets an absent value be detected and reported as a
		// ValidationException that names the key.
		String text = reader.getString(name, (String) null);
		if (text == null) {
			throw new ValidationException(name + " expected");
		}
		return ActionId.of(text);
	}
}
