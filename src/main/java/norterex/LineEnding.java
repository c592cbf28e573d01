package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Line ending/separator -- to distinguish between line-endings of "text"-files.
 */
public final class LineEnding extends NamedConstant implements LineSeparatorProvider {
	/**
	 * Style of a file that could not be determined.
	 */
	public static final LineEnding UNKNOWN = new LineEnding("Unknown", null);
	/**
	 * Classic Mac style using "\r".
	 */
	public static final LineEnding MAC = new LineEnding("Mac", LineSeparator.CR);
	/**
	 * Unix style using "\n".
	 */
	public static final LineEnding UNIX = new LineEnding("Unix", LineSeparator.LF);
	/**
	 * DOS style using "\r\n".
	 */
	public static final LineEnding WINDOWS = new LineEnding("Windows", LineSeparator.CRLF);
	/**
	 * Style of a file that was found to have multiple types of line-endings.
	 */
	public static final LineEnding MIXED = new LineEnding("Mixed", null);

	/**
	 * The style of the current system/environment (based on system-properties),
	 * or {@link #UNKNOWN} if not known.
	 */
	public static LineEnding SYSTEM;

	static {
		// An unusual system separator gives UNKNOWN rather than failing class loading.
		switch (SystemProps.lineSeparator) {
			case "\r":
				SYSTEM = MAC;
				break;
			case "\n":
				SYSTEM = UNIX;
				break;
			case "\r\n":
				SYSTEM = WINDOWS;
				break;
			default:
				SYSTEM = UNKNOWN;
		}
	}

	private LineEnding(
		String name,
		@Nullable
		LineSeparator lineSeparator
	) {
		super(name);
		this.lineSeparator = lineSeparator;
	}

	// public

	@Override
	@Nullable
	public LineSeparator getLineSeparator() {
		return lineSeparator;
	}

	/**
	 * Line-separator of this {@link LineEnding}, or <tt>null</tt> if it has none.
	 */
	@Nullable
	public String getValue() {
		// UNKNOWN and MIXED have no separator and return null.
		return lineSeparator != null ? lineSeparator.getValue() : null;
	}

	// state

	private final LineSeparator lineSeparator;
}
