package norterex;

import java.io.IOException;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Line separator --of one line, as opposed to ({@link LineEnding}), which could be the style of a whole N-line file.
 * 
 * <p> Typical choice in text files is between "\n", "\r", and "\r\n".
 */
public final class LineSeparator  {
	/**
	  Classic Mac line-separator "\r".
	 */
	public static final LineSeparator CR = new LineSeparator("\r");
	/**
	 * DOS line-separator "\r\n".
	 */
	public static final LineSeparator CRLF = new LineSeparator("\r\n");
	/**
	 * Unix line-separator "\n".
	 */
	public static final LineSeparator LF = new LineSeparator("\n");
	/**
	 * Line separator of the current OS.
	 */
	public static final LineSeparator SYSTEM = LineSeparator.of(SystemProps.lineSeparator);
	
	/**
	 * Null maps to null instead of throwing.
	 */
	@Nullable
	public static LineSeparator ofNullable(@Nullable String lineSeparator) {
		return lineSeparator != null ? of(lineSeparator) : null;
	}
	
	@NotNull
	public static LineSeparator of(@NotNull String lineSeparator) {
		// Only the three exact values are accepted; anything else throws.
		if (CR.getValue().equals(lineSeparator)) {
			return CR;
		} else if (CRLF.getValue().equals(lineSeparator)) {
			return CRLF;
		} else if (LF.getValue().equals(lineSeparator)) {
			return LF;
		}
		throw new RegistrationException("unsupported line separator: " + lineSeparator);
	}
	
	private LineSeparator(String value) {
		this.value = value;
	}
	
	// public
	
	/**
	 * Writes line-separator to given writer.
	 */
	public void writeTo(@NotNull Writer writer) throws IOException {
		writer.write(value);
	}
	
	/**
	 * Value like "\n" or similar.
	 */
	String getValue() {
		return value;
	}

	private final String value;
}
