/*
 * A refresh command runner that also serves as the repository view's task queue. For each request
 * or command source, it builds a ClientEnvironmentFactory from the shared environment services and
 * the owning view's dialog context. Plain requests always get a false flag. Command sources get
 * true only when they are a LocalSource. Outside code creates it through the package-level
 * constructor, which drops its extra access argument and delegates to the private one.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ViewFactory3 extends RefreshCommand2 implements TaskQueue {
    @NotNull
    private final EnvironmentServices environmentFactory;
    /**
     * Read on every environment request for its current dialog context, so the view must be usable
     * whenever a command runs.
     */
    final RepositoryView owner;

    /**
     * Every annotated argument is checked after the super call, and the argument number appears in
     * the message. owner and modelListener are not checked.
     */
    private ViewFactory3(RepositoryView owner, @NotNull CommandOutputManager outputManager, @NotNull EdtHolder edtHolder, FileModelListener modelListener, @NotNull TaskRunner3 taskRunner, @NotNull EnvironmentServices environmentFactory, @NotNull ItemSource4 itemSource, @NotNull RepositoryRefresher refresher, @NotNull Lifecycle lifecycle) {
        super(outputManager, edtHolder, modelListener, taskRunner, itemSource, refresher, lifecycle);
        if (outputManager == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (edtHolder == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (taskRunner == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        if (environmentFactory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
        if (itemSource == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
        }
        if (refresher == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
        }
        if (lifecycle == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
        }
        this.owner = owner;
        this.environmentFactory = environmentFactory;
    }

    @Override
    protected EnvironmentFactory encodeRequest(CommandRunner2 runner) {
        // Plain requests always get a factory with the flag off, whatever runner is passed in.
        return new ClientEnvironmentFactory(this.environmentFactory, false, this.owner.getContext());
    }

    @Override
    protected EnvironmentFactory encodeKey(CommandSource source) {
        // The flag is true only for commands coming from a LocalSource.
        return new ClientEnvironmentFactory(this.environmentFactory, source instanceof LocalSource, this.owner.getContext());
    }

    /**
     * The access argument is accepted only to match the caller and is not stored.
     */
    ViewFactory3(RepositoryView owner, CommandOutputManager outputManager, EdtHolder edtHolder, FileModelListener modelListener, TaskRunner3 taskRunner, EnvironmentServices environmentFactory, ItemSource4 itemSource, RepositoryRefresher refresher, Lifecycle lifecycle, RepositoryViewAccess access) {
        this(owner, outputManager, edtHolder, modelListener, taskRunner, environmentFactory, itemSource, refresher, lifecycle);
    }
}
