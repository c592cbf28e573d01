/*
 * Copy action whose clipboard text is the row's label; the chooser menu shows it as Copy Message.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

class CopyCommitMessageAction extends AbstractCopyAction {

    final LogChooserSupport owner;

    CopyCommitMessageAction(LogChooserSupport logChooserSupport, String s, GraphPanelModel details, Display display) {
        super(s, details, display);
        owner = logChooserSupport;
    }

    @Override
    protected String getText(@NotNull LogCommitRow node) {
        return node.getLabel();
    }
}
