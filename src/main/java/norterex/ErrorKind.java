/*
 * Defines two shared error kinds as constants, each pairing a string name with an integer code
 * that the static initializer assigns.
 */
package norterex;

public class ErrorKind {
	public static final ErrorKind BINARY_FILE;
	public static final ErrorKind TOO_MANY_PERFECT_MATCHES;
	private final String name;
	private final int code;

	static {
		BINARY_FILE = new ErrorKind("binaryFile", 0);
		TOO_MANY_PERFECT_MATCHES = new ErrorKind("tooManyPerfectMatches", 1);
	}

	public ErrorKind(String name, int code) {
		this.name = name;
		this.code = code;
	}

	public String getName() {
		return this.name;
	}

	public int getCode() {
		return this.code;
	}
}
