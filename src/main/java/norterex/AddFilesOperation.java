/*
 * Adds the selected files to version control, one repository group at a time. It relies on
 * GroupedOperation for grouping, sorting and session handling, and only issues the add call for
 * each group.
 */
package norterex;

import java.util.Collection;
import java.util.List;

/**
 * Executor task which actually calls add command with all selected files.
 *
 */
final class AddFilesOperation extends GroupedOperation {

    public AddFilesOperation(Collection files) {
        super(files);
    }

    @Override
    protected void applyToGroup(List paths, CommandSession repository,
                                OutputLineSink logger, CollectionChangeListener handler,
                                ProgressMonitor monitor, CancelToken token) throws NorteRexException {
        LOG.info("Add " + paths);
        // ProgressMonitor.NO_OP is passed instead of the given monitor, so this call reports no
        // progress.
        repository.add().addFiles(paths, logger.getOutputMode(), ProgressMonitor.NO_OP);
    }
}
