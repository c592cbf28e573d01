/*
 * Error subclass; fail throws one with the given message and never returns normally.
 */
package norterex;

public class ReportedError extends Error {
    public ReportedError(String message) {
        super(message);
    }

    public ReportedError(Throwable cause) {
        super(cause);
    }

    public static void fail(String message) {
        throw new ReportedError(message);
    }
}
