/*
 * Evaluates a CacheKey when run is called and keeps either the result or the Throwable it raised.
 * Both run and get are synchronized, so get waits for a run that is in progress; called before
 * run, it returns null. A stored Throwable comes back from get wrapped in a RegistrationException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class EvaluatingRunnable implements Runnable {
    private final CacheKey evaluable;
    private Object result;
    private Throwable exception;
    @SuppressWarnings({"UnusedDeclaration"})
    private boolean started, done;

    public EvaluatingRunnable(@NotNull final CacheKey evaluable) {
        this.evaluable = evaluable;
    }

    @Override
    public synchronized void run() {
        started = true;
        try {
            result = evaluable.evaluate();
        } catch (Throwable t) {
            exception = t;
        }
        done = true;
    }

    public synchronized Object get() {
        if (exception != null) throw new RegistrationException(exception);
        return result;
    }
}
