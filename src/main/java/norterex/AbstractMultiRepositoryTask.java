package norterex;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A command on one local repository that runs once for each hosting repository identity it was
 * given, in one environment, and then reports the identities as changed, however it ends, so their
 * pull requests reload. Extended by CommitMergeTask, MergeOperation4 and PullRequestOperation.
 */
public abstract class AbstractMultiRepositoryTask implements CommandSource<EnvironmentFactory> {

    @NotNull
    private final GitRepoSnapshot repository;
    @NotNull
    private final Collection identities;
    @NotNull
    private final ChangeListener8 changeListener;
    @NotNull
    private final DialogParent dialogParent;

    protected abstract void runForRepository(@NotNull GitRepoSnapshot repository, @NotNull RepositoryIdentity identity, @NotNull ClientEnvironment environment, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener listener, @NotNull ObjectConsumer consumer, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken, @NotNull DialogParent dialogParent) throws IOException, NorteRexException;

    protected AbstractMultiRepositoryTask(@NotNull GitRepoSnapshot repository, @NotNull RepositoryIdentity identity, @NotNull ChangeListener8 changeListener, @NotNull DialogParent dialogParent) {
        this(repository, Collections.singleton(identity), changeListener, dialogParent);
    }

    protected AbstractMultiRepositoryTask(@NotNull GitRepoSnapshot repository, @NotNull Collection identities, @NotNull ChangeListener8 changeListener, @NotNull DialogParent dialogParent) {
        this.repository = repository;
        this.identities = identities;
        this.changeListener = changeListener;
        this.dialogParent = dialogParent;
    }

    @Override
    @NotNull
    public Set getKeys() {
        // Only the local repository is affected.
        return Collections.singleton(repository.getDirectory());
    }

    @Override
    @Nullable
    public EdtResult run(@NotNull EnvironmentFactory environmentFactory, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener listener, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken) throws NorteRexException {
        try (ClientEnvironment environment = environmentFactory.createClientEnvironment(repository)) {
            for (Object identity : identities) {
                runForRepository(repository, (RepositoryIdentity) identity, environment, outputSink, listener, ObjectConsumer.dummy(), monitor, cancelToken, dialogParent);
            }
        } catch (IOException e) {
            throw new NorteRexException(e);
        } finally {
            changeListener.onChanged(new HashSet(identities));
        }
        return null;
    }
}
