/*
 * Wraps a MissingRepositoryAction as a context action that is applicable to any non-null tracker.
 * Performing it hands the wrapped action to the finisher through onEvent, and it uses the tracker
 * for nothing beyond the null check. The untyped performOn and isApplicableTo overloads cast to
 * RepositoryStateTracker and delegate to the typed methods.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ActionTask extends ContextAction {
    private final MissingRepositoryAction action;
    private final Listener2 finisher;

    /**
     * The tracker is passed to the superclass before the null checks run. The argument numbers in
     * the error messages follow the parameter positions 0, 1 and 2.
     */
    public ActionTask(@NotNull MissingRepositoryAction action, @NotNull RepositoryStateTracker tracker, @NotNull Listener2 finisher) {
        super(tracker);
        if (action == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (tracker == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (finisher == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else {
            this.action = action;
            this.finisher = finisher;
            // Registration comes only after both fields are assigned, so the object is complete by
            // the time it is registered.
            this.register();
        }
    }

    protected boolean isApplicable(@NotNull RepositoryStateTracker tracker) {
        if (tracker == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Returns true for every non-null tracker, so availability does not depend on
            // repository state.
            return true;
        }
    }

    protected void performAction(@NotNull RepositoryStateTracker tracker) {
        if (tracker == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // The wrapped action itself is the event payload; the tracker is not forwarded.
            this.finisher.onEvent(this.action);
        }
    }

    protected void performOn(@NotNull Object tracker) {
        if (tracker == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.performAction((RepositoryStateTracker) tracker);
        }
    }

    protected boolean isApplicableTo(@NotNull Object tracker) {
        if (tracker == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            return this.isApplicable((RepositoryStateTracker) tracker);
        }
    }
}
