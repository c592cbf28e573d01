/*
 * Abstract UpdateReporter that passes each method it defines straight to a delegate fixed at
 * construction. Subclasses override only the calls they want to intercept or decorate. Every
 * method first rejects null for its @NotNull reference arguments with IllegalArgumentException,
 * and only then forwards. The delegate therefore never receives null for those arguments from this
 * class.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public abstract class ForwardingUpdateReporter implements UpdateReporter {

    /**
     * Final and never null once construction succeeds, so the forwarding methods need no null
     * check on it.
     */
    private final UpdateReporter delegate;

    /**
     * A null delegate is rejected here at construction time, not later at the first forwarded
     * call.
     */
    protected ForwardingUpdateReporter(@NotNull UpdateReporter delegate) {
        if (delegate == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }

        this.delegate = delegate;
    }

    @Override
    public boolean isUpdateAvailable() {
        // There are no arguments to check, so the delegate's answer is returned unchanged.
        return delegate.isUpdateAvailable();
    }

    /**
     * Both checks run before the delegate is reached. A null date therefore fails here even when a
     * subclass delegate would have tolerated it.
     */
    @Override
    public boolean isCheckedSince(@NotNull String runtimeID, @NotNull Date date) {
        if (runtimeID == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        if (date == null) {
            throw new IllegalArgumentException("Argument " + "1" + " for @NotNull parameter must not be null");
        }

        return delegate.isCheckedSince(runtimeID, date);
    }

    /**
     * The count is forwarded as given; negative or zero values are not filtered.
     */
    @Override
    public void notifyCount(@NotNull String runtimeID, int existingUpgradeCount) {
        if (runtimeID == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }

        delegate.notifyCount(runtimeID, existingUpgradeCount);
    }

    /**
     * Neither percent nor completedElements is range-checked, so a value such as 150 percent
     * reaches the delegate unchanged.
     */
    @Override
    public void notifyProgress(@NotNull String runtimeID,
                               int percent,
                               int completedElements) {
        if (runtimeID == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }

        delegate.notifyProgress(runtimeID, percent, completedElements);
    }

    /**
     * Only the two strings are checked. Count and required pass through untouched.
     */
    @Override
    public void notifyVersionUpgrade(@NotNull String runtimeID, @NotNull String version, int count, boolean required) {
        if (runtimeID == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        if (version == null) {
            throw new IllegalArgumentException("Argument " + "1" + " for @NotNull parameter must not be null");
        }

        delegate.notifyVersionUpgrade(runtimeID, version, count, required);
    }

    /**
     * The argument index in each error message follows the parameter order, so the outcome is 0,
     * runtimeID is 1 and version is 2.
     */
    @Override
    public void notifyUpdateBlocked(@NotNull UpdateOutcome outcome, @NotNull String runtimeID, @NotNull String version) {
        if (outcome == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        if (runtimeID == null) {
            throw new IllegalArgumentException("Argument " + "1" + " for @NotNull parameter must not be null");
        }
        if (version == null) {
            throw new IllegalArgumentException("Argument " + "2" + " for @NotNull parameter must not be null");
        }

        delegate.notifyUpdateBlocked(outcome, runtimeID, version);
    }

    /**
     * The count is passed through without validation. Only runtimeID and version are checked for
     * null.
     */
    @Override
    public void notifyVersionUpgradeRequired(@NotNull String runtimeID, @NotNull String version, int existingUpgradeCount) {
        if (runtimeID == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        if (version == null) {
            throw new IllegalArgumentException("Argument " + "1" + " for @NotNull parameter must not be null");
        }

        delegate.notifyVersionUpgradeRequired(runtimeID, version, existingUpgradeCount);
    }
}
