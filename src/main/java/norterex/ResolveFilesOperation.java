package norterex;

import java.util.Collection;
import java.util.List;

/**
 * Executor task which marks the given conflicting files as resolved.
 */
final class ResolveFilesOperation extends GroupedOperation {

    public ResolveFilesOperation(Collection files) {
        super(files);
    }

    @Override
    protected void applyToGroup(List paths, CommandSession repository,
                                OutputLineSink logger, CollectionChangeListener handler,
                                ProgressMonitor monitor, CancelToken token) throws NorteRexException {
        LOG.info("Resolve " + paths);
        repository.resolve().resolve(paths, logger.getOutputMode(), monitor);
    }
}
