/*
 * Base for operations on exactly one changeset. It passes a one-element collection to
 * GroupedOperation, so there is one group with one path, and applyToGroup unwraps that path and
 * calls applyToFile.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Performs an operation on a single file.
 */
public abstract class SingleFileOperation extends GroupedOperation {
    /**
     * Performs the operation for the single file.
     */
    protected abstract void applyToFile(UnixPath path, CommandSession repository, OutputLineSink logger,
                                 CollectionChangeListener handler, ProgressMonitor monitor, CancelToken token)
            throws NorteRexException;

    protected SingleFileOperation(@NotNull Changeset file) {
        // A singleton collection gives exactly one repository group containing one path.
        super(Collections.singleton(file));
    }

    @Override
    protected final void applyToGroup(List paths, CommandSession repository,
                                      OutputLineSink logger, CollectionChangeListener handler,
                                      ProgressMonitor monitor, CancelToken token) throws NorteRexException {
        // This holds because the constructor passes one file; the assertion guards that rule
        // before the cast.
        Assertions.check(paths.size() == 1);
        // Paths in the group are repository-relative UnixPath values produced from the changeset
        // by GroupedOperation.
        applyToFile((UnixPath) paths.get(0), repository, logger, handler, monitor, token);
    }
}
