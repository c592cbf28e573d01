package norterex;

/**
 * An exception that carries a short code for bug reports.
 */
public interface CodedException {

	/**
	 * Returns the code written after the exception in a bug report.
	 */
	String getCode();
}
