/*
 * Immutable holder for the five services a branch view shares: task context, repository holder,
 * settings, key event bus and date/message source. Each one is rejected in the constructor if it
 * is null, so the getters' own null checks repeat a guarantee that already holds for the final
 * fields. getPrefs is the only getter that is not final, so a subclass may supply different
 * settings; AbstractBranchView.init takes its prefs through it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the settings and services shared by a branch view.
 */
public abstract class BranchViewContext {
    private final TaskContext actions;
    /**
     * Filled from the constructor's root argument and returned by getRepo.
     */
    private final EdtHolder repo;
    private final Settings prefs;
    private final EventBus keys;
    private final DateFormatSource messages;

    /**
     * Argument indexes 0 to 4 in the messages follow the parameter order.
     */
    protected BranchViewContext(@NotNull TaskContext actions, @NotNull EdtHolder root, @NotNull Settings prefs, @NotNull EventBus keys, @NotNull DateFormatSource messages) {
        if (actions == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }

        if (root == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }

        if (prefs == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }

        if (keys == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }

        if (messages == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }

        this.actions = actions;
        this.repo = root;
        this.prefs = prefs;
        this.keys = keys;
        this.messages = messages;
    }

    @NotNull
    public final TaskContext getActions() {
        TaskContext actions = this.actions;
        if (actions == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return actions;
        }
    }

    @NotNull
    public final EdtHolder getRepo() {
        EdtHolder repo = this.repo;
        if (repo == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return repo;
        }
    }

    @NotNull
    public Settings getPrefs() {
        Settings prefs = this.prefs;
        if (prefs == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return prefs;
        }
    }

    @NotNull
    public final EventBus getKeys() {
        EventBus keys = this.keys;
        if (keys == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return keys;
        }
    }

    @NotNull
    public final DateFormatSource getMessages() {
        DateFormatSource messages = this.messages;
        if (messages == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return messages;
        }
    }
}
