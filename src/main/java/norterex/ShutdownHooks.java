/*
 * Registry of hooks that are also handed to the JVM, letting runHooks run them early and wait for
 * all of them.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class ShutdownHooks {
    private static final Set hooks = new HashSet();

    public static void addHook(@NotNull ShutdownHook runnable) {
        synchronized (hooks) {
            hooks.add(runnable);
        }

        Runtime.getRuntime().addShutdownHook(runnable);
    }

    /**
     * Snapshots and clears the set under its lock, so a second call runs nothing. All hooks start
     * before any is joined, so they run concurrently. An interrupted join is dropped and the next
     * hook is joined.
     */
    public static void runHooks() {
        List toBeRun;
        synchronized (hooks) {
            toBeRun = new ArrayList(hooks);
            hooks.clear();
        }

        Logger2 log = getLogger();
        log.info("Starting " + toBeRun.size() + " shutdown hook threads");

        Thread stoppable;
        for (final Object aToBeRun : toBeRun) {
            stoppable = (Thread) aToBeRun;
            stoppable.start();
        }

        for (final Object aToBeRun : toBeRun) {
            stoppable = (Thread) aToBeRun;

            try {
                stoppable.join();
            } catch (InterruptedException e) {
                // ignored
            }
        }

        log.info("done.");
    }

    static Logger2 getLogger() {
        return LoggerFactory.getLogger("shutdown");
    }
}
