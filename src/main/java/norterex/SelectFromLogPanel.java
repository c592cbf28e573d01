/*
 * Commit-message panel created by CommitPanelFactory. It adds a single Select from Log item and
 * holds the log source, log context and dialog parent that the item needs.
 */
package norterex;

import java.util.Collections;
import java.util.List;

final class SelectFromLogPanel extends TextOption {
    final LogSource logModel;
    final LogContext repository;
    final DialogParent context;

    SelectFromLogPanel(ChangeStatus2 status, DialogParent parent, LogSource logModel, LogContext repository, DialogParent context) {
        super(status, parent);
        this.logModel = logModel;
        this.repository = repository;
        this.context = context;
    }

    @Override
    public boolean isCommitAllowed() {
        // Commit selection is allowed only when a log source exists, that is, when the factory was
        // given a repository.
        return logModel != null;
    }

    @Override
    protected List collectItems(TextOption option, List list, Settings settings) {
        // The incoming list and settings are ignored, and the result is always one item.
        return Collections.singletonList(new SelectFromLogAction(this,
                DialogStrings.appendEllipsis("Select from Log"), option));
    }
}
