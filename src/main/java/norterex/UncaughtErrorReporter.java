/*
 * Once install has run, passes every uncaught throwable from any thread to Assertions.fatal.
 */
package norterex;

public class UncaughtErrorReporter implements Thread.UncaughtExceptionHandler {
    private static boolean reporting;

    public static void install() {
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtErrorReporter());
    }

    @Override
    public void uncaughtException(Thread thread, Throwable t) {
        report(t);
    }

    public static void report(Throwable t) {
        // Guards against reporting recursively.
        if (reporting) return;
        reporting = true;
        try {
            Assertions.fatal(t);
        } catch (Throwable tt) { // swallow
        } finally {
            reporting = false;
        }
    }
}
