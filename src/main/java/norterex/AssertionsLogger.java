/*
 * Sends error and fatal reports, each with its throwable, to the "assertions" logger, which is
 * fetched from LoggerFactory on every call.
 */
package norterex;

public class AssertionsLogger implements ThrowableLogger {
    @Override
    public void error(String message, Throwable t) {
        getAssertionLog().error(message, t);
    }

    @Override
    public void fatal(String message, Throwable t) {
        getAssertionLog().fatal(message, t);
    }

    public final Logger2 getAssertionLog() {
        return LoggerFactory.getLogger("assertions");
    }
}
