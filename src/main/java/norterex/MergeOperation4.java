/*
 * Adapts a single MergeRunner2 to the multi-repository task base class. Both constructors give the
 * base the snapshot, an identity collection, the change listener and the dialog parent, and keep
 * the runner. runForRepository, the overridden per-repository hook, forwards its nine arguments to
 * that runner unchanged. The one-identity constructor wraps its identity in a singleton set and
 * delegates to the collection constructor.
 */
package norterex;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Final, so the runner-forwarding behaviour cannot be overridden.
 */
public final class MergeOperation4 extends AbstractMultiRepositoryTask {


    /**
     * The step that each call of runForRepository delegates to; set once in the constructor and
     * non-null afterwards.
     */
    private final MergeRunner2 runner;

    public MergeOperation4(@NotNull GitRepoSnapshot param1Repository2, @NotNull RepositoryIdentity paramRepositoryIdentity, @NotNull MergeRunner2 param1MergeRunner2, @NotNull ChangeListener8 param1ChangeListener8, @NotNull DialogParent param1DialogParent) {
        // Delegation reorders the arguments: the runner moves to the last position and the
        // identity becomes a one-element set.
        this(param1Repository2, Collections.singleton(paramRepositoryIdentity), param1ChangeListener8, param1DialogParent, param1MergeRunner2);
        // These checks run after the delegate constructor has finished. A null identity passes the
        // delegate's collection check, because Collections.singleton(null) is a non-null set
        // holding null, so it is caught only here as index 1. A null runner is already rejected
        // inside the delegate, which reports it as index 4 even though it is index 2 here.
        if (param1Repository2 == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));  if (paramRepositoryIdentity == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));  if (param1MergeRunner2 == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));  if (param1ChangeListener8 == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));  if (param1DialogParent == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "4" }));  }

    public MergeOperation4(@NotNull GitRepoSnapshot param1Repository2, @NotNull Collection identities, @NotNull ChangeListener8 param1ChangeListener8, @NotNull DialogParent param1DialogParent, @NotNull MergeRunner2 param1MergeRunner2) {
        // The base constructor receives the arguments before the checks below can reject a null
        // one.
        super(param1Repository2, identities, param1ChangeListener8, param1DialogParent);
        if (param1Repository2 == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (identities == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (param1ChangeListener8 == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (param1DialogParent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else if (param1MergeRunner2 == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        } else {
            // The runner is assigned only on the branch where every argument is non-null.
            this.runner = param1MergeRunner2;
        }
    }

    @Override
    protected void runForRepository(@NotNull GitRepoSnapshot param1Repository2, @NotNull RepositoryIdentity paramRepositoryIdentity, @NotNull ClientEnvironment param1RepositoryEnvironment, @NotNull OutputLineSink param1OutputSink2, @NotNull PathChangeListener param1ChangeListener9, @NotNull ObjectConsumer param1RepositoryConsumer, @NotNull ProgressMonitor param1ProgressMonitor, @NotNull CancelToken param1CancelToken, @NotNull DialogParent param1DialogParent) throws IOException, NorteRexException {
        // All nine arguments are checked in order, with indexes 0 to 8, and then passed as-is to
        // the runner; its IOException or NorteRexException propagates to the caller.
        if (param1Repository2 == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));  if (paramRepositoryIdentity == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));  if (param1RepositoryEnvironment == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));  if (param1OutputSink2 == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));  if (param1ChangeListener9 == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "4" }));  if (param1RepositoryConsumer == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "5" }));  if (param1ProgressMonitor == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "6" }));  if (param1CancelToken == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "7" }));  if (param1DialogParent == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "8" }));        this.runner.run(param1Repository2, paramRepositoryIdentity, param1RepositoryEnvironment, param1OutputSink2, param1ChangeListener9, param1RepositoryConsumer, param1ProgressMonitor, param1CancelToken, param1DialogParent);
    }
}
