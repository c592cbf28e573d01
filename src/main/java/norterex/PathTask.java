package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Task on the path of one changeset: runs execute for that path in its repository's environment.
 */
public abstract class PathTask extends RepositoryGroupedTask {

    protected PathTask(@NotNull Changeset changeset) {
        super(Collections.singleton(changeset));
    }

    @Override
    protected void executeGroup(List<UnixPath> paths, ClientEnvironment environment, OutputLineSink sink,
        CollectionChangeListener changeListener, ProgressMonitor monitor, CancelToken cancelToken) throws NorteRexException {
        for (UnixPath path : paths) {
            execute(path, environment, sink, changeListener, monitor, cancelToken);
        }
    }

    protected abstract void execute(UnixPath path, ClientEnvironment environment, OutputLineSink sink,
        CollectionChangeListener changeListener, ProgressMonitor monitor, CancelToken cancelToken) throws NorteRexException;
}
