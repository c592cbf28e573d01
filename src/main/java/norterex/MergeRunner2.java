package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * One merge step run for a single repository with the full execution context; it may fail with IO
 * or NorteRex errors.
 */
public interface MergeRunner2
{
	Logger2 LOG = CommandSource.LOG;

	void run(@NotNull GitRepoSnapshot param1Repository2, @NotNull RepositoryIdentity paramRepositoryIdentity, @NotNull ClientEnvironment param1RepositoryEnvironment, @NotNull OutputLineSink param1OutputSink2, @NotNull PathChangeListener param1ChangeListener9, @NotNull ObjectConsumer param1RepositoryConsumer, @NotNull ProgressMonitor param1ProgressMonitor, @NotNull CancelToken param1CancelToken, @NotNull DialogParent param1DialogParent) throws IOException, NorteRexException;
}
