/*
 * Shared base for menu actions that copy text about the selected commit row to the clipboard. An
 * action is available only when the superclass accepts the model and the panel's current row has a
 * commit id. Performing it repeats those row checks and copies the subclass's getText result using
 * the stored Display.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

abstract class AbstractCopyAction extends AbstractNodeFilter {
    private final Display display;

    protected abstract String getText(@NotNull LogCommitRow node);

    protected AbstractCopyAction(String name, GraphPanelModel details, Display display) {
        super(details);
        this.display = display;
        setName(name);
        register();
    }

    @Override
    protected boolean acceptsNode(@NotNull GraphPanelModel details) {
        if (!super.acceptsNode(details)) {
            return false;
        }
        final LogCommitRow entry = (LogCommitRow) details.getIndex();
        if (entry == null) {
            return false;
        }
        return entry.getCommitId() != null;
    }

    protected void copyToClipboard(@NotNull GraphPanelModel details) {
        final LogCommitRow entry = (LogCommitRow) details.getIndex();
        if (entry == null) {
            return;
        }
        // These checks mirror acceptsNode, so a row without a commit id copies nothing.
        final TextSource2 key = entry.getCommitId();
        if (key == null) {
            return;
        }
        DpiUtil.copyToClipboard(getText(entry), display);
    }

    @Override
    protected void performOn(@NotNull Object model) {
        copyToClipboard((GraphPanelModel) model);
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object model) {
        return acceptsNode((GraphPanelModel) model);
    }
}
