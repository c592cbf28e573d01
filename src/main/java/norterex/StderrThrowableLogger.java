/*
 * For both error and fatal, prints the current thread and the throwable's stack trace to stderr;
 * the message argument is ignored.
 */
package norterex;

import java.io.PrintStream;

public class StderrThrowableLogger implements ThrowableLogger {
    @Override
    public void error(String message, Throwable t) {
        printStackTrace(t, System.err);
    }

    @Override
    public void fatal(String message, Throwable t) {
        printStackTrace(t, System.err);
    }

    private void printStackTrace(Throwable t, PrintStream out) {
        out.println(Thread.currentThread());
        t.printStackTrace(out);
    }
}
