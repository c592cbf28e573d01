/*
 * Runs the pull request creation chosen through a TargetsListener as a queued command. execute
 * opens a client environment on the collector's repository and pushes the branch first when the
 * confirmed push decision asks for it. It then hands that environment to the merge runner together
 * with the source identity. Whatever happens, the finally block reports the source and target
 * identities as changed to the sync listener. IO failures become NorteRexException, and JSON
 * cancellation is logged instead of thrown.
 */
package norterex;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CreateOperation implements CommandSource {

    final MergeRunner2 runner;

    final RepositoryIdentity identity;

    final TargetsListener listener;

    CreateOperation(TargetsListener listener, MergeRunner2 runner, RepositoryIdentity identity) {
        this.listener = listener;
        this.runner = runner;
        this.identity = identity;
    }

    @Override
    @NotNull
    public Set getKeys() {
        // The only key is the directory of the collector's repository.
        return Collections.singleton(listener.result.collector.repository.getDirectory());
    }

    @Nullable
    public EdtResult execute(@NotNull EnvironmentFactory environmentFactory,
                                    @NotNull OutputLineSink outputSink,
                                    @NotNull PathChangeListener changeListener,
                                    @NotNull ProgressMonitor monitor,
                                    @NotNull CancelToken cancelToken) throws NorteRexException {
        try {
            try {
                // Never executes; it only gives the JsonCancelledException catch below a checked
                // exception it may name, as in the finally block.
                if (false) throw (JsonCancelledException) null;
                try (ClientEnvironment environment = environmentFactory.createClientEnvironment(listener.result.collector.repository)) {
                    // The first half of the push decision says whether to push and the second is
                    // the remote to push to; the target branch must be set.
                    if ((Boolean) listener.result.side.getFirst()) {
                        environment.getGitPushCommand().pushRef((NamedItem) listener.result.side.getSecond(), Assertions.checkNotNull(
                                listener.result.collector.target), outputSink.getOutputMode(), monitor);
                    }

                    // Runs after any push on the same environment, which try-with-resources closes
                    // afterwards.
                    runner.run(listener.result.collector.repository, listener.result.identity, environment, outputSink, changeListener,
                            ObjectConsumer.dummy(), monitor, cancelToken, listener.dialogParent);
                }
            } catch (JsonCancelledException e) {
                Log.error(e.getMessage(), e);
            } catch (IOException e) {
                throw new NorteRexException(e);
            }
        } finally {
            try {
                // Reports both the source and target identity as changed even on failure, so their
                // pull requests reload; the set collapses them if they are equal.
                // onChanged() declares no TaskCancelledException; this lets the catch below compile
                if (false) {
                    throw (TaskCancelledException) null;
                }
                listener.result.collector.prSync.listener.onChanged(new HashSet<>(Arrays.asList(listener.result.identity, identity)));
            } catch (TaskCancelledException e) {
                throw new OperationCancelledException(e);
            }
        }
        // Always null: all reporting happens through the sinks and listeners.
        return null;
    }

    @Override
    @Nullable
    public EdtResult run(@NotNull Object environmentFactory,
                                    @NotNull OutputLineSink outputSink,
                                    @NotNull PathChangeListener changeListener,
                                    @NotNull ProgressMonitor monitor,
                                    @NotNull CancelToken cancelToken) throws NorteRexException {
        return execute((EnvironmentFactory)environmentFactory, outputSink, changeListener, monitor, cancelToken);
    }

}
