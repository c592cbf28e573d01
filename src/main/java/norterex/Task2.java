/*
 * Named unit of work run by the refresh scheduler; toString returns the name, so the scheduler's
 * log lines show it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class Task2 {

    protected abstract void execute(@NotNull ProgressMonitor state, @NotNull CancelToken monitor) throws NorteRexException;

    private final String name;

    protected Task2(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

}
