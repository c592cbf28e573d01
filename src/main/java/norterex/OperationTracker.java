/*
 * Tracks foreground work so that background refreshes can stay out of its way. Busy TaskRunner3
 * runners registered through onOpened, plus a counter raised by onFileChanged and lowered by
 * onItemChanged, make isBusy true; describeBusy also refuses while a background slot is held. A
 * caller that gets null from describeBusy owns the slot and must call finishBackground, which
 * releases it and then runs every registered BackgroundOperation.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OperationTracker extends ChangeListenerAdapter implements RepoListener {
    private final List runnables = new ArrayList();
    private final List backgroundOperations = new ArrayList();
    private int activeCount;
    private int backgroundCount;

    @Override
    public synchronized void onOpened(@NotNull TaskRunner3 runner) {
        if (runner == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.runnables.add(runner);
        }
    }

    @Override
    public synchronized void onClosed(@NotNull TaskRunner3 runner) {
        if (runner == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.runnables.remove(runner);
        }
    }

    @Override
    public synchronized void onFileChanged(@NotNull FileModel model, boolean background) {
        if (model == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            ++this.activeCount;
        }
    }

    @Override
    public synchronized void onItemChanged(@NotNull TreeController root, boolean deletion) {
        if (root == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Each call must pair with an earlier onFileChanged; a surplus call fails this check
            // before the count could go negative.
            Assertions.check(this.activeCount > 0);
            --this.activeCount;
        }
    }

    // Returns why a background run is not possible; otherwise reserves one and returns null.
    @Nullable
    public synchronized String describeBusy() {
        // Busy runners are reported before background reservations. Example: two busy runners
        // yield "2 active runnables" and nothing is reserved.
        int active = this.countActiveRunnables();
        if (active > 0) {
            return active + " active runnables";
        } else if (this.backgroundCount > 0) {
            return this.backgroundCount + " background operations";
        } else {
            ++this.backgroundCount;
            return null;
        }
    }

    /**
     * The operations run on a copy after both locks are released, so one added meanwhile runs only
     * next time. Operations are never removed, so each one runs after every background run.
     */
    public void finishBackground() {
        List toRun;
        synchronized(this) {
            Assertions.check(this.backgroundCount > 0);
            --this.backgroundCount;
            synchronized(this.backgroundOperations) {
                toRun = new ArrayList(this.backgroundOperations);
            }
        }

        Iterator iterator = toRun.iterator();

        while(iterator.hasNext()) {
            BackgroundOperation op = (BackgroundOperation)iterator.next();
            op.run();
        }

    }

    /**
     * Ignores backgroundCount, so a scan that holds the slot does not see itself as busy.
     */
    public synchronized boolean isBusy() {
        return this.countActiveRunnables() > 0 || this.activeCount > 0;
    }

    public void addBackgroundOperation(@NotNull BackgroundOperation op) {
        if (op == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            synchronized(this.backgroundOperations) {
                this.backgroundOperations.add(op);
            }
        }
    }

    /**
     * Counts runners whose isBusy is true; the count is used as the number of active runners.
     */
    private int countActiveRunnables() {
        int n = 0;
        Iterator iterator = this.runnables.iterator();

        while(iterator.hasNext()) {
            TaskRunner3 procRunner = (TaskRunner3)iterator.next();
            if (procRunner.isBusy()) {
                ++n;
            }
        }

        return n;
    }
}
