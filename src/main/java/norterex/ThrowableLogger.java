/*
 * Receiver for error and fatal reports, each with a message and a throwable.
 */
package norterex;

public interface ThrowableLogger {
    void error(String message, Throwable t);
    void fatal(String message, Throwable t);
}
